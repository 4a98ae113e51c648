import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The LUN and path commands (Edit menu and right-click popups) on the stand-in's hosts: ALPHA and
 * BRAVO at API 9 (BRAVO with round robin), CHARLIE at API 7.
 */
public class CommandTest {
    private ClientApp app;
    private JTree tree;
    private SPTable table;
    private String lun;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
        app = TestSupport.newApp(false);
        tree = TestSupport.find(app.getContentPane(), SPHostTree.class, null);
        later(() -> item("File", "New Profile...").doClick());
        TestSupport.answer("Lab", "OK").join();
        TestSupport.answer("secret", "OK").join();
        for (int i = 1; i <= 3; i++)
            TestSupport.answer("127.0.0." + i, "Add").join();
        TestSupport.answer(null, "Done").join();
        waitFor(() -> node("\\\\charlie\\SYS") != null);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.dispose(app);
        TestSupport.stopStandIn();
    }

    @Test
    public void moveLunMovesOwnerOnEveryHost() throws Exception {
        select("\\\\alpha\\E:");
        edit("Move to other controller");
        waitFor(() -> "Controller SN0000B1".equals(parent("\\\\alpha\\E:")));
        assertEquals("Controller SN0000B1", parent("\\\\bravo\\D:"));
        assertTrue(onEdt(() -> tree.isExpanded(new TreePath(((DefaultMutableTreeNode)node("\\\\alpha\\E:").getParent()).getPath()))));
    }

    @Test
    public void cleanLunOnApi7HostDropsBrokenPath() throws Exception {
        popup("\\\\charlie\\DATA", "Clean up LUN");
        assertEquals("Cleanup LUN succeeded for all hosts", message());
        waitFor(() -> { select("\\\\charlie\\DATA"); return table.getRowCount() == 2; });
        assertEquals(-1, row("charlie", "SN0000A2", "1"));
    }

    @Test
    public void removeLunCountsSuccessesOutOfHostsTried() throws Exception {
        // Another administrator has removed BRAVO's copy of L4 since the last refresh.
        assertTrue(app.hostInfo.cc(1).deleteLun("5000A0B1C2D3E4F0", 0x2004));
        popup("\\\\alpha\\H:", "Remove LUN");
        assertEquals("Remove LUN succeeded for 1 of 2 hosts", message());
        waitFor(() -> node("\\\\alpha\\H:") == null && node("\\\\alpha\\G:") != null);
        assertNull(node("\\\\bravo\\G:"));
    }

    @Test
    public void changePreferred() throws Exception {
        select("\\\\alpha\\E:");
        selectRow(row("alpha", "SN0000A1", "1"));
        edit("Change Preferred");
        waitFor(() -> "Preferred".equals(mode("alpha", "SN0000A1", "1")));
        assertEquals("Alternate", mode("alpha", "SN0000A1", "0"));
    }

    @Test
    public void makeAlternateThenMakePreferred() throws Exception {
        select("\\\\bravo\\D:");
        rowPopup(row("bravo", "SN0000A1", "1"), "Make Alternate");
        waitFor(() -> "Alternate".equals(mode("bravo", "SN0000A1", "1")));
        assertEquals("Preferred", mode("bravo", "SN0000A1", "0"));
        rowPopup(row("bravo", "SN0000A1", "1"), "Make Preferred");
        waitFor(() -> "Preferred".equals(mode("bravo", "SN0000A1", "1")));
    }

    @Test
    public void offlineThenOnline() throws Exception {
        select("\\\\bravo\\F:");
        rowPopup(row("bravo", "SN0000A1", "0"), "Make Offline");
        waitFor(() -> "AlternateOffline".equals(mode("bravo", "SN0000A1", "0")));
        selectRow(row("bravo", "SN0000A1", "0"));
        edit("Make Online");
        waitFor(() -> "Alternate".equals(mode("bravo", "SN0000A1", "0")));
    }

    @Test
    public void repairPathThatNowTestsGood() throws Exception {
        select("\\\\alpha\\G:");
        assertEquals("Failed", cell(row("alpha", "SN0000B1", "1"), 6));
        rowPopup(row("alpha", "SN0000B1", "1"), "Repair Path");
        assertEquals("The path now verifies as available, attempting repair", message());
        assertEquals("The path has been repaired", message());
        waitFor(() -> { select("\\\\alpha\\G:"); return "Available".equals(cell(row("alpha", "SN0000B1", "1"), 6)); });
    }

    /** setEditMenuPath: only the items valid for the selected path are enabled. */
    @Test
    public void pathItemsFollowModeOwnerLoadBalancingAndState() throws Exception {
        // ALPHA, no load balancing: an alternate on the owning controller can become the preferred one.
        select("\\\\alpha\\G:");
        assertEquals("Change Preferred,Make Offline,Repair Path,", enabledPathItems(row("alpha", "SN0000B1", "1")));
        assertEquals("Make Offline,Repair Path,", enabledPathItems(row("alpha", "SN0000A1", "0")));
        assertEquals("Make Offline,Repair Path,", enabledPathItems(row("alpha", "SN0000B1", "0")));
        // BRAVO, round robin: a preferred path that is not the LUN's only one can be made alternate.
        select("\\\\bravo\\D:");
        assertEquals("Make Alternate,Make Offline,Repair Path,", enabledPathItems(row("bravo", "SN0000A1", "0")));
        assertEquals("Make Offline,Repair Path,", enabledPathItems(row("bravo", "SN0000B1", "0")));
        select("\\\\bravo\\E:");
        assertEquals("Make Online,Repair Path,", enabledPathItems(row("bravo", "SN0000B1", "1")));
        // CHARLIE (API 7) takes load balancing from the host, which has none.
        select("\\\\charlie\\SYS");
        assertEquals("Change Preferred,Make Offline,Repair Path,", enabledPathItems(row("charlie", "SN0000A2", "1")));
    }

    /** Below API 9 the path commands send bitmasks (495), and one mask takes a path offline and back. */
    @Test
    public void api7HostGetsBitmaskPathCommands() throws Exception {
        select("\\\\charlie\\SYS");
        selectRow(row("charlie", "SN0000A2", "1"));
        edit("Change Preferred");
        waitFor(() -> "Preferred".equals(mode("charlie", "SN0000A2", "1")));
        assertEquals("Alternate", mode("charlie", "SN0000A2", "0"));
        rowPopup(row("charlie", "SN0000B2", "0"), "Make Offline");
        waitFor(() -> "AlternateOffline".equals(mode("charlie", "SN0000B2", "0")));
        rowPopup(row("charlie", "SN0000B2", "0"), "Make Online");
        waitFor(() -> "Alternate".equals(mode("charlie", "SN0000B2", "0")));
    }

    /** What the agents refuse: a path that still tests bad, and a move one host cannot make. */
    @Test
    public void refusalsAreReported() throws Exception {
        select("\\\\charlie\\DATA");
        rowPopup(row("charlie", "SN0000A2", "1"), "Repair Path");
        assertEquals("The path verifies as failed", message());
        // Another administrator has removed BRAVO's copy of L2: the move is refused there and
        // undone on ALPHA.
        assertTrue(app.hostInfo.cc(1).deleteLun("5000A0B1C2D3E4F0", 0x2002));
        popup("\\\\alpha\\F:", "Move to other controller");
        assertEquals("Move command failed with the following error:\nAGENT_STATUS_INVALID_PARAMETER", message());
        waitFor(() -> node("\\\\bravo\\E:") == null);
        assertEquals("Controller SN0000A1", parent("\\\\alpha\\F:"));
    }

    // ---------------------------------------------------------------- helpers

    private interface Check {
        boolean ok() throws Exception;
    }

    private static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Runs c on the event thread (at once when already there). */
    private static <T> T onEdt(Callable<T> c) throws Exception {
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

    /** Waits (up to 15 s) until no refresh runs and the check holds. */
    private void waitFor(Check c) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (!app.getRefreshFlag() && !app.waitDialogAlive() && onEdt(() -> c.ok()))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met");
    }

    private JMenu menu(String text) {
        JMenuBar bar = app.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++)
            if (bar.getMenu(i) != null && text.equals(bar.getMenu(i).getText()))
                return bar.getMenu(i);
        throw new AssertionError("no menu " + text);
    }

    private JMenuItem item(String menu, String text) {
        JMenu m = menu(menu);
        for (int j = 0; j < m.getItemCount(); j++)
            if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
                return m.getItem(j);
        throw new AssertionError("no item " + text);
    }

    /** Opens the Edit menu and clicks the item, as the user does. */
    private void edit(String text) throws Exception {
        JMenuItem it = item("Edit", text);
        onEdt(() -> { menu("Edit").doClick(0); return null; });
        assertTrue(text + " enabled", onEdt(() -> it.isEnabled()));
        click(it);
    }

    private static void click(JMenuItem it) {
        later(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            it.doClick();
        });
    }

    private DefaultMutableTreeNode node(String label) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
            if (label.equals(String.valueOf(n.getUserObject())))
                return n;
        }
        return null;
    }

    private String parent(String label) throws Exception {
        return onEdt(() -> String.valueOf(((DefaultMutableTreeNode)node(label).getParent()).getUserObject()));
    }

    /** Selects a LUN node as a click does; its path table shows on the right. */
    private void select(String label) throws Exception {
        lun = label;
        onEdt(() -> {
            TreePath p = new TreePath(node(label).getPath());
            tree.clearSelection();
            tree.makeVisible(p);
            tree.setSelectionPath(p);
            tree.scrollPathToVisible(p);
            table = TestSupport.find(app.getContentPane(), SPTable.class, null);
            return null;
        });
    }

    /** Right-clicks at (x, y) on c and clicks the item of the popup that shows. */
    private void rightClick(Component c, int x, int y, String text) throws Exception {
        JMenuItem it = onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
            for (Window w : Window.getWindows()) {
                JPopupMenu p = TestSupport.find(w, JPopupMenu.class, null);
                if (p != null && p.isShowing())
                    return TestSupport.find(p, JMenuItem.class, text);
            }
            return null;
        });
        assertTrue(text + " enabled", it.isEnabled());
        click(it);
    }

    /** The LUN popup of the tree. */
    private void popup(String label, String text) throws Exception {
        select(label);
        Rectangle r = onEdt(() -> tree.getPathBounds(new TreePath(node(label).getPath())));
        rightClick(tree, r.x + 5, r.y + r.height / 2, text);
    }

    /** The path popup of the table. */
    private void rowPopup(int row, String text) throws Exception {
        Rectangle r = onEdt(() -> table.getCellRect(row, 0, true));
        rightClick(table, r.x + 5, r.y + r.height / 2, text);
    }

    private void selectRow(int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
    }

    /** The row of the path with this host, controller serial and SCSI port; -1 when none. */
    private int row(String host, String serial, String port) throws Exception {
        return onEdt(() -> {
            for (int i = 0; i < table.getRowCount(); i++)
                if (host.equals(table.getValueAt(i, 0)) && serial.equals(table.getValueAt(i, 1))
                        && port.equals(table.getValueAt(i, 2)))
                    return i;
            return -1;
        });
    }

    private String cell(int row, int col) throws Exception {
        return onEdt(() -> String.valueOf(table.getValueAt(row, col)));
    }

    /** The mode shown for the path, the LUN selected again (after a refresh). */
    private String mode(String host, String serial, String port) throws Exception {
        select(lun);
        return cell(row(host, serial, port), 5);
    }

    /** The Edit menu's path items enabled for this row. */
    private String enabledPathItems(int row) throws Exception {
        selectRow(row);
        String s = "";
        for (String t : new String[] { "Change Preferred", "Make Preferred", "Make Alternate", "Make Offline",
                "Make Online", "Repair Path" })
            if (onEdt(() -> item("Edit", t).isEnabled()))
                s += t + ",";
        return s;
    }

    /** Waits for a message dialog, presses OK and returns its text. */
    private String message() throws Exception {
        JDialog d = TestSupport.waitForDialog(null);
        return onEdt(() -> {
            String m = String.valueOf(TestSupport.find(d, JOptionPane.class, null).getMessage());
            ((AbstractButton)TestSupport.find(d, AbstractButton.class, "OK")).doClick();
            return m;
        });
    }
}
