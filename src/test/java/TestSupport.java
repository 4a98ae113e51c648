import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/**
 * Shared by the tests: starts the agent and web-server stand-in on free ports, builds the program
 * as ClientApp.main does, and answers the dialogs it shows.
 */
public class TestSupport {
    public static int agentPort;
    public static int httpPort;
    public static File profileDir;
    private static Process standIn;

    /** Starts a fresh stand-in (fresh state) on free ports. */
    public static void startStandIn() throws Exception {
        stopStandIn();
        agentPort = freePort();
        httpPort = freePort();
        profileDir = Files.createTempDirectory("profiles").toFile();
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
            "standin.AgentStandIn", "stubs/standin/hosts.dat", "--port", "" + agentPort, "--http", "" + httpPort,
            "--profiles", profileDir.getPath()).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
        String line;
        while ((line = r.readLine()) != null && !line.startsWith("web server"))
            ;
        new Thread(() -> { try { while (r.readLine() != null) ; } catch (Exception e) { } }).start();
    }

    public static void stopStandIn() throws Exception {
        if (standIn != null) {
            standIn.destroy();
            standIn.waitFor();
            standIn = null;
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The window program as ClientApp.main builds it, pointed at the stand-in's ports. */
    public static ClientApp newApp(boolean web) throws Exception {
        if (web)
            answer("127.0.0.1", "OK");
        ClientApp[] made = new ClientApp[1];
        SwingUtilities.invokeAndWait(() -> {
            ClientApp theApp = new ClientApp(web);
            AppletFrame theFrame = new AppletFrame(theApp, 640, 300, false);
            theFrame.theApp = theApp;
            theApp.theFrame = theFrame;
            theApp.init();
            theApp.netPort = web ? httpPort : agentPort;
            theFrame.pack();
            theFrame.setVisible(true);
            made[0] = theApp;
        });
        return made[0];
    }

    /** Closes the window and stops the app's timers, so a later test gets no poll of this one. */
    public static void dispose(ClientApp app) throws Exception {
        for (String name : new String[] {"timer", "confusionTimer"}) {
            Field f = ClientApp.class.getDeclaredField(name);
            f.setAccessible(true);
            ((Timer)f.get(app)).stop();
        }
        SwingUtilities.invokeAndWait(() -> app.theFrame.dispose());
    }

    /**
     * From another thread: waits for the next dialog, types text into its first empty text field
     * (text may be null) and presses the button labelled button.
     */
    public static Thread answer(String text, String button) {
        Thread t = new Thread(() -> {
            try {
                JDialog d = waitForDialog(null);
                SwingUtilities.invokeAndWait(() -> {
                    if (text != null)
                        find(d, JTextComponent.class, "").setText(text);
                    ((AbstractButton)find(d, AbstractButton.class, button)).doClick();
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }

    /** Waits up to 20 s for a showing dialog, other than skip; returns it. */
    public static JDialog waitForDialog(JDialog skip) throws Exception {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w != skip && w.isShowing() && ((JDialog)w).isModal())
                    return (JDialog)w;
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    /** The first component of type inside c whose text equals text ("" finds an empty field). */
    @SuppressWarnings("unchecked")
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                String s = k instanceof AbstractButton ? ((AbstractButton)k).getText()
                    : k instanceof JTextComponent ? ((JTextComponent)k).getText() : null;
                if (text == null || text.equals(s))
                    return (T)k;
            }
            if (k instanceof Container) {
                T t = find((Container)k, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
