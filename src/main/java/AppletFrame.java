import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * The window of the program started on its own (ClientApp.main): holds the applet and is its
 * AppletStub and AppletContext, so the applet's calls to them work outside a browser. Closing the
 * window stops the applet, which offers to save a changed host list, and ends the program.
 */
public class AppletFrame extends JFrame implements AppletStub, AppletContext {
    public Applet theApp;
    /**
     * The page last shown in each named frame, as text.
     */
    private Hashtable shown = new Hashtable();
    private Hashtable streams = new Hashtable();

    /**
     * showNow shows the window at once; ClientApp.main passes false and shows it after init.
     */
    public AppletFrame(Applet app, int width, int height, boolean showNow) {
        theApp = app;
        app.setStub(this);
        getContentPane().add(app);
        setSize(width, height);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                theApp.stop();
                System.exit(0);
            }
        });
        if (showNow) {
            setVisible(true);
        }
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    /**
     * No page holds the applet, so its document base is its code base.
     */
    public URL getDocumentBase() {
        return getCodeBase();
    }

    /**
     * Where the classes are loaded from, when that is a folder.
     */
    public URL getCodeBase() {
        return getClass().getClassLoader().getResource("");
    }

    public String getParameter(String name) {
        return null;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        theApp.setSize(width, height);
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return name.equals(theApp.getName()) ? theApp : null;
    }

    public Enumeration getApplets() {
        Vector v = new Vector();
        v.add(theApp);
        return v.elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    /**
     * Opens the page in the desktop's browser. The banner frame is left alone when it already shows
     * the page (the session banner is shown again after every refresh); any other page opens each
     * time. A page without a host (no web server, as in the start without "web") cannot be shown.
     */
    public void showDocument(URL url, String target) {
        if (url.getHost().equals("")) return;
        if (target.equals("banner") && url.toString().equals(shown.put(target, url.toString()))) return;
        try {
            if (BrowserLauncher.isBrowserAvailable()) {
                BrowserLauncher.openURL(url.toString());
            }
        } catch (Exception e) {
            System.out.println("Cannot show " + url + ": " + e);
        }
    }

    /**
     * The status text (the web mode's title) is shown as the window title.
     */
    public void showStatus(String status) {
        setTitle(status);
    }

    public void setStream(String key, InputStream stream) {
        if (stream == null) {
            streams.remove(key);
        } else {
            streams.put(key, stream);
        }
    }

    public InputStream getStream(String key) {
        return (InputStream)streams.get(key);
    }

    public Iterator getStreamKeys() {
        return streams.keySet().iterator();
    }
}
