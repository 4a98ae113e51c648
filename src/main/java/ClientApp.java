/*
 * Runs a Swing applet, or a standalone window started by main, that watches a list of storage
 * hosts, shows their subsystems, controllers, LUNs and paths, and sends commands that change path
 * modes, LUN ownership, auto failback, path verification and load distribution. A host list is
 * opened, created or saved through the profile handler into vecMachines, and doRefresh then either
 * gathers full data or polls for changes. The synchronized refreshInProgress flag keeps a second
 * doRefresh from starting while one is pending. Results come back through dataAvailable, which
 * merges them into hostInfo, rebuilds the left tree and the visible right pane, and updates the
 * status bar, banner page and machine-bar icons. Index i of vecMachines and of hostInfo name the
 * same host, so deletions remove the same index from both and additions are followed by a full
 * refresh. init must run before start, because it builds the resource bundle, fonts, icons, menus
 * and layout that every later call uses.
 */
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import netscape.javascript.JSObject;

/**
 *  Title:        Secure Path<p>
 *  Description:  App to monitor Secure Path
 */

public class ClientApp extends JApplet
implements DataAvailableListener {
    /**
     * Created in init; its enabled items follow the dirty or clean state of the host list and the
     * kind of node selected in the tree.
     */
    public SPMenuBar menuBar;
    /**
     * Assigned by main for the standalone window; mySetTitle, the wait dialog and setLookAndFeel
     * use it as title holder, dialog owner and the root to re-skin and pack.
     */
    public AppletFrame theFrame;


    private JToolBar myToolBar;
    /**
     * Scroll pane around myMachineBox, so a long row of host buttons can scroll instead of
     * widening the window; doMyLayout hides it in view-by-host mode.
     */
    private JScrollPane myMachineBar;
    /**
     * Horizontal row holding one MachineBtn per host; findButton searches it by host name, and
     * clearMachineBar and fillMachineBar empty and refill it.
     */
    private Box myMachineBox;
    public SPStatusBar myStatusBar;
    /**
     * Created in init only when isWebBased is true, so showAlternateAccess depends on web mode.
     */
    private SPFailover myFailover;
    /**
     * Held so setDirty and setClean can enable and disable it; it stays enabled exactly while the
     * host list has unsaved changes.
     */
    private JButton mySaveBtn;

    /**
     * Built lazily on the first password error and then reused, so names from several failing
     * hosts gather in one box.
     */
    private PasswordError passErrorBox;

    private JSplitPane mySplitter;

    /**
     * Left-hand tree; its selected node decides which right pane is rebuilt and which host,
     * subsystem, controller or LUN each menu command acts on.
     */
    private SPHostTree myTree;
    private SPSubsysTree subsysTree;
    private SPControllerTree controllerTree;
    private SPTable myTable;
    private SPHostInfoTree hostTree;
    /**
     * Identity of the scroll pane now on the right of the splitter; the rebuild methods compare
     * against it with == so they only redo the pane that is visible.
     */
    private JScrollPane currentRightPane;

    private JScrollPane tableScrollPane;
    private JScrollPane controllerScrollPane;
    private JScrollPane subsysScrollPane;
    private JScrollPane hostScrollPane;
    /**
     * Right pane shown when nothing more specific is selected and while a full refresh runs.
     */
    private JScrollPane instructionPane;


    /**
     * Header bar above the splitter holding the profile field and the selection field side by
     * side.
     */
    private JPanel treeHeader;
    /**
     * Profile field; setTreeHeader sizes it to the divider position plus 5 pixels so its right
     * edge lines up with the split below.
     */
    private JTextField treeHeadText1;
    private JTextField treeHeadText2;
    /**
     * Starting divider position of 350 pixels; after layout the header reads the live position
     * from mySplitter instead.
     */
    private int dividerLocation;

    private JTextArea instructionText;
    /**
     * Tracks whether instructionText currently holds the instruction text, as set by
     * setInstructionText.
     */
    private boolean bHasInstructions;

    public ResourceBundle resource;
    public ImageHolder images;

    /**
     * Modal progress dialog for a full refresh; updateWaitDialog creates it when null, and
     * dataAvailable hides it and sets it back to null once the full data (type 0) or an end notice
     * (type 2) arrives.
     */
    private JDialog waitDlg;
    /**
     * Public so other classes can advance it; its maximum is the host count known when the dialog
     * was built, or 0 before any data exists.
     */
    public JProgressBar waitProgress;
    /**
     * True from updateWaitDialog until dataAvailable handles the answer; waitDialogAlive reports
     * it.
     */
    public boolean waitDialogUp;

    /**
     * Password given to each host added by doAddHost and saved with the profile; doChangePassword
     * replaces it and doNewHost resets it to empty.
     */
    private String globalPassword;



    /**
     * Host list in profile order with name, cluster and client per entry; replaced wholesale when
     * a profile is opened.
     */
    public MachineVector vecMachines;




    /**
     * Server that session-pane and tool pages are loaded from; getWebHost supplies it in web mode,
     * and it is empty otherwise.
     */
    public String hmmoHost;


    /**
     * Read and written only inside the synchronized flag methods, so the periodic timer and user
     * actions cannot both start a refresh.
     */
    private boolean refreshInProgress;
    /**
     * Set by doPollOneHost when a dead host answers again; dataAvailable clears it and rebuilds
     * the tree even when the poll produced no merge data.
     */
    private boolean machineReturned;
    public boolean viewByHost; // true = view by host, false = view by subsys
    public boolean useScrollbars; // true = use scrollbars,  false = use grow
    /**
     * Raw dirty flag; isMachineListDirty reports false whenever the list is empty, whatever this
     * holds.
     */
    private boolean machineListDirty;



    /**
     * Chooses the web port and profile handler, the about box, and whether titles go to the frame
     * or the applet status line.
     */
    public boolean isWebBased;
    /**
     * True only for the no-argument constructor; then the server host, protocol and port are read
     * from the page URL.
     */
    public boolean isBrowserBased;
    /**
     * HMMO_PORT in web mode or STANDALONE_PORT otherwise, replaced by the page port in a browser;
     * a page URL without a port gives -1, which URL treats as the protocol default.
     */
    public int netPort;

    /**
     * Set when a full refresh is asked for while another is running; dataAvailable clears it and
     * runs the deferred full refresh once the current one has reported.
     */
    private boolean requestDeferredRefresh;






    /**
     * WProfileHandler in web mode, SProfileHandler otherwise; it opens, saves and deletes host
     * lists and holds the global property settings read for the menu.
     */
    private ProfileHandler profile;


    /**
     * All host data from the last full refresh; null before the first refresh and after
     * doClearHost, which is why many methods test it first.
     */
    public HostObject hostInfo;


    private String machineListName;

    private String selectedObject;

    /**
     * Holds curPollInt in seconds; the poll timer delay is curPollInt * 1000 ms, so 60 gives 60000
     * ms.
     */
    private SPStatus status;

    /**
     * Fires doRefresh(false) every curPollInt seconds once started; built in ClientAppInternal but
     * started only by start, doAddHost or doReadHostFile.
     */
    private Timer timer;
    /**
     * Fires every CONFUSION_TIME seconds, 15 * 60 = 900 s, and calls fireConfusion on all live
     * hosts.
     */
    private Timer confusionTimer;

    /**
     * One of the VIEW_ constants; changing it through setViewType rebuilds the tree in the current
     * view mode.
     */
    public int viewType;
    /**
     * Merged display-type list built by mergeDisplayFlags from defaults, preferences and types the
     * hosts report; getDefaultLabel passes it to hostInfo.
     */
    public Vector knownOpSys;
    /**
     * Built-in display types set in ClientAppInternal; never cleared, unlike the other two lists.
     */
    public Vector defKnownOpSys;
    /**
     * Display types saved in the profile; doReadHostFile loads it and doSetDefaultViews edits it.
     */
    public Vector prefKnownOpSys;

    /**
     * Chosen in init: 1 Windows, 2 Motif, 3 Metal, any other value the system look and feel; main
     * sets it from the look argument before init runs.
     */
    public int lookAndFeel;
    /**
     * Starts as HMMO_PROTOCOL and is replaced by the page protocol in a browser; used with
     * hmmoHost and netPort for every page URL.
     */
    public String protocolToUse;
    private String userAgent;
    private String userCookie;
    /**
     * Browser user-agent string read through JavaScript in init, or empty when that call fails.
     */
    public String getUserAgent() {
        return userAgent;

    }
    /**
     * Browser cookie string read through JavaScript in init, or empty when that call fails.
     */
    public  String getCookie() {
        return userCookie;
    }

    /**
     * Path of the last banner page requested by updateSessionPane.
     */
    private String curSessionPaneStatus;
    /**
     * Time in ms of the last resync sent by checkSerialNumberConfusion; 0 lets the first confused
     * check send at once.
     */
    private long lastConfusionSent;

    private SplashDialog splash;

    /**
     * Built in init from the FONT_NAME resource at 9, 10 and 13 points for machine buttons, the
     * tree header and the instruction text.
     */
    public Font smallFont;
    public Font midFont;
    public Font bigFont;


    public static final int HMMO_PORT = 2301;
    public static final String HMMO_PROTOCOL = "http";
    public static final int STANDALONE_PORT = 4987;
    public static final String HMMO_NAME = "AppNtuCpqSecurePath";
    public static final String COPYRIGHT_FILE_NAME = "copyright.html";
    /**
     * 3 * 1000 * 60 = 180000 ms, the shortest gap between resyncs sent for controller serial
     * confusion.
     */
    public static final long THREE_MINUTES = 3*1000*60;
    /**
     * In seconds; the timer is built with CONFUSION_TIME * 1000 = 900000 ms.
     */
    private static final int CONFUSION_TIME = 15*60;

    public static final int VIEW_DEFAULT=0;
        public static final int VIEW_LETTER=1;
        public static final int VIEW_LUN=2;
        public static final int VIEW_NUMBER=3;
        public static final int VIEW_VOLUME=4;
        public static final int VIEW_PATH=5;

    /**
     * Three about lines from the resource bundle, filled in init and shown by showAboutBox outside
     * web mode.
     */
    public static String[] helpText;

    public static final Color backClr = new Color(255,255,255);
    public static final Color grayClr = new Color(204,204,204);

    /**
     * Browser entry point: always web based and browser based, so the host, protocol and port come
     * from the page URL in init.
     */
    public ClientApp() {
        isBrowserBased = true;
        ClientAppInternal(true);
        passErrorBox = null;
    }

    /**
     * Standalone entry point used by main; wb picks web or standalone mode, but the page URL is
     * never read.
     */
    public ClientApp(boolean wb) {
        isBrowserBased = false;
        ClientAppInternal(wb);
    }

    /**
     * Shared constructor body: sets defaults, seeds the built-in display types and builds both
     * timers without starting them, so no polling happens until a host list exists.
     */
    public void ClientAppInternal(boolean wb) {
        viewByHost = false;
        // Menu items shown disabled get this foreground instead of the look-and-feel default.
        UIManager.put("Menu.disabledForeground", new ColorUIResource(120,120,0));
        UIManager.put("MenuItem.disabledForeground", new ColorUIResource(120,120,0));
        splash = null;
        useScrollbars = true;
        protocolToUse = HMMO_PROTOCOL;
        if (wb == true) {
            isWebBased = true;
            netPort = HMMO_PORT;
        } else {
            isWebBased = false;
            netPort = STANDALONE_PORT;
        }
        lookAndFeel = 0;
        dividerLocation = 350;
        machineListDirty = false;
        currentRightPane = null;
        machineListName = "";
        viewType = VIEW_DEFAULT;
        refreshInProgress = false;
        requestDeferredRefresh = false;
        machineReturned = false;
        status = new SPStatus();
        knownOpSys = new Vector();
        prefKnownOpSys = new Vector();
        defKnownOpSys = new Vector();
        defKnownOpSys.add(new DispType("Windows NT",VIEW_LETTER));
        defKnownOpSys.add(new DispType("NetWare",VIEW_VOLUME));
        globalPassword = new String("");
        waitDlg = null;
        waitDialogUp = false;
        // The delay is taken from status.curPollInt now; doReadHostFile and doPollingInterval
        // reset it when the interval changes.
        timer = new Timer(status.curPollInt*1000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doTimerFired(evt);
            }
        }
        );
        confusionTimer = new Timer(CONFUSION_TIME*1000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fireConfusion();
            }
        }
        );
        // Empty host list bound to this app; profile opens replace it.
        vecMachines = new MachineVector(this);
        // Registers for the static data notices so dataAvailable receives refresh and poll
        // results.
        DataAvailable.addDataAvailableListener(this);
        curSessionPaneStatus = new String();
        lastConfusionSent = 0;
    }

    /**
     * Offers to save a dirty list, with Yes and No only, and stops polling until start.
     */
    public void stop()
    {
        System.out.println("Stop called");
        // false asks Yes/No without Cancel, because stopping cannot be refused.
        checkSaveHostFile(false);
        timer.stop();
        confusionTimer.stop();
    }

    /**
     * Valid only in web mode, where init has created myFailover.
     */
    public void showAlternateAccess() {
        myFailover.displayFailoverScreen();
    }

    /**
     * Reuses one splash dialog, creating it on first use with the resource bundle.
     */
    private void doSplashScreen() {
        if (splash == null) {
            splash = new SplashDialog(resource,this);
        }
        splash.showSplash(5);
    }
    /**
     * Finds the server for page URLs: in a browser from the document URL, which also sets
     * protocolToUse and netPort; otherwise by asking the user, with "localhost" when the prompt is
     * closed or not confirmed.
     */
    private String getWebHost() {
        String theHost = new String();
        if (isBrowserBased) {
            URL thisPage = getDocumentBase();
            theHost = thisPage.getHost();
            protocolToUse = thisPage.getProtocol();
            netPort = thisPage.getPort();
        } else {
            Object[] vals = new Object[2];
            JTextComponent theText = new JTextField();
            vals[0] = "Enter web server";
            vals[1] = theText;
            KeyStroke i = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
            // Enter is unbound in the field's keymap so the keystroke is not taken by the text
            // field itself.
            theText.getKeymap().removeKeyStrokeBinding(i);
            JOptionPane ops = new JOptionPane(vals,JOptionPane.QUESTION_MESSAGE);
            JDialog ad = ops.createDialog(this,"HMMO Host");
            ad.show();
            Object ret = ops.getValue();
            // getValue gives null or UNINITIALIZED_VALUE when the dialog closes without a button
            // press.
            if ((ret == null) || (ret == JOptionPane.UNINITIALIZED_VALUE)) {
                theHost = "localhost";
            }
            else if (!((Integer)ret).equals(new Integer(JOptionPane.OK_OPTION))) {
                theHost = "localhost";
            } else {
                theHost = theText.getText().trim();
            }
        }
        return theHost;
    }

    /**
     * Periodic tick: asks for a poll, not a full reload, so doRefresh uses doPoll when hostInfo
     * exists.
     */
    private void doTimerFired(ActionEvent evt)
    {
        doRefresh(false);
    }

    /**
     * Counts hosts not alive in hostInfo; with no data yet every listed host counts, so 3 hosts
     * before the first refresh give 3.
     */
    public int numDeadHosts()
    {
        int num = 0;
        if (vecMachines != null) {
            if (hostInfo != null) {
                for (int i = 0; i<vecMachines.size(); i++) {
                    if (!hostInfo.isAlive(i)) {
                        num ++;
                    }
                }
            } else {
                num = vecMachines.size();
            }
        }
        return num;
    }

    /**
     * Synchronized on this so concurrent callers share the single box; each call adds the host and
     * shows the box again.
     */
    public void showPasswordError(String host) {
        synchronized (this) {
            if (passErrorBox == null) {
                passErrorBox = new PasswordError(this);
            }
            passErrorBox.addHost(host);
            passErrorBox.show();
        }
        return;
    }


    /**
     * Receives refresh results: type 0 is a full reload, type 1 a poll merge, type 2 ends a
     * refresh without data. After any type it refreshes machine-bar icons and the global
     * properties menu, then runs a refresh that was deferred while this one was running.
     */
    public void dataAvailable(DataAvailableEvent davt) {
        Object obj = davt.getSource();
        if (obj instanceof DataAvailable) {
            DataAvailable da = (DataAvailable)obj;
            // Full reload: the message is Object[] {HostInfo[], Vector of display flags}.
            if (da.dataType == 0) {


                try {
                //  Pre-load subsys, lun, and path info so we have full tree
                    Object[] list = (Object[])da.theMsg;
                    Vector flags = (Vector)list[1];
                    // Replaces all host data at once; the flags are merged into knownOpSys before
                    // the tree is built, since labels depend on them.
                    hostInfo = new HostObject((HostInfo[])list[0]);
                    mergeDisplayFlags(flags);
                    // The rebuild is bracketed by saveState and restoreState so the tree is
                    // rebuilt around the state saved beforehand.
                    myTree.saveState();
                    myTree.buildTree();
                    myTree.restoreState();
                } finally {
                    updateStatus();
                    updateRefreshFlag(false);
                    myStatusBar.updateNetwork(false);
                    waitDlg.setVisible(false);
                    waitDlg = null;
                    waitDialogUp = false;
                }
            } else if (da.dataType == 1) {
//  If it is a single machine update, we handle it different
                boolean needFullRefresh = false;
                try {
                    // An empty vector means no host reported a change.
                    if (((Vector)da.theMsg).size() != 0) {
                        Vector mergeVec = (Vector)da.theMsg;
                        boolean mustRebuild = false;
                        for(int i = 0; i < mergeVec.size(); i ++){
                            Vector v = (Vector)mergeVec.elementAt(i);
                            if(null != v){
                                int iHost = ((Integer)v.elementAt(0)).intValue();
                                AgentConfigData agent = (AgentConfigData)v.elementAt(1);
                                // A host index past the current data means the list grew, so the
                                // merge gives up and asks for a full refresh.
                                if(iHost >= hostInfo.numHosts()){
                                    needFullRefresh = true;
                                    break;
                                }else if( hostInfo.isAlive(iHost) &&
                                        agent.hostName != null &&
                                        hostInfo.name(iHost) != null &&
                                        agent.hostName.equalsIgnoreCase(hostInfo.name(iHost))
                                        ){
                                    // |= keeps mustRebuild true once any host's agent data reports
                                    // a change.
                                    mustRebuild |= hostInfo.getAgentData(iHost).update(agent);
                                    // Entries after the first two are subsystems, so a vector of 5
                                    // entries carries 3 subsystems.
                                    SubsysConfigData[] subCon = new SubsysConfigData[v.size()-2];
                                    for(int j = 0; j < v.size()-2; j ++){
                                        subCon[j] = (SubsysConfigData)v.elementAt(j+2);
                                    }
                                    SubsysConfigData[] subs = hostInfo.getSubsysDataArray(iHost);
                                    int found = 0;
                                    // Each incoming subsystem replaces the stored entry that
                                    // same() matches, and found counts matches; a changed() entry
                                    // forces a tree rebuild.
                                    for (int j=0; j<subCon.length; j++) {
                                        for (int k=0; k<subs.length; k++) {
                                            if (subCon[j] != null && subs[k] != null && subCon[j].same(subs[k])) {
                                                mustRebuild = mustRebuild || subs[k].changed(subCon[j]);
                                                subs[k] = subCon[j];
                                                found ++;
                                                break;
                                            }
                                        }
                                    }
                                    // Fewer matches than incoming subsystems, such as 2 of 3,
                                    // means a new subsystem appeared, which only a full refresh
                                    // can place.
                                    if (found != subCon.length) {
                                        needFullRefresh = true;
                                        break;
                                    }
                                }else{
                                    // Both branches need a full refresh: a live host whose name no
                                    // longer matches, or a dead host that is reporting again.
                                    if(hostInfo.isAlive(iHost)) {
                                        needFullRefresh = true;
                                        mustRebuild = true;
                                        break;
                                    } else {
                                    //  This may be the first time or a host is reappearing
                                        needFullRefresh = true;
                                        mustRebuild = true;
                                        System.out.println("Came back to life");
                                        break;
                                    }
                                }
                            }else{
                                mustRebuild = true;
                            }
                        }
                        // A full refresh supersedes the local update, so none is done when one is
                        // needed.
                        if(needFullRefresh == false){
                            if(mustRebuild == true){
                            //We DID change some stuff. Repaint the view
                                myTree.saveState();
                                // A structural change resets the right side to the instruction
                                // pane, because the selection it showed may no longer exist.
                                doDividerAndSetPane(instructionPane);
                                myTree.buildTree();
                                myTree.restoreState();
                            }
                            else {
                                // Without structural change only the pane now visible is rebuilt;
                                // each rebuild method checks currentRightPane itself.
                                rebuildPathTable();
                                rebuildSubsysTree();
                                rebuildHostTree();
                            }
                            // The table model is told to redraw in both cases.
                            myTable.fireTableDataChanged();
                        }
                    } else if (machineReturned) {
                      //Repaint the select machines dead or alive stuff, but no new info
                        machineReturned = false;
                        myTree.saveState();
                        myTree.buildTree();
                        myTree.restoreState();
                    }
                } finally {
                    // The flag is cleared before doRefresh(true) below, so testAndSetRefreshFlag
                    // succeeds and the full refresh is not deferred.
                    updateStatus();
                    updateRefreshFlag(false);
                    waitDialogUp = false;
                    if (needFullRefresh == true) {
                        doRefresh(true);
                    }
                    myStatusBar.updateNetwork(false);
                }
            } else if (da.dataType == 2) {
                // End notice without data: clears the flag and closes the wait dialog that a full
                // refresh opened.
                updateRefreshFlag(false);
                myStatusBar.updateNetwork(false);
                waitDlg.setVisible(false);
                waitDlg = null;
                waitDialogUp = false;
            }
        //  Refresh the machine bar icons after every return
            for (int i=0; i<vecMachines.size(); i++) {
                if (hostInfo != null)
                    setMachineIcon(vecMachines.getName(i),hostInfo.isAlive(i),determineMachineIcon(i));
                else
                    setMachineIcon(vecMachines.getName(i),false,0);
            }
            // Auto failback and verification are ticked when the profile value is 1; load balance
            // choices come from the hosts.
            if (hostInfo != null) {
                menuBar.setGlobalPropertiesMenu((1==profile.getProfileAutoFailback()),(1==profile.getProfileVerify()),
                    hostInfo.getAllPossibleLoadBalance(),profile.getProfileLoadBalance());
            }
        }
        // A full refresh asked for during this one runs now, after the flag has been cleared.
        if (requestDeferredRefresh == true) {
            requestDeferredRefresh = false;
            doRefresh(true);
        }
    }


    /**
     * Loads all icons into one holder that the toolbar, legend, status bar and machine buttons
     * read, so it must run before those are built.
     */
    public void setupIcons() {

        images = new ImageHolder();

    }


    public void createMachinebar() {
        myMachineBox = Box.createHorizontalBox();
        myMachineBox.setBackground(grayClr);
        myMachineBox.setForeground(grayClr);
        myMachineBar = new JScrollPane(myMachineBox);
        myMachineBar.setBackground(grayClr);
        myMachineBar.setForeground(grayClr);
        myMachineBar.getViewport().setBackground(grayClr);
    }

    /**
     * Needs resource and images, so it runs after init has set them.
     */
    public void createStatusBar() {
        myStatusBar = new SPStatusBar(resource,images);
        myStatusBar.setBackground(grayClr);
    }

    /**
     * Machine level is 0 when no host is dead, 2 when all are dead and 1 otherwise; with 4 hosts
     * and 1 dead it is 1. It then feeds the status bar, the banner page and the serial-number
     * check.
     */
    public void updateStatus() {
        int numDeadHosts = numDeadHosts();
        int curLevel = 0;
        if (numDeadHosts == 0) {
            curLevel = 0;     //All machines are running

        }
        else if (numDeadHosts == vecMachines.size()) {
            curLevel = 2;     //All machines are down

        }
        else {
            curLevel = 1;    //Some machines are down
        }
        status.update(hostInfo);
        myStatusBar.updateStatus(status);
        updateSessionPane(curLevel, getSubsystemTotalStatus());
        checkSerialNumberConfusion();
    }


    /**
     * Collects, per subsystem ID across all hosts, the distinct controller serial numbers and the
     * quads that report them; equality uses only the ID, so the search in
     * checkSerialNumberConfusion finds the holder for an ID.
     */
    private class SubSerialHolder{
        SubSysID id;
        /**
         * A TreeSet, so a serial reported by several hosts is stored once.
         */
        TreeSet serialNumbers;
        Vector quads;

        SubSerialHolder(SubSysID id) {
            this.id = id;
            serialNumbers = new TreeSet();
            quads = new Vector();
        }
        public boolean equals(Object obj) {
            if (!(obj instanceof SubSerialHolder)) {
                return false;
            } else {
                SubSerialHolder h = (SubSerialHolder)obj;
                return id.equals(h.id);
            }
        }

        public void addQuad(Quad q) {
            quads.add(q);
        }
        public void addController(String controller) {
            serialNumbers.add(controller);
        }
        public boolean controllerPresent(String controller) {
            boolean present = false;
            if (serialNumbers.contains(controller)) present = true;
            return present;
        }
    }
    /**
     * Each subsystem ID should show exactly two distinct controller serials across all hosts. If
     * host 0 reports A,B and host 1 reports A,C, the set {A,B,C} has 3, and every host holding a
     * quad of that subsystem is asked to resync, at most once per THREE_MINUTES.
     */
    private void checkSerialNumberConfusion() {
        boolean confusedSerials = false;
        Vector subsys = new Vector();
        if (hostInfo != null) {
            for (int i=0; i<hostInfo.numHosts(); i++) {
                for (int j=0; j<hostInfo.totalSubsys(i); j++) {
                    boolean addedVal = false;
                    SubSysID id;
                    try {
                        id = hostInfo.subsysID(i,j);
                    } catch (Exception e) {
                        // A subsystem whose ID cannot be read is left out of the check.
                        id = null;
                    }
                    if (id != null) {
                        SubSerialHolder holder = new SubSerialHolder(id);
                        // Linear search for an existing holder with the same ID; the first host to
                        // report an ID creates its holder.
                        for (int k=0; k<subsys.size(); k++) {
                            SubSerialHolder checkHolder = (SubSerialHolder)subsys.elementAt(k);
                            if (holder.equals(checkHolder)) {
                                addedVal = true;
                                Quad quad = new Quad(i,j,0,0);
                                hostInfo.getSubsysData(quad);
                                checkHolder.addQuad(quad);
                                checkHolder.addController(hostInfo.controller1SN(quad));
                                checkHolder.addController(hostInfo.controller2SN(quad));
                                break;
                            }
                        }
                        if (!addedVal) {
                            Quad quad = new Quad(i,j,0,0);
                            hostInfo.getSubsysData(quad);
                            holder.addQuad(quad);
                            holder.addController(hostInfo.controller1SN(quad));
                            holder.addController(hostInfo.controller2SN(quad));
                            subsys.add(holder);
                        }
                    }
                }
            }
            // Gathers the quads of every subsystem whose serial count differs from two.
            Vector confusedSys = new Vector();
            for (int i=0; i<subsys.size(); i++) {
                SubSerialHolder holder = (SubSerialHolder)subsys.elementAt(i);
                if (holder.serialNumbers.size() != 2) {
                    confusedSerials = true;
                    confusedSys.addAll(holder.quads);
                }
            }
            if (confusedSerials) {
                Date date = new Date();
                // Sends only if more than 180000 ms have passed since the last send.
                if (date.getTime() > lastConfusionSent + THREE_MINUTES) {
                    // Resync each host that sees a subsystem with unexpected controller serials
                    for (int i=0; i<hostInfo.numHosts(); i++) {
                        for (int j=0; j<confusedSys.size(); j++) {
                            Quad q = (Quad)confusedSys.elementAt(j);
                            if (q.host == i) {
                                hostInfo.cc(q.host).clientResync();
                                break;
                            }
                        }
                    }
                    lastConfusionSent = date.getTime();
                }
            }
        }
    }

    /**
     * Chooses the banner page from two levels: machine 3 forces 3/3, all machines down (2) forces
     * subsystem 0, and a subsystem level above 3 forces 3/3. Machine 1 with subsystem 2 loads
     * "/AppNtuCpqSecurePath/files/sessionpane12.htm" into the "banner" frame.
     */
    private void updateSessionPane(int machineStatus, int subsysStatus) {
        if (machineStatus >= 3) {
            machineStatus = 3;
            subsysStatus = 3;
        } else {
            if (machineStatus == 2) {
                subsysStatus = 0;
            } else {
                if (subsysStatus > 3) {
                    machineStatus = 3;
                    subsysStatus = 3;
                }
            }
        }
        String location = "";
        location = "/"+HMMO_NAME+"/files/sessionpane"+Integer.toString(machineStatus)+Integer.toString(subsysStatus)+".htm";
        curSessionPaneStatus = location;
        // Any failure to build the URL or show it is ignored; the banner keeps its old page.
        try {
            URL target = new URL(protocolToUse,hmmoHost,netPort,location);
            AppletContext theContext = getAppletContext();
            theContext.showDocument(target, "banner");
        } catch (Exception e) {
        }
    }

    /**
     * Looks only at live hosts: 2 if any of their subsystems has failed, else 1 if any is
     * degraded, else 0; with no host data it returns 0.
     */
    private int getSubsystemTotalStatus() {
        if (hostInfo == null) return 0;
        int numHosts = hostInfo.numHosts();
        int numSubsys = 0;
        int numFailed = 0;
        int numDegraded = 0;
        for (int i=0; i<numHosts; i++) {
            if (hostInfo.isAlive(i)) {
                Quad quad = null;
                for (int j=0; j<hostInfo.totalSubsys(i); j++) {
                    quad = new Quad(i,j,0,0);
                    numSubsys ++;
                    if (hostInfo.isSubsystemOnHostFailed(quad)) {
                        numFailed ++;
                    } else if (hostInfo.isSubsystemOnHostDegraded(quad)) {
                        numDegraded ++;
                    }
                }
            }
        }
        if (numFailed > 0) return 2;
        if (numDegraded > 0) return 1;
        return 0;
    }

    /**
     * Calls nodeChanged on every node, breadth first, so each is measured and drawn again; used
     * after display types or the look and feel change node text.
     */
    public void updateTreeLeaves(JTree theTree) {
        DefaultTreeModel theModel = (DefaultTreeModel)theTree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)theModel.getRoot();
        Enumeration nodes = root.breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode next = (DefaultMutableTreeNode)nodes.nextElement();
            theModel.nodeChanged(next);
        }
    }



    /**
     * Rebuilds only when the type really changes, but always refreshes the header because the
     * selected node's text may differ.
     */
    public void setViewType(int type) {
        if (viewType != type) {
            viewType = type;
            if (viewByHost) {
                doViewByHost(true);
            } else {
                doViewBySubsys(true);
            }
            updateTreeLeaves(myTree);
        }
        setTreeHeader();
    }

    /**
     * Returns the number of children of the selected node when it is a controller node, and 0 for
     * no selection or any other node.
     */
    public int getNumLunsForSelectedController() {
        DefaultMutableTreeNode node =(DefaultMutableTreeNode)myTree.getLastSelectedPathComponent();
        int numNodes = 0;
        if (node != null) {
            Object obj = node.getUserObject();
            if (obj != null && obj instanceof ControllerNodeData) {
                numNodes = node.getChildCount();
            }
        }
        return numNodes;
    }


    public Vector getHostList(SubSysID id) {
        return hostInfo.findHostsWithSubsys(id);
    }

    /**
     * Rebuilds the LUN path table only while that pane is visible and a LUN node is selected;
     * otherwise the table is left as it is.
     */
    public void rebuildPathTable(){
        if(currentRightPane == tableScrollPane){
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)myTree.getLastSelectedPathComponent();
          if(node == null)
            return;
          Object there = node.getUserObject();
          if(there instanceof TreeNodeData){
            myTable.buildNewTable(there, hostInfo);
          }
        }
    }
    /**
     * Same rule for the host details pane: it must be visible and a host node selected.
     */
    public void rebuildHostTree(){
        if(currentRightPane == hostScrollPane){
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)myTree.getLastSelectedPathComponent();
          if(node == null)
            return;
          Object there = node.getUserObject();
          if(there instanceof HostNodeData){
            hostTree.buildNewHostTree(there, hostInfo);
          }
        }
    }

    /**
     * Same rule for the subsystem details pane.
     */
    public void rebuildSubsysTree(){
        if(currentRightPane == subsysScrollPane){
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)myTree.getLastSelectedPathComponent();
          if(node == null)
            return;
          Object there = node.getUserObject();
          if(there instanceof SubsysNodeData){
            subsysTree.buildNewSubsysTree(there, hostInfo);
          }
        }
    }

    /**
     * Same rule for the controller details pane.
     */
    public void rebuildControllerTree(){
        if(currentRightPane == controllerScrollPane){
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)myTree.getLastSelectedPathComponent();
          if(node == null)
            return;
          Object there = node.getUserObject();
          if(there instanceof ControllerNodeData){
            controllerTree.buildNewControllerTree(there, hostInfo);
          }
        }
    }

    /**
     * These four pass the current hostInfo along with the object to show, so callers do not need
     * the host data themselves.
     */
    public void buildNewTable(Object there){
            myTable.buildNewTable(there, hostInfo);
    }

    public void buildNewHostTree(Object obj){
            hostTree.buildNewHostTree(obj, hostInfo);
    }

    public void buildNewSubsysTree(Object obj){
            subsysTree.buildNewSubsysTree(obj, hostInfo);
    }

    public void buildNewControllerTree(Object obj){
            controllerTree.buildNewControllerTree(obj, hostInfo);
    }

    /**
     * null becomes the LABEL_UNKNOWN2 text; any other object gives its toString.
     */
    public String checkString(Object obj){
        return (obj == null) ?
                new String(resource.getString("LABEL_UNKNOWN2")) :
                obj.toString();
    }


    /**
     * Missing keys give an empty string instead of the MissingResourceException that
     * resource.getString throws elsewhere.
     */
    public String resourceString(String name) {
        String ret;
        try {
            ret = resource.getString(name);
        } catch (MissingResourceException e) {
            ret = "";
        } catch (Exception e2) {
            ret = "";
        }
        return ret;
    }

    /**
     * Builds five buttons: open, save, legend, refresh and help. Save starts disabled and is kept
     * in mySaveBtn so setDirty and setClean can toggle it.
     */
    public void createToolbar () {
        JToolBar theBar = new JToolBar();
        theBar.setFloatable(false);
        Border b = BorderFactory.createEtchedBorder();
        theBar.setBorder(b);
        JButton openBtn = new JButton(images.open);
        openBtn.setBackground(grayClr);
        openBtn.setToolTipText(resourceString("MENU_FILE_OPEN_TTIP"));
        theBar.add(openBtn);
        openBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { doReadHostFile();}
        }
        );
        JButton theButton = new JButton(images.save);
        theButton.setBackground(grayClr);
        theButton.setToolTipText(resourceString("MENU_FILE_SAVE_TTIP"));
        theBar.add(theButton);
        theButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { doSaveHost(false);}
        }
        );
        mySaveBtn = theButton;
        theButton.setEnabled(false);

        theButton = new JButton(images.legendIcon);
        theButton.setBackground(grayClr);
        theButton.setToolTipText(resourceString("TOOLTIP_LEGEND"));
        theBar.add(theButton);
        theButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { showLegend();}
        }
        );


        theButton = new JButton(images.refreshIcon);
        theButton.setBackground(grayClr);
        theButton.setToolTipText(resourceString("TOOLTIP_REFRESH"));
        theBar.add(theButton);
        theButton.addActionListener(new ActionListener() {
            // The refresh button always asks for a full refresh.
            public void actionPerformed(ActionEvent e) { doRefresh(true);}
        }
        );

        theButton = new JButton(images.helpIcon);
        theButton.setBackground(grayClr);
        theButton.setToolTipText(resourceString("TOOLTIP_HELP"));
        theBar.add(theButton);
        theButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {doHelpButton(); }
        }
        );



        myToolBar = theBar;
        myToolBar.setBackground(grayClr);
    }

    /**
     * Shows 17 icon and text pairs: working, degraded and failed for LUN, controller, subsystem,
     * host and cluster, plus dead for host and cluster.
     */
    public void showLegend() {
        JLabel[] legendLabels = new JLabel[17];
        legendLabels[0] = new JLabel(resource.getString("WORKING_LUN_DESC"),images.diskIcon, JLabel.LEFT);
        legendLabels[1] = new JLabel(resource.getString("DEGRADED_LUN_DESC"),images.degradedDiskIcon, JLabel.LEFT);
        legendLabels[2] = new JLabel(resource.getString("FAILED_LUN_DESC"),images.failedDiskIcon, JLabel.LEFT);
        legendLabels[3] = new JLabel(resource.getString("WORKING_CONTROLLER_DESC"),images.controllerIcon, JLabel.LEFT);
        legendLabels[4] = new JLabel(resource.getString("DEGRADED_CONTROLLER_DESC"),images.degradedControllerIcon, JLabel.LEFT);
        legendLabels[5] = new JLabel(resource.getString("FAILED_CONTROLLER_DESC"),images.failedControllerIcon, JLabel.LEFT);
        legendLabels[6] = new JLabel(resource.getString("WORKING_SUBSYSTEM_DESC"),images.subsysIcon, JLabel.LEFT);
        legendLabels[7] = new JLabel(resource.getString("DEGRADED_SUBSYSTEM_DESC"),images.degradedSubsysIcon, JLabel.LEFT);
        legendLabels[8] = new JLabel(resource.getString("FAILED_SUBSYSTEM_DESC"),images.failedSubsysIcon, JLabel.LEFT);
        legendLabels[9] = new JLabel(resource.getString("WORKING_HOST_DESC"),images.machineIcon, JLabel.LEFT);
        legendLabels[10] = new JLabel(resource.getString("DEGRADED_HOST_DESC"),images.degradedMachineIcon, JLabel.LEFT);
        legendLabels[11] = new JLabel(resource.getString("FAILED_HOST_DESC"),images.failedMachineIcon, JLabel.LEFT);
        legendLabels[12] = new JLabel(resource.getString("DEAD_HOST_DESC"),images.deadMachineIcon, JLabel.LEFT);
        legendLabels[13] = new JLabel(resource.getString("WORKING_CLUSTER_DESC"),images.clusterHostIcon, JLabel.LEFT);
        legendLabels[14] = new JLabel(resource.getString("DEGRADED_CLUSTER_DESC"),images.degradedClusterHostIcon, JLabel.LEFT);
        legendLabels[15] = new JLabel(resource.getString("FAILED_CLUSTER_DESC"),images.failedClusterHostIcon, JLabel.LEFT);
        legendLabels[16] = new JLabel(resource.getString("DEAD_CLUSTER_DESC"),images.deadClusterHostIcon, JLabel.LEFT);

        JOptionPane ops = new JOptionPane(legendLabels,JOptionPane.PLAIN_MESSAGE,JOptionPane.DEFAULT_OPTION);
        JDialog ad = ops.createDialog(this,resource.getString("DIALOG_LEGEND"));
        ad.getContentPane().setBackground(grayClr);
        ad.show();
    }
    /**
     * The help button opens the same help page as the menu entry.
     */
    public void doHelpButton() {
        launchHelp();
    }

    public void launchWebsite() {
        try {
            // HOME_WEBSITE is "//host", so only the protocol goes before it; failures are
            // printed.
            URL target = new URL(HMMO_PROTOCOL+":"+resource.getString("HOME_WEBSITE"));
            AppletContext theContext = getAppletContext();
            theContext.showDocument(target,"_blank");
        } catch (Exception e) {
            System.out.println("Launch website died with: "+e);
        }
    }

    /**
     * These open a tools page named by two resource keys, one for the target frame and one for the
     * page path.
     */
    public void launchHome() {
        launchIt(resourceString("TOOLS_HOME_FRAME"), resourceString("TOOLS_HOME_PAGE"));
    }
    public void launchNotify() {
        launchIt(resourceString("TOOLS_NOTIFY_FRAME"), resourceString("TOOLS_NOTIFY_PAGE"));
    }
    public void launchFailover() {
        launchIt(resourceString("TOOLS_FAILOVER_FRAME"), resourceString("TOOLS_FAILOVER_PAGE"));
    }

    /**
     * Builds the URL as "/AppNtuCpqSecurePath" plus loc on hmmoHost and netPort with
     * protocolToUse; with a missing page key loc is empty and the app root opens. Failures are
     * ignored.
     */
    private void launchIt(String frame, String loc){
        try {
            String location = "/"+HMMO_NAME+loc;
            URL target = new URL(protocolToUse,hmmoHost,netPort,location);
            AppletContext theContext = getAppletContext();
            theContext.showDocument(target,frame);
        } catch (Exception e) {
        }
    }

    public void launchHelp() {
        launchIt(resourceString("HELP_HELP_FRAME"), resourceString("HELP_HELP_PAGE"));
    }

