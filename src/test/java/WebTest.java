import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

/** Web mode and the browser start. */
public class WebTest {
    /** "target url" of every page the app asked its applet context to show. */
    static final Vector shown = new Vector();

    /** `ClientApp web` as main builds it, "Enter web server" answered with server, its port set to port. */
    static ClientApp webApp(String server, int port) throws Exception {
        // shown is static and shared by all tests, so it is emptied first; otherwise pages from an
        // earlier test would spoil exact checks such as the full list in the tools test.
        shown.clear();
        // Arranged before the app is built, so the web-server prompt finds its answer when it is
        // asked.
        TestSupport.answer(server, "OK");
        // A one-element array carries the app out of the lambda, which cannot assign a local
        // variable.
        ClientApp[] made = new ClientApp[1];
        // invokeAndWait returns only after the block has run, so made[0] is set when it is
        // returned below.
        SwingUtilities.invokeAndWait(() -> {
            ClientApp app = new ClientApp(true);
            AppletFrame frame = new AppletFrame(app, 640, 300, false) {
                // Records "target url" instead of opening a browser, which is what every later
                // assertion on shown reads.
                public void showDocument(URL url, String target) {
                    shown.add(target + " " + url);
                }
            };
            // The frame and port are set before init() runs.
            app.theFrame = frame;
            app.netPort = port;
            app.init();
            frame.pack();
            frame.setVisible(true);
            made[0] = app;
        });
        return made[0];
    }

    /** The showing window of type, waiting up to 10 s. */
    static <T extends Window> T showing(Class<T> type) throws Exception {
        // 200 passes with a 50 ms sleep between them gives the 10 s limit; isShowing skips windows
        // that exist but are hidden or disposed.
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
        // Reached only when no matching window showed within the limit.
        throw new AssertionError("no " + type.getName());
    }

    @Test
    public void webModeAsksForTheServerAndGathersThroughIt() throws Exception {
        TestSupport.startStandIn();
        ClientApp app = webApp("localhost", TestSupport.httpPort);
        try {
            assertEquals("localhost", app.hmmoHost);
            TestSupport.newProfile(app, "Web", "secret", "127.0.0.1", "127.0.0.2", "127.0.0.3");
            assertEquals(3, app.vecMachines.size());
            assertTrue(app.vecMachines.getClient(2) instanceof WClientComm);
            assertEquals(0, app.numDeadHosts());
            // the banner page after each refresh
            String banner = "banner http://localhost:" + TestSupport.httpPort + "/" + ClientApp.HMMO_NAME + "/files/sessionpane0";
            // The last page shown is checked; startsWith allows anything the app appends after
            // sessionpane0.
            assertTrue(shown.lastElement().toString().startsWith(banner));
            // Cleared here so the next check proves the refresh itself showed the banner again.
            shown.clear();
            SwingUtilities.invokeAndWait(() -> ShellTest.item(app, "MENU_VIEW_REFRESH").doClick());
            assertTrue(shown.lastElement().toString().startsWith(banner));
        } finally {
            TestSupport.dispose(app);
            TestSupport.stopStandIn();
        }
    }

    @Test
    public void browserStartTakesTheHostFromThePageAndHasNoExit() throws Exception {
        TestSupport.startStandIn();
        String page = "http://127.0.0.1:" + TestSupport.httpPort + "/" + ClientApp.HMMO_NAME + "/index.htm";
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Runnable cannot throw checked exceptions, so any failure in main is rethrown
                // unchecked.
                BrowserStart.main(new String[] { page });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // main returns nothing, so the frame it made is found by polling for it.
        AppletFrame frame = showing(AppletFrame.class);
        ClientApp app = (ClientApp)frame.theApp;
        try {
            assertEquals("127.0.0.1", app.hmmoHost);
            assertEquals(TestSupport.httpPort, app.netPort);
            // Exit must be absent both by resource key and by its menu label.
            assertNull(ShellTest.item(app, "MENU_FILE_EXIT"));
            assertNull(TestSupport.find(app.getJMenuBar(), JMenuItem.class, "Exit"));
            TestSupport.newProfile(app, "Browser", "secret", "127.0.0.2");
            assertEquals(0, app.numDeadHosts());
        } finally {
            // The frame is disposed directly, since this app was not built by webApp.
            SwingUtilities.invokeAndWait(() -> frame.dispose());
            TestSupport.stopStandIn();
        }
    }

    @Test
    public void wrongPasswordListsTheHostsInTheErrorBox() throws Exception {
        TestSupport.startStandIn();
        ClientApp app = webApp("127.0.0.1", TestSupport.httpPort);
        try {
            TestSupport.newProfile(app, "Bad", "wrong", "127.0.0.1", "127.0.0.3");   // binary and text replies
            PasswordError box = showing(PasswordError.class);
            JList list = TestSupport.find(box, JList.class, null);
            // A TreeSet sorts the entries, so the order the box lists them in does not matter.
            TreeSet hosts = new TreeSet();
            for (int i = 0; i < list.getModel().getSize(); i++)
                hosts.add(list.getModel().getElementAt(i));
            assertEquals("[127.0.0.1, 127.0.0.3]", hosts.toString());
            // Closes the error box before the app is disposed.
            SwingUtilities.invokeAndWait(() -> TestSupport.find(box, AbstractButton.class, "OK").doClick());
        } finally {
            TestSupport.dispose(app);
            TestSupport.stopStandIn();
        }
    }

