import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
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
        TestSupport.newProfile(app, "Lab", "secret", "127.0.0.1", "127.0.0.2", "127.0.0.3");
        TestSupport.waitFor(app, () -> node("\\\\charlie\\SYS") != null);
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
        TestSupport.waitFor(app, () -> "Controller SN0000B1".equals(parent("\\\\alpha\\E:")));
        assertEquals("Controller SN0000B1", parent("\\\\bravo\\D:"));
        assertTrue(TestSupport.onEdt(() -> tree.isExpanded(new TreePath(((DefaultMutableTreeNode)node("\\\\alpha\\E:").getParent()).getPath()))));
    }

    @Test
    public void cleanLunOnApi7HostDropsBrokenPath() throws Exception {
        popup("\\\\charlie\\DATA", "Clean up LUN");
        assertEquals("Cleanup LUN succeeded for all hosts", TestSupport.message(true));
        TestSupport.waitFor(app, () -> { select("\\\\charlie\\DATA"); return table.getRowCount() == 2; });
        assertEquals(-1, row("charlie", "SN0000A2", "1"));
    }

    @Test
    public void removeLunCountsSuccessesOutOfHostsTried() throws Exception {
        // Another administrator has removed BRAVO's copy of L4 since the last refresh.
        assertTrue(app.hostInfo.cc(1).deleteLun("5000A0B1C2D3E4F0", 0x2004));
        popup("\\\\alpha\\H:", "Remove LUN");
        assertEquals("Remove LUN succeeded for 1 of 2 hosts", TestSupport.message(true));
        TestSupport.waitFor(app, () -> node("\\\\alpha\\H:") == null && node("\\\\alpha\\G:") != null);
        assertNull(node("\\\\bravo\\G:"));
    }

    @Test
    public void changePreferred() throws Exception {
        select("\\\\alpha\\E:");
        selectRow(row("alpha", "SN0000A1", "1"));
        edit("Change Preferred");
        TestSupport.waitFor(app, () -> "Preferred".equals(mode("alpha", "SN0000A1", "1")));
        assertEquals("Alternate", mode("alpha", "SN0000A1", "0"));
    }

    @Test
    public void makeAlternateThenMakePreferred() throws Exception {
        select("\\\\bravo\\D:");
        rowPopup(row("bravo", "SN0000A1", "1"), "Make Alternate");
        TestSupport.waitFor(app, () -> "Alternate".equals(mode("bravo", "SN0000A1", "1")));
        assertEquals("Preferred", mode("bravo", "SN0000A1", "0"));
        rowPopup(row("bravo", "SN0000A1", "1"), "Make Preferred");
        TestSupport.waitFor(app, () -> "Preferred".equals(mode("bravo", "SN0000A1", "1")));
    }

    @Test
    public void offlineThenOnline() throws Exception {
        select("\\\\bravo\\F:");
        rowPopup(row("bravo", "SN0000A1", "0"), "Make Offline");
        TestSupport.waitFor(app, () -> "AlternateOffline".equals(mode("bravo", "SN0000A1", "0")));
        selectRow(row("bravo", "SN0000A1", "0"));
        edit("Make Online");
        TestSupport.waitFor(app, () -> "Alternate".equals(mode("bravo", "SN0000A1", "0")));
    }

    @Test
    public void repairPathThatNowTestsGood() throws Exception {
        select("\\\\alpha\\G:");
        assertEquals("Failed", cell(row("alpha", "SN0000B1", "1"), 6));
        rowPopup(row("alpha", "SN0000B1", "1"), "Repair Path");
        assertEquals("The path now verifies as available, attempting repair", TestSupport.message(true));
        assertEquals("The path has been repaired", TestSupport.message(true));
        TestSupport.waitFor(app, () -> { select("\\\\alpha\\G:"); return "Available".equals(cell(row("alpha", "SN0000B1", "1"), 6)); });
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
        TestSupport.waitFor(app, () -> "Preferred".equals(mode("charlie", "SN0000A2", "1")));
        assertEquals("Alternate", mode("charlie", "SN0000A2", "0"));
        rowPopup(row("charlie", "SN0000B2", "0"), "Make Offline");
        TestSupport.waitFor(app, () -> "AlternateOffline".equals(mode("charlie", "SN0000B2", "0")));
        rowPopup(row("charlie", "SN0000B2", "0"), "Make Online");
        TestSupport.waitFor(app, () -> "Alternate".equals(mode("charlie", "SN0000B2", "0")));
    }

    /** What the agents refuse: a path that still tests bad, and a move one host cannot make. */
    @Test
    public void refusalsAreReported() throws Exception {
        select("\\\\charlie\\DATA");
        rowPopup(row("charlie", "SN0000A2", "1"), "Repair Path");
        assertEquals("The path verifies as failed", TestSupport.message(true));
        // Another administrator has removed BRAVO's copy of L2: the move is refused there and
        // undone on ALPHA.
        assertTrue(app.hostInfo.cc(1).deleteLun("5000A0B1C2D3E4F0", 0x2002));
        popup("\\\\alpha\\F:", "Move to other controller");
        assertEquals("Move command failed with the following error:\nAGENT_STATUS_INVALID_PARAMETER", TestSupport.message(true));
        TestSupport.waitFor(app, () -> node("\\\\bravo\\E:") == null);
        assertEquals("Controller SN0000A1", parent("\\\\alpha\\F:"));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the Edit menu and clicks the item, as the user does. */
    private void edit(String text) throws Exception {
        JMenuItem it = TestSupport.item(app, "Edit", text);
        TestSupport.onEdt(() -> { TestSupport.find(app.getJMenuBar(), JMenu.class, "Edit").doClick(0); return null; });
        assertTrue(text + " enabled", TestSupport.onEdt(() -> it.isEnabled()));
        TestSupport.click(it);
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
        return TestSupport.onEdt(() -> String.valueOf(((DefaultMutableTreeNode)node(label).getParent()).getUserObject()));
    }

    /** Selects a LUN node as a click does; its path table shows on the right. */
    private void select(String label) throws Exception {
        lun = label;
        TestSupport.onEdt(() -> {
            tree.scrollPathToVisible(TestSupport.select(tree, node(label)));
            table = TestSupport.find(app.getContentPane(), SPTable.class, null);
            return null;
        });
    }

    /** Right-clicks at (x, y) on c and clicks the item of the popup that shows. */
    private void rightClick(Component c, int x, int y, String text) throws Exception {
        JMenuItem it = TestSupport.onEdt(() -> TestSupport.find(TestSupport.rightClick(c, x, y), JMenuItem.class, text));
        assertTrue(text + " enabled", it.isEnabled());
        TestSupport.click(it);
    }

    /** The LUN popup of the tree. */
    private void popup(String label, String text) throws Exception {
        select(label);
        Rectangle r = TestSupport.onEdt(() -> tree.getPathBounds(new TreePath(node(label).getPath())));
        rightClick(tree, r.x + 5, r.y + r.height / 2, text);
    }

    /** The path popup of the table. */
    private void rowPopup(int row, String text) throws Exception {
        Rectangle r = TestSupport.onEdt(() -> table.getCellRect(row, 0, true));
        rightClick(table, r.x + 5, r.y + r.height / 2, text);
    }

    private void selectRow(int row) throws Exception {
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
    }

    /** The row of the path with this host, controller serial and SCSI port; -1 when none. */
    private int row(String host, String serial, String port) throws Exception {
        return TestSupport.onEdt(() -> {
            for (int i = 0; i < table.getRowCount(); i++)
                if (host.equals(table.getValueAt(i, 0)) && serial.equals(table.getValueAt(i, 1))
                        && port.equals(table.getValueAt(i, 2)))
                    return i;
            return -1;
        });
    }

    private String cell(int row, int col) throws Exception {
        return TestSupport.onEdt(() -> String.valueOf(table.getValueAt(row, col)));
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
            if (TestSupport.onEdt(() -> TestSupport.item(app, "Edit", t).isEnabled()))
                s += t + ",";
        return s;
    }
}