//Version info dialog box stuff
    private Object[][] getVersionInfo() {
        int ctr = 0;
        Object[][] ret = null;
        if(hostInfo != null){
                int hostNum = hostInfo.numHosts();
                ret = new Object[hostNum][5];
                for (int j=0; j<hostNum; j++){
                        ret[ctr][0] = hostInfo.safeName(j);

                        ret[ctr][1] = hostInfo.operatingSystem(j) + " "+ hostInfo.operatingSystemVer(j);
                        ret[ctr][2] = hostInfo.getAgentVerString(j);
                        ret[ctr][3] = hostInfo.getDriverVerString(j);

                        ret[ctr][4] = "" + hostInfo.getAPIVersion(j);
                        ctr++;
                }
        }
        return ret;
    }

    private Object[] getVersionHeader() {
        Object[] ret = new Object[5];
        ret[0] = resource.getString("VERSION_INFO_HOST");
        ret[1] = resource.getString("VERSION_INFO_OS");
        ret[2] = resource.getString("VERSION_INFO_AGENT");
        ret[3] = resource.getString("VERSION_INFO_DRIVER");
        ret[4] = resource.getString("VERSION_INFO_API");
        return ret;
    }

    /**
     * Returns {version string, scroll pane with the table} when hosts exist, or {version string}
     * alone, so the dialog shows only what it has.
     */
    private Object[] getVersionInfoTable() {
        Object[][] versionRows = null;
        Object[] colheads = null;
        Object[] ret = null;
        colheads = getVersionHeader();
        versionRows = getVersionInfo();
        if(versionRows != null){
            JTable theTable = new JTable(versionRows, colheads);

            theTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Center the text of every column except the host name
            TableColumnModel cm = theTable.getColumnModel();
            DefaultTableCellRenderer _renderer = new DefaultTableCellRenderer();
            _renderer.setHorizontalAlignment(JLabel.CENTER);
            cm.getColumn(1).setCellRenderer(_renderer);
            cm.getColumn(2).setCellRenderer(_renderer);
            cm.getColumn(3).setCellRenderer(_renderer);
            cm.getColumn(4).setCellRenderer(_renderer);
            ret = new Object[2];
            ret[1] = new JScrollPane(theTable);
        }else{
            ret = new Object[1];
        }
        ret[0] = resource.getString("SPM_VERSION_STRING");
        return ret;
    }

    /**
     * Prints the version report page by page; curLine persists between calls, so each page
     * continues where the last ended.
     */
    private class MyPrintable implements Printable{
        Object[][] theVers;
        Object[] header;
        Object[] other;
        /**
         * Next row of theVers to print; maxLine is the row count, or 1 when there are no hosts so
         * that one page is still produced.
         */
        int curLine;
        int maxLine;
        Object[] hostVer;
        String app;
        int  lastPage;
        int saveCur;
        Font font;
        Font origFont;
        /**
         * Toggles on every call that has rows left, so only every second call for a page draws.
         */
        boolean pass1;
        boolean noHosts = false;


        MyPrintable(String app, Object[][] theVers, Object[] header, Object[] other){
            this.theVers = theVers;
            this.header = header;
            curLine = 0;
            if(theVers != null)
                maxLine = theVers.length;
            else{
                maxLine = 1;
                noHosts = true;
            }
            this.app = app;
            lastPage = -1;
            font = null;
            origFont = null;
            pass1 = true;
            this.other = other;
        }

        /**
         * The first call for a page returns PAGE_EXISTS without drawing, or NO_SUCH_PAGE once all
         * rows are printed. The second draws the title, app line, three version lines and column
         * headings, then rows 15 points apart from y 90 while y is below the imageable height
         * minus 40. With a height of 648 that is y 90 to 600 checked, 35 rows.
         */
        public int print(Graphics g, PageFormat pf, int pageNumber) {
            int ret = PAGE_EXISTS;

            double h = pf.getImageableHeight();
            if(font == null){
                origFont = g.getFont();
                // The rows use 75% of the device font, so a 12 point font gives 9.
                font = origFont.deriveFont((float)(origFont.getSize() * .75));
            }

            if(((curLine >= maxLine) && (pass1)) ) {
                ret = NO_SUCH_PAGE;
            }else{
                if(pass1){
                    pass1 = false;
                    return ret;    //Each page is requested twice; only the second request draws it

                }else{
                    pass1 = true;
                    g.setFont(origFont);

                    lastPage = pageNumber;
                    Graphics2D g2 = (Graphics2D)g;
                    g2.translate(pf.getImageableX(), pf.getImageableY());
                    g2.setColor(Color.black);
                    int y = 10;
                    g2.drawString("Secure Path Version Information", 10, y);
                    y = 25;
                    g2.drawString(app, 20, y);
                    y = 40;
                    g2.drawString((String)other[0], 20, y);
                    y = 55;
                    g2.drawString((String)other[1], 20, y);
                    y = 70;
                    g2.drawString((String)other[2], 20, y);
                    g2.setFont(font);
                    y = 90;
                    g2.drawString((String)header[0], 20, y);
                    g2.drawString((String)header[1], 80, y);
                    g2.drawString((String)header[2], 180, y);
                    g2.drawString((String)header[3], 280, y);
                    g2.drawString((String)header[4], 380, y);
                    g2.drawLine(20,y+3,480,y+3);
                    String pn = new String("Page ");
                    g2.drawString(pn+(pageNumber+1), (int)(pf.getImageableWidth()/2. - 5.), (int)(h - 10.));
                    // With no hosts, maxLine drops to 0 after the first page passes the check, so
                    // no rows are drawn and the next page check ends the job.
                    if(noHosts){
                        maxLine = 0;
                    }
                    while((curLine < maxLine) && (y < (h - 40.))){
                        y += 15;
                        g2.drawString((String)theVers[curLine][0], 20, y);
                        g2.drawString((String)theVers[curLine][1], 80, y);
                        g2.drawString((String)theVers[curLine][2], 190, y);
                        g2.drawString((String)theVers[curLine][3], 290, y);
                        g2.drawString((String)theVers[curLine][4], 390, y);
                        curLine ++;
                    }
                }
            }
            return ret;
        }
    }



    /**
     * Prints only if the user accepts the print dialog; printer errors are ignored.
     */
    private void doPrintVersionInfo(String app, Object[][] theVers, Object[] header, Object[] other){
        PrinterJob pj = PrinterJob.getPrinterJob();
        if(pj.printDialog()){
            pj.setPrintable(new MyPrintable(app, theVers, header, other));
            try {
                pj.print();
            } catch (PrinterException pe) {
            }
        }
    }




    /**
     * Shows the profile's version strings and the host table with OK and Print; choosing Print
     * (index 1) fetches the data again and prints it.
     */
    public void displayVersionInfo() {
        Object[] strings = profile.getVersions();
        Object[] t = getVersionInfoTable();
        Object[] options = { "OK", "Print"};
        Object[] theObs = new Object[2];
        theObs[0] = strings;
        theObs[1] = t;

        int option = JOptionPane.showOptionDialog(this, theObs, "Version Information",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                    null, options, options[0]);
        if(option == 1)
            doPrintVersionInfo(resource.getString("SPM_VERSION_STRING"), getVersionInfo(), getVersionHeader(), profile.getVersions());
    }



