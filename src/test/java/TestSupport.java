import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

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
        standIn = standIn("stubs/standin/hosts.dat", agentPort, httpPort, profileDir, null);
    }

    public static void stopStandIn() throws Exception {
        if (standIn != null) {
            standIn.destroy();
            standIn.waitFor();
            standIn = null;
        }
    }

    /** Starts an agent stand-in (data file, ports, profile dir, more options) and waits until it serves; output to log (null: dropped). */
    public static Process standIn(String data, int port, int http, File profiles, StringBuffer log, String... more) throws Exception {
        List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
            "standin.AgentStandIn", data, "--port", "" + port, "--http", "" + http, "--profiles", profiles.getPath()));
        cmd.addAll(List.of(more));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = r.readLine()) != null && !line.startsWith("web server"))
            ;
        new Thread(() -> {
            try {
                for (String l; (l = r.readLine()) != null;)
                    if (log != null)
                        log.append(l).append('\n');
            } catch (Exception e) {
            }
        }).start();
        return p;
    }

    /**
     * An agent of the test's own on addr at agentPort, one connection at a time: greets, takes any
     * key and answers it with login, answers the command with reply(command) (null: nothing; a
     * whole reply also ends its output), then adds to seen the command ("-" when none came) and
     * "closed" or "open", as the client closed its end within 2 s or not.
     */
    public static ServerSocket fakeAgent(String addr, String login, Function<String, String> reply, List<String> seen) throws Exception {
        ServerSocket server = new ServerSocket(agentPort, 5, InetAddress.getByName(addr));
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(2000);
                    InputStream in = s.getInputStream();
                    s.getOutputStream().write("GENERAL: 2 1234 <EoM>\n".getBytes("ISO-8859-1"));
                    toNul(in);
                    s.getOutputStream().write((login + "\n").getBytes("ISO-8859-1"));
                    String command = toNul(in);
                    String r = command == null ? null : reply.apply(command);
                    if (r != null)
                        s.getOutputStream().write(r.getBytes("ISO-8859-1"));
                    if (r != null && r.endsWith("<EoM>"))
                        s.shutdownOutput();   // a whole reply ends the exchange, as the stand-in closes
                    String closed;
                    try {
                        closed = in.read() == -1 ? "closed" : "open";
                    } catch (java.net.SocketTimeoutException e) {
                        closed = "open";
                    }
                    seen.add(command == null ? "-" : command);
                    seen.add(closed);
                } catch (Exception e) {
                }
            }
        }).start();
        return server;
    }

    /** The bytes up to a NUL; null when the stream ends first. */
    private static String toNul(InputStream in) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) > 0;)
            b.append((char)c);
        return b.length() == 0 ? null : b.toString();
    }

    /** A stand-in data file (deleted at exit) holding text; returns its path. */
    public static String dataFile(String text) throws Exception {
        File data = File.createTempFile("hosts", ".dat");
        data.deleteOnExit();
        Files.write(data.toPath(), text.getBytes("ISO-8859-1"));
        return data.getPath();
    }

    public interface Body {
        void run() throws Exception;
    }

    /** Runs body, then lets the event thread catch up; returns what any thread threw uncaught meanwhile. */
    public static List<Throwable> uncaught(Body body) throws Exception {
        List<Throwable> thrown = new java.util.Vector<Throwable>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            body.run();
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        return thrown;
    }

    /** A port that nothing listens on now. */
    public static int freePort() throws Exception {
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
        return onNextDialog(d -> {
            if (text != null)
                find(d, JTextComponent.class, "").setText(text);
            find(d, AbstractButton.class, button).doClick();
        });
    }

    /** From another thread: waits for the next dialog and acts on it in the event thread. */
    public static Thread onNextDialog(Consumer<JDialog> act) {
        Thread t = new Thread(() -> {
            try {
                JDialog d = waitForDialog(null);
                SwingUtilities.invokeAndWait(() -> act.accept(d));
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

    /** File > New as the user runs it: name, password, each host Add, Done; returns once the first refresh has ended. */
    public static void newProfile(ClientApp app, String name, String password, String... hosts) throws Exception {
        CountDownLatch clicked = new CountDownLatch(1);
        JMenuItem it = item(app, "File", "New Profile...");
        SwingUtilities.invokeLater(() -> {
            try {
                it.doClick();           // returns when the refresh's modal wait dialog closes
            } finally {
                clicked.countDown();
            }
        });
        answer(name, "OK").join();
        answer(password, "OK").join();
        for (String h : hosts)
            answer(h, "Add").join();
        answer(null, "Done").join();
        clicked.await(20, TimeUnit.SECONDS);
        for (int i = 0; i < 400 && (app.getRefreshFlag() || app.waitDialogAlive()); i++)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The item labelled text in the menu bar's menu labelled menu (null: any menu), submenus included; null when none. */
    public static JMenuItem item(ClientApp app, String menu, String text) {
        for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++) {
            JMenu m = app.getJMenuBar().getMenu(i);
            if (m != null && (menu == null || menu.equals(m.getText())) && item(m, text) != null)
                return item(m, text);
        }
        return null;
    }

    /** The item labelled text in m or its submenus; null when none. */
    public static JMenuItem item(JMenu m, String text) {
        for (int i = 0; i < m.getItemCount(); i++) {
            JMenuItem it = m.getItem(i);
            if (it != null && text.equals(it.getText()))
                return it;
            if (it instanceof JMenu && item((JMenu)it, text) != null)
                return item((JMenu)it, text);
        }
        return null;
    }

    /** Clicks b later on the event thread, no menu left open, so the test can answer the dialogs it shows. */
    public static void click(AbstractButton b) {
        if (b == null)
            throw new AssertionError("no such item");
        SwingUtilities.invokeLater(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            b.doClick();
        });
    }

    /** Runs c on the event thread (at once when already there) and returns its result. */
    public static <T> T onEdt(Callable<T> c) throws Exception {
        if (SwingUtilities.isEventDispatchThread())
            return c.call();
        Object[] r = new Object[1];
        Exception[] x = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                x[0] = e;
            }
        });
        if (x[0] != null)
            throw x[0];
        @SuppressWarnings("unchecked")
        T t = (T)r[0];
        return t;
    }

    /** Selects n in tree as a click does, its parents opened (on the event thread); returns its path. */
    public static TreePath select(JTree tree, DefaultMutableTreeNode n) throws Exception {
        return onEdt(() -> {
            TreePath p = new TreePath(n.getPath());
            tree.clearSelection();
            tree.makeVisible(p);
            tree.setSelectionPath(p);
            return p;
        });
    }

    /** Right-presses c at (x, y) as the user does, on the event thread; returns the popup that shows. */
    public static JPopupMenu rightClick(Component c, int x, int y) throws Exception {
        return onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            if (path.length == 0 || !(path[0] instanceof JPopupMenu) || !((JPopupMenu)path[0]).isShowing())
                throw new AssertionError("no popup");
            return (JPopupMenu)path[0];
        });
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** Waits up to 20 s until no refresh of app runs (app null: no such check) and c holds on the event thread. */
    public static void waitFor(ClientApp app, Check c) throws Exception {
        for (int i = 0; i < 400; i++) {
            if ((app == null || !app.getRefreshFlag() && !app.waitDialogAlive()) && onEdt(() -> c.ok()))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met");
    }

    /** Like answer, from this thread: sets the next dialog's first text field even when it holds text, presses button. */
    public static void fill(String text, String button) throws Exception {
        JDialog d = waitForDialog(null);
        SwingUtilities.invokeAndWait(() -> {
            find(d, JTextComponent.class, null).setText(text);
            find(d, AbstractButton.class, button).doClick();
        });
    }

    /** The message of the next dialog (its first line when several); ok presses its OK, else it stays open. */
    public static String message(boolean ok) throws Exception {
        JDialog d = waitForDialog(null);
        return onEdt(() -> {
            Object m = find(d, JOptionPane.class, null).getMessage();
            if (ok)
                find(d, AbstractButton.class, "OK").doClick();
            return String.valueOf(m instanceof Object[] ? ((Object[])m)[0] : m);
        });
    }

    /** Every component of type inside c, in order. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k))
                found.add((T)k);
            if (k instanceof Container)
                found.addAll(all((Container)k, type));
        }
        return found;
    }

    /** Every label, button and text field text inside c, one a line. */
    public static String texts(Container c) {
        String s = "";
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel)
                s += ((JLabel)k).getText() + "\n";
            else if (k instanceof AbstractButton)
                s += ((AbstractButton)k).getText() + "\n";
            else if (k instanceof JTextComponent)
                s += ((JTextComponent)k).getText() + "\n";
            if (k instanceof Container)
                s += texts((Container)k);
        }
        return s;
    }
}
