/*
 * Builds and runs the application's Swing menu bar: File, Edit, Properties, View, Tools and Help
 * menus, an Exit button when not browser based, and the right-click popups for LUN, path and host
 * tree nodes. The constructor styles the bar and calls buildMenu, which builds each menu through
 * shared helpers that read labels, mnemonics and tooltips from the resource bundle under a key
 * plus the _ACCEL and _TTIP suffixes. Every menu action is forwarded to the ClientApp passed in.
 * The application then drives enabled and selected state through the public set and enable
 * methods. It refills the load balance submenus from policy lists with setupHostPopup and
 * setGlobalPropertiesMenu, whose handlers map a clicked label back to its policy number.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

// A class to handle all operations of the menu bar.
class SPMenuBar extends JMenuBar {

  /**
   * Receiver of every menu action and source of the shared font, the browser-based flag and view
   * state read while building.
   */
  private ClientApp 	 theApp;
  /**
   * Bundle for all labels, mnemonics and tooltips; helpers look up a base key and derive the
   * _ACCEL and _TTIP keys from it.
   */
  private ResourceBundle resource;

  /**
   * Edit menu items kept so their enabled state can be changed after building; the first three are
   * reset by the Edit menu's popup listener each time it opens.
   */
  private JMenuItem 	 menuMoveLun;
  private JMenuItem 	 menuCleanLun;
  private JMenuItem 	 menuRemoveLun;
  private JMenuItem 	 menuChangePreferred;
  private JMenuItem 	 menuMakePreferred;
  private JMenuItem 	 menuMakeAlternate;
  private JMenuItem 	 menuMakeOffline;
  private JMenuItem 	 menuMakeOnline;
  private JMenuItem 	 menuRepairPath;

  /**
   * Path popup twins of the Edit menu path items; each enable method switches a menu item and its
   * twin together so both stay in step.
   */
  private JMenuItem 	 popupChangePreferred;
  private JMenuItem 	 popupMakePreferred;
  private JMenuItem 	 popupMakeAlternate;
  private JMenuItem      popupMakeOffline;
  private JMenuItem      popupMakeOnline;
  private JMenuItem      popupRepairPath;

  /**
   * Select All submenu of Properties, which holds the global failback, load balance and verify
   * submenus.
   */
  private JMenu     	 selectAllMenuItem;
  private JMenuItem 	 globalPropFailOn;
  private JMenuItem 	 globalPropFailOff;
  private JMenuItem 	 globalPropVerifyOn;
  private JMenuItem 	 globalPropVerifyOff;

  /**
   * Host popup check boxes; they are not in a ButtonGroup, so setupHostPopup sets each On/Off pair
   * to opposite values itself.
   */
  private JCheckBoxMenuItem popupFailOn;
  private JCheckBoxMenuItem popupFailOff;
  private JCheckBoxMenuItem popupVerifyOn;
  private JCheckBoxMenuItem popupVerifyOff;

  /**
   * File menu items whose enabled state follows whether a file is loaded and whether it has
   * unsaved changes.
   */
  private JMenuItem 	 addMenuItem;
  private JMenuItem 	 delMenuItem;
  private JMenuItem 	 saveMenuItem;
  private JMenuItem 	 saveAsMenuItem;
  private JMenuItem 	 clearMenuItem;
  private JMenuItem 	 profileDeleteMenuItem;
  private JMenuItem      passwordMenuItem;

  /**
   * Right-click popups; lunPopup and pathPopup get items in buildEditMenu, hostPopup is filled by
   * buildPopupPropertiesMenu and subsysPopup ends up as the same object as hostPopup.
   */
  private JPopupMenu 	 lunPopup;
  private JPopupMenu 	 pathPopup;
  private JPopupMenu 	 hostPopup;
  private JPopupMenu 	 subsysPopup;

  /**
   * Text areas at the top and bottom of the host popup, set through setPopupTitleAndExplain.
   */
  private JTextArea 	 popupTitle;
  private JTextArea 	 popupExplain;

  /**
   * Submenus enabled and disabled as a whole by the file state methods; pathLoadBalanceMenu is
   * refilled by setGlobalPropertiesMenu.
   */
  private JMenu          pathLoadBalanceMenu;
  private JMenu     	 autoFailMenu;
  private JMenu 	 pathVerifyMenu;

  /**
   * Host popup load balance submenu, emptied and refilled by each setupHostPopup call.
   */
  private JMenu     	 popupLoadBalanceMenu;

  /**
   * Dark blue background and white foreground applied to the bar and to nearly every item;
   * popupExplain swaps them.
   */
  private Color 	 myBack;
  private Color 	 myFore;

  /**
   * Fixed 120 by 20 size for the top-level menus and the Exit button so they line up as equal
   * buttons.
   */
  private Dimension 	 btnDim;

  /**
   * Policy names and numbers from the last setGlobalPropertiesMenu call, at matching indexes, used
   * to turn a clicked label back into a number.
   */
  private String[]   	 loadBalanceStrs;
  private Integer[]  	 loadBalanceCmds;
  private int        	 loadBalanceSel;

  /**
   * Same as the global arrays but filled by setupHostPopup and read by handlePopupPropertiesMenu.
   */
  private String[]   	 popupLoadBalanceStrs;
  private Integer[]  	 popupLoadBalanceCmds;
  private int        	 popupLoadBalanceSel;

  /**
   * Styling fields must be set before buildMenu, because every helper reads myBack, myFore and
   * btnDim while creating items.
   */
  SPMenuBar(ClientApp ca, ResourceBundle res) {
    theApp= ca;
    resource= res;
    myBack= new Color(0, 51, 153);
    myFore= new Color(255, 255, 255);
    setBackground(myBack);
    setForeground(myFore);
    setFont(theApp.bigFont);
    btnDim = new Dimension(120, 20);

    buildMenu();
  }

  // Add a button to a menu.
  private JMenuItem addMenuButton(JMenu menu,
				  String text,
				  int mnemonic,
				  boolean en,
				  String toolTip,
				  ActionListener al)
  {
    // Base helper the other addMenuButton overloads end in; a mnemonic of -1 or an empty tooltip
    // means none is set, matching what resourceInt and resourceString return for a missing key.
    JMenuItem item= new JMenuItem(text);
    item.setFont(theApp.bigFont);
    item.setBackground(myBack);
    item.setForeground(myFore);
    if (mnemonic != -1) {
      item.setMnemonic(mnemonic);   
    }
    item.addActionListener(al);
    if (!toolTip.equals("")) {
      item.setToolTipText(toolTip);
    }
    menu.add(item);
    // Enabled state is applied after the item is added, so callers can build an item disabled and
    // enable it later through the fields.
    item.setEnabled(en);
    return item;
  }

  // Add a button to a menu.
  private JMenuItem addMenuButton(JMenu menu,
				  String textName,
				  String accelName,
				  boolean en,
				  String toolTipName,
				  ActionListener al)
  {
    // Resolves the three keys through the tolerant lookups, so a missing key gives an empty label,
    // no mnemonic or no tooltip instead of an exception.
    return addMenuButton(menu, resourceString(textName),
			 resourceInt(accelName), en,
			 resourceString(toolTipName), al);
  }

  // Add a button to a menu.
  private JMenuItem addMenuButton(JMenu menu,
				  String name,
				  boolean en,
				  ActionListener al)
  {
    // Key convention: for a base name such as MENU_FILE_NEW the mnemonic is under
    // MENU_FILE_NEW_ACCEL and the tooltip under MENU_FILE_NEW_TTIP.
    String accel= name + "_ACCEL";
    String tip= name + "_TTIP";
    return addMenuButton(menu, name, accel, en, tip, al);
  }

  // Add a button to a menu.
  private JMenuItem addPopupMenuButton(JPopupMenu menu,
				       String text,
				       boolean en,
				       ActionListener al)
  {
    // Popup items take a label already looked up by the caller and carry no mnemonic or tooltip.
    JMenuItem item= new JMenuItem(text);
    item.setFont(theApp.bigFont);
    item.setBackground(myBack);
    item.setForeground(myFore);
    item.setEnabled(en);
    item.addActionListener(al);
    menu.add(item);
    return item;
  }

  // Add a check box button to a menu.
  private JCheckBoxMenuItem addCheckBoxMenuButton(JMenu menu, String name,
						  boolean en,
						  ActionListener al)
  {
    String accel= name + "_ACCEL";
    String tip= name + "_TTIP";
    // Unlike addMenuButton, the label and tooltip use getString directly, so both the base key and
    // its _TTIP key must exist or a MissingResourceException is thrown.
    JCheckBoxMenuItem item= new JCheckBoxMenuItem(resource.getString(name));
    item.setFont(theApp.bigFont);
    item.setBackground(myBack);
    item.setForeground(myFore);
    item.setMnemonic(resourceInt(accel));
    item.setToolTipText(resource.getString(tip));
    item.setEnabled(en);
    item.addActionListener(al);

    menu.add(item);
    return item;
  }

  // Add a check box button to a menu.
  private JCheckBoxMenuItem addCheckBoxMenuButton(JMenu menu, String name,
						  boolean en, boolean sel,
						  ActionListener al)
  {
    // Same as the four-argument version, then sets the initial check state.
    JCheckBoxMenuItem item= addCheckBoxMenuButton(menu, name, en, al);
    item.setSelected(sel);
    return item;
  }

  // Add a check box button to menu.
  private JCheckBoxMenuItem addPopupCheckBoxMenuButton(JPopupMenu menu,
						       String name,
						       boolean en,
						       ActionListener al)
  {
    String accel= name + "_ACCEL";
    String tip= name + "_TTIP";
    // Popup variant of addCheckBoxMenuButton; it leaves the background and foreground colours at
    // their defaults.
    JCheckBoxMenuItem item= new JCheckBoxMenuItem(resource.getString(name));
    item.setFont(theApp.bigFont);
    item.setMnemonic(resourceInt(accel));
    item.setToolTipText(resource.getString(tip));
    item.setEnabled(en);
    item.addActionListener(al);
    menu.add(item);
    return item;
  }

  // Add a check box button to menu.
  private JCheckBoxMenuItem addPopupCheckBoxMenuButton(JPopupMenu menu,
						       String name,
						       boolean en, boolean sel,
						       ActionListener al)
  {
    JCheckBoxMenuItem item= addPopupCheckBoxMenuButton(menu, name, en, al);
    item.setSelected(sel);
    return item;
  }

  // Make a menu.
  private JMenu makeMenu(String name, boolean forToolbar) {
    // The label key is required here; mnemonic and tooltip keys are optional and skipped when
    // missing.
    JMenu menu= new JMenu(resource.getString(name));
    String accel= name + "_ACCEL";
    String tip= name + "_TTIP";
    // Top-level menus get the fixed button size and centred text so the bar reads as a row of
    // equal buttons; submenus keep their natural size.
    if (forToolbar) {
      menu.setHorizontalAlignment(SwingConstants.CENTER);
      menu.setRolloverEnabled(true);
      menu.setPreferredSize(btnDim);
      menu.setMinimumSize(btnDim);
    }
    menu.setFont(theApp.bigFont);
    menu.setBackground(myBack);
    menu.setForeground(myFore);
    int mnemonic= resourceInt(accel);
    if (-1 != mnemonic) {
      menu.setMnemonic(mnemonic);
    }
    String ttip= resourceString(tip);
    if (!ttip.equals("")) {
      menu.setToolTipText(ttip);
    }
    return menu;
  }

  // Add a radio button to a menu.
  private JRadioButtonMenuItem addRadioItem(JMenu menu, ButtonGroup group,
					    String name, boolean en, 
					    boolean sel, ActionListener al)
  {
    // The ButtonGroup keeps one item of the group selected; passing sel true for more than one
    // item leaves the last one selected.
    JRadioButtonMenuItem item= new JRadioButtonMenuItem(resource.getString(name));
    String accel= name + "_ACCEL";
    String tip= name + "_TTIP";
    item.setFont(theApp.bigFont);
    item.setBackground(myBack);
    item.setForeground(myFore);
    String toolTipString= resourceString(tip);
    if (!toolTipString.equals("")) {
      item.setToolTipText(toolTipString);
    }
    int mnemonic= resourceInt(accel);
    if (mnemonic != -1) {
      item.setMnemonic(mnemonic);
    }
    item.setEnabled(en);
    item.setSelected(sel);
    item.addActionListener(al);
    group.add(item);
    menu.add(item);
    return item;
  }

  private int resourceInt(String key) {
    int result;
    try {
      // Any failure, either a missing key or a value that is not an Integer, gives -1, which
      // callers read as no mnemonic.
      result= ((Integer)resource.getObject(key)).intValue();
    } catch (Exception e) {
      result= -1;
    }

    return result;
  }

  private String resourceString(String key) {
    String result;
    try {
      // Both catch arms give an empty string, which callers read as no tooltip or an empty label.
      result= resource.getString(key);
    } catch (MissingResourceException mre) {
      result= "";
    } catch (Exception e) {
      result= "";
    }
    return result;
  }

  private void buildFileMenu() {

    JMenu menu;

    // Separator indexes below count the items and separators already in the menu: New, Open and
    // Clear take indexes 0 to 2, so the first separator goes at 3; Save, Save As and Delete
    // Profile then take 4 to 6 and the next separator goes at 7.
    menu= makeMenu("MENU_FILE", true);
    add(menu);
 
    addMenuButton(menu, "MENU_FILE_NEW",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.doNewHost();
		    }
		  });

    addMenuButton(menu, "MENU_FILE_OPEN",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.doReadHostFile();
		    }
		  });

    clearMenuItem= addMenuButton(menu, "MENU_FILE_CLEAR",
				 true,
				 new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
				     theApp.doClearHost();
				   }
				 });
    // Clear starts disabled regardless of the flag passed; setMenuStateHaveFile turns it on once a
    // file is loaded.
    clearMenuItem.setEnabled(false);

    menu.insertSeparator(3);

    saveMenuItem= addMenuButton(menu, "MENU_FILE_SAVE",
				false,
				new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
				    theApp.doSaveHost(false);
				  }
				});

    saveAsMenuItem= addMenuButton(menu, "MENU_FILE_SAVE_AS",
				  false,
				  new ActionListener() {
				    public void actionPerformed(ActionEvent e) {
				      theApp.doSaveHost(true);
				    }
				  });

    profileDeleteMenuItem= addMenuButton(menu, "MENU_PROFILE_DELETE",
					 true,
					 new ActionListener() {
					   public void actionPerformed(ActionEvent e) {
					     theApp.doDeleteProfile();
					   }
					 });
    menu.insertSeparator(7);

    addMenuItem= addMenuButton(menu, "MENU_FILE_ADD",
			       false,
			       new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
				   theApp.doAddHost();
				 }
			       });

    delMenuItem= addMenuButton(menu, "MENU_FILE_DELETE",
			       false,
			       new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
				   theApp.doDelHost();
				 }
			       });

    passwordMenuItem= addMenuButton(menu, "MENU_FILE_CHANGE_PASS",
				    true,
				    new ActionListener() {
				      public void actionPerformed(ActionEvent e) {
					theApp.doChangePassword(true);
				      }
				    });
    // Add, Delete and Change Password take indexes 8 to 10, so the separator goes at 11, Change
    // Look at 12, the next separator at 13 and Exit at 14. In browser mode neither entry is added.
    if (!theApp.isBrowserBased) {
      menu.insertSeparator(11);
      addMenuButton(menu, "MENU_FILE_CHANGE_LOOK",
		    true,
		    new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
			theApp.setLookAndFeel();
		      }
		    } );
    }

    if (!theApp.isBrowserBased) {
      menu.insertSeparator(13);
      addMenuButton(menu, "MENU_FILE_EXIT",
		    true,
		    new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
			// Gives the application a chance to save the host file before the JVM ends.
			theApp.checkSaveHostFile(false);
			System.exit(0);
		      }
		    });
    }
  }

  private void buildEditMenu() {

    JMenu menu;

    menu= makeMenu("MENU_EDIT", true);
    add(menu);

    // Move, Clean and Remove are re-evaluated each time the Edit menu opens, based on whether a tree
    // node is selected. This overrides the enabled flags given when they were built.
    menu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
	if (theApp.isTreeNodeSelected()) {
          menuMoveLun.setEnabled(true);
          menuCleanLun.setEnabled(true);
          menuRemoveLun.setEnabled(true);
	} else {
	  menuMoveLun.setEnabled(false);
	  menuCleanLun.setEnabled(false);
	  menuRemoveLun.setEnabled(false);
	}
      }
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
      public void popupMenuCanceled(PopupMenuEvent e) {}
    });

    // The popups are created here, before their items are added below, and hostPopup must exist
    // before buildPopupPropertiesMenu runs.
    lunPopup= new JPopupMenu();
    lunPopup.setBackground(myBack);
    lunPopup.setForeground(myFore);
    lunPopup.setFont(theApp.bigFont);
    pathPopup= new JPopupMenu();
    pathPopup.setBackground(myBack);
    pathPopup.setForeground(myFore);
    pathPopup.setFont(theApp.bigFont);
    hostPopup= new JPopupMenu();
    hostPopup.setBorderPainted(true);
    hostPopup.setBackground(myBack);
    hostPopup.setForeground(myFore);
    hostPopup.setFont(theApp.bigFont);

    menuMoveLun= addMenuButton(menu, "MENU_EDIT_MOVE",
			       false,
			       new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
				   theApp.doMoveLun(e);
				 }
			       });

    // The LUN popup entries are always enabled; only the Edit menu twins follow the tree
    // selection.
    addPopupMenuButton(lunPopup, resource.getString("MENU_EDIT_MOVE"),
		       true,
		       new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
			   theApp.doMoveLun(e);
			 }
		      });

    menuCleanLun= addMenuButton(menu, "MENU_EDIT_CLEAN",
				false,
				new ActionListener() {
				  public void actionPerformed(ActionEvent e) {
				    theApp.cleanLun(e);
				  }
				});

    addPopupMenuButton(lunPopup, resource.getString("MENU_EDIT_CLEAN"),
		       true,
		       new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
			   theApp.cleanLun(e);
			 }
		      });

    menuRemoveLun= addMenuButton(menu, "MENU_EDIT_REMOVE",
				 false,
				 new ActionListener() {
				   public void actionPerformed(ActionEvent e) {
				     theApp.deleteLun(e);
				   }
				 });

    addPopupMenuButton(lunPopup, resource.getString("MENU_EDIT_REMOVE"),
		       true,
		       new ActionListener() {
			 public void actionPerformed(ActionEvent e) {
			   theApp.deleteLun(e);
			 }
		      });

    // Move, Clean and Remove take indexes 0 to 2, so the separator sits between the LUN actions
    // and the path actions.
    menu.insertSeparator(3);

    menuChangePreferred= addMenuButton(menu, "MENU_EDIT_CHANGE_PREF",
				       false,
				       new ActionListener() {
					 public void actionPerformed(ActionEvent e) {
					   theApp.doChangePreferred(e);
					 }
				       });

    // Path actions start disabled in both places and are switched on by the enable methods once a
    // suitable path is selected.
    popupChangePreferred= addPopupMenuButton(pathPopup,
					     resource.getString("MENU_EDIT_CHANGE_PREF"),
					     false,
					     new ActionListener() {
					       public void actionPerformed(ActionEvent e) {
						 theApp.doChangePreferred(e);
					       }
					     });

    menuMakePreferred= addMenuButton(menu, "MENU_EDIT_MAKE_PREF",
				     false,
				     new ActionListener() {
				       public void actionPerformed(ActionEvent e) {
					 theApp.doMakePreferred(e);
				       }
				     });

    popupMakePreferred= addPopupMenuButton(pathPopup,
					   resource.getString("MENU_EDIT_MAKE_PREF"),
					   false,
					   new ActionListener() {
					     public void actionPerformed(ActionEvent e) {
					       theApp.doMakePreferred(e);
					     }
					   });

    menuMakeAlternate= addMenuButton(menu, "MENU_EDIT_MAKE_ALT",
				     false,
				     new ActionListener() {
				       public void actionPerformed(ActionEvent e) {
					 theApp.doMakeAlternate(e);
				       }
				     });

    popupMakeAlternate= addPopupMenuButton(pathPopup,
					   resource.getString("MENU_EDIT_MAKE_ALT"),
					   false,
				       new ActionListener() {
					 public void actionPerformed(ActionEvent e) {
					   theApp.doMakeAlternate(e);
					 }
				       });

    menuMakeOffline= addMenuButton(menu, "MENU_EDIT_MAKE_OFFLINE",
				   false,
                                   new ActionListener() {
                                     public void actionPerformed(ActionEvent e) {
                                       // Offline and Online share doMakeOffline; the second
                                       // argument true asks for offline, false for online.
                                       theApp.doMakeOffline(e, true);
                                     }
                                   });

    popupMakeOffline= addPopupMenuButton(pathPopup,
					 resource.getString("MENU_EDIT_MAKE_OFFLINE"),
					 false,
					 new ActionListener() {
                                           public void actionPerformed(ActionEvent e) {
                                             theApp.doMakeOffline(e, true);
                                           }
                                         });

    menuMakeOnline= addMenuButton(menu, "MENU_EDIT_MAKE_ONLINE",
				  false,
				  new ActionListener() {
				    public void actionPerformed(ActionEvent e) {
				      theApp.doMakeOffline(e, false);
				    }
				  });

    popupMakeOnline= addPopupMenuButton(pathPopup,
					resource.getString("MENU_EDIT_MAKE_ONLINE"),
					false,
					new ActionListener() {
                                          public void actionPerformed(ActionEvent e) {
                                            theApp.doMakeOffline(e, false);
                                          }
                                        });

    menuRepairPath= addMenuButton(menu, "MENU_EDIT_REPAIR",
				  false,
				  new ActionListener() {
				    public void actionPerformed(ActionEvent e) {
				      theApp.doRepairPath(e);
				    }
				  });
    popupRepairPath= addPopupMenuButton(pathPopup,
					resource.getString("MENU_EDIT_REPAIR"),
					false,
					new ActionListener() {
                                          public void actionPerformed(ActionEvent e) {
                                            theApp.doRepairPath(e);
                                          }
                                        });
  }

  public void setPopupTitleAndExplain(String title, String explain) {
    // Requires buildPopupPropertiesMenu to have run, since the text areas are created there.
    popupTitle.setText(title);
    popupExplain.setText(explain);
  }

  private void buildPropertiesMenu() {
    JMenu menu;
    menu= makeMenu("MENU_PROPERTIES", true);
    add(menu);

    // Built with forToolbar false so the submenus keep natural size rather than the fixed button
    // size.
    selectAllMenuItem= makeMenu("MENU_PROPERTIES_SELECT_ALL", false);

    autoFailMenu= makeMenu("MENU_PROPERTIES_GLOBAL_FAILBACK", false);
    selectAllMenuItem.add(autoFailMenu);
    globalPropFailOn= addMenuButton(autoFailMenu, "MENU_PROPERTIES_ENABLE",
				    true,
				    new ActionListener() {
				      public void actionPerformed(ActionEvent e) {
					theApp.doGlobalFailback(true);
				      }
				      });
    globalPropFailOff= addMenuButton(autoFailMenu, "MENU_PROPERTIES_DISABLE",
				     true,
				      new ActionListener() {
					public void actionPerformed(ActionEvent e) {
					  theApp.doGlobalFailback(false);
					}
				      });

    // Left empty here; setGlobalPropertiesMenu fills it once policies are known.
    pathLoadBalanceMenu= makeMenu("MENU_PROPERTIES_GLOBAL_LOAD", false);
    selectAllMenuItem.add(pathLoadBalanceMenu);

    pathVerifyMenu= makeMenu("MENU_PROPERTIES_GLOBAL_VERIFY", false);
    globalPropVerifyOn= addMenuButton(pathVerifyMenu, "MENU_PROPERTIES_ENABLE",
				      true,
				      new ActionListener() {
					public void actionPerformed(ActionEvent e) {
					  theApp.doGlobalPathVerification(true);
					}
					});
    globalPropVerifyOff= addMenuButton(pathVerifyMenu, "MENU_PROPERTIES_DISABLE",
				       true,
					new ActionListener() {
					  public void actionPerformed(ActionEvent e) {
					    theApp.doGlobalPathVerification(false);
					  }
					});
    selectAllMenuItem.add(pathVerifyMenu);

    menu.add(selectAllMenuItem);

    menu.insertSeparator(3);

    addMenuButton(menu, "MENU_PROPERTIES_POLL",
				   true,
				   new ActionListener() {
				     public void actionPerformed(ActionEvent e) {
				       theApp.doPollingInterval();
				     }
				   });
  }

  private void buildPopupPropertiesMenu() {
    JMenu menu;
    // The title and explanation texts are placeholders until setPopupTitleAndExplain sets the real
    // text.
    popupTitle= new JTextArea("Title Of the Thing");
    popupTitle.setLineWrap(true);
    popupTitle.setWrapStyleWord(true);
    popupTitle.setBackground(myBack);
    popupTitle.setForeground(myFore);
    popupTitle.setFont(theApp.bigFont);
    hostPopup.add(popupTitle);
    hostPopup.addSeparator();
    menu= makeMenu("MENU_PROPERTIES_FAILBACK", false);
    // Enable starts checked and Disable unchecked; setupHostPopup overwrites both from the host's
    // real state.
    popupFailOn=
      addCheckBoxMenuButton(menu, "MENU_PROPERTIES_ENABLE", true, true,
			    new ActionListener() {
			      public void actionPerformed(ActionEvent e) {
				theApp.doOneFailback(e, true);
			      }
			    });
    popupFailOff=
      addCheckBoxMenuButton(menu, "MENU_PROPERTIES_DISABLE", true, false,
			    new ActionListener() {
			      public void actionPerformed(ActionEvent e) {
				theApp.doOneFailback(e, false);
			      }
			    });
    hostPopup.add(menu);

    // Left empty here; setupHostPopup fills it for each host shown.
    popupLoadBalanceMenu= makeMenu("MENU_PROPERTIES_LOAD", false);
    hostPopup.add(popupLoadBalanceMenu);

    menu= makeMenu("MENU_PROPERTIES_VERIFY", false);
    popupVerifyOn=
      addCheckBoxMenuButton(menu, "MENU_PROPERTIES_ENABLE", true, true,
			    new ActionListener() {
			      public void actionPerformed(ActionEvent e) {
				theApp.doOnePathVerification(e, true);
			      }
			    });
    popupVerifyOff=
      addCheckBoxMenuButton(menu, "MENU_PROPERTIES_DISABLE", true, false,
			    new ActionListener() {
			      public void actionPerformed(ActionEvent e) {
				theApp.doOnePathVerification(e, false);
			      }
			    });
    hostPopup.add(menu);

    hostPopup.addSeparator();
    popupExplain= new JTextArea("Explaination", 2, 25);
    popupExplain.setLineWrap(true);
    popupExplain.setWrapStyleWord(true);
    popupExplain.setBackground(myFore);
    popupExplain.setForeground(myBack);
    popupExplain.setFont(theApp.bigFont);
    hostPopup.add(popupExplain);
    // A plain BoxLayout keeps the sizes of the last layout; the menu layout asks the wrapped text
    // areas again while packing, they change width and void the sizes it is filling (the first
    // show then fails).
    hostPopup.setLayout(new javax.swing.BoxLayout(hostPopup, javax.swing.BoxLayout.Y_AXIS));

    // Subsystem and host right-clicks share one popup, so setupHostPopup and the title text affect
    // both.
    subsysPopup= hostPopup;
  }

  private void buildViewMenu() {
    JMenu menu;
    ButtonGroup group= new ButtonGroup();

    menu= makeMenu("MENU_VIEW", true);
    add(menu);
    // The two radio items start from the application's current view, so the selected one matches
    // what is shown.
    addRadioItem(menu, group, "MENU_VIEW_SUBSYS", 
		 true, !theApp.isViewingHost(),
		 new ActionListener() {
		   public void actionPerformed(ActionEvent e) {
		     theApp.doViewBySubsys(false);
		   }
		 });
    addRadioItem(menu, group, "MENU_VIEW_HOST",
		 true, theApp.isViewingHost(),
		 new ActionListener() {
		   public void actionPerformed(ActionEvent e) {
		     theApp.doViewByHost(false);
		   }
		 });
    menu.insertSeparator(2);
 
    
    // Six LUN naming radio items take indexes 0 to 5 in the submenu, so its separator goes at 6
    // before the Set and Show default view entries.
    JMenu innerMenu= makeMenu("MENU_VIEW_LUNS", false);
    ButtonGroup bg= new ButtonGroup();
    addRadioItem(innerMenu, bg, "MENU_VIEW_LUNS_DEF", 
		 true, true, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          theApp.setViewType
            (ClientApp.VIEW_DEFAULT);
        }
		 });
    addRadioItem(innerMenu, bg, "MENU_VIEW_LUNS_DISK", 
		 true, false, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          theApp.setViewType
            (ClientApp.VIEW_NUMBER);
        }
		 });
    addRadioItem(innerMenu, bg, "MENU_VIEW_LUNS_DRIVE", 
		 true, false, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          theApp.setViewType
            (ClientApp.VIEW_LETTER);
        }
		 });
    addRadioItem(innerMenu, bg, "MENU_VIEW_LUNS_UUID", 
		 true, false, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          theApp.setViewType
            (ClientApp.VIEW_LUN);
        }
		 });
    addRadioItem(innerMenu, bg, "MENU_VIEW_LUNS_BTL", 
		 true, false, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          theApp.setViewType
            (ClientApp.VIEW_PATH);
        }
		 });
    addRadioItem(innerMenu, bg, "MENU_VIEW_LUNS_LABEL", 
		 true, false, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          theApp.setViewType
            (ClientApp.VIEW_VOLUME);
        }
		 });

    innerMenu.insertSeparator(6);
    addMenuButton(innerMenu, "MENU_VIEW_SET",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.doSetDefaultViews(e);
		    }
		  });
    addMenuButton(innerMenu, "MENU_VIEW_SHOW",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.doShowDefaultViews(e);
		    }
		  });
    menu.add(innerMenu);

    menu.insertSeparator(5);
    // Three visibility toggles; each click calls a swap method, so the check mark and the bar stay
    // in step only if they start in step.
    addCheckBoxMenuButton(menu, "MENU_VIEW_TOOLBAR",
			  true, true,
			  new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			      theApp.swapViewingToolBar();
			      }
			    });
    // Starts checked when viewing by subsystem, the opposite of the host radio item above.
    addCheckBoxMenuButton(menu, "MENU_VIEW_HOSTS",
			  true, !theApp.isViewingHost(),
			  new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			      theApp.swapViewingMachineBar();
			      }
			    });
    addCheckBoxMenuButton(menu, "MENU_VIEW_STATUSBAR",
			  true, true,
			  new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			      theApp.swapViewingStatusBar();
			      }
			    });
    menu.insertSeparator(8);
    addMenuButton(menu, "MENU_VIEW_LEGEND",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.showLegend();
		    }
		  });
    menu.insertSeparator(10);
    addMenuButton(menu, "MENU_VIEW_REFRESH",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.doRefresh(true);
		    }
		  });
  }

  private void buildHelpMenu() {
    JMenu menu;
    menu= makeMenu("MENU_HELP", true);
    add(menu);
    addMenuButton(menu, "MENU_HELP_ONLINE",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.launchHelp();
		    }
		  });
    menu.insertSeparator(2);
    addMenuButton(menu, "MENU_HELP_SHOW_VERSIONS",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.displayVersionInfo();
		    }
		  });

    addMenuButton(menu, "MENU_HELP_WEBSITE",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.launchWebsite();
		    }
		  });

    addMenuButton(menu, "MENU_VIEW_LEGEND",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.showLegend();
		    }
		  });
    menu.insertSeparator(6);
    addMenuButton(menu, "MENU_HELP_ABOUT",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.showAboutBox();
		    }
		  });
  }

  private void buildToolsMenu() {
    JMenu menu;
    menu= makeMenu("MENU_TOOLS", true);
    add(menu);
    addMenuButton(menu, "MENU_TOOLS_HOME",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.launchHome();
		    }
		  });
    addMenuButton(menu, "MENU_TOOLS_NOTIFY",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.launchNotify();
		    }
		  });
    addMenuButton(menu, "MENU_TOOLS_FAILOVER",
		  true,
		  new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		      theApp.launchFailover();
		    }
		  });
  }

  private void buildExitMenu() {
    JMenuItem item;
    // Placed directly on the bar as a fixed-size button rather than inside a menu, so it acts on
    // one click.
    item= new JMenuItem(resourceString("MENU_FILE_EXIT"));
    item.setFont(theApp.bigFont);
    item.setHorizontalAlignment(SwingConstants.CENTER);
    item.setRolloverEnabled(true);
    item.setBackground(myBack);
    item.setForeground(myFore);
    item.setPreferredSize(btnDim);
    item.setMinimumSize(btnDim);
    item.setMaximumSize(btnDim);
    item.setMnemonic(resourceInt("MENU_FILE_EXIT_ACCEL"));
    item.setToolTipText(resourceString("MENU_FILE_EXIT_TTIP"));
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	// Gives the application a chance to save the host file before the JVM ends.
	theApp.checkSaveHostFile(false);
        if (theApp.isBrowserBased) {
          System.exit(0);
        } else {
          System.exit(0);
        }
      }
    });
    add(item);
  }

  private void addSep() {
    // A 1 by 25 item painted in the foreground colour on both sides, so it shows as a thin light
    // vertical bar between the top-level menus.
    JComponent sep= new JMenuItem();
    Dimension d= new Dimension(1, 25); 
    sep.setBackground(myFore);
    sep.setForeground(myFore);
    sep.setMinimumSize(d);
    sep.setMaximumSize(d);
    sep.setPreferredSize(d);
    add(sep);
  }

  public void buildMenu() {
    // Order matters: the bar items appear left to right in call order, buildEditMenu must precede
    // buildPopupPropertiesMenu because it creates hostPopup, and the no-file state calls need
    // every item field built.
    buildFileMenu();
    addSep();
    buildEditMenu();
    addSep();
    buildPropertiesMenu();
    addSep();
    buildViewMenu();
    addSep();
    buildToolsMenu();
    addSep();
    buildHelpMenu();
    addSep();
    if (!theApp.isBrowserBased) {
      buildExitMenu();
      addSep();
    }
    buildPopupPropertiesMenu();
    // Installs this bar on the application before the initial disabled states are applied.
    theApp.setJMenuBar(this);

    setEditMenuStateNoFile();

    setMenuStateNoFile();
  }

  public void setEditMenuStateNoFile() {

    // Disables each path action in the Edit menu and in the path popup alike.
    menuChangePreferred.setEnabled(false);
    menuMakePreferred.setEnabled(false);
    menuMakeAlternate.setEnabled(false);
    menuMakeOffline.setEnabled(false);
    menuMakeOnline.setEnabled(false);
    menuRepairPath.setEnabled(false);
 
    popupChangePreferred.setEnabled(false);
    popupMakePreferred.setEnabled(false);
    popupMakeAlternate.setEnabled(false);
    popupMakeOffline.setEnabled(false);
    popupMakeOnline.setEnabled(false);
    popupRepairPath.setEnabled(false);
  }

  public void setPopupEditMenuChecks(boolean failback, boolean verify,
				     boolean loadbalance)
  {
  }

  /**
   * The load balance part changes only the items currently in popupLoadBalanceMenu; setupHostPopup
   * rebuilds them enabled, so call this after setupHostPopup for the state to hold.
   */
  public void setPopupEditMenuEnabled(boolean failback, 
				      boolean verify, boolean loadbalance)
  {
    if (failback) {
      popupFailOn.setEnabled(true);
      popupFailOff.setEnabled(true);
    } else {
      popupFailOn.setEnabled(false);
      popupFailOff.setEnabled(false);
    }
    if (verify) {
      popupVerifyOn.setEnabled(true);
      popupVerifyOff.setEnabled(true);
    } else {
      popupVerifyOn.setEnabled(false);
      popupVerifyOff.setEnabled(false);
    }
    if (loadbalance) {
      for (int i= 0; i < popupLoadBalanceMenu.getItemCount(); i++) {
	popupLoadBalanceMenu.getItem(i).setEnabled(true);
      }
    } else {
      for (int i= 0; i < popupLoadBalanceMenu.getItemCount(); i++) {
	popupLoadBalanceMenu.getItem(i).setEnabled(false);
      }
    }
  }

  /**
   * Turns off everything that needs a loaded file, including Save, and the three global property
   * submenus.
   */
  public void setMenuStateNoFile() {
    addMenuItem.setEnabled(false);
    delMenuItem.setEnabled(false);
    saveMenuItem.setEnabled(false);
    saveAsMenuItem.setEnabled(false);
    clearMenuItem.setEnabled(false);
    passwordMenuItem.setEnabled(false);

    pathLoadBalanceMenu.setEnabled(false);
    autoFailMenu.setEnabled(false);
    pathVerifyMenu.setEnabled(false);    
  }

  /**
   * Save stays as it is here; it is turned on only by setMenuDirtyFile when there are unsaved
   * changes.
   */
  public void setMenuStateHaveFile() {
    addMenuItem.setEnabled(true);
    delMenuItem.setEnabled(true);
    saveAsMenuItem.setEnabled(true);
    clearMenuItem.setEnabled(true);
    passwordMenuItem.setEnabled(true);

    pathLoadBalanceMenu.setEnabled(true);
    autoFailMenu.setEnabled(true);
    pathVerifyMenu.setEnabled(true);
  }

  public void setMenuDirtyFile() {
    // Called when the loaded file has unsaved changes; setMenuCleanFile turns Save off again.
    saveMenuItem.setEnabled(true);
  }

  public void setMenuCleanFile() {
    saveMenuItem.setEnabled(false);
  }

  public void enableMakeAlternate(boolean enabled) {
    menuMakeAlternate.setEnabled(enabled);
    popupMakeAlternate.setEnabled(enabled);
  }

  public void enableMakePreferred(boolean enabled) {
    menuMakePreferred.setEnabled(enabled);
    popupMakePreferred.setEnabled(enabled);
  }

  public void enableChangePreferred(boolean enabled) {
    menuChangePreferred.setEnabled(enabled);
    popupChangePreferred.setEnabled(enabled);
  }

  public void enableMakeOffline(boolean enabled) {
    menuMakeOffline.setEnabled(enabled);
    popupMakeOffline.setEnabled(enabled);
  }

  public void enableMakeOnline(boolean enabled) {
    menuMakeOnline.setEnabled(enabled);
    popupMakeOnline.setEnabled(enabled);
  }

  public void enableRepairPath(boolean enabled) {
    menuRepairPath.setEnabled(enabled);
    popupRepairPath.setEnabled(enabled);
  }

  private void ensureVisibility(JComponent component) {
    // getLocationOnScreen needs the component to be showing, which is why the show methods call
    // this right after show.
    Dimension d= component.getSize(); /* My dimensions */
    Point xy= component.getLocationOnScreen();
    Dimension s= Toolkit.getDefaultToolkit().getScreenSize(); /* Screen dimensions */
    boolean altered= false;
    Point rl= new Point();

    // If the popup runs past the right edge it is moved left by its own width, for example screen
    // width 1024, x 900 and width 200 give 1100 > 1024 and a new x of 700. The bottom edge is
    // handled the same way.
    if (xy.x + d.width > s.width) {
      rl.x= xy.x - d.width;
      altered= true;
    } else {
      rl.x= xy.x;
    }
    if (xy.y + d.height > s.height) {
      rl.y= xy.y - d.height;
      altered= true;
    } else {
      rl.y= xy.y;
    }
    // setLocation is called only when a move is needed, so a popup that fits is left untouched.
    if (altered) {
      component.setLocation(rl);
    }
  }
    
  public void showTablePopup(JTable table, int x, int y) {
    // x and y are relative to the table, as JPopupMenu.show expects, usually taken from the mouse
    // event.
    pathPopup.show(table, x, y);
    ensureVisibility(pathPopup);
  }

  public void showTreePopup(JTree tree, int x, int y) {
    lunPopup.show(tree, x, y);
    ensureVisibility(lunPopup);
  }

  public void showHostPopup(JTree tree, int x, int y) {
    hostPopup.show(tree, x, y);
    ensureVisibility(hostPopup);
  }

  public void showSubsysPopup(JTree tree, int x, int y) {
    // subsysPopup is the same object as hostPopup, so this shows the host popup's current content.
    subsysPopup.show(tree, x, y);
    ensureVisibility(subsysPopup);
  }

  public void setupHostPopup(boolean failbackState,
			     boolean cpvState,
			     Vector lbPolicies,
			     int lbCurPolicy)
  {
    // On and Off are set to opposite values so the pair reads like a radio choice.
    popupFailOn.setSelected(failbackState);
    popupFailOff.setSelected(!failbackState);
    popupVerifyOn.setSelected(cpvState);
    popupVerifyOff.setSelected(!cpvState);

    String tmpName[]= new String[lbPolicies.size()];
    Integer tmpNum[]= new Integer[lbPolicies.size()];
    popupLoadBalanceSel= lbCurPolicy;

    // Each Vector element must be an Object array holding the Integer policy number at index 0 and
    // the name at index 1; any other shape fails with a ClassCastException.
    for (int i= 0; i < lbPolicies.size(); i++) {
      Object tmp[]= (Object []) lbPolicies.get(i);
      tmpName[i]= (String) tmp[1];
      tmpNum[i]= (Integer) tmp[0];
    }
    popupLoadBalanceStrs= tmpName;
    popupLoadBalanceCmds= tmpNum;


    // The submenu is rebuilt from scratch on each call, so entries from the previous host never
    // remain.
    popupLoadBalanceMenu.removeAll();
    for (int k= 0; k < lbPolicies.size(); k++) {
      // The arrays keep skipped policies, so indexes still match lbPolicies; only the menu leaves
      // them out.
      if (-1 != popupLoadBalanceStrs[k].indexOf("Cluster Capable")) {
	continue;  // Cluster Capable policies get no menu entry
      }
      JCheckBoxMenuItem tmpm= new JCheckBoxMenuItem(popupLoadBalanceStrs[k]);
      tmpm.setFont(theApp.bigFont);
      tmpm.setBackground(myBack);
      tmpm.setForeground(myFore);
      // Marks the one entry whose number equals the current policy; if none matches, no entry is
      // checked.
      if (lbCurPolicy == tmpNum[k].intValue()) {
        tmpm.setSelected(true);
      } else {
        tmpm.setSelected(false);
      }
      // The check boxes share no ButtonGroup; handlePopupPropertiesMenu clears the others when one
      // is clicked.
      tmpm.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) { handlePopupPropertiesMenu(e); }
      });
      popupLoadBalanceMenu.add(tmpm);
    }
  }

  public void setGlobalPropertiesMenu(boolean failbackState,
				      boolean cpvState,
				      Vector lbPolicies,
				      int lbCurPolicy)
  {

    globalPropFailOn.setSelected(failbackState);
    globalPropFailOff.setSelected(!failbackState);
    globalPropVerifyOn.setSelected(cpvState);
    globalPropVerifyOff.setSelected(!cpvState);

    String tmpName[]= new String[lbPolicies.size()];
    Integer tmpNum[]= new Integer[lbPolicies.size()];
    loadBalanceSel= lbCurPolicy;
    for (int i= 0; i < lbPolicies.size(); i++) {
      Object tmp[]= (Object []) lbPolicies.get(i);
      tmpName[i]= (String) tmp[1];
      tmpNum[i]= (Integer) tmp[0];
    }
    loadBalanceStrs= tmpName;
    loadBalanceCmds= tmpNum;


    // Global entries are plain items with no check mark, since each click applies a policy to all
    // paths rather than showing a current one.
    pathLoadBalanceMenu.removeAll();
    boolean addedSome= false;
    for (int k= 0; k < lbPolicies.size(); k++) {
      if (-1 != loadBalanceStrs[k].indexOf("Cluster Capable")) {
	continue; // Cluster Capable policies get no menu entry
      }
      addedSome= true;
      JMenuItem tmpm= new JMenuItem(loadBalanceStrs[k]);
      tmpm.setFont(theApp.bigFont);
      tmpm.setBackground(myBack);
      tmpm.setForeground(myFore);
      tmpm.addActionListener(new ActionListener() {
	public void actionPerformed(ActionEvent e) { handleGlobalPropertiesMenu(e); }
      });
      pathLoadBalanceMenu.add(tmpm);
    }
    // If the list is empty or every name contains Cluster Capable, one placeholder labelled by
    // LOAD_DIST_OFF is shown; it has no listener, so clicking it does nothing.
    if (!addedSome) {
      JMenuItem tmpm= new JMenuItem(resource.getString("LOAD_DIST_OFF"));
      tmpm.setFont(theApp.bigFont);
      tmpm.setBackground(myBack);
      tmpm.setForeground(myFore);
      pathLoadBalanceMenu.add(tmpm);
    }
  }

  public void handleGlobalPropertiesMenu(ActionEvent e) {
    // The source is always one of the items built in setGlobalPropertiesMenu, since only those get
    // this listener.
    JMenuItem mi= (JMenuItem) e.getSource();
    Integer val= null;
    String name= mi.getText();
    // The label text is matched against the names from the last setGlobalPropertiesMenu call. On a
    // duplicate name the first entry wins, and with no match val is passed as null.
    for (int i= 0; i < loadBalanceStrs.length; i++) {
      if (name.equals(loadBalanceStrs[i])) {
	val= loadBalanceCmds[i];
	break;
      }
    }
    theApp.doGlobalDistPolicy(val, name);
  }

  
  private void handlePopupPropertiesMenu(ActionEvent e) {
    JCheckBoxMenuItem mi= (JCheckBoxMenuItem) e.getSource();
    Integer val= null;
    String policy= null;
    String name= mi.getText();
    // Acts as a manual radio group: every other entry is unchecked by comparing labels, while the
    // clicked entry keeps the state its own click gave it.
    for (int j= 0; j < popupLoadBalanceMenu.getItemCount(); j++) {
      JMenuItem thisOne= popupLoadBalanceMenu.getItem(j);
      if (!(thisOne.getText().equals(name))) {
	thisOne.setSelected(false);
      }
    }
    // Looks up the number and name by label among the arrays stored by setupHostPopup; with no
    // match both val and policy stay null.
    for (int i= 0; i < popupLoadBalanceStrs.length; i++) {
      if (name.equals(popupLoadBalanceStrs[i])) {
	val= popupLoadBalanceCmds[i];
	policy= popupLoadBalanceStrs[i];
	break;
      }
    }
    theApp.doOneLoadDistribution(e, val, policy);
  }
}