//End version info stuff




//Start Set View Stuff
    public void doSetDefaultViews(ActionEvent e) {
        // Lists every display type with its source: 0 for a default not overridden by a
        // preference, 1 for a preference, 2 for a type only reported by hosts. The source field is
        // written on the shared DispType objects themselves.
        Vector totalVect = new Vector();
        String[] viewTypeNames = new String[3];
        viewTypeNames[0] = resource.getString("MENU_VIEW_VIEWTYPE_DEFAULTS");
        viewTypeNames[1] = resource.getString("MENU_VIEW_VIEWTYPE_PREFS");
        viewTypeNames[2] = resource.getString("MENU_VIEW_VIEWTYPE_UNKNOWN");

        for (int i=0; i<defKnownOpSys.size(); i++) {
            DispType theDisp = (DispType)defKnownOpSys.elementAt(i);
            if (!prefKnownOpSys.contains(theDisp)) {
                theDisp.source = 0;
                totalVect.add(theDisp);
            }
        }
        for (int i=0; i<prefKnownOpSys.size(); i++) {
            DispType theDisp = (DispType)prefKnownOpSys.elementAt(i);
            theDisp.source = 1;
            totalVect.add(theDisp);
        }
        for (int i = 0; i<knownOpSys.size(); i++) {
            DispType theDisp = (DispType)knownOpSys.elementAt(i);
            if (!prefKnownOpSys.contains(theDisp))
                if (!defKnownOpSys.contains(theDisp)) {
                    theDisp.source = 2;
                    totalVect.add(theDisp);
                }
        }

        // Each row is name, view and source label, with the source read from the field set above.
        Object[][] objs = new Object[totalVect.size()][];
        for (int i=0; i<totalVect.size(); i++) {
            Object[] subObj = new Object[3];
            subObj[0] = ((DispType)totalVect.elementAt(i)).name;
            subObj[1] = ((DispType)totalVect.elementAt(i)).getView();
            subObj[2] = viewTypeNames[((DispType)totalVect.elementAt(i)).source];
            objs[i] = subObj;
        }

        Object[] headers = new Object[3];
        headers[0] = resource.getString("MENU_VIEW_VIEWTYPE_HOST");
        headers[1] = resource.getString("MENU_VIEW_VIEWTYPE_TYPE");
        headers[2] = resource.getString("MENU_VIEW_VIEWTYPE_SOURCE");

        SetViewDialog jda = new SetViewDialog(theFrame, objs, headers);
        // Changes take effect only if the dialog is confirmed; display 0 hides a type and any
        // other value makes it a preference.
        if (jda.showDialog()) {
            Vector changes = jda.getChanges();
            Vector putInPref = new Vector();
            Vector putInHidden = new Vector();
            for (int i=0; i<changes.size(); i++) {
                DispType theDisp = (DispType)changes.elementAt(i);
                if (theDisp.display == 0) {
                    putInHidden.add(theDisp);
                }
                else {
                    putInPref.add(theDisp);
                }
            }
            // Changed types leave the preference list, and the ones still shown come back as new
            // preferences.
            prefKnownOpSys.removeAll(changes);
            prefKnownOpSys.addAll(putInPref);
            // Removing then adding moves each preference to the end of knownOpSys.
            knownOpSys.removeAll(putInPref);
            knownOpSys.addAll(putInPref);
            for (int i=0; i<putInHidden.size(); i++) {
                DispType theDisp = (DispType)putInHidden.elementAt(i);
                // A hidden type that is a default is put back through the default list's own
                // object, so knownOpSys ends with the default entry rather than the edited copy.
                if (defKnownOpSys.contains(theDisp)) {
                    int loc = defKnownOpSys.indexOf(theDisp);
                    DispType elt = (DispType)defKnownOpSys.elementAt(loc);
                    knownOpSys.remove(elt);
                    knownOpSys.add(elt);
                } else {
                    knownOpSys.remove(theDisp);
                    knownOpSys.add(theDisp);
                }

            }
            // Marks the list unsaved, because the preferences are written with the profile, and
            // redraws every tree node with the new labels.
            setDirty();
            updateTreeLeaves(myTree);
        }
    }
    /**
     * setClean and setDirty keep the flag, the save button and the menu in step; call one of them
     * rather than setting machineListDirty alone.
     */
    private void setClean() {
        machineListDirty = false;
        menuBar.setMenuCleanFile();
        mySaveBtn.setEnabled(false);
    }
    private void setDirty() {
        machineListDirty = true;
        mySaveBtn.setEnabled(true);
        menuBar.setMenuDirtyFile();
    }

    /**
     * Lists defaults not overridden in blue, preferences in black and host-reported types that are
     * neither in red, followed by an explanatory label.
     */
    public void doShowDefaultViews(ActionEvent e) {
        Vector theList = new Vector();
        for (int i=0; i<defKnownOpSys.size(); i++) {
            DispType theDisp = (DispType)defKnownOpSys.elementAt(i);
            if (!prefKnownOpSys.contains(theDisp)) {
                JComponent p = new JLabel(theDisp.toFullString());
                p.setForeground(Color.blue);
                theList.add(p);
            }
        }
        for (int i=0; i<prefKnownOpSys.size(); i++) {
            DispType theDisp = (DispType)prefKnownOpSys.elementAt(i);
            JComponent p = new JLabel(theDisp.toFullString());
            p.setForeground(Color.black);
            theList.add(p);
        }
        for (int i = 0; i<knownOpSys.size(); i++) {
            DispType theDisp = (DispType)knownOpSys.elementAt(i);
            if (!prefKnownOpSys.contains(theDisp))
                if (!defKnownOpSys.contains(theDisp)) {
                    JComponent p = new JLabel(theDisp.toFullString());
                    p.setForeground(Color.red);
                    theList.add(p);
                }
        }
        theList.add(new JLabel(resource.getString("VIEW_SHOW_DEF_LABELS")));

        Object[] buttons = theList.toArray();

        JOptionPane ops = new JOptionPane(buttons);
        JDialog ad = ops.createDialog(this,"Current Default Views");
        ad.show();

    }