    @Test
    public void lostWebServerOffersTheFailoverServers() throws Exception {
        File list = File.createTempFile("failover", ".txt");
        // Two entries: backup1 with a primary word after it, then backup2 alone.
        Files.write(list.toPath(), "backup1.example.net primary\nbackup2.example.net\n".getBytes());
        int http = TestSupport.freePort();
        Process web = TestSupport.standIn("stubs/standin/hosts.dat", TestSupport.freePort(), http,
            Files.createTempDirectory("profiles").toFile(), null, "--failover", list.getPath());
        ClientApp app = webApp("127.0.0.1", http);              // reads the failover list
        try {
            // The server is killed only after the app has read the list; waitFor makes sure it is
            // gone before the profile tries to reach it.
            web.destroy();
            web.waitFor();
            TestSupport.newProfile(app, "Lost", "secret", "127.0.0.1");
            JDialog box = showing(SPFailover.FailoverDialog.class);
            HTMLDocument doc = (HTMLDocument)TestSupport.find(box, JEditorPane.class, null).getDocument();
            String links = "";
            for (HTMLDocument.Iterator a = doc.getIterator(HTML.Tag.A); a.isValid(); a.next())
                links += a.getAttributes().getAttribute(HTML.Attribute.HREF) + " ";
            // Each host becomes an http link on port 2301; the trailing space comes from the loop
            // above.
            assertEquals("http://backup1.example.net:2301 http://backup2.example.net:2301 ", links);
        } finally {
            TestSupport.dispose(app);
            web.destroy();
            list.delete();
        }
    }

    /** A failover list whose read fails part way offers no server, and the dialog still shows. */
    @Test
    public void failoverListThatFailsPartWayOffersNoServer() throws Exception {
        // Port 0 lets the system pick a free loopback port.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // Serves one connection only: it reads the request, answers with an HTTP/1.0 body
            // listing two hosts, then closes; exceptions are ignored.
            try (Socket s = server.accept()) {
                s.getInputStream().read(new byte[4096]);
                s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n"
                    + "host=backup1.example.net policy:primary\nhost=backup2.example.net\n").getBytes("ISO-8859-1"));
            } catch (Exception e) {
            }
        }).start();
        ClientApp app = webApp("127.0.0.1", server.getLocalPort());    // reads the failover list
        try {
            // Closing the listener makes every later request to this port fail.
            server.close();
            TestSupport.newProfile(app, "Lost", "secret", "127.0.0.1");
            JDialog box = showing(SPFailover.FailoverDialog.class);
            HTMLDocument doc = (HTMLDocument)TestSupport.find(box, JEditorPane.class, null).getDocument();
            assertTrue(doc.getText(0, doc.getLength()).contains("lost contact with the web server"));
            // No anchor in the dialog means no failover server is offered.
            assertTrue(!doc.getIterator(HTML.Tag.A).isValid());
        } finally {
            TestSupport.dispose(app);
        }
    }

    /**
     * WClientComm as the five-argument constructor makes it (its protocol is the app's), and an
     * error the web server answers for an agent it does not know reaches getError.
     */
    @Test
    public void webClientTakesTheAppsProtocolAndKeepsTheServersError() throws Exception {
        TestSupport.startStandIn();
        ClientApp app = webApp("127.0.0.1", TestSupport.httpPort);
        try {
            WClientComm cc = new WClientComm("127.0.0.1", TestSupport.httpPort, "secret", app.resource, app);
            cc.setHMMOName(ClientApp.HMMO_NAME);
            cc.setWebHost("127.0.0.1");
            // The reply itself is the assertion message, so a failure shows what came back.
            assertTrue(cc.reportServerInfo(), cc.reportServerInfo().startsWith("|SUCCESS| x86 Windows NT"));
            WClientComm unknown = new WClientComm("127.0.0.4", TestSupport.httpPort, "secret", ClientApp.HMMO_NAME,
                "127.0.0.1", app.protocolToUse, app.resource, app);
            assertEquals("", unknown.reportStateChange());
            assertEquals("ERROR: no agent at 127.0.0.4<EoM>", unknown.getError());
        } finally {
            TestSupport.dispose(app);
            TestSupport.stopStandIn();
        }
    }

    @Test
    public void toolsAndHelpPagesReachShowDocumentAndAboutShowsTheBox() throws Exception {
        // A free port with nothing listening; these items only hand URLs to showDocument.
        int port = TestSupport.freePort();                       // no web server needed
        ClientApp app = webApp("127.0.0.1", port);
        try {
            for (String key : new String[] { "MENU_TOOLS_HOME", "MENU_TOOLS_NOTIFY", "MENU_TOOLS_FAILOVER",
                    "MENU_HELP_ONLINE", "MENU_HELP_WEBSITE" })
                SwingUtilities.invokeAndWait(() -> ShellTest.item(app, key).doClick());
            String base = "http://127.0.0.1:" + port + "/" + ClientApp.HMMO_NAME;
            // Entries follow the click order as "target url"; only the website item uses _blank
            // with a fixed external address.
            assertEquals("[sphome " + base + "/home.htm, spnotify " + base + "/notification.htm, spfailover " + base
                + "/failover.htm, Help " + base + "/files/help/whstart.htm, _blank http://www.vendor.example]", shown.toString());
            // About opens a dialog whose text must start with the ABOUT_TEXT_1 resource and a
            // newline.
            ShellTest.click(app, "MENU_HELP_ABOUT");
            JDialog d = TestSupport.waitForDialog(null);
            assertTrue(TestSupport.texts(d).startsWith(app.resource.getString("ABOUT_TEXT_1") + "\n"));
            SwingUtilities.invokeAndWait(() -> TestSupport.find(d, AbstractButton.class, "OK").doClick());
        } finally {
            TestSupport.dispose(app);
        }
    }
}
