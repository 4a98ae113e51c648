/*
 * Fetches a list of alternate servers from the web service when constructed, then offers them as
 * clickable links in a dialog. The constructor builds a URL from the app's protocol, host and port
 * and the service path under HMMO_NAME. It keeps the host named on each "host=" line and stores
 * those hosts in an array. displayFailoverScreen builds the HTML only the first time, creates
 * FailoverDialog lazily and later just reshows it. Clicked links open in an external browser
 * through BrowserLauncher.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

//************************************************************************
// Class to look up the failover servers and display them.
//************************************************************************
public class SPFailover
{
    private ClientApp theApp;
    /**
     * Stays null until a read completes; only the first numServers entries are used.
     */
    private String servers[];
    /**
     * Any failure while reading resets this to zero, so the dialog then lists no links.
     */
    private int    numServers;
    /**
     * Created on the first display and reused afterwards.
     */
    private FailoverDialog dialog;
    
    private static final String FAILOVER_URL = "FailOverServers/Get";
    /**
     * Lines look like "host=alpha policy:x", which yields the host "alpha".
     */
    private static final String PREFIX = "host=";
    private static final String POLICY = "policy:";
    private static final String LINK_PREFIX = "http://";
    private static final String LINK_SUFFIX = ":" + ClientApp.HMMO_PORT;
    
    //-------------------------------------------------------------------
    public SPFailover(ClientApp _theApp) 
    //-------------------------------------------------------------------
    {
        theApp = _theApp;
	dialog = null;
        // Initialize servers if possible
        boolean readOk = true;
        URL theUrl = null;
        BufferedReader readStream = null;
	String tmpLine = null;
	Vector tmpServers = new Vector();
        numServers = 0;
        // Each step runs only if the previous one set no failure through readOk.
        ReadFile:
        {
           try
           {
               // The URL constructor throws for an unknown protocol name, which stops the read.
               theUrl = new URL(theApp.protocolToUse,
                                theApp.hmmoHost,
                                theApp.netPort,
                                "/" + ClientApp.HMMO_NAME + "/" +
				FAILOVER_URL);
           }
           catch (Exception e){ readOk = false; }

           if(readOk)
           try
	   {
              readStream = new BufferedReader(new InputStreamReader(theUrl.openStream()));
           }catch(Exception e) { readOk = false; }

           if (readOk)
           try
	   {
              while((tmpLine = readStream.readLine()) != null)
	      {
	         // Lines of only whitespace pass this check, but they trim to empty and are dropped at
	         // the check after parseLine.
	         if (tmpLine.length() == 0) continue;
		 tmpLine = tmpLine.trim();
		 String host = parseLine(tmpLine);
		 if (host.length() == 0) continue;
		 // Duplicate hosts are kept as separate entries.
		 tmpServers.add(host);
		 numServers++;
	      }

              // If everything look ok, transfer the elements from the
              // Vector to the array
              servers = new String[numServers];
	      for(int i = 0; i < numServers; i++)
	      {
	         servers[i] = (String) tmpServers.get(i);
              }
           }catch(Exception e) { numServers = 0; break ReadFile; } // eat exceptions here but
                                                   // close the 'try'
        }                    
        // Closes the stream whether reading succeeded or not.
        try { if (readStream != null) readStream.close(); } catch(Exception e) {}
                     	
   }
    //-------------------------------------------------------------------
   private String parseLine(String line)
   //-------------------------------------------------------------------
   {
      String ret = new String();
      if (line.startsWith(PREFIX))
      {
        // A "host=" line without "policy:" makes indexOf return -1, and substring then throws. The
        // constructor catches this and drops the whole list.
        ret = line.substring(PREFIX.length(),
                             line.indexOf(POLICY));         
      }
      return ret.trim();
   }
   
    //-------------------------------------------------------------------
   public int getNumServers()
   //-------------------------------------------------------------------
   {
      return numServers;
   }
   
    //-------------------------------------------------------------------
   public String getServerName(int index)
   //-------------------------------------------------------------------
   {
      // Returns null for any index at or past numServers.
      if (index < numServers) return servers[index];
      return null;
   }
   
    //-------------------------------------------------------------------
   public void
   //-------------------------------------------------------------------
   displayFailoverScreen()
   //-------------------------------------------------------------------
   {
      // Locking on this means concurrent calls create at most one dialog.
      synchronized(this)
      {
         if (dialog == null)
	 {
            // Create the dialog box and display, we have information.
            String theMessage = theApp.resourceString("FAILOVER_MSG");
            // Links are appended only when the localized message is non-empty.
            if (!theMessage.equals(""))
            {
               String serverUrl = new String();
	       for(int i = 0; i < numServers; i++)
	       {
                  serverUrl = (LINK_PREFIX + servers[i] + LINK_SUFFIX);
                  theMessage += ("<p><c><a href=\"" +
                                 serverUrl + "\">" +
                                 servers[i] + "</a></c><p>");
               }
            }
            // The HTML wrapper makes the JEditorPane render the text as HTML.
            theMessage = "<HTML>" + theMessage + "</HTML>";
            dialog = new FailoverDialog(this,"Alternate Web Access",theMessage, theApp);
            dialog.show();
         }
	 else
	 {
	    // Reshows the existing dialog without rebuilding its text, so the list stays as it was at
	    // the first display.
	    if (!dialog.isShowing())  dialog.show();
         }
      }
   }
   
    // ***********************************************************************
    static class FailoverDialog extends JDialog  // Failover dialog
    // ***********************************************************************
    {
       ClientApp theApp;
       private final SPFailover owner;

       //-------------------------------------------------------------------
       FailoverDialog(SPFailover initOwner, String title, String initMsg, ClientApp initApp)
       //-------------------------------------------------------------------
       {
          super(JOptionPane.getFrameForComponent(initApp));
	  owner = initOwner;
          theApp = initApp;
          JEditorPane helpBox = new JEditorPane();
          helpBox.setContentType("text/html");
          helpBox.setText(initMsg);
          Dimension boxDim = new Dimension(300,200);
         
          // set the scrollpane in the dialog box
          JScrollPane scrollPane = new JScrollPane(helpBox);
          scrollPane.setPreferredSize(boxDim); 
          scrollPane.setMinimumSize(new Dimension(200,100)); 
          scrollPane.setMaximumSize(boxDim);

          // add the scrollpane to the dialog box
          getContentPane().add(scrollPane, BorderLayout.CENTER);
          helpBox.setEditable(false);
          // The same Dimension grows to 650 by 300 to give the dialog its own size.
          boxDim.width += 350; boxDim.height += 100;
	  setSize(boxDim);
          setTitle(title);
	  // open activated links in the browser
	  helpBox.addHyperlinkListener(new HyperlinkListener() {
	      public void hyperlinkUpdate(HyperlinkEvent e) {
		 // Ignores hover enter and exit events and acts only on clicks.
		 if( e.getEventType() != HyperlinkEvent.EventType.ACTIVATED ) return;
		 if (e.getURL() != null &&
		     BrowserLauncher.isBrowserAvailable())
		 {
		     try
		     {
		         // Any failure to open the browser is ignored, so the click then does nothing.
		         BrowserLauncher.openURL(e.getURL() + "");
		     }
		     catch (Exception ex)
		     {
		     }
		     return;
		 }
	      }
	 });
       }
       
    }
    
//************************************************************************
}