//Start of lun stuff
    public void doMoveLun(ActionEvent e) {
        DefaultMutableTreeNode there = (DefaultMutableTreeNode)myTree.getLastSelectedPathComponent();
        Object ob = there.getUserObject();
        if(!(ob instanceof TreeNodeData))
            return;
        Cursor oldCursor = getCursor();
        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        TreeNodeData data = (TreeNodeData)ob;
        hostInfo.rdHandle(data.where);
        String ownerSerial = hostInfo.pathSerialNumber(data.where);
        ownerSerial = ownerSerial.trim();
        if(!ownerSerial.equals("")){
          ownerSerial = ownerSerial.trim();
          String newOwnerSerial;
          if (ownerSerial.equals(hostInfo.controller1SN(data.where).trim())) {
                  newOwnerSerial = hostInfo.controller2SN(data.where).trim();
          }else  {
                  newOwnerSerial = hostInfo.controller1SN(data.where).trim();
          }
          setCursor(waitCursor);
          // All hosts are switched, so they agree on the owner; a failure stops the loop.
          Vector v = hostInfo.findHostsWithLun(hostInfo.lunID(data.where));
          for (int i=0; i<v.size(); i++) {
              Quad q = (Quad)v.elementAt(i);
              if(!hostInfo.cc(q).setOwner(hostInfo.rdHandle(q), newOwnerSerial)) {
                  JOptionPane.showMessageDialog(this,
                      resource.getString("ERROR_MOVE_LUN")+hostInfo.cc(q).getError(),
                      resource.getString("APP_NAME")+" - "+hostInfo.name(q.host),
                      JOptionPane.ERROR_MESSAGE,null);
                  // Move the hosts already switched back to the original owner
                  for (int j=0; j<i; j++) {
                      Quad r = (Quad)v.elementAt(j);
                      hostInfo.cc(r).setOwner(hostInfo.rdHandle(r), ownerSerial);
                  }
                  break;
              }
          }
          setCursor(oldCursor);
          // The tree is asked to expand the new owner so the LUN stays in view after the refresh.
          myTree.forceExpanded(newOwnerSerial);
          doRefresh(true);
          return;
        }
        JOptionPane.showMessageDialog(this, resource.getString("ERROR_MOVE_LUN2"),
                resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
    }

   /**
    * A LUN is linked only when a nonzero group ID and a subsystem ID are given, its subsystem
    * matches, and its group ID equals the one given.
    */
   public boolean lunIsLinked(Quad quad, long groupID, SubSysID subSysID) {
       boolean linked = false;
       if (groupID != 0 && subSysID != null) {
            long id2 = hostInfo.groupID(quad);
            if (hostInfo.subsysID(quad).equals(subSysID)) {
               linked = (id2 == groupID);
            } else {
               linked = false;
            }
       }
       return linked;
    }

    private void updateAfterMove(TreeNodeData data, DefaultMutableTreeNode there, String ownerSerial){
    }

    /**
     * Sets the owner for one quad; update decides whether a failure is reported and whether
     * updateAfterMove runs on success.
     */
    private boolean moveOne(TreeNodeData data, Quad quad, long rdHandle, String ownerSerial, DefaultMutableTreeNode there, boolean update){
        boolean ret = hostInfo.cc(quad).setOwner(rdHandle, ownerSerial);
        if(!ret){
            if(update){
                JOptionPane.showMessageDialog(this,
                     resource.getString("ERROR_MOVE_LUN")+hostInfo.cc(quad).getError(),
                     resource.getString("APP_NAME"),
                     JOptionPane.ERROR_MESSAGE,null);
            }
        }else{
            if(update){
                updateAfterMove(data, there, ownerSerial);
            }
        }
        return ret;
    }

    /**
     * Deletes the selected LUN on every host that sees it and reports the count; with 3 hosts and
     * 1 failure the message gets 2 and 3. A full refresh follows either way.
     */
    public void deleteLun(ActionEvent e) {
        DefaultMutableTreeNode there = (DefaultMutableTreeNode)myTree.getLastSelectedPathComponent();
        Object ob = there.getUserObject();
        if(!(ob instanceof TreeNodeData))
            return;
        Cursor oldCursor = getCursor();
        TreeNodeData data = (TreeNodeData)ob;
        // The subsystem ID comes from the selected quad and is reused for every host, as the same
        // LUN belongs to the same subsystem.
        String ourSID = hostInfo.subsysID(data.where).toString();
        hostInfo.cc(data.where);
        Vector v = hostInfo.findHostsWithLun(hostInfo.lunID(data.where));
        int numB4 = v.size();
        int numFailed = 0;
        for (int i=0; i<numB4; i++) {
            Quad q = (Quad)v.elementAt(i);
            if (!hostInfo.cc(q).deleteLun(ourSID,hostInfo.rdHandle(q)))
                numFailed ++;
        }
        String resultStr = null;
        if (numFailed != 0) {
            resultStr = resource.getString("REMOVE_LUN_FAIL1")+
                        (numB4-numFailed)+
                        resource.getString("REMOVE_LUN_FAIL2")+
                        (numB4)+
                        resource.getString("REMOVE_LUN_FAIL3");
        } else {
            resultStr = resource.getString("REMOVE_LUN_SUCCESS");
        }
        JOptionPane.showMessageDialog(this,resultStr,
            resource.getString("APP_NAME"),
            (numFailed == 0) ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE,null);
        doRefresh(true);
        setCursor(oldCursor);
    }

    /**
     * Same pattern as deleteLun, calling cleanupLun on each host and using the CLEAN_ messages.
     */
    public void cleanLun(ActionEvent e) {
        DefaultMutableTreeNode there = (DefaultMutableTreeNode)myTree.getLastSelectedPathComponent();
        Object ob = there.getUserObject();
        if(!(ob instanceof TreeNodeData))
            return;
        Cursor oldCursor = getCursor();
        TreeNodeData data = (TreeNodeData)ob;
        String ourSID = hostInfo.subsysID(data.where).toString();
        hostInfo.cc(data.where);
        Vector v = hostInfo.findHostsWithLun(hostInfo.lunID(data.where));
        int numB4 = v.size();
        int numFailed = 0;
        for (int i=0; i<numB4; i++) {
            Quad q = (Quad)v.elementAt(i);
            if (!hostInfo.cc(q).cleanupLun(ourSID,hostInfo.rdHandle(q)))
                numFailed ++;
        }
        String resultStr = null;
        if (numFailed != 0) {
            resultStr = resource.getString("CLEAN_LUN_FAIL1")+
                        (numB4-numFailed)+
                        resource.getString("CLEAN_LUN_FAIL2")+
                        (numB4)+
                        resource.getString("CLEAN_LUN_FAIL3");
        } else {
            resultStr = resource.getString("CLEAN_LUN_SUCCESS");
        }
        JOptionPane.showMessageDialog(this,resultStr,
            resource.getString("APP_NAME"),
            (numFailed == 0) ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE,null);
        doRefresh(true);
        setCursor(oldCursor);
    }


//Start of path stuff
    public void doChangePreferred(ActionEvent e) {
        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        int iOldRow = myTable.getSelectedRow();
        Quad quad = myTable.getQuadForRow(iOldRow);
        long rdHandle = hostInfo.rdHandle(quad);

        boolean success = true;
        ClientComm cc = hostInfo.cc(quad);
        // Synchronizing on this ClientComm serializes the command with the polling and gathering
        // blocks that lock the same object.
        synchronized (cc) {

            if (hostInfo.cc(quad).getApiVersion() < 9) {
                long offlineBitmask = 0;
                long newPreferredBitmask = 1 << quad.path;
                long knownPathsBitmask = newPreferredBitmask;
                knownPathsBitmask |= hostInfo.getAlternateMask(quad);
                knownPathsBitmask |= hostInfo.getPreferredMask(quad);
                success = cc.setPathMode(rdHandle, newPreferredBitmask, (knownPathsBitmask & ~newPreferredBitmask), offlineBitmask);
            } else {
                success = cc.setPathModeEx(rdHandle, 0, 1, quad.path, false);
            }




            if (success) {
                verifyCommand(quad,true);
            } else {
                JOptionPane.showMessageDialog(this,
                    resource.getString("ERROR_CHANGE_PREFERRED")+cc.getError(),
                    resource.getString("APP_NAME"),
                    JOptionPane.ERROR_MESSAGE,null);
            }
        }
        setCursor(oldCursor);
        // The refresh runs after the lock is released and in both outcomes, so the table shows
        // what the host really holds.
        doRefresh(true);

    }

    private void verifyCommand(Quad quad, boolean moveSelection) {
        return;
    }

    /**
     * Adds the selected path to the preferred set without removing others: with preferred 0b001,
     * alternate 0b110 and path 1, the masks become 0b011 and 0b100.
     */
    public void doMakePreferred(ActionEvent e) {
        int iOldRow = myTable.getSelectedRow();
        Quad quad = myTable.getQuadForRow(iOldRow);
        long rdHandle = hostInfo.rdHandle(quad);
        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean success = true;
        ClientComm cc = hostInfo.cc(quad);
        synchronized (cc) {

            if (hostInfo.cc(quad).getApiVersion() < 9) {

                long newPreferredBitmask = hostInfo.getPreferredMask(quad);
                long newAlternateBitmask = hostInfo.getAlternateMask(quad);

                newPreferredBitmask |= (1 << quad.path);
                newAlternateBitmask &= ~(1 << quad.path);

                success = cc.setPathMode(rdHandle, newPreferredBitmask, newAlternateBitmask, 0);
            } else {
                success = cc.setPathModeEx(rdHandle, 0, 1, quad.path, true);
            }




            if (success) {
                verifyCommand(quad,true);
            } else {
                JOptionPane.showMessageDialog(this,
                    resource.getString("ERROR_MAKE_PREFERRED")+cc.getError(),
                    resource.getString("APP_NAME"),
                    JOptionPane.ERROR_MESSAGE,null);
            }
        }
        setCursor(oldCursor);
        doRefresh(true);
    }


    /**
     * Reverse of doMakePreferred: with preferred 0b011, alternate 0b100 and path 1, the masks
     * become 0b001 and 0b110.
     */
    public void doMakeAlternate(ActionEvent e) {
        int iOldRow = myTable.getSelectedRow();
        Quad quad = myTable.getQuadForRow(iOldRow);
        long rdHandle = hostInfo.rdHandle(quad);
        ClientComm cc = hostInfo.cc(quad);
        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        boolean success = true;
        synchronized (cc) {


            if (hostInfo.cc(quad).getApiVersion() < 9) {

                long newPreferredBitmask = hostInfo.getPreferredMask(quad);
                long newAlternateBitmask = hostInfo.getAlternateMask(quad);

                newPreferredBitmask &= ~(1 << quad.path);
                newAlternateBitmask |= (1 << quad.path);

                success = cc.setPathMode(rdHandle, newPreferredBitmask, newAlternateBitmask, 0);
            } else {
                success = cc.setPathModeEx(rdHandle, 0, 0, quad.path, true);
            }




            if (success) {
                verifyCommand(quad,true);
            } else {
                JOptionPane.showMessageDialog(this,
                    resource.getString("ERROR_MAKE_ALTERNATE")+cc.getError(),
                    resource.getString("APP_NAME"),
                    JOptionPane.ERROR_MESSAGE,null);
            }
        }
        setCursor(oldCursor);
        doRefresh(true);
    }

    /**
     * Before API 9 it sends only the offline mask, for path 3 that is 0b1000, with zero preferred
     * and alternate masks. From API 9 newButton switches the fourth setPathModeEx argument from 1
     * to 0.
     */
    public void doMakeOffline(ActionEvent e, boolean newButton) {
        int iOldRow = myTable.getSelectedRow();
        Quad quad = myTable.getQuadForRow(iOldRow);

        long rdHandle = hostInfo.rdHandle(quad);
        long offlinePathBitmask = 0;

        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        boolean success = true;
        ClientComm cc = hostInfo.cc(quad);
        synchronized (cc) {

            if (hostInfo.cc(quad).getApiVersion() < 9) {

                offlinePathBitmask = 1 << quad.path;
                success = cc.setPathMode(rdHandle, 0, 0, offlinePathBitmask);
            } else {
                int online_status = 1;
                if (newButton) online_status = 0;
                success = cc.setPathModeEx(rdHandle, 1, online_status, quad.path, true);
            }




            if (success) {
                verifyCommand(quad,true);
            } else {
                JOptionPane.showMessageDialog(this,
                    resource.getString("ERROR_CHANGE_OFFLINE")+cc.getError(),
                    resource.getString("APP_NAME"),
                    JOptionPane.ERROR_MESSAGE,null);
            }
        }
        setCursor(oldCursor);
        doRefresh(true);
    }


    /**
     * Tests the path first, then compares with the recorded state. If they agree, failed and
     * inactive or healthy and active, it only reports; if the test fails on a path recorded
     * healthy, it reports and refreshes; if the test passes on a path recorded failed, it repairs
     * and refreshes on success.
     */
    public void doRepairPath(ActionEvent e) {
        boolean aktiv = doVerifyPath(e);
        boolean success = false;
        boolean doUpdate = false;
        int iOldRow = myTable.getSelectedRow();
        Quad quad = myTable.getQuadForRow(iOldRow);
        long rdHandle = hostInfo.rdHandle(quad);

        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        PathState ps = hostInfo.getPathState(quad);
        if ((ps.failed && !aktiv) || (!ps.failed && aktiv)) {
            JOptionPane.showMessageDialog(this,
                (aktiv) ? resource.getString("VERIFY_PATH_OK") : resource.getString("VERIFY_PATH_BAD"),
                resource.getString("APP_NAME"),JOptionPane.INFORMATION_MESSAGE,null);
        } else {
            if (!aktiv) {
                JOptionPane.showMessageDialog(this,
                    resource.getString("VERIFY_PATH_BAD"),
                    resource.getString("APP_NAME"), JOptionPane.INFORMATION_MESSAGE,null);
                doUpdate = true;
            } else {
                JOptionPane.showMessageDialog(this,
                    resource.getString("VERIFY_PATH_REPAIR"),
                    resource.getString("APP_NAME"), JOptionPane.INFORMATION_MESSAGE,null);

                    // Attempt Repair
                    ClientComm cc = hostInfo.cc(quad);
                    synchronized (cc) {

                        if (hostInfo.cc(quad).getApiVersion() < 9) {
                            long pathBitMask = 1 << quad.path;
                            success = cc.repairLUNPath(rdHandle, pathBitMask);
                        } else {
                            success = cc.repairLUNPathEx(rdHandle, quad.path);
                        }




                        if ( success ) {
                            JOptionPane.showMessageDialog(this,
                                resource.getString("REPAIR_PATH_SUCCESS"),
                                resource.getString("APP_NAME"), JOptionPane.INFORMATION_MESSAGE,null);
                            doUpdate = true;
                        } else {
                            String path_str =  " Path: " + quad.path;
                            JOptionPane.showMessageDialog(this,
                                resource.getString("ERROR_REPAIR_PATH")+ path_str + cc.getError(),
                                resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
                        }
                    }
            }
        }

        setCursor(oldCursor);
        if(doUpdate) {
            doRefresh(true);
        }
    }


    /**
     * Tests one path and returns the result; before API 9 the path is named by a bitmask, so path
     * 2 sends 4.
     */
    public boolean doVerifyPath(ActionEvent e) {
        boolean success = true;
        int iOldRow = myTable.getSelectedRow();
        Quad quad = myTable.getQuadForRow(iOldRow);
        long rdHandle = hostInfo.rdHandle(quad);

//  Bitmask of the path to be tested
        long pathBitMask = 1 << quad.path;

        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        ClientComm cc = hostInfo.cc(quad);
        if (hostInfo.cc(quad).getApiVersion() < 9) {
            success = cc.testLUNPath(rdHandle, pathBitMask);
        } else {
            success = cc.testLUNPathEx(rdHandle, quad.path);
        }
        setCursor(oldCursor);

        return success;
    }

    public void setEditMenuLun() {
        setEditMenuNone();
    }

    public void setEditMenuNone() {
        menuBar.setEditMenuStateNoFile();
    }

    /**
     * Starts from everything disabled and enables the valid moves. With load distribution, a
     * preferred path that is not the only one can become alternate, and an alternate on the owner
     * controller can become preferred; without it, such an alternate can take over as the
     * preferred path. Online and offline are exclusive, and repair is always offered.
     */
    public void setEditMenuPath(Quad quad) {
        setEditMenuNone();
        boolean loadDist = hostInfo.getLoadDistribution(quad.host);
        // Hosts above API 7 keep the setting per subsystem, so the subsystem's value replaces the
        // host's.
        if (hostInfo.getAPIVersion(quad.host) > 7) {
            loadDist = hostInfo.getLoadDistribution(quad.host,quad.subsys);
        }
        if (loadDist) {
            if (hostInfo.pathIsPreferred(quad)) {
                if (!hostInfo.pathIsOnlyPreferred(quad)) {
                    menuBar.enableMakeAlternate(true);
                }
            } else if (hostInfo.pathIsAlternate(quad)) {
                if (hostInfo.pathOnOwnerController(quad)) {
                    menuBar.enableMakePreferred(true);
                }
            }
        } else {
            if (hostInfo.pathIsAlternate(quad)){
                if (hostInfo.pathOnOwnerController(quad)) {
                    menuBar.enableChangePreferred(true);
                }
            }
        }
        boolean onLine = hostInfo.pathIsOnline(quad);
        menuBar.enableMakeOffline(onLine);
        menuBar.enableMakeOnline(!onLine);
        menuBar.enableRepairPath(true);
    }
//End of path stuff

	public boolean isViewingHost(){
		return viewByHost;
	}

    /**
     * validate lays the content pane out again so the space of the hidden or shown bar is
     * reclaimed.
     */
    public void swapViewingMachineBar() {
        myMachineBar.setVisible(!myMachineBar.isVisible());
        getContentPane().validate();
    }

    public void swapViewingToolBar() {
        myToolBar.setVisible(!myToolBar.isVisible());
    }

    public void swapViewingStatusBar() {
        myStatusBar.setVisible(!myStatusBar.isVisible());
        getContentPane().validate();
    }

    boolean isTreeNodeSelected()
    {
        return myTree.isNodeSelected();
    }

    /**
     * Adds the hosts chosen in HostAdder with the global password, rebuilds the machine bar, runs
     * a full refresh, marks the list unsaved and starts both timers.
     */
    public void doAddHost()
    {
        HostAdder theAdder = new HostAdder(this,vecMachines.getVector(),resource);
        if (theAdder.addThem()) {
            Vector v = theAdder.getVector();
            for (int i = 0; i < v.size(); i++) {
                Object[] vals = (Object[])(v.elementAt(i));
                vecMachines.add((String)vals[0],(String)vals[1],globalPassword);
            }
            clearMachineBar();
            fillMachineBar(vecMachines);
            doRefresh(true);
            setDirty();
            if (!timer.isRunning())
                timer.start();
            confusionTimer.start();
        }
    }

    /**
     * Removes the chosen host from the machine bar, vecMachines and hostInfo at the same index,
     * then resets the right pane and rebuilds the tree; nothing happens when no entry is selected.
     */
    public void doDelHost()
    {
        JComboBox theCombo = new JComboBox(vecMachines.getVector());
        Object[] objects = new Object[2];
        objects[0] = resource.getString("DIALOG_DEL_HOST_PROMPT");
        objects[1] = theCombo;
        theCombo.setEditable(false);
        int ret = JOptionPane.showConfirmDialog(this,objects,resource.getString("DIALOG_DEL_HOST"),JOptionPane.OK_CANCEL_OPTION);
        if (ret == JOptionPane.OK_OPTION) {
            int where = theCombo.getSelectedIndex();
            if (where == -1) return;
            JButton btn = findButton(vecMachines.getName(where),myMachineBox);
            myMachineBox.remove(btn);
            myMachineBox.repaint();
            getContentPane().validate();
            vecMachines.remove(where);
            hostInfo.delete(where);
            doDividerAndSetPane(instructionPane);
            myTree.saveState();
            myTree.buildTree();
            myTree.restoreState();
            setDirty();
        }
        return;
    }

    /**
     * Starts a new host list: asks for a name (cancel or empty stops), clears the old list with
     * its save prompt, asks for a password and opens the add-host dialog. The menu update at the
     * end is skipped on error, as hostInfo can still be null.
     */
    public void doNewHost()
    {
        String name = askHostFileName();
        if ((name == null) || (name.equals(""))) return;
        updateSessionPane(3,3);
        doClearHost();
        // The list stays changed only when its save question was cancelled: keep it as it is.
        if (isMachineListDirty()) return;
        globalPassword = new String("");
        menuBar.setMenuStateHaveFile();
        machineListName = name;
        doChangePassword(false);
        myStatusBar.updateHost(machineListName);
        mySetTitle(resource.getString("APP_TITLE")+" - "+machineListName);
        setInstructionText(false);
        setTreeHeader();
        doAddHost();
        try{
            menuBar.setGlobalPropertiesMenu((1==profile.getProfileAutoFailback()),(1==profile.getProfileVerify()),
                hostInfo.getAllPossibleLoadBalance(),profile.getProfileLoadBalance());
            updateStatus();
        }catch(Exception egp){
        }
    }

    private String askHostFileName()
    {
        return JOptionPane.showInputDialog(this,resource.getString("DIALOG_NEW_FILE_NAME_PROMPT"),resource.getString("DIALOG_NEW_FILE_NAME"),JOptionPane.QUESTION_MESSAGE);
    }

    public void doDeleteProfile()
    {
        // An error is shown only when the handler recorded one, so a cancelled delete stays
        // silent.
        if (!profile.delete()) {
            if (profile.getLastError() != null) {
                JOptionPane.showMessageDialog(this,resource.getString("DIALOG_DELETE_ERROR")+"\n"+profile.getLastError(),
                    resource.getString("APP_NAME"),JOptionPane.ERROR_MESSAGE,null);
            }
        }
    }

    /**
     * True when hosts name more than one cluster, or when one cluster is named but some hosts have
     * none. Hosts A, A and none give true; A, A and A give false; no cluster at all gives false.
     */
    private boolean profileHasMultipleClusters() {
        MachineVector mv = profile.getMachineVector();
        int numHosts = mv.size();
        int numClusters = 0;
        boolean onlyOneCluster = true;
        boolean noCluster = true;
        String curID = new String();
        for (int i=0; i<numHosts; i++) {
            String name = mv.getCluster(i);
            if (!name.equals("")) {
                noCluster = false;
                if (curID.equals("")) {
                    curID = name;
                    numClusters ++;
                } else {
                    if (!name.equalsIgnoreCase(curID))
                        onlyOneCluster = false;
                    else
                        numClusters ++;
                }
            }
        }
        if (noCluster) return false;
        if (onlyOneCluster) {
            if (numClusters == numHosts) return false;
            return true;
        } else {
            return true;
        }
    }

    /**
     * Opens a profile after the save prompt (Cancel stops). On success it resets the tree and
     * machine bar, loads interval, name, password, preferred views and hosts, restarts the timers
     * with the new delay and runs a full refresh. On failure it shows the handler's error with the
     * file name when known.
     */
    public void doReadHostFile() {
        if (!checkSaveHostFile(true)) {
            return;
        }

        if (profile.open(status.curPollInt)) {
            disposeMachineList(machineListName.equalsIgnoreCase(machineListName));
            clearMachineBar();
            setClean();

            myTree.setRootVisible(true);
            myTree.removeAllChildren();
            myTree.reload();

            status.curPollInt = profile.getPollingInterval();
            machineListName = profile.getName();
            globalPassword = profile.getPassword();
            prefKnownOpSys = profile.getViews();
            vecMachines = profile.getMachineVector();

            // Both delays change so the first tick after start also waits the profile's interval,
            // for example 30 s gives 30000 ms.
            timer.setDelay(status.curPollInt*1000);
            timer.setInitialDelay(status.curPollInt*1000);
            timer.start();
            confusionTimer.start();
            myStatusBar.updateHost(" "+machineListName+" ");
            mySetTitle(resource.getString("APP_TITLE")+" - "+machineListName);
            setTreeHeader();
            fillMachineBar(vecMachines);
            getContentPane().validate();
            doRefresh(true);

            menuBar.setMenuStateHaveFile();
            if (profile != null) {
              //  Values other than -1 have been set in the profile
               int afb,lb,vp;
               if ((afb = profile.getProfileAutoFailback()) != -1) {
               }
               if ((lb = profile.getProfileLoadBalance()) != -1) {

               }
               if ((vp = profile.getProfileVerify()) != -1) {

               }
               if (hostInfo != null)
                  menuBar.setGlobalPropertiesMenu((1==profile.getProfileAutoFailback()),(1==profile.getProfileVerify()),hostInfo.getAllPossibleLoadBalance(),profile.getProfileLoadBalance());
            }
      } else {
        //Error occured cant open profile
         if (profile.getLastError() != null) {
            if (profile.getPossibleName() == null) {
              JOptionPane.showMessageDialog(this,
                    profile.getLastError(),
                    resource.getString("APP_NAME"),
                    JOptionPane.ERROR_MESSAGE, null);
            } else
              JOptionPane.showMessageDialog(this,
                resource.getString("DIALOG_OPEN_ERROR_FILE_OPEN")+profile.getPossibleName()+"\n"+profile.getLastError(),
                resource.getString("APP_NAME"),
                JOptionPane.ERROR_MESSAGE, null);
         }
      }
   }


    /**
     * Refills the machine bar sorted by "cluster:name" ignoring case, hosts without a cluster
     * first, then gives each a MachineBtn with host or cluster icons and a click handler.
     */
    private void fillMachineBar(MachineVector vec) {
        TreeSet theSet = new TreeSet(new Comparator() {
            public int compare(Object o1,Object o2) {
                String cluster1,cluster2;
                String[] entry1 = (String[])o1;
                String[] entry2 = (String[])o2;
                cluster1 = entry1[0];
                cluster2 = entry2[0];
                if (cluster1 == null && cluster2 == null) return 0;
                if (cluster1 == null) return -1;
                if (cluster2 == null) return 1;
                String key1 = entry1[0]+":"+entry1[1];
                String key2 = entry2[0]+":"+entry2[1];
                return key1.compareToIgnoreCase(key2);

            }
        }
        );
        for (int i=0; i<vec.size(); i++) {
            String cluster = vec.getCluster(i);
            String name = vec.getName(i);
            String[] vs = new String[2];
            vs[0] = cluster;
            vs[1] = name;
            theSet.add(vs);
        }
        Iterator s = theSet.iterator();
        MachineBtn theBtn;
        String lastCluster = new String();
        String goodHelp = resource.getString("MACHINE_BTN_TTIP_GOOD");
        String badHelp = resource.getString("MACHINE_BTN_TTIP_BAD");
        while (s.hasNext()) {
            String[] entry = (String[])s.next();
            ImageIcon icon;
            ImageIcon deadIcon;
            ImageIcon degradedIcon;
            ImageIcon failedIcon;
            icon = null;
            deadIcon = null;
            degradedIcon = null;
            failedIcon = null;
            // Hosts without a cluster get machine icons; clustered hosts get cluster icons.
            if ( (entry[0] == null) || (entry[0].equals("")) ) {
                icon = images.machineIcon;
                deadIcon = images.deadMachineIcon;
                degradedIcon = images.degradedMachineIcon;
                failedIcon = images.failedMachineIcon;
            }
            else {
                if (lastCluster.equals(entry[0])) {
                    icon = images.clusterHostIcon;
                    deadIcon = images.deadClusterHostIcon;
                    degradedIcon = images.degradedClusterHostIcon;
                    failedIcon = images.failedClusterHostIcon;
                } else {
                    lastCluster = entry[0];
                    icon = images.clusterHostIcon;
                    deadIcon = images.deadClusterHostIcon;
                    degradedIcon = images.degradedClusterHostIcon;
                    failedIcon = images.failedClusterHostIcon;
                }
            }
            theBtn = new MachineBtn(entry[1],icon,deadIcon,degradedIcon,failedIcon,entry[0],goodHelp,badHelp,smallFont);
            theBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    handleHostBtn(e);
                }
            }
            );
            myMachineBox.add(theBtn);
        }
        myMachineBox.repaint();
        myMachineBar.validate();
        validate();
    }

    /**
     * Save keeps the current name; saveAs adopts the handler's new name. On failure an error is
     * shown only when a file name was chosen and an error exists.
     */
    public void doSaveHost(boolean saveAs) {
        boolean saved = true;
        if (saveAs) {
            saved = profile.saveAs(machineListName,vecMachines,globalPassword,prefKnownOpSys,status.curPollInt);
        } else {
            saved = profile.save(machineListName,vecMachines,globalPassword,prefKnownOpSys,status.curPollInt);
        }
        if (saved) {
//  We succeeded.
            if (saveAs) machineListName = profile.getName();
            setClean();
            myStatusBar.updateHost(machineListName);
            mySetTitle(resource.getString("APP_TITLE")+" - "+machineListName);
            setTreeHeader();
        }
        else {
            if (profile.getPossibleName() == null) {
//  No file name was chosen, so there is nothing to report.
            } else {
                if (profile.getLastError() != null) {
                    JOptionPane.showMessageDialog(this,
                        resource.getString("DIALOG_SAVE_HOST_ERROR")+profile.getPossibleName()+"\n"+profile.getLastError(),
                        resource.getString("APP_NAME"),
                        JOptionPane.ERROR_MESSAGE,null);
                }
            }
        }
    }

    /**
     * Returns false only when Cancel is pressed; Yes saves first, while No or closing the dialog
     * (CLOSED_OPTION) go on without saving. With askCancel false there is no Cancel, so it always
     * returns true.
     */
    public boolean checkSaveHostFile(boolean askCancel) {
        int ret = -1;
        if (!isMachineListDirty()) return true;
        if (askCancel)
            ret = JOptionPane.showConfirmDialog(this,resource.getString("DIALOG_SAVE_FILE_DIALOG"),resource.getString("APP_NAME"),
                JOptionPane.YES_NO_CANCEL_OPTION);
        else
            ret = JOptionPane.showConfirmDialog(this,resource.getString("DIALOG_SAVE_FILE_DIALOG"),resource.getString("APP_NAME"),
                JOptionPane.YES_NO_OPTION);
        if (ret == JOptionPane.CANCEL_OPTION) return false;
        if (ret == JOptionPane.YES_OPTION) doSaveHost(false);
        return true;
    }

    /**
     * Clears everything after the save prompt: banner to sessionpane33, tree, display lists,
     * hosts, machine bar, title, instructions, timers and hostInfo.
     */
    public void doClearHost() {
        if (!checkSaveHostFile(true)) return;
        updateSessionPane(3,3);
        setClean();
        myTree.setRootVisible(true);
        myTree.removeAllChildren();
        myTree.reload();
        prefKnownOpSys.removeAllElements();
        knownOpSys.removeAllElements();
        disposeMachineList(false);
        clearMachineBar();
        machineListName = new String("");
        myStatusBar.updateHost(resource.getString("LABEL_NONE"));
        mySetTitle(resource.getString("APP_TITLE"));
        setTreeHeader();
        doDividerAndSetPane(instructionPane);
        setInstructionText(true);
        if (timer.isRunning())
            timer.stop();
        confusionTimer.stop();
        hostInfo = null;
        menuBar.setMenuCleanFile();
        menuBar.setMenuStateNoFile();
        mySaveBtn.setEnabled(false);
        }

    /**
     * An empty answer, from Cancel or an empty field, changes nothing; otherwise the password goes
     * to every host, the global field and the profile, and the list is marked unsaved.
     */
    public void doChangePassword(boolean doRefresh) {
        String ret = getAPassword(resource.getString("DIALOG_NEW_PASS_PROMPT"),
            resource.getString("DIALOG_NEW_PASS"));
        if (ret.equals("")) {
            return;
        }
        setDirty();
        vecMachines.setPassword(ret);
        globalPassword = ret;
        profile.setPassword(ret);
        profile.pw3 = profile.pw2 = profile.pw1 = ret;
        if (doRefresh) {
            doRefresh(true);
        }
    }

    /**
     * Returns the typed password only on OK, whose value is Integer 0 and so reads "0"; a closed
     * or cancelled dialog gives "".
     */
    private String getAPassword(String textToWrite, String title) {
        Object[] vals = new Object[2];
        JPasswordField theText = new JPasswordField();
        KeyStroke i = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);
        theText.getKeymap().removeKeyStrokeBinding(i);
        vals[0] = textToWrite;
        vals[1] = theText;
        JOptionPane ops = new JOptionPane(vals,JOptionPane.QUESTION_MESSAGE);
        JDialog ad = ops.createDialog(this,title);

        ad.show();
        Object val = ops.getValue();
        if (val == null) return (new String(""));
        if (!val.toString().equals("0")) return (new String(""));
        return (new String(theText.getPassword()));
    }



    /**
     * Sets auto failback on every live host: up to API 7 through setAutoFailback, recording the
     * value locally on success; later through setState. Each failure shows a message, and the
     * summary gives successes out of tried hosts, 3 of 4 with one failure.
     */
    public void doGlobalFailback(boolean autoFailback) {
        int iHostCounter = 0;
        int iErrorCounter = 0;
        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String errString;
        for (int i=0; i<hostInfo.numHosts(); i++) {
           if(hostInfo.isAlive(i)) {
             iHostCounter++;

             if (hostInfo.getAPIVersion(i) <= 7) {
                if (hostInfo.cc(i).setAutoFailback(autoFailback)) {
                   hostInfo.setAutoFailback(i, autoFailback);
                } else {
                   iErrorCounter++;

                   errString = hostInfo.cc(i).getError();
                   JOptionPane.showMessageDialog(this, resource.getString("ERROR_FAILBACK1") +
                      hostInfo.name(i).trim().toLowerCase() + "\n" + resource.getString("ERROR_FAILBACK2") + errString,
                      resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
                }
             } else {
                 if (!hostInfo.cc(i).setState(1, 0, hostInfo.safeName(i),
                    ((autoFailback) ? 1 : 0), 2)) {
                        iErrorCounter++;

                        errString = hostInfo.cc(i).getError();
                        JOptionPane.showMessageDialog(this, resource.getString("ERROR_FAILBACK1") +
                           hostInfo.name(i).trim().toLowerCase() + "\n" + resource.getString("ERROR_FAILBACK2") + errString,
                           resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
                 }
             }
           }
        }

        JOptionPane.showMessageDialog( this, resource.getString("PROPERTY_SUCCESS_FAILBACK_1") +
           ((autoFailback) ? resource.getString("ITEM_ENABLED") : resource.getString("ITEM_DISABLED"))+
           resource.getString("PROPERTY_SUCCESS_1") +
           (iHostCounter-iErrorCounter) + resource.getString("PROPERTY_SUCCESS_2") +
           iHostCounter+ resource.getString("PROPERTY_SUCCESS_3"),
           resource.getString("APP_NAME"), JOptionPane.INFORMATION_MESSAGE,null);
        menuBar.setGlobalPropertiesMenu((1==profile.getProfileAutoFailback()),(1==profile.getProfileVerify()),
            hostInfo.getAllPossibleLoadBalance(),profile.getProfileLoadBalance());
        rebuildSubsysTree();
        updateStatus();
        setCursor(oldCursor);
        doRefresh(true);
    }


    /**
     * These helpers read the selected tree node, so a node must be selected when they run.
     */
    private Object getLeftPaneSelectedItem() {
        return ((DefaultMutableTreeNode)getTreeSelection()).getUserObject();
    }


    /**
     * Returns the name commands use for the node: a controller's path serial, a subsystem ID, a
     * host's safe name, or empty for a LUN.
     */
    private String getLeftPaneSelectedItemString() {
        DefaultMutableTreeNode selected = (DefaultMutableTreeNode)getTreeSelection();
        Object o = selected.getUserObject();
        String theName = new String();
        if (o instanceof TreeNodeData) {
            theName = new String("");
        } else if (o instanceof ControllerNodeData) {
            theName = hostInfo.pathSerialNumber(((ControllerNodeData)o).where);
        } else if (o instanceof SubsysNodeData) {
            theName = hostInfo.subsysID(((SubsysNodeData)o).where).toString();
        } else if (o instanceof HostNodeData) {
           int i = ((HostNodeData)o).index;
            theName = hostInfo.safeName(i);
        }
        return theName;
    }

    /**
     * Codes are 0 host, 1 subsystem, 2 controller, 3 LUN and -1 anything else; the same number is
     * sent to setState as the scope of a change.
     */
    private int getLeftPaneSelectedItemType() {
        DefaultMutableTreeNode selected = (DefaultMutableTreeNode)getTreeSelection();
        Object o = selected.getUserObject();
        int theType = -1;
        if (o instanceof TreeNodeData) {
            theType = 3;
        } else if (o instanceof ControllerNodeData) {
            theType = 2;
        } else if (o instanceof SubsysNodeData) {
            theType = 1;
        } else if (o instanceof HostNodeData) {
            theType = 0;
        }
        return theType;
    }

    /**
     * Returns the host index of the selected node, or -1 for a LUN or any other node.
     */
    private int getLeftPaneSelectedItemIndex() {
        DefaultMutableTreeNode selected = (DefaultMutableTreeNode)getTreeSelection();
        Object o = selected.getUserObject();
        int hostIndex = -1;
        if (o instanceof TreeNodeData) {
        } else if (o instanceof ControllerNodeData) {
            hostIndex = ((ControllerNodeData)o).where.host;
        } else if (o instanceof SubsysNodeData) {
            hostIndex = ((SubsysNodeData)o).where.host;
        } else if (o instanceof HostNodeData) {
            hostIndex = ((HostNodeData)o).index;
        }
        return hostIndex;
    }

    /**
     * Sets auto failback for one subsystem on hosts above API 7; older hosts return false with no
     * message.
     */
    private boolean doOneFailSubsys(int host, int subsys, boolean autoFailback){
        boolean b;
        if(hostInfo.getAPIVersion(host) > 7){
            b = hostInfo.cc(host).setState(1, 1, hostInfo.subsysID(host, subsys).toString(),
                ((autoFailback) ? 1 : 0), 2);
            if(!b){
                JOptionPane.showMessageDialog(this, "Auto Failback seting failed", resource.getString("APP_NAME"),
                    JOptionPane.ERROR_MESSAGE, null);
            }
        }else{
            b = false;
        }
        return b;
    }

    /**
     * A subsystem in subsystem view changes that subsystem on every host quad with the same ID,
     * and in host view only on the selected host; a host node changes the whole host. Nothing is
     * sent for a dead host, but a full refresh follows.
     */
    public void doOneFailback(ActionEvent e, boolean autoFailback)
    {
        Cursor oldCursor = getCursor();
        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        int where = getLeftPaneSelectedItemIndex();
        int what = getLeftPaneSelectedItemType();

        setCursor(waitCursor);
        if (hostInfo.isAlive(where)) {
            Object item = getLeftPaneSelectedItem();
            if (1 == what) {
                SubsysNodeData dat = (SubsysNodeData)item;
                if (hostInfo.getAPIVersion(where) > 7) {
                  if(!viewByHost) {
                    SubSysID id = hostInfo.subsysID(dat.where);
                    Vector v = hostInfo.findHostQuadsWithSubsys(id);
                    for (int i=0; i<v.size(); i++) {
                        Quad q = (Quad)v.elementAt(i);
                        doOneFailSubsys(q.host, q.subsys, autoFailback);
                    }
                  }else{
                      doOneFailSubsys(dat.where.host, dat.where.subsys, autoFailback);
                  }
                }
            } else if (0 == what) {
                if (hostInfo.getAPIVersion(where) > 7) {
                    if (!hostInfo.cc(where).setState(1,
                        getLeftPaneSelectedItemType(),
                        getLeftPaneSelectedItemString(),((autoFailback) ? 1 : 0),2)) {
                        JOptionPane.showMessageDialog(this,
                            resource.getString("ERROR_FAILBACK1")+hostInfo.name(where).trim().toLowerCase(),
                            resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
                    }
                } else {
                    if (!hostInfo.cc(where).setAutoFailback(autoFailback)) {
                        JOptionPane.showMessageDialog(this, resource.getString("ERROR_FAILBACK1") +
                            hostInfo.name(where).trim().toLowerCase(),resource.getString("APP_NAME"),
                            JOptionPane.ERROR_MESSAGE,null);
                    }
                }
            }
        }

        setCursor(oldCursor);
        doRefresh(true);
    }






    /**
     * Same pattern as doGlobalFailback for path verification, with 0 as setState's first argument.
     */
    public void doGlobalPathVerification(boolean verify) {
        int iHostCounter = 0;
        int iErrorCounter = 0;
        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String errString;
        for (int i=0; i<hostInfo.numHosts(); i++) {
           if(hostInfo.isAlive(i)) {
             iHostCounter++;

             if(hostInfo.getAPIVersion(i) <= 7) {
                if (hostInfo.cc(i).setPathVerify(verify))
                   hostInfo.setPathVerification(i,verify);
                else {
                    iErrorCounter++;
                    errString = hostInfo.cc(i).getError();
                    JOptionPane.showMessageDialog(this,resource.getString("ERROR_VERIFY1")+
                        hostInfo.name(i).trim().toLowerCase()+"\n"+resource.getString("ERROR_VERIFY2")+errString,
                        resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
                }
             } else {
                if (!hostInfo.cc(i).setState(0, 0, hostInfo.safeName(i),
                    ((verify) ? 1 : 0), 2)) {
                        iErrorCounter++;
                        errString = hostInfo.cc(i).getError();
                        JOptionPane.showMessageDialog(this,resource.getString("ERROR_VERIFY1")+
                            hostInfo.name(i).trim().toLowerCase()+"\n"+resource.getString("ERROR_VERIFY2")+errString,
                            resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
                 }
             }
           }
       }
       setCursor(oldCursor);
       JOptionPane.showMessageDialog( this, resource.getString("PROPERTY_SUCCESS_VERIFY_1") +
             ((verify) ? resource.getString("ITEM_ENABLED") : resource.getString("ITEM_DISABLED"))+
             resource.getString("PROPERTY_SUCCESS_1") +(iHostCounter-iErrorCounter) +
             resource.getString("PROPERTY_SUCCESS_2") +iHostCounter+ resource.getString("PROPERTY_SUCCESS_3"),
             resource.getString("APP_NAME"), JOptionPane.INFORMATION_MESSAGE,null);
       menuBar.setGlobalPropertiesMenu((1==profile.getProfileAutoFailback()),(1==profile.getProfileVerify()),
            hostInfo.getAllPossibleLoadBalance(),profile.getProfileLoadBalance());
       rebuildSubsysTree();
       updateStatus();
       doRefresh(true);
    }


    /**
     * Per-subsystem verification for hosts above API 7; older hosts return false with no message.
     */
    private boolean doOnePathVerSubsys(int host, int subsys, boolean verify){
        boolean b;
        if(hostInfo.getAPIVersion(host) > 7){
            b = hostInfo.cc(host).setState(0, 1, hostInfo.subsysID(host, subsys).toString(),
                ((verify) ? 1 : 0), 2);
            if(!b){
                JOptionPane.showMessageDialog(this,
                    resource.getString("ERROR_VERIFY1")+hostInfo.name(host).trim().toLowerCase(),
                    resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
            }
        }else{
            b = false;
        }
        return b;
    }


    /**
     * Same selection rules as doOneFailback, applied to path verification.
     */
    public void doOnePathVerification(ActionEvent e, boolean verify)
    {
        int where = getLeftPaneSelectedItemIndex();
        int what = getLeftPaneSelectedItemType();

        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if(hostInfo.isAlive(where)) {
            Object item = getLeftPaneSelectedItem();
            if (1 == what) {
                SubsysNodeData dat = (SubsysNodeData)item;
                if(hostInfo.getAPIVersion(where) > 7){
                  if(!viewByHost) {
                    SubSysID id = hostInfo.subsysID(dat.where);
                    Vector v = hostInfo.findHostQuadsWithSubsys(id);
                    for (int i=0; i<v.size(); i++) {
                        Quad q = (Quad)v.elementAt(i);
                        doOnePathVerSubsys(q.host, q.subsys, verify);
                    }
                  }else{
                      doOnePathVerSubsys(dat.where.host, dat.where.subsys, verify);
                  }
                }
            } else if (0 == what) {
                if(hostInfo.getAPIVersion(where) > 7) {
                    if (!hostInfo.cc(where).setState(0,
                        getLeftPaneSelectedItemType(),getLeftPaneSelectedItemString(),
                        ((verify) ? 1 : 0), 2)) {
                            JOptionPane.showMessageDialog(this,resource.getString("ERROR_VERIFY1")+
                               hostInfo.name(where).trim().toLowerCase(),
                               resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
                    }
                } else {
                    if (!hostInfo.cc(where).setPathVerify(verify)) {
                        JOptionPane.showMessageDialog(this,resource.getString("ERROR_VERIFY1")+
                            hostInfo.name(where).trim().toLowerCase(),
                            resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
                    }
                }
            }
        }
        setCursor(oldCursor);
        doRefresh(true);
    }


    /**
     * Applies a load distribution option to every live host through the old or new call by API
     * version and reports successes. The returned value is the last live host's result, or true
     * when none is live. "Load: X" style commands are cut to the text after the colon.
     */
    public boolean doGlobalDistPolicy( int theOption, String actionCommand) {
        int iHostCounter = 0;
        int iErrorCounter = 0;
        boolean bSuccess = true;
        Cursor oldCursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String errString;
        for (int ctr=0; ctr<hostInfo.numHosts(); ctr++) {
           if(hostInfo.isAlive(ctr)) {
             iHostCounter++;
             if (hostInfo.getAPIVersion(ctr) <= 7) {
                 bSuccess = setOldGlobalLoadDistPolicy(ctr,theOption);
             } else {
                 bSuccess = setHostLoadDistPolicy(ctr,theOption,false,false);
           }

             if (!bSuccess) {
                 iErrorCounter++;
                 errString = hostInfo.cc(ctr).getError();
                 if(errString == null)
                   errString = resource.getString("ERROR_UNSUPPORTED");
                 JOptionPane.showMessageDialog(this,resource.getString("ERROR_LOADDIST1")+
                   hostInfo.name(ctr).trim().toLowerCase()+"\n"+
                   resource.getString("ERROR_LOADDIST2")+errString,
                   resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);

             }
           }
       }

       setCursor(oldCursor);
       int p = actionCommand.indexOf(":");
       if (p != -1) {
          actionCommand = actionCommand.substring(p+1).trim();
       }
       JOptionPane.showMessageDialog( this, resource.getString("PROPERTY_SUCCESS_LOAD_1") +
             actionCommand + resource.getString("PROPERTY_SUCCESS_1") +(iHostCounter-iErrorCounter) +
             resource.getString("PROPERTY_SUCCESS_2") +iHostCounter+ resource.getString("PROPERTY_SUCCESS_3"),
             resource.getString("APP_NAME"), JOptionPane.INFORMATION_MESSAGE,null);
       rebuildSubsysTree();
       updateStatus();
       doRefresh(true);
       return bSuccess;
    }

// Sets the load distribution policy of a host.
// queue selects the state flag sent with the request; negate sends the option as a negative code.
    private boolean setHostLoadDistPolicy(int host, int theOption, boolean queue, boolean negate) {
        boolean success = true;
        // A dead host counts as success and nothing is sent; an option the host does not list
        // gives false.
        if (hostInfo.isAlive(host)) {
            if (lbCommandPresent(theOption, hostInfo.getPossibleLoadBalance(host))) {
                if (negate)
                    theOption = -theOption;
                success = hostInfo.cc(host).setState(
                    2,
                    0,
                    hostInfo.safeName(host),
                    theOption,
                    ((queue) ? 1 : 2));
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Like the host version, but scoped to one subsystem and checked against that subsystem's
     * options.
     */
    private boolean setSubsysLoadDistPolicy(int theHost, int theSubsys, int theOption) {
        boolean success = true;
        if (hostInfo.isAlive(theHost)) {
            if (lbCommandPresent(theOption,hostInfo.getPossibleLoadBalance(theHost,theSubsys))) {
                success = hostInfo.cc(theHost).setState(2,
                    1,hostInfo.subsysID(theHost,theSubsys).toString(),
                    theOption,2);
            } else {
                success = false;
            }
        }
        return success;
    }

    /**
     * Agents up to API 7 can only switch distribution on or off. Option 0 turns it off; any other
     * option turns it on if subsystem 0 offers round robin (2).
     */
    private boolean setOldGlobalLoadDistPolicy(int theHost, int theOption) {
        boolean bSuccess = true;
        ClientComm cc = hostInfo.cc(theHost);
        if (theOption == 0) {
            bSuccess = cc.setLoadDistribution(false);
        } else if (lbCommandPresent(2, hostInfo.getPossibleLoadBalance(theHost,0))) {
            bSuccess = cc.setLoadDistribution(true);
        } else
            bSuccess = false;
        return bSuccess;
    }







    /**
     * list holds Object[] entries whose first element is an Integer code; with entries coded 0 and
     * 2, asking for 2 returns true.
     */
    private boolean lbCommandPresent(int theCommand, Vector list) {
        Integer i = new Integer(theCommand);
        for (int j=0; j<list.size(); j++) {
            Object[] sub = (Object[])list.get(j);
            if (i.equals((Integer)sub[0])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the list, dropping entries whose name contains "Cluster Capable".
     */
    Vector removeState(Vector list) {
        Vector ret = new Vector();
        for (int i = 0; i < list.size(); i++) {
            Object[] subList = (Object[])list.get(i);
            String passedName = (String)subList[1];
            if (passedName.indexOf("Cluster Capable") == -1)
                ret.add(subList);
        }
        return ret;
    }


    /**
     * queue is true for hosts above API 7 and picks the newer call; errors fall back to
     * ERROR_UNSUPPORTED when the connection has none.
     */
    private void doOneLoadDistHost(int host, int theOption, boolean queue) {
        String errString;
        boolean bSuccess;
        if (!queue)
            bSuccess = setOldGlobalLoadDistPolicy(host,theOption);
        else
            bSuccess = setHostLoadDistPolicy(host,theOption,false,false);
        if (!bSuccess) {
            errString = hostInfo.cc(host).getError();
            if (errString == null)
                errString = resource.getString("ERROR_UNSUPPORTED");
            JOptionPane.showMessageDialog(this,
                resource.getString("ERROR_LOADDIST1")+
                hostInfo.name(host).trim().toLowerCase()+"\n"+
                resource.getString("ERROR_LOADDIST2")+errString,
                resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);

        }
        rebuildSubsysTree();
        updateStatus();
    }

    /**
     * Hosts up to API 7 have no per-subsystem setting, so queue false returns false without
     * sending.
     */
    private boolean doOneLoadDistSubsys(int host, int subsys, int theOption, boolean queue) {
        boolean bSuccess = false;
        if (queue)
            bSuccess = setSubsysLoadDistPolicy(host,subsys,theOption);
        rebuildSubsysTree();
        updateStatus();
        return bSuccess;
    }


    /**
     * Applies one option to the selected host or subsystem. In subsystem view it covers every live
     * host with that subsystem ID and reports counts; in host view it reports the single result.
     * Selections without a host index, and nodes that are neither host nor subsystem, return
     * early.
     */
    public void doOneLoadDistribution(ActionEvent e, int theOption, String actionCommand) {
        int where = getLeftPaneSelectedItemIndex();
        if (where == -1) return;
        int p = actionCommand.indexOf(":");
        if (-1 != p)
            actionCommand = actionCommand.substring(p+1).trim();
        Object item = getLeftPaneSelectedItem();
        if (hostInfo.isAlive(where)) {
            if (item instanceof SubsysNodeData) {
                SubsysNodeData dat = (SubsysNodeData)item;
                if(!viewByHost) {
                  SubSysID id = hostInfo.subsysID(dat.where);
                  Vector v = hostInfo.findHostQuadsWithSubsys(id);
                  int iTotalCount = 0;
                  int iErrCount = 0;
                  for (int i=0; i<v.size(); i++) {
                      Quad q = (Quad)v.elementAt(i);
                      if(hostInfo.isAlive(q.host)) {
                        iTotalCount++;
                        if (!doOneLoadDistSubsys(q.host,q.subsys,theOption,
                                hostInfo.getAPIVersion(q.host) > 7)){
                            iErrCount++;
                        }
                      }
                  }
                  JOptionPane.showMessageDialog( this, resource.getString("PROPERTY_SUCCESS_LOAD_1") +
                      actionCommand + resource.getString("PROPERTY_SUCCESS_1") +(iTotalCount-iErrCount) +
                      resource.getString("PROPERTY_SUCCESS_2") +iTotalCount+ resource.getString("PROPERTY_SUCCESS_3"),
                      resource.getString("APP_NAME"), JOptionPane.INFORMATION_MESSAGE,null);
                }else{
                    boolean bSuccess = doOneLoadDistSubsys(dat.where.host,dat.where.subsys,theOption, hostInfo.getAPIVersion(where) > 7);
                    if(!bSuccess){
                        String errString = hostInfo.cc(dat.where.host).getError();
                        if(errString == null)
                            errString = resource.getString("ERROR_UNSUPPORTED");
                        JOptionPane.showMessageDialog(this, resource.getString("ERROR_LOADDIST1") +
                            hostInfo.name(dat.where.host).trim().toLowerCase() + "\n" +
                            resource.getString("ERROR_LOADDIST2") + errString,
                            resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
                    }else{
                        JOptionPane.showMessageDialog(this, "Load Balance set to " + actionCommand+" on host "+
                            hostInfo.name(dat.where.host).trim(), resource.getString("APP_NAME"),
                            JOptionPane.INFORMATION_MESSAGE,null);
                    }
                }
            } else if (item instanceof HostNodeData) {
                doOneLoadDistHost(where,theOption, hostInfo.getAPIVersion(where) > 7);
            } else {
              return;
            }
        }
        // The host pane is rebuilt for the host index before the full refresh.
        hostTree.buildNewHostTree(where, hostInfo);
        rebuildSubsysTree();
        updateStatus();
        doRefresh(true);
    }

    private void showStateError(String prefix, String suffix, String item1, String item2) {
        JOptionPane.showMessageDialog(this,prefix+item1+"\n"+suffix+item2,
            resource.getString("APP_NAME"), JOptionPane.ERROR_MESSAGE,null);
    }

    /**
     * Accepts a whole number of seconds from 5 to 1800 typed in plain form, so "30" works but
     * "030" fails the text match and "4" is out of range; either case asks again, until a valid
     * entry or cancel. A running timer is restarted so the new delay applies at once.
     */
    public void doPollingInterval() {
       int interval = -1;
       Object res = JOptionPane.showInputDialog(this, resource.getString("DIALOG_NEW_POLL"),
                "Polling Interval", JOptionPane.QUESTION_MESSAGE, null, null,
                 new Integer(status.curPollInt));
       if( res == null )
          return;
       String val = (String)res;

       while( val != null )
       {
          try
          {
             interval = Integer.parseInt( val );
          }
          catch( Exception e ){}

          if( val.trim().equals(Integer.toString(interval)) &&
                (interval >= 5) && (interval <= 1800))
          {
             status.curPollInt = interval;

             timer.setDelay(status.curPollInt*1000);
             timer.setInitialDelay(status.curPollInt*1000);
             if (timer.isRunning()) {
                timer.stop();
                timer.start();
             }

             setDirty();
             updateStatus();
             return;
          }
          else
          {
             val = JOptionPane.showInputDialog(this,resource.getString("DIALOG_NEW_POLL_ERROR_RANGE"));
          }
       }
       return;
    }

    /**
     * Web mode shows the SPAboutBox; the standalone app shows the three help lines.
     */
    public void showAboutBox()
    {
       if( isWebBased )
          new SPAboutBox(resource,this);
       else
          JOptionPane.showMessageDialog( this, helpText,resource.getString("DIALOG_ABOUT"), JOptionPane.PLAIN_MESSAGE, images.securePathIcon );
       return;
    }

    /**
     * Starts a refresh only if none is running. A full refresh, or any refresh before data exists,
     * shows the modal wait dialog and gathers everything; otherwise only changes are polled. While
     * busy, a full request beeps and is deferred, and a periodic poll is dropped.
     */
    public void doRefresh(boolean fullRefresh)
    {
        if (!testAndSetRefreshFlag()) {
            myStatusBar.updateNetwork(true);
            if (fullRefresh || (hostInfo == null)) {
                updateWaitDialog();
                doDividerAndSetPane(instructionPane);
                gatherData();
                // The modal show blocks here until dataAvailable hides the dialog, so it comes
                // after gatherData has started.
                waitDlg.show();
            }
            else {
                doPoll();
            }
        } else {
             if (fullRefresh) {
                Toolkit.getDefaultToolkit().beep();
                requestDeferredRefresh = true;
            }
        }
    }

    public boolean waitDialogAlive()
    {
        return waitDialogUp;
    }

    /**
     * Builds the wait dialog once and reuses it until dataAvailable sets it back to null. Closing
     * it asks to cancel, and Yes calls breakEm on every client; the dialog is placed 400 right and
     * 100 down from the applet's position.
     */
    private void updateWaitDialog()
    {
        Point theLoc;
        waitDialogUp = true;
        if (waitDlg == null) {
            waitDlg = new JDialog(theFrame,resource.getString("DIALOG_REFRESH"),true);
            if (hostInfo != null)
                waitProgress = new JProgressBar(0,hostInfo.numHosts());
            else
                waitProgress = new JProgressBar(0,0);
            waitProgress.setValue(0);
            waitProgress.setStringPainted(true);
            waitDlg.setSize((new Dimension(250,100)));
            waitDlg.setLocationRelativeTo(this);
            waitDlg.getContentPane().setLayout(new BorderLayout());
            JLabel theLabel = new JLabel(resource.getString("DIALOG_REFRESH_TEXT"));
            waitDlg.getContentPane().add(theLabel,BorderLayout.NORTH);
            waitDlg.getContentPane().add(waitProgress,BorderLayout.SOUTH);
            waitDlg.addWindowListener(new ClientAppWindowListener(this));
            waitDlg.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    int choice = JOptionPane.showConfirmDialog(ClientApp.this, resource.getString("DIALOG_REFRESH_CANCEL"),
                        resource.getString("DIALOG_CANCEL"),JOptionPane.YES_NO_OPTION);
                    if (choice == JOptionPane.YES_OPTION) {
                        for (int i=0; i<vecMachines.size(); i++) {
                            vecMachines.getClient(i).breakEm();
                        }
                    }
                }
            });
        }
        theLoc = getLocation(null);
        theLoc.translate(400,100);
        waitDlg.setLocation(theLoc);
    }

    public synchronized boolean getRefreshFlag()
    {
        return refreshInProgress;
    }

    /**
     * false means no refresh was running and the flag is now set; true means one is running and
     * nothing changed. Test and set happen under one lock.
     */
    public synchronized boolean testAndSetRefreshFlag()
    {
        if (refreshInProgress == false) {
            refreshInProgress = true;
            return false;
        }
        else {
            return true;
        }
    }

    public synchronized void updateRefreshFlag(boolean val)
    {
        refreshInProgress = val;
    }

    /**
     * Shows a host's details in a dialog: with data, only if the host is found by name; without
     * data, an empty tree for that name.
     */
    private void handleHostBtn(ActionEvent e)
    {
        MachineBtn btn = (MachineBtn)e.getSource();
        String name = btn.getName();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(name);
        SPHostInfoTree theTree = new SPHostInfoTree(this,root,resource,backClr);
        theTree.setBackground(backClr);
        if (hostInfo != null) {
            HostInfo thisHost = hostInfo.hostInfo(name);
            if (thisHost != null) {
                theTree.buildOtherHostTree(thisHost);
                JOptionPane.showMessageDialog(this,new JScrollPane(theTree),resource.getString("APP_NAME"),
                    JOptionPane.PLAIN_MESSAGE,null);
            }
        }
        else {
            theTree.buildEmptyHostTree(name);
            JOptionPane.showMessageDialog(this,new JScrollPane(theTree),resource.getString("APP_NAME"),
            JOptionPane.PLAIN_MESSAGE,null);
        }
    }

    /**
     * Finds a host's last error by name, ignoring case; "internal error" with no data,
     * ERROR_INTERNAL when the host has no client, null when the name is not found.
     */
    private String findHostError(String name) {
        String ret = null;
        if (hostInfo == null) {
            ret = new String("internal error");
        } else {
            int hostNum = hostInfo.numHosts();
            for (int i=0; i<hostNum; i++) {
                String temp = vecMachines.getName(i);
                if (name.equalsIgnoreCase(temp)) {
                    if (vecMachines.getClient(i) == null)
                        ret = resource.getString("ERROR_INTERNAL");
                    else
                        ret = vecMachines.getClient(i).getError();
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * An empty list never counts as unsaved, so deleting every host ends the save prompts.
     */
    private boolean isMachineListDirty() {
        boolean ret = machineListDirty;
        if (machineListDirty && (vecMachines.size() == 0)) {
            ret = false;
        }
    return ret;
    }

    /**
     * Offers to save only when the list is dirty and skipSavePrompt is false; OK_OPTION and
     * YES_OPTION share the value 0, so Yes saves. The list is marked clean and emptied either way.
     */
    private void disposeMachineList(boolean skipSavePrompt) {
        if (!skipSavePrompt) {
            if (isMachineListDirty()) {
                int ret =JOptionPane.showConfirmDialog(this,
                        resource.getString("DIALOG_DISPOSE_SAVE_PROMPT"),
                        resource.getString("APP_NAME"),JOptionPane.YES_NO_OPTION);
                if (ret == JOptionPane.OK_OPTION) {
                    doSaveHost(false);
                }
            }
        }
        setClean();
        vecMachines.clear();
    }

    private void clearMachineBar() {
        myMachineBox.removeAll();
        myMachineBox.repaint();
    }

    /**
     * Machine buttons match by component name and other buttons by text, ignoring case; null when
     * none match.
     */
    private JButton findButton(String name,Container box) {
        for (int i=0; i<box.getComponentCount(); i++) {
            Component comp = box.getComponent(i);
            if (comp instanceof JButton) {
                JButton btn = (JButton)comp;
                if (btn instanceof MachineBtn) {
                    String temp = btn.getName();
                    if (temp.equalsIgnoreCase(name))
                        return btn;
                }
                else {
                    String temp = btn.getText();
                    if (temp.equalsIgnoreCase(name))
                        return btn;
                }
            }
        }
        return null;
    }

    private void doPoll() {
        ThreadedPoll thePoll = new ThreadedPoll(this);
        thePoll.start();
    }

    private void killMachine(int where) {
        if (hostInfo.isAlive(where)) {
        }
    }

    /**
     * Polls one host. An empty report means no change: a dead host answering with
     * AGENT_STATUS_NO_STATE_CHANGE is revived and fully re-read, while a live host with any other
     * error is marked dead and a null entry is added. A non-empty report is parsed by getNewInfo.
     * Exceptions are swallowed, leaving that host as it was.
     */
    public void doPollOneHost(int which, Vector v) {
        ClientComm comm = hostInfo.cc(which);
        try{
            synchronized(comm){
                String result = comm.reportStateChange();
                if (result.equals("")) {                // No change since last time
                    if (!hostInfo.isAlive(which)) {
                        // A dead host answering normally has come back
                        if ((comm.getError()).equals("AGENT_STATUS_NO_STATE_CHANGE")) {
                            // v is shared by all hosts polled together, so entries are added under
                            // its lock.
                            synchronized(v) {
                                machineReturned = true;
                                hostInfo.resurrect(which);
                                regetNewInfo(which,v);
                                setMachineIcon(hostInfo.safeName(which),true,determineMachineIcon(which));
                            }
                        }
                    }
                    else if (hostInfo.isAlive(which)) {
                        // Set host to be dead and kill the host
                        if(!(comm.getError()).equals("AGENT_STATUS_NO_STATE_CHANGE")){
                            setMachineIcon(hostInfo.safeName(which),false,0);
                            synchronized(v){
                                hostInfo.kill(which);
                                killMachine(which);
                                v.add(null);
                            }
                        }
                    }
                }else{
                    getNewInfo(which,result,v);
                    setMachineIcon(hostInfo.safeName(which),true,determineMachineIcon(which));
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Icon state 0 working, 1 degraded, 2 failed; a dead host, or no data, also gives 2.
     */
    private int determineMachineIcon(int which) {
        int state = 0;
        if (hostInfo != null) {
            if (hostInfo.isAlive(which)) {
                if (hostInfo.isHostFailed(which)) {
                    state = 2;
                } else if (hostInfo.isHostDegraded(which)) {
                    state = 1;
                } else
                    state = 0;
            } else {
                state = 2;
            }
        } else {
            state = 2;
        }
        return state;
    }

    /**
     * Turns a change report into [Integer host, AgentConfigData, SubsysConfigData...]. Tokens are
     * split on '|', '<' and '>', and reading stops at "EoM". If no subsystem ID is found, nothing
     * is added, as for an unchanged host.
     */
    private void getNewInfo(int host, String theInfo, Vector vec) {
        boolean first = true;
        Vector agentSubsys = new Vector();
        StringTokenizer st = new StringTokenizer(theInfo,"|<>");
        // dataAvailable reads element 0 as the host index, so it must be added first.
        agentSubsys.add(new Integer(host)); // Host index comes first, as dataAvailable expects
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (t.equals("EoM")) {
                break;
            }
            // Each token holds one or more 16-character subsystem IDs
            while ((null != t) && (t.length() >= 16)) {
                getSubsysData(first,host,new SubSysID(t),agentSubsys);
                first = false;
                t = t.substring(16);
            }
        }
        // first is still true only when no subsystem was read, so nothing is sent.
        if (first) return;
        synchronized (vec) {
            vec.add(agentSubsys);
        }
    }

    /**
     * Re-reads a revived host's full configuration and adds [Integer host, AgentConfigData,
     * SubsysConfigData...] under the lock on vec.
     */
    private void regetNewInfo(int host, Vector vec) {
        Vector agentSubsys = new Vector();
        ClientComm thisComm = vecMachines.getClient(host);
        AgentConfigData agentData = getAgentConfigData(thisComm);
        agentSubsys.add(new Integer(host));
        agentSubsys.add(agentData);
        // A text configuration has 16 subsystem slots, a binary one totalSubSys; only the valid ones are fetched.
        for (int i=0; i<agentData.subInfo.length; i++) {
            if (agentData.subInfo[i].isValid()) {
                agentSubsys.add(getSubsysConfigData(thisComm,agentData.subInfo[i].subsysID.toString()));
            }
        }
        synchronized (vec) {
            vec.add(agentSubsys);
        }
    }


    private void checkAndSetPassword(ClientComm cc) {
        return;
    }

    /**
     * Reads a host's agent configuration by API version: above 7 the extended call, 1 to 7 the
     * older one. With 0 it tries the extended call and falls back to the older one when the error
     * starts with AGENT_STATUS_INVALID_COMMAND.
     */
    private AgentConfigData getAgentConfigData(ClientComm thisComm) {
        AgentConfigData agentData = null;
        int apiVersion = thisComm.getApiVersion();
        if (apiVersion == 0) {
            checkAndSetPassword(thisComm);
            agentData = thisComm.reportConfigDataEx();
            if((agentData == null)
                    &&
               (thisComm.getError().startsWith("AGENT_STATUS_INVALID_COMMAND"))){
               agentData = thisComm.reportConfigData();
            }
        } else if (apiVersion <= 7) {
            agentData = thisComm.reportConfigData();
        } else {
            agentData = thisComm.reportConfigDataEx();
        }
        return agentData;
    }

    /**
     * Version 0 yields null, which getSubsysData treats as a dead host.
     */
    private SubsysConfigData getSubsysConfigData(ClientComm thisComm, String subID) {
        SubsysConfigData subsysData = null;
        int apiVersion = thisComm.getApiVersion();
        if (apiVersion == 0) {
            subsysData = null;
        } else if (apiVersion <= 7) {
            subsysData = thisComm.reportSubsystemConfig(subID);
        } else {
            subsysData = thisComm.reportSubsystemConfigEx(subID);
        }
        return subsysData;
    }



    /**
     * On the first subsystem it adds the agent configuration ahead of it, giving the layout
     * dataAvailable expects. A subsystem that cannot be read kills the host, and its null is still
     * added, which the merge's null checks skip.
     */
    private void getSubsysData(boolean first, int which, SubSysID theID,Vector vec) {
        String val;
        ClientComm thisComm = vecMachines.getClient(which);
        synchronized(thisComm) {
            if (first) {
                AgentConfigData agentData = getAgentConfigData(thisComm);
                vec.add(agentData);
            }
            val = theID.toString();
            SubsysConfigData subData = getSubsysConfigData(thisComm,val);
            if (null == subData) {
                hostInfo.kill(which);
            }
            vec.add(subData);
        }
    }

    /**
     * Hosts with no button in the bar are skipped.
     */
    private void setMachineIcon(String name, boolean found, int state) {
        JButton btn = findButton(name,myMachineBox);
        if (btn == null) return;
        ((MachineBtn)btn).showStatus(found,state);
    }

    /**
     * Starts the full gather on a ThreadedRefresh, so the caller can go on to show the modal wait
     * dialog.
     */
    public void gatherData() {
        ThreadedRefresh theRefresh = new ThreadedRefresh(this,vecMachines);
        theRefresh.start();
    }

    /**
     * Builds the HostInfo for one host into slot whichHost while holding its ClientComm lock, then
     * attaches the cluster name when it is not empty.
     */
    public void gatherOneData(HostInfo[] hi, Vector vec, int whichHost) {
        ClientComm thisComm = vecMachines.getClient(whichHost);
        synchronized(thisComm) {
            AgentConfigData agentData = getAgentConfigData(thisComm);
            hi[whichHost] = new HostInfo(thisComm,agentData,
                vecMachines.getName(whichHost),vec,resource);
            String cluster = vecMachines.getCluster(whichHost);
            if ((cluster != null) && (!cluster.equals("")))
                 hi[whichHost].setCluster(cluster);
        }
    }

    /**
     * Starts from the defaults, moves each preference to the end in place of a matching default,
     * then appends host-reported types not yet present. Defaults [NT, NetWare], preference
     * [NetWare'] and flags [X] give [NT, NetWare', X].
     */
    private void mergeDisplayFlags(Vector flags) {
        Vector newList = new Vector(defKnownOpSys);
        for (int i=0; i<prefKnownOpSys.size(); i++) {
            DispType type = (DispType)prefKnownOpSys.elementAt(i);
            newList.removeElement(type);
            newList.add(type);
        }
        for (int i=0; i<flags.size(); i++) {
            DispType newType = (DispType)flags.elementAt(i);
            if (!newList.contains(newType))
                newList.add(newType);
        }
        knownOpSys = newList;
    }

    public int getDefaultLabel(Quad q) {
        return hostInfo.getDefaultLabel(q,knownOpSys);
    }

    /**
     * Lays out toolbar and machine bar at the top, status bar at the bottom, and the header over
     * the tree and right-pane splitter in the centre. It needs the resource, images, fonts and
     * myTree made earlier in init.
     */
    public void doMyLayout() {
        createToolbar();
        createMachinebar();
        createStatusBar();
        Container p = new JPanel();
        myMachineBar.setVisible(!viewByHost);
        p.setLayout(new BorderLayout());
        p.add(myToolBar, BorderLayout.NORTH);
        p.add(myMachineBar, BorderLayout.SOUTH);
        getContentPane().add(p, BorderLayout.NORTH);
        getContentPane().add(myStatusBar, BorderLayout.SOUTH);

        Container centPane = new JPanel();
        centPane.setLayout(new BorderLayout());

        mySplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        Dimension minSize = new Dimension(200,100);
        Dimension prefSize = new Dimension(400,200);
        myTree.createTree();
        // Scroll panes for Tree
        JScrollPane theTreePane = new JScrollPane(myTree);
        theTreePane.setMinimumSize(minSize);
        theTreePane.setPreferredSize(prefSize);
        mySplitter.setLeftComponent(theTreePane);
        theTreePane.getHorizontalScrollBar().setBackground(grayClr);
        theTreePane.getVerticalScrollBar().setForeground(grayClr);

        //Create scroll panes for the right-hand views
        createRightViews();

        mySplitter.setRightComponent(instructionPane);
        currentRightPane = instructionPane;
        mySplitter.setDividerLocation(dividerLocation);
        // Every divider move resizes the header so its first field follows the split.
        mySplitter.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                setTreeHeader();
            }
        }
        );
        treeHeader = new JPanel();
        treeHeadText1 = new JTextField();
        treeHeadText2 = new JTextField();
        treeHeadText1.setEditable(false);
        treeHeadText2.setEditable(false);
        treeHeadText1.setFont(midFont);
        treeHeadText2.setFont(midFont);
        treeHeader.setLayout(new BorderLayout());
        Dimension theSize = treeHeadText1.getSize();
        theSize.width = dividerLocation+5;
        treeHeadText1.setSize(theSize);
        treeHeader.add(treeHeadText1,BorderLayout.WEST);
        treeHeader.add(treeHeadText2,BorderLayout.CENTER);
        setTreeHeader(resource.getString("LABEL_NONE"),resource.getString("LABEL_NONE"));
        centPane.add(mySplitter, BorderLayout.CENTER);
        centPane.add(treeHeader, BorderLayout.NORTH);
        getContentPane().add(centPane,BorderLayout.CENTER);
    }

    /**
     * Creates the five right-hand panes once, with the same sizes and colours; later switches only
     * change which is shown.
     */
    private void createRightViews() {
        Dimension minSubSize = new Dimension(100,100);
        Dimension prefSubSize = new Dimension(600,200);

        myTable = new SPTable(resource,this);
        JScrollPane theTablePane = new JScrollPane(myTable);
        theTablePane.getViewport().setBackground(backClr);
        theTablePane.setMinimumSize(minSubSize);
        theTablePane.setPreferredSize(prefSubSize);
        theTablePane.getHorizontalScrollBar().setBackground(grayClr);
        theTablePane.getVerticalScrollBar().setForeground(grayClr);
        tableScrollPane = theTablePane;

        subsysTree = new SPSubsysTree(this,new DefaultMutableTreeNode(resource.getString("SUBSYSTEM_LABEL")),
                resource,backClr);
        subsysTree.setBackground(backClr);
        JScrollPane theSubsysPane = new JScrollPane(subsysTree);
        theSubsysPane.getViewport().setBackground(backClr);
        theSubsysPane.setMinimumSize(minSubSize);
        theSubsysPane.setPreferredSize(prefSubSize);
        theSubsysPane.getHorizontalScrollBar().setBackground(grayClr);
        theSubsysPane.getVerticalScrollBar().setForeground(grayClr);
        subsysScrollPane = theSubsysPane;

        controllerTree = new SPControllerTree(this,new DefaultMutableTreeNode(resource.getString("CONTROLLER_LABEL")),
                resource,backClr);
        controllerTree.setBackground(backClr);
        JScrollPane theControllerPane = new JScrollPane(controllerTree);
        theControllerPane.getViewport().setBackground(backClr);
        theControllerPane.setMinimumSize(minSubSize);
        theControllerPane.setPreferredSize(prefSubSize);
        theControllerPane.getHorizontalScrollBar().setBackground(grayClr);
        theControllerPane.getVerticalScrollBar().setForeground(grayClr);
        controllerScrollPane = theControllerPane;

        hostTree = new SPHostInfoTree(this,new DefaultMutableTreeNode(resource.getString("HOST_TREE_ROOT")),
                 resource,backClr);
        hostTree.setBackground(backClr);
        JScrollPane theHostPane = new JScrollPane(hostTree);
        theHostPane.getViewport().setBackground(backClr);
        theHostPane.setMinimumSize(minSubSize);
        theHostPane.setPreferredSize(prefSubSize);
        theHostPane.getHorizontalScrollBar().setBackground(grayClr);
        theHostPane.getVerticalScrollBar().setForeground(grayClr);
        hostScrollPane = theHostPane;

        instructionText = new JTextArea();
        instructionText.setBackground(backClr);
        instructionText.setFont(bigFont);
        bHasInstructions = false;
        setInstructionText(true);
        JScrollPane instPane = new JScrollPane(instructionText);
        instPane.getViewport().setBackground(backClr);
        instPane.setMinimumSize(minSubSize);
        instPane.setPreferredSize(prefSubSize);
        instPane.getHorizontalScrollBar().setBackground(grayClr);
        instPane.getVerticalScrollBar().setForeground(grayClr);
        instructionPane = instPane;
    }

    /**
     * The profile field is resized to the divider location plus 5, for example 355 for a divider
     * at 350, and the layout is redone so the selection field takes the rest.
     */
    public void setTreeHeader(String profileText, String selectionText) {
        Dimension theSize = treeHeadText1.getSize();
        theSize.width = mySplitter.getDividerLocation()+5;
        treeHeadText1.setSize(theSize);
        treeHeadText1.setPreferredSize(theSize);
        treeHeadText1.setText(" "+resource.getString("TREE_HEADER_PROFILE")+profileText);
        treeHeadText2.setText(" "+resource.getString("TREE_HEADER_SELECTED")+selectionText);
        treeHeader.doLayout();
    }

    public Object getTreeSelection() {
        return myTree.getLastSelectedPathComponent();
    }

    /**
     * Shows LABEL_NONE for a missing profile name or selection, otherwise the name and the
     * selected node's text.
     */
    public void setTreeHeader() {
       String selectionText = new String(resource.getString("LABEL_NONE"));
       String profileText = machineListName;
       Object o = null;
       if ((o = getTreeSelection()) != null) {
          selectionText = o.toString();
       }

       if ((machineListName == null) || (machineListName.equals("")))
          profileText = new String(resource.getString("LABEL_NONE"));
       setTreeHeader(profileText,selectionText);
    }

    private void setInstructionText(boolean set) {
        if (set) {
            instructionText.setText((resource.getString("INSTRUCTION_TEXT")));
        }
        else {
            instructionText.setText("");
        }
        bHasInstructions = set;
    }

    /**
     * Keeps the divider where the user left it, since replacing the right component can move it;
     * switching to the instruction pane also empties its text.
     */
    private void doDividerAndSetPane(JScrollPane newPane) {
        int loc = mySplitter.getDividerLocation();
        mySplitter.setRightComponent(newPane);
        currentRightPane = newPane;
        mySplitter.setDividerLocation(loc);
        if (newPane == instructionPane) {
            setInstructionText(false);
        }
    }

    /**
     * Rebuilds in subsystem view when forced or when leaving host view; the host pane is replaced
     * by the instructions, since it does not belong to this view.
     */
    public void doViewBySubsys(boolean forceRebuild) {
        if (forceRebuild || viewByHost) {
            viewByHost = false;
            myTree.saveState();
            myTree.buildTree();
            myTree.restoreState();
            if (currentRightPane == hostScrollPane) {
                doDividerAndSetPane(instructionPane);
            } else {
                doDividerAndSetPane(currentRightPane);
            }
        }
        setTreeHeader();

    }





    /**
     * Rebuilds in host view when forced or when leaving subsystem view, keeping the current right
     * pane.
     */
    public void doViewByHost(boolean forceRebuild) {
        if (forceRebuild || !viewByHost) {
            viewByHost = true;
            myTree.saveState();
            myTree.buildTree();
            myTree.restoreState();
            doDividerAndSetPane(currentRightPane);
        }
        setTreeHeader();
    }

    /**
     * Switches only when the pane differs, but always refreshes the header.
     */
    public void setRightPane(JScrollPane theNewPane)
    {
        if (currentRightPane != theNewPane) {
            doDividerAndSetPane(theNewPane);
        }
        setTreeHeader();
    }

    public void setRightPaneLunTable() {
        setRightPane(tableScrollPane);
    }

    public void setRightPaneHostInfo() {
        setRightPane(hostScrollPane);
    }

    public void setRightPaneControllerInfo() {
        setRightPane(controllerScrollPane);
    }

    public void setRightPaneSubsysInfo() {
        setRightPane(subsysScrollPane);
    }


    /**
     * Returns the chosen look-and-feel name, or null when cancelled.
     */
    private String selectName(String[] jlaf, int index) {
        String ret = null;
        JComboBox theCombo = new JComboBox(jlaf);
        Object[] objects = new Object[2];
        theCombo.setEditable(false);
        theCombo.setSelectedIndex(index);
        objects[0] = resource.getString("DIALOG_SELECT_LOOK_PROMPT");
        objects[1] = theCombo;
        int ans = JOptionPane.showConfirmDialog(this,objects,resource.getString("DIALOG_SELECT_LOOK"),JOptionPane.OK_CANCEL_OPTION);
        if (ans == JOptionPane.OK_OPTION) {
            ret = (String)theCombo.getSelectedItem();
        }
        return ret;
    }

    /**
     * Lets the user pick an installed look and feel and applies it to the frame and every view
     * tree and table, then redraws their nodes and packs the frame. On cancel the current index is
     * kept and reapplied; errors leave the old look in place.
     */
    public void setLookAndFeel()
    {
        UIManager.LookAndFeelInfo[] info = null;
        int where = -1;
        info = UIManager.getInstalledLookAndFeels();
        String[] jlaf = new String[info.length];
        String laName = UIManager.getLookAndFeel().getName();
        for (int i=0; i<info.length; i++) {
            jlaf[i] = info[i].getName();
            if (jlaf[i].equalsIgnoreCase(laName))
                where = i;
        }
        String newLaName = selectName(jlaf, where);
        for (int i=0; i<info.length; i++) {
            if (jlaf[i].equalsIgnoreCase(newLaName)) {
                where = i;
            }
        }

        try {
            // The tree state is saved before re-skinning and restored at the end, since updating
            // the UI rebuilds the tree's rendering.
            myTree.saveState();
            UIManager.setLookAndFeel(info[where].getClassName());
            SwingUtilities.updateComponentTreeUI(theFrame);
            myTree.setRowHeights();
            SwingUtilities.updateComponentTreeUI(subsysTree);
            SwingUtilities.updateComponentTreeUI(controllerTree);
            SwingUtilities.updateComponentTreeUI(myTable);
            SwingUtilities.updateComponentTreeUI(hostTree);
            updateTreeLeaves(myTree);
            updateTreeLeaves(subsysTree);
            updateTreeLeaves(controllerTree);
            updateTreeLeaves(hostTree);
            theFrame.pack();
            myTree.restoreState();
        } catch (Exception e) {
        }
    }

    /**
     * Order matters: look and feel, resource bundle, fonts, server host and profile handler, about
     * text, icons, menu bar, main tree, browser values, failover screen, and finally the layout,
     * which uses all of them.
     */
    public void init() {
        try {
            switch (lookAndFeel) {
                case 1:
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

                    break;
                case 2:
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                    break;
                case 3:
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    break;
                default:
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    break;
            }
        } catch (Exception e) {
        }
		resource = ResourceBundle.getBundle("SPResource", getLocale());
        String fontName = resource.getString("FONT_NAME");

        smallFont = new Font(fontName,Font.PLAIN,9);
        midFont = new Font(fontName,Font.PLAIN,10);
        bigFont = new Font(fontName,Font.PLAIN,13);

        if (isWebBased) {
            hmmoHost = getWebHost();
        } else {
            hmmoHost = new String("");
        }

        if (isWebBased) {
            profile = new WProfileHandler(this);
        } else
            profile = new SProfileHandler(this);
        if (isBrowserBased) {
            getRootPane().setBorder(BorderFactory.createLineBorder(Color.black));
        }

        helpText = new String[3];
        helpText[0] = resource.getString("ABOUT_TEXT_1");
        helpText[1] = resource.getString("ABOUT_TEXT_2");
        helpText[2] = resource.getString("ABOUT_TEXT_3");
		setupIcons();
		menuBar = new SPMenuBar(this,resource);
        myTree = new SPHostTree(this,new DefaultMutableTreeNode(),resource);
        try {
            // Outside a browser this JavaScript call fails and both values become empty strings.
            JSObject window = JSObject.getWindow(this);
            userAgent = (String)window.eval("navigator.userAgent");
            userCookie = (String)window.eval("document.cookie");
        } catch (Exception e) {
            userAgent = new String();
            userCookie = new String();
        }
        if (isWebBased) {
            myFailover = new SPFailover(this);
        }
		doMyLayout();
	    }

    public void start() {
        // The splash is shown every time start runs.
        setVisible(true);
        doSplashScreen();
        // polling resumes for a listed profile, as after stop
        if (vecMachines.size() > 0) {
            timer.start();
            confusionTimer.start();
        }
    }

    /**
     * The standalone window sets its frame title; in web mode the text goes to the browser status
     * line.
     */
    private void mySetTitle(String theTitle) {
        if (!isWebBased) {
            theFrame.setTitle(theTitle);
        } else {
            AppletContext theContext = getAppletContext();
            theContext.showStatus(theTitle);
        }
    }

    /**
     * Asks every live host to resync; the confusion timer runs it, and that timer starts only once
     * a host list is loaded.
     */
    public void fireConfusion() {
        int numHosts = hostInfo.numHosts();
        for (int i=0; i<numHosts; i++) {
            if (hostInfo.isAlive(i))
                hostInfo.cc(i).clientResync();
        }
    }

    /**
     * Standalone launch: "web" selects web mode and "look N" sets the look and feel, so "look 2"
     * gives Motif. lookAndFeel and theFrame are set before init, which reads them, and start
     * follows show.
     */
    public static void main(String args[]) {
        boolean webBased = false;
        int defLook = 0;
        for (int i=0; i<args.length; i++) {
            if (args[i].equalsIgnoreCase("web"))
                webBased = true;
            else if (args[i].equalsIgnoreCase("look")) {
                i++;
                if (i < args.length) {
                    try {
                        defLook = Integer.parseInt(args[i]);
                    } catch (Exception e) {}
                }
            }
        }
        ClientApp theApp = new ClientApp(webBased);
        AppletFrame theFrame = new AppletFrame(theApp, 640, 300, false);
        theFrame.theApp = theApp;
        theApp.lookAndFeel = defLook;
        theApp.theFrame = theFrame;
        theApp.init();
        theFrame.setIconImage(theApp.images.securePathIcon.getImage());
        theFrame.setTitle(theApp.resource.getString("APP_TITLE"));
        theFrame.pack();
        theFrame.show();
        theApp.start();
    }
}
