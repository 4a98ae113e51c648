/*
 * Builds the window program against the agent process started once for the class, gathers a
 * profile of its hosts through File > New Profile, and checks the main tree, the right-hand pane,
 * the path table's sort and the version and default-view dialogs. The private helpers find nodes
 * by label in preorder and select them with setSelectionPath, so the tree's own selection listener
 * swaps the right pane. Menu items that open no dialog are clicked with invokeAndWait; those that
 * open a modal dialog are clicked with TestSupport.click, after an answering thread has been
 * started. Expected values are compared as joined strings of labels, rows or colours, so a
 * mismatch shows the whole actual text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main tree, its views and LUN labels, the right-hand panes, the path table and its sort,
 * Set/Show Default Views and Show Versions, on the stand-in's three hosts.
 */
public class TreeViewTest {
    /**
     * One agent process serves every test of the class; each test builds its own app and disposes
     * it.
     */
    @BeforeClass
    public static void start() throws Exception {
        TestSupport.startStandIn();
    }

    @AfterClass
    public static void stop() throws Exception {
        TestSupport.stopStandIn();
    }

    @Test
    public void viewBySubsystemAndByHostKeepExpandedAndSelected() throws Exception {
        // gathered builds a fresh app and runs New Profile with these hosts, returning only after
        // the first refresh has ended, so the tree is populated.
        ClientApp app = gathered("127.0.0.1", "127.0.0.2", "127.0.0.3");
        try {
            SPHostTree tree = TestSupport.find(app, SPHostTree.class, null);
            // Storage system > controller > one LUN node per host, under the owning controller.
            assertEquals("Storage System 5000A0B1C2D3E4F0,Storage System 5000A0B1C2D3E5A0", kids(tree));
            // kids follows labels down from the root and joins the labels of that node's children
            // with commas.
            assertEquals("Controller SN0000A1,Controller SN0000B1", kids(tree, "Storage System 5000A0B1C2D3E4F0"));
            // Backslashes are doubled in Java source, so each label reads as two backslashes, the
            // host, one backslash and the drive.
            assertEquals("\\\\alpha\\E:,\\\\alpha\\F:,\\\\bravo\\D:,\\\\bravo\\E:", kids(tree, "Controller SN0000A1"));
            assertEquals("\\\\alpha\\G:,\\\\alpha\\H:,\\\\bravo\\F:,\\\\bravo\\G:", kids(tree, "Controller SN0000B1"));
            // node takes the first match in preorder, so a controller label can be given without
            // naming its storage system.
            assertEquals("\\\\charlie\\VOL1", kids(tree, "Controller SN0000B2"));
            // Selecting a LUN before switching views lets the test check that the selection
            // carries over to the host view.
            select(tree, "\\\\bravo\\F:");

            click(app, "View", "Profile by Host");
            // Host > storage system > controller > LUN.
            assertEquals("127.0.0.1,127.0.0.2,127.0.0.3", kids(tree));
            assertEquals("Storage System 5000A0B1C2D3E4F0", kids(tree, "127.0.0.2"));
            assertEquals("\\\\bravo\\F:,\\\\bravo\\G:", kids(tree, "127.0.0.2", "Controller SN0000B1"));
            assertEquals("\\\\bravo\\F:", tree.getLastSelectedPathComponent().toString());
            assertTrue(isExpanded(tree, "127.0.0.2", "Controller SN0000B1"));
            assertFalse(isExpanded(tree, "127.0.0.2", "Controller SN0000A1"));
            assertFalse(isExpanded(tree, "127.0.0.3"));

            // Back, with another LUN selected and controller B collapsed on both hosts.
            select(tree, "\\\\alpha\\E:");
            // Controller B is looked up under each host separately, since the same controller
            // label appears under every host.
            for (String h : new String[] { "127.0.0.1", "127.0.0.2" }) {
                TreePath b = new TreePath(node(node(tree, h), "Controller SN0000B1").getPath());
                // invokeAndWait makes the collapse finish before the view is switched back.
                SwingUtilities.invokeAndWait(() -> tree.collapsePath(b));
            }
            click(app, "View", "Profile by Subsystem");
            assertEquals("\\\\alpha\\E:", tree.getLastSelectedPathComponent().toString());
            assertTrue(isExpanded(tree, "Controller SN0000A1"));
            // Collapsing a controller in the host view carries over: controller B stays collapsed
            // in the subsystem view.
            assertFalse(isExpanded(tree, "Controller SN0000B1"));
            assertFalse(isExpanded(tree, "Storage System 5000A0B1C2D3E5A0"));
            // A LUN selection leaves the path table as the right pane.
            assertTrue(rightPane(app) instanceof SPTable);
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void lunsByChangesEveryLunLabel() throws Exception {
        ClientApp app = gathered("127.0.0.1", "127.0.0.2", "127.0.0.3");
        try {
            SPHostTree tree = TestSupport.find(app, SPHostTree.class, null);
            // Each case pairs a View menu label with the expected labels of the first alpha and
            // the first charlie LUN node in preorder.
            String[][] cases = {
                { "Disk Number", "\\\\alpha\\Disk 1,\\\\charlie\\Disk 0" },
                { "Drive Letter", "\\\\alpha\\E:,\\\\charlie\\" },
                { "Disk LUN UUID", "\\\\alpha\\6000A0B1C2D3E4F00000000000000001,\\\\charlie\\6000A0B1C2D3E5A00000000000000011" },
                { "Bus,Target,LUN", "\\\\alpha\\0-1-1,\\\\charlie\\0-1-0" },
                { "Volume Label", "\\\\alpha\\DATA,\\\\charlie\\SYS" },
                // Windows NT hosts show the drive letter, NetWare the volume label.
                { "Default View", "\\\\alpha\\E:,\\\\charlie\\SYS" } };
            // The cases run in order on one app, each view replacing the previous one, and Default
            // View returns every label to its host type's default.
            for (String[] c : cases) {
                click(app, "View", c[0]);
                // c[0] is the failure message, so a failure names the view being tested.
                assertEquals(c[0], c[1], first(tree, "\\\\alpha\\") + "," + first(tree, "\\\\charlie\\"));
            }
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void setDefaultViewsChangesAHostTypeAndMarksTheProfileChanged() throws Exception {
        // No profile is loaded here, so the default views are set before any host is gathered.
        ClientApp app = TestSupport.newApp(false);
        try {
            JMenuItem save = TestSupport.item(app, "File", "Save Profile");
            // Save Profile starts disabled; changing a default view is enough to enable it.
            assertFalse(save.isEnabled());
            setDefaultView(app, "Windows NT", "Disk Number");
            assertTrue(save.isEnabled());

            // Show Default Views: blue for a default, black for a preference.
            String[] shown = new String[1];
            // The answering thread starts before the click so it is already polling when the modal
            // dialog opens.
            Thread t = TestSupport.onNextDialog(d -> {
                shown[0] = labels(d);
                TestSupport.find(d, AbstractButton.class, "OK").doClick();
            });
            TestSupport.click(TestSupport.item(app, "View", "Show Default Views"));
            t.join();
            // labels pairs each label text with its foreground colour; NetWare is still blue
            // because only the Windows NT type was changed.
            assertTrue(shown[0], shown[0].startsWith("NetWare - View by Volume Label=blue;Windows NT - View by Disk Number=black;"));

            // A new profile starts without preferences; with hosts shown, the labels follow at once.
            TestSupport.newProfile(app, "Lab", "secret", "127.0.0.1", "127.0.0.3");
            // The tree is looked up only after newProfile, once the gathered hosts are shown.
            SPHostTree tree = TestSupport.find(app, SPHostTree.class, null);
            // After the new profile each host shows its type's default again: the drive letter for
            // alpha, the volume label for charlie.
            assertEquals("\\\\alpha\\E:,\\\\charlie\\SYS", first(tree, "\\\\alpha\\") + "," + first(tree, "\\\\charlie\\"));
            // Picking Path for NetWare turns charlie's label into the 0-1-0 form of the
            // Bus,Target,LUN view, while alpha's Windows NT label is unchanged.
            setDefaultView(app, "NetWare", "Path");
            assertEquals("\\\\alpha\\E:,\\\\charlie\\0-1-0", first(tree, "\\\\alpha\\") + "," + first(tree, "\\\\charlie\\"));
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void lunShowsItsPathsAndAHeaderClickSortsKeepingTheSelectedPath() throws Exception {
        ClientApp app = gathered("127.0.0.1", "127.0.0.2", "127.0.0.3");
        try {
            SPHostTree tree = TestSupport.find(app, SPHostTree.class, null);
            // Selecting a LUN makes the path table for that LUN the right pane.
            select(tree, "\\\\bravo\\E:");
            SPTable table = (SPTable)rightPane(app);
            // L2: two paths on each host, across both hosts.
            assertEquals("alpha SN0000A1 0 1 0-1-2 Preferred Active|alpha SN0000B1 0 2 0-2-2 Alternate Available|"
                + "bravo SN0000A1 0 1 0-1-2 Preferred Active|bravo SN0000B1 1 2 0-2-2 AlternateOffline Available",
                rows(table));
            // Row 1 is alpha's path on controller SN0000B1; selecting it before sorting lets the
            // test follow that one path.
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
            // getQuadForRow returns the object behind a view row; assertSame later checks it is
            // the identical object that moved.
            Quad before = table.getQuadForRow(1);

            // Column 5 holds the mode; the first click sorts ascending, so the Alternate and
            // AlternateOffline rows come before both Preferred rows.
            clickHeader(table, 5);  // Mode
            assertEquals("alpha SN0000B1 0 2 0-2-2 Alternate Available|bravo SN0000B1 1 2 0-2-2 AlternateOffline Available|"
                + "alpha SN0000A1 0 1 0-1-2 Preferred Active|bravo SN0000A1 0 1 0-1-2 Preferred Active",
                rows(table));
            // The selection follows its path through the sort, moving from row 1 to row 0.
            assertEquals(0, table.getSelectedRow());
            assertSame(before, table.getQuadForRow(0));
            // A second click on the same header reverses the order, so the selected path moves to
            // the last row, 3.
            clickHeader(table, 5);  // again: descending
            assertEquals(3, table.getSelectedRow());
            assertSame(before, table.getQuadForRow(3));
            assertEquals("SN0000B1", table.getValueAt(3, 1));

            // A column dragged elsewhere keeps its width when another LUN is shown.
            SwingUtilities.invokeAndWait(() -> table.moveColumn(0, 2));
            // widths lists name=width for each column in view order, so both order and widths are
            // compared.
            String widths = widths(table);
            select(tree, "\\\\alpha\\G:");
            select(tree, "\\\\bravo\\E:");
            assertEquals(widths, widths(table));
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void sortComparesNumbersAsNumbersAndTextIgnoringCase() throws Exception {
        // The model and sorter are tested without the app, with the sorter's header listener
        // installed on a plain table.
        MyTableModel model = new MyTableModel(ResourceBundle.getBundle("SPResource"));
        TableSorter sorter = new TableSorter(model);
        JTable table = new JTable(sorter);
        sorter.addMouseListenerToHeaderInTable(table);
        Vector rows = new Vector();
        // Column 2 and 3 values are digit strings or "-", and the last argument is an extra value
        // kept with the row but not shown as a column.
        rows.add(new RowData("b", "c", "10", "-", "", "", "", "q10"));
        rows.add(new RowData("B", "c", "9", "2", "", "", "", "q9"));
        rows.add(new RowData("a", "c", "0", "1", "", "", "", "q0"));
        model.setMyData(rows);
        // Column 2 is compared as numbers, giving 0,9,10 rather than the text order 0,10,9.
        clickHeader(table, 2);
        assertEquals("0,9,10", column(table, 2));
        // Column 0 ignores case, so "B" and "b" compare equal and keep their order from the sort
        // by column 2, where 9 came before 10.
        clickHeader(table, 0);
        // Equal text keeps the previous order (stable).
        assertEquals("a,B,b", column(table, 0));
        // indexes maps view rows to model rows; view row 1 is the "B" row, whose extra value is
        // q9.
        assertEquals("q9", model.getExtraValue(sorter.indexes[1]));
        clickHeader(table, 3);
        // The "-" entry sorts before the numbers 1 and 2.
        assertEquals("-,1,2", column(table, 3));
        // New data is shown in the current sort.
        rows = new Vector(rows);
        rows.add(new RowData("c", "c", "3", "0", "", "", "", "q3"));
        model.setMyData(rows);
        // setMyData keeps the current sort by column 3, so the new row with 0 lands between "-"
        // and 1.
        assertEquals("-,0,1,2", column(table, 3));
    }

    @Test
    public void storageSystemControllerAndHostShowTheirDetails() throws Exception {
        ClientApp app = gathered("127.0.0.1", "127.0.0.2", "127.0.0.3");
        try {
            SPHostTree tree = TestSupport.find(app, SPHostTree.class, null);
            // A storage system's right pane is itself a JTree; rowsOf opens every row and lists
            // them one per line.
            select(tree, "Storage System 5000A0B1C2D3E4F0");
            String pane = rowsOf((JTree)rightPane(app));
            // (?s) lets the dots cross the newlines that rowsOf puts between rows.
            assertTrue(pane, pane.matches("(?s).*Controller A:\\s*SN0000A1.*Number of LUNs:\\s*4.*Auto Failback:\\s*Enabled.*"
                + "Hosts:.*127\\.0\\.0\\.1.*127\\.0\\.0\\.2.*"));

            select(tree, "Controller SN0000B1");
            pane = rowsOf((JTree)rightPane(app));
            assertTrue(pane, pane.matches("(?s).*SN0000B1.*5000A0B1C2D3E4F0.*Owned LUNs:\\s*4.*127\\.0\\.0\\.1.*127\\.0\\.0\\.2.*"));

            click(app, "View", "Profile by Host");
            select(tree, "127.0.0.3");
            pane = rowsOf((JTree)rightPane(app));
            assertTrue(pane, pane.matches("(?s).*Host: 127\\.0\\.0\\.3.*Operating System: NetWare.*"));

            // A host-bar button shows that host's details.
            pane = hostButton(app, "127.0.0.2");
            // hostButton clicks the host-bar button and reads the details tree from the dialog it
            // opens.
            assertTrue(pane, pane.matches("(?s).*Host: 127\\.0\\.0\\.2.*OS Version: 4\\.0.*"));
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void hostButtonBeforeAnyDataShowsAnEmptyHost() throws Exception {
        ClientApp app = TestSupport.newApp(false);
        // An agent that never answers keeps the refresh going until the user closes its dialog.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The socket is bound, but nothing ever accepts on it or writes to it, so no greeting
            // arrives and the refresh keeps waiting.
            app.netPort = silent.getLocalPort();
            // Text and button pairs for the name, password, host and Done dialogs of New Profile,
            // in the order they appear.
            Thread t = answers("Lab", "OK", "secret", "OK", "127.0.0.1", "Add", null, "Done");
            TestSupport.click(TestSupport.item(app, "File", "New Profile..."));
            t.join();
            // The next modal dialog after Done is the refresh's wait dialog.
            JDialog wait = TestSupport.waitForDialog(null);
            // Closing the wait dialog asks whether to cancel: Yes.
            SwingUtilities.invokeLater(() -> wait.dispatchEvent(new WindowEvent(wait, WindowEvent.WINDOW_CLOSING)));
            // Passing wait as the dialog to skip makes waitForDialog return the confirmation
            // rather than the wait dialog still showing beneath it.
            JDialog confirm = TestSupport.waitForDialog(wait);
            SwingUtilities.invokeAndWait(() -> TestSupport.find(confirm, AbstractButton.class, "Yes").doClick());
            // Polls for up to 10 s (200 times 50 ms) until the wait dialog has closed and the
            // refresh flag is clear.
            for (int i = 0; i < 200 && (wait.isShowing() || app.getRefreshFlag()); i++)
                Thread.sleep(50);
            // A first refresh cancelled this way leaves no host data at all.
            assertNull(app.hostInfo);
            String pane = hostButton(app, "127.0.0.1");
            // Even without data the host's details open, showing Unknown for the cluster and the
            // agent version.
            assertTrue(pane, pane.matches("(?s).*Host: 127\\.0\\.0\\.1.*Cluster:\\s*Unknown.*Agent Version:\\s*Unknown.*"));
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void iconsAndToolTipsFollowTheStates() throws Exception {
        // 127.0.0.9 has no agent: a dead host.
        ClientApp app = gathered("127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.9");
        try {
            SPHostTree tree = TestSupport.find(app, SPHostTree.class, null);
            // images holds the icon objects the tree nodes use; assertState compares a node's icon
            // with them by identity.
            ImageHolder im = app.images;
            // ALPHA's L3 has a failed path on controller B.
            assertState(tree, "Storage System 5000A0B1C2D3E4F0", im.degradedSubsysIcon, "Degraded Subsystem");
            // Controller A stays working while controller B is degraded; further down, bravo's F:
            // under controller B still shows as working.
            assertState(tree, "Controller SN0000A1", im.controllerIcon, "Working Controller");
            assertState(tree, "Controller SN0000B1", im.degradedControllerIcon, "Degraded Controller");
            assertState(tree, "\\\\alpha\\G:", im.degradedDiskIcon, "Degraded LUN");
            assertState(tree, "\\\\bravo\\F:", im.diskIcon, "Working LUN");
            click(app, "View", "Profile by Host");
            assertState(tree, "127.0.0.1", im.degradedMachineIcon, "Degraded Host");
            assertState(tree, "127.0.0.2", im.machineIcon, "Host");
            assertState(tree, "127.0.0.9", im.deadMachineIcon, "Unreachable Host");
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void showVersionsListsEveryHostAndPrintReachesThePrinterDialog() throws Exception {
        ClientApp app = gathered("127.0.0.1", "127.0.0.2", "127.0.0.3");
        try {
            String[] shown = new String[2];
            // The answering thread reads the version table, then presses Print, which opens
            // another modal dialog.
            Thread t = TestSupport.onNextDialog(d -> {
                shown[0] = rows(TestSupport.find(d, JTable.class, null));
                TestSupport.find(d, AbstractButton.class, "Print").doClick();
            });
            TestSupport.click(TestSupport.item(app, "Help", "Show Version Information"));
            t.join();
            // No printer here: the printer dialog says so; with one, it is cancelled.
            TestSupport.onNextDialog(p -> {
                // Cancel is tried first and OK otherwise; the text of the button pressed is kept
                // for the check below.
                AbstractButton b = TestSupport.find(p, AbstractButton.class, "Cancel");
                b = (b != null) ? b : TestSupport.find(p, AbstractButton.class, "OK");
                shown[1] = b.getText();
                b.doClick();
            }).join();
            // One row per host in the order the hosts were added: address, operating system, OS
            // version and three further columns.
            assertEquals("127.0.0.1 Windows NT 5.0 3.1.0.20 3.1.2.8 9|127.0.0.2 Windows NT 4.0 3.1.0.20 3.1.1.8 9|"
                + "127.0.0.3 NetWare 5.1 2.5.0.0 2.5.0.0 7", shown[0]);
            assertNotNull(shown[1]);
        } finally {
            TestSupport.dispose(app);
        }
    }

    // ---- helpers ----

    /** View > Set Default Views: picks view for the host type, then OK. */
    private static void setDefaultView(ClientApp app, String type, String view) throws Exception {
        // Each row whose first column equals type gets view in column 1, set through the table as
        // an edit would.
        Thread t = TestSupport.onNextDialog(d -> {
            JTable table = TestSupport.find(d, JTable.class, null);
            for (int r = 0; r < table.getRowCount(); r++)
                if (table.getValueAt(r, 0).equals(type))
                    table.setValueAt(view, r, 1);
            TestSupport.find(d, AbstractButton.class, "OK").doClick();
        });
        TestSupport.click(TestSupport.item(app, "View", "Set Default Views"));
        t.join();
        // Lets events queued by the OK click run before the caller checks labels or menu state.
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static ClientApp gathered(String... hosts) throws Exception {
        ClientApp app = TestSupport.newApp(false);
        // newProfile returns only after the first refresh has ended, so the caller gets a filled
        // tree.
        TestSupport.newProfile(app, "Lab", "secret", hosts);
        return app;
    }

    /** Answers the next dialogs one after another: text, button, text, button, ... */
    private static Thread answers(String... a) {
        Thread t = new Thread(() -> {
            try {
                // a[i] is the text to type (null: none) and a[i+1] the button; joining each answer
                // before awaiting the next keeps one dialog from being answered twice.
                for (int i = 0; i < a.length; i += 2)
                    TestSupport.answer(a[i], a[i + 1]).join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }

    private static void click(ClientApp app, String menu, String text) throws Exception {
        JMenuItem it = TestSupport.item(app, menu, text);
        assertNotNull(text, it);
        // invokeAndWait blocks until the click returns, so this helper serves only items that open
        // no modal dialog.
        SwingUtilities.invokeAndWait(() -> it.doClick());
    }

    private static DefaultMutableTreeNode node(JTree tree, String label) {
        return node((DefaultMutableTreeNode)tree.getModel().getRoot(), label);
    }

    /** The first node under root, in preorder, labelled label. */
    private static DefaultMutableTreeNode node(DefaultMutableTreeNode root, String label) {
        for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
            // The root is skipped, so a label never matches the tree's root itself.
            if (n != root && n.toString().equals(label))
                return n;
        }
        // A missing label fails at once with its name instead of returning null.
        throw new AssertionError("no node " + label);
    }

    private static String first(JTree tree, String prefix) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        for (Enumeration e = root.preorderEnumeration(); e.hasMoreElements();) {
            // Each node's toString is its displayed label, so the prefix is matched against what
            // the tree shows.
            String s = e.nextElement().toString();
            if (s != null && s.startsWith(prefix))
                return s;
        }
        return null;
    }

    /** As a click selects it: the selection listener shows its pane. */
    private static void select(JTree tree, String label) throws Exception {
        // The node is the first match in preorder anywhere in the tree.
        TreePath p = new TreePath(node(tree, label).getPath());
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(p));
    }

    private static boolean isExpanded(JTree tree, String... labels) {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode)tree.getModel().getRoot();
        for (String l : labels)
            n = node(n, l);
        // Each label is searched below the previous match, and only an expanded node itself
        // counts; a collapsed parent makes the result false.
        return tree.isExpanded(new TreePath(n.getPath()));
    }

    /** The labels of the children of the node found by following labels down from the root. */
    private static String kids(JTree tree, String... labels) {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode)tree.getModel().getRoot();
        for (String l : labels)
            n = node(n, l);
        String s = "";
        // Children are joined with commas in the order the tree holds them.
        for (int k = 0; k < n.getChildCount(); k++)
            s += (k == 0 ? "" : ",") + n.getChildAt(k);
        return s;
    }

    private static Component rightPane(ClientApp app) {
        JSplitPane split = TestSupport.find(app, JSplitPane.class, null);
        // The right side of the split pane is a scroll pane, and its viewport's view is the pane
        // shown for the current selection.
        return ((JScrollPane)split.getRightComponent()).getViewport().getView();
    }

    private static String rowsOf(JTree tree) {
        // getRowCount grows as rows open, so the same loop also reaches and opens the new rows,
        // expanding the whole tree.
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        String s = "";
        for (int i = 0; i < tree.getRowCount(); i++)
            s += tree.getPathForRow(i).getLastPathComponent() + "\n";
        return s;
    }

    private static String rows(JTable t) {
        String s = "";
        for (int r = 0; r < t.getRowCount(); r++) {
            // Rows are separated by "|" and cells by a space, in view order, so moved columns read
            // in their shown place.
            s += (r == 0 ? "" : "|");
            for (int c = 0; c < t.getColumnCount(); c++)
                s += (c == 0 ? "" : " ") + t.getValueAt(r, c);
        }
        return s;
    }

    private static String widths(JTable t) {
        String s = "";
        // One name=width entry per column in view order, each followed by a space.
        for (int c = 0; c < t.getColumnCount(); c++)
            s += t.getColumnName(c) + "=" + t.getColumnModel().getColumn(c).getWidth() + " ";
        return s;
    }

    private static String column(JTable t, int c) {
        String s = "";
        for (int r = 0; r < t.getRowCount(); r++)
            s += (r == 0 ? "" : ",") + t.getValueAt(r, c);
        return s;
    }

    private static void clickHeader(JTable table, int col) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTableHeader h = table.getTableHeader();
            // col is a model index; convertColumnIndexToView finds where that column sits now, so
            // a moved column is still clicked correctly.
            Rectangle r = h.getHeaderRect(table.convertColumnIndexToView(col));
            // A click at the centre of the header cell reaches the header's mouse listeners, among
            // them the one the sorter added.
            h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    private static String labels(Container c) {
        String s = "";
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel && ((JLabel)k).getText() != null) {
                // The foreground is compared by equals with blue, black and red; any other colour
                // reads as "other".
                Color f = k.getForeground();
                s += ((JLabel)k).getText() + "=" + (Color.blue.equals(f) ? "blue" : Color.black.equals(f) ? "black"
                    : Color.red.equals(f) ? "red" : "other") + ";";
            }
            if (k instanceof Container)
                s += labels((Container)k);
        }
        return s;
    }

    /** Clicks the host-bar button of host and returns the rows of the details it shows. */
    private static String hostButton(ClientApp app, String host) throws Exception {
        String[] shown = new String[1];
        // The answering thread starts before the click so it is already polling when the details
        // dialog opens.
        Thread t = TestSupport.onNextDialog(d -> {
            shown[0] = rowsOf(TestSupport.find(d, SPHostInfoTree.class, null));
            TestSupport.find(d, AbstractButton.class, "OK").doClick();
        });
        MachineBtn btn = find(app, host);
        assertNotNull(host, btn);
        // invokeLater is used because the click opens a modal dialog that would block
        // invokeAndWait.
        SwingUtilities.invokeLater(() -> btn.doClick());
        t.join();
        return shown[0];
    }

    private static MachineBtn find(Container c, String name) {
        for (Component k : c.getComponents()) {
            // Host-bar buttons carry the host's address as their component name.
            if (k instanceof MachineBtn && k.getName().equals(name))
                return (MachineBtn)k;
            if (k instanceof Container && find((Container)k, name) != null)
                return find((Container)k, name);
        }
        return null;
    }

    /** The node's icon, and the tool tip the tree shows when the pointer rests on it. */
    private static void assertState(SPHostTree tree, String label, Object icon, String tip) throws Exception {
        DefaultMutableTreeNode n = node(tree, label);
        // The node's icon must be the very image object held by the app.
        assertSame(label, icon, ((SPBasicTreeNodeData)n.getUserObject()).icon);
        String[] got = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            TreePath p = new TreePath(n.getPath());
            // makeVisible opens the node's parents so getPathBounds returns a rectangle for it.
            tree.makeVisible(p);
            Rectangle r = tree.getPathBounds(p);
            // The tool tip is asked for at the centre of the node's bounds, as a mouse move there
            // would ask for it.
            got[0] = tree.getToolTipText(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0,
                r.x + r.width / 2, r.y + r.height / 2, 0, false));
        });
        assertEquals(label, tip, got[0]);
    }
}
