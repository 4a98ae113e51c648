import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

/**
 * Properties (Set all Hosts, the host and storage system popups, polling interval) and background
 * polling, on the stand-in's ALPHA and BRAVO (API 9, sharing storage system 1) and CHARLIE (API 7).
 */
public class PropertiesTest {
    private static final String SS1 = "Storage System 500388E441F35100";
    private static final String SS2 = "Storage System 5000A0B1C2D3E5A0";
    private ClientApp app;
    /**
     * Set by newProfile, and node(), select() and rightClick() need it, so those helpers only work
     * after a profile was created.
     */
    private JTree tree;
    /**
     * Every process started by agent() is kept here so tearDown can destroy it and wait for it to
     * end, freeing its ports for the next test.
     */
    private List<Process> agents = new ArrayList<Process>();

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            // waitFor with a condition that is already true lets pending work settle first. After
            // No to the save question, the wait for hostInfo to become null shows the close has
            // completed before disposal.
            if (app.vecMachines.size() > 0) {      // Close Profile stops the poll timer
                TestSupport.waitFor(app, () -> true);
                TestSupport.click(TestSupport.item(app, "File", "Close Profile"));
                TestSupport.answer(null, "No").join();
                TestSupport.waitFor(app, () -> app.hostInfo == null);
            }
            TestSupport.dispose(app);
        }
        TestSupport.stopStandIn();
        for (Process p : agents) {
            p.destroy();
            p.waitFor();
        }
    }

    @Test
    public void selectAllSetsEveryLiveHostAndCountsSuccesses() throws Exception {
        lab("127.0.0.1", "127.0.0.2", "127.0.0.3");
        // The summary counts the hosts that took the setting out of the hosts in the profile, 3 of
        // 3 here, and the wait then checks the setting on each host index.
        TestSupport.click(global("Set all Auto Failback to", "Disable"));
        assertEquals("Auto Failback set to Disabled for 3 of 3 hosts.", TestSupport.message(true));
        TestSupport.waitFor(app, () -> !app.hostInfo.getAutoFailback(0) && !app.hostInfo.getAutoFailback(1) && !app.hostInfo.getAutoFailback(2));
        TestSupport.click(global("Set all Path Verification to", "Enable"));
        assertEquals("Path Verification set to Enabled for 3 of 3 hosts.", TestSupport.message(true));
        TestSupport.waitFor(app, () -> app.hostInfo.getPathVerification(0) && app.hostInfo.getPathVerification(1) && app.hostInfo.getPathVerification(2));
        // With a null item global returns the submenu itself, whose four entries are each tried in
        // turn.
        JMenu lb = (JMenu)global("Set all Load Balancing to", null);
        assertEquals(4, lb.getItemCount());
        for (int i = 0; i < lb.getItemCount(); i++) {
            String name = lb.getItem(i).getText();
            TestSupport.click(lb.getItem(i));
            // The message quotes the item text after its colon and space. For example, "Load
            // Distribution: Round Robin" gives indexOf(':') + 2 pointing at "Round Robin".
            assertEquals("Load Balancing set to " + name.substring(name.indexOf(':') + 2) + " for 3 of 3 hosts.", TestSupport.message(true));
            // Selecting SS1 again inside the wait refreshes the pane, and the row must equal the
            // full item text.
            TestSupport.waitFor(app, () -> { select(SS1); return pane().contains("|" + name + "|"); });
        }
        view("Profile by Host");
        for (String host : new String[] { "127.0.0.1", "127.0.0.2", "127.0.0.3" }) {
            select(host);
            assertTrue(pane(), pane().contains("|Auto Failback: Disabled|") && pane().contains("|Path Verification: Enabled|"));
        }
        assertTrue(pane(), pane().contains("|Load Balancing: Enabled|"));   // CHARLIE (API 7): on or off only
    }

    @Test
    public void popupSetsSubsystemOnEveryHostOrOneHostAndSetsHosts() throws Exception {
        lab("127.0.0.1", "127.0.0.2", "127.0.0.3");
        // In the default view a storage system node's popup applies to all hosts. Its radio items
        // start at the current values: both switches enabled, and load balancing showing ALPHA's
        // Off.
        JPopupMenu p = rightClick(SS1);
        assertEquals("Set the Properties for this Storage System on all Hosts in current profile", text(p, 1));
        assertTrue(sub(p, "Auto Failback", "Enable").isSelected() && sub(p, "Path Verification", "Enable").isSelected());
        assertTrue(sub(p, "Load Balancing", "Load Distribution: Off").isSelected());   // ALPHA's
        TestSupport.click(sub(p, "Path Verification", "Disable"));
        // The two-argument form reads one host's setting on one storage system; both sharing hosts
        // change from one click.
        TestSupport.waitFor(app, () -> !app.hostInfo.getPathVerification(0, 0) && !app.hostInfo.getPathVerification(1, 0));

        view("Profile by Host");
        // In host view the storage system node sits under its host, so the popup applies to that
        // host alone. ALPHA's loadDistributionType moves to 4 for Least I/O's, while BRAVO's, read
        // through Quad(1, 0, 0, 0), stays 2.
        p = rightClick("127.0.0.1", SS1);
        assertEquals("Set the Properties for this Storage System on this Host", text(p, 1));
        TestSupport.click(sub(p, "Load Balancing", "Load Distribution: Least I/O's"));
        assertEquals("Load Balance set to Least I/O's on host ALPHA", TestSupport.message(true));
        TestSupport.waitFor(app, () -> app.hostInfo.getSubsysData(new Quad(0, 0, 0, 0)).loadDistributionType == 4);
        assertEquals(2, app.hostInfo.getSubsysData(new Quad(1, 0, 0, 0)).loadDistributionType);

        // A host node's popup carries only a title (index 0). It shows BRAVO's own Round Robin,
        // and a change there leaves ALPHA's failback on.
        p = rightClick("127.0.0.2");
        assertEquals("Set Host Properties", text(p, 0));
        assertTrue(sub(p, "Load Balancing", "Load Distribution: Round Robin").isSelected());
        TestSupport.click(sub(p, "Auto Failback", "Disable"));
        TestSupport.waitFor(app, () -> !app.hostInfo.getAutoFailback(1));
        assertTrue(app.hostInfo.getAutoFailback(0));
    }

    @Test
    public void api7HostTakesWholeHostSettingsAndItsSubsystemTheLegacyText() throws Exception {
        lab("127.0.0.3");
        view("Profile by Host");
        // On this API 7 host, every item of the storage system popup is disabled behind the legacy
        // text. Its load entries read "Load Balancing:", not "Load Distribution:".
        JPopupMenu p = rightClick("127.0.0.3", SS2);
        assertEquals("Legacy Agent detected. Cannot set properties here, use Host in Host View", text(p, 1));
        assertFalse(sub(p, "Auto Failback", "Enable").isEnabled() || sub(p, "Path Verification", "Disable").isEnabled()
            || sub(p, "Load Balancing", "Load Balancing: Round Robin").isEnabled());

        // The popup is opened afresh after the change to show that its radio selection follows the
        // new Round Robin value.
        p = rightClick("127.0.0.3");
        assertTrue(sub(p, "Load Balancing", "Load Balancing: Disabled").isSelected());
        TestSupport.click(sub(p, "Load Balancing", "Load Balancing: Round Robin"));
        TestSupport.waitFor(app, () -> app.hostInfo.getLoadDistribution(0));
        p = rightClick("127.0.0.3");
        assertTrue(sub(p, "Load Balancing", "Load Balancing: Round Robin").isSelected());
        TestSupport.click(sub(p, "Auto Failback", "Enable"));
        TestSupport.waitFor(app, () -> app.hostInfo.getAutoFailback(0));
        select("127.0.0.3", SS2);
        // The subsystem pane lists failback and load balancing as adjacent rows, so both changes
        // made through the host popup show there.
        assertTrue(pane(), pane().contains("|Auto Failback: Enabled|Load Balancing: Round Robin|"));
    }

    @Test
    public void pollingIntervalAsksAgainUntilItIsValid() throws Exception {
        app = TestSupport.newApp(false);
        TestSupport.click(TestSupport.item(app, "Properties", "Polling Interval..."));
        // The three inputs cover below the range, above it and not a number. The same dialog
        // re-asks each time, so the next fill answers it without clicking the menu again.
        for (String wrong : new String[] { "3", "2000", "abc" }) {
            TestSupport.fill(wrong, "OK");
            assertEquals("Time must be between 5 and 1800 seconds (30 minutes): ", TestSupport.message(false));
        }
        TestSupport.fill("30", "OK");
        TestSupport.waitFor(app, () -> labels(app.myStatusBar).contains("| 30 |"));
        // An accepted interval marks the profile changed, enabling Save Profile.
        assertTrue(TestSupport.item(app, "File", "Save Profile").isEnabled());
    }

    @Test
    public void pollingIntervalBounds() throws Exception {
        app = TestSupport.newApp(false);
        // Each pair is a rejected value one past a bound and then the bound itself (4 then 5, 1801
        // then 1800), showing both ends of 5..1800 are inclusive.
        int[][] tries = { { 4, 5 }, { 1801, 1800 } };
        for (int[] t : tries) {
            TestSupport.click(TestSupport.item(app, "Properties", "Polling Interval..."));
            TestSupport.fill("" + t[0], "OK");
            assertEquals("Time must be between 5 and 1800 seconds (30 minutes): ", TestSupport.message(false));
            TestSupport.fill("" + t[1], "OK");
            // labels() wraps each label in "|", so "| 30 |" only matches a label whose whole text
            // is " 30 ".
            TestSupport.waitFor(app, () -> labels(app.myStatusBar).contains("| " + t[1] + " |"));
        }
    }

    @Test
    public void anotherClientsChangeAppearsAtTheNextPoll() throws Exception {
        lab("127.0.0.1", "127.0.0.2", "127.0.0.3");
        select(SS1);
        pollEvery5s();
        // Kept to prove below that the poll updated this same object rather than replacing it.
        HostObject before = app.hostInfo;
        // A second MachineVector on the same app has its own connection. The change it makes is
        // invisible to the app until the next poll, which the 5 s interval brings quickly.
        MachineVector other = new MachineVector(app);    // another client: a host list of its own
        other.add("127.0.0.1", "", "secret");
        assertTrue(other.getClient(0).setState(1, 1, "500388E441F35100", 0, 2));
        TestSupport.waitFor(app, () -> !app.hostInfo.getAutoFailback(0, 0));
        assertSame(before, app.hostInfo);        // merged in place, no full gather
        assertEquals(0, app.numDeadHosts());     // CHARLIE, with nothing new, stays alive
        // ALPHA's failback is now off while BRAVO's is untouched, so the selected SS1 pane
        // combines them as Mixed.
        assertTrue(pane(), pane().contains("|Auto Failback: Mixed|"));
    }

    @Test
    public void hostsDieAtThePollWhenTheAgentStopsAndComeBack() throws Exception {
        lab("127.0.0.1", "127.0.0.2", "127.0.0.3");
        // Failback is turned off first so that the data file's "on" values show when a fresh agent
        // replaces the stopped one.
        TestSupport.click(global("Set all Auto Failback to", "Disable"));
        TestSupport.message(true);
        TestSupport.waitFor(app, () -> !app.hostInfo.getAutoFailback(0) && !app.hostInfo.getAutoFailback(1));
        pollEvery5s();
        TestSupport.stopStandIn();
        TestSupport.waitFor(app, () -> app.numDeadHosts() == 3);
        // a fresh agent comes back with the data file's settings (failback on for ALPHA and BRAVO)
        agent("stubs/standin/hosts.dat", TestSupport.agentPort, TestSupport.httpPort, new StringBuffer());
        TestSupport.waitFor(app, () -> app.numDeadHosts() == 0 && app.hostInfo.getAutoFailback(0) && app.hostInfo.getAutoFailback(1));
        // The per-host LUN totals on the first storage system are joined with spaces, so the check
        // covers all three hosts at once after they return.
        assertEquals("4 4 3", app.hostInfo.totalLuns(0, 0) + " " + app.hostInfo.totalLuns(1, 0) + " " + app.hostInfo.totalLuns(2, 0));
    }

    @Test
    public void hostsThatDisagreeOnControllerSerialsAreResynced() throws Exception {
        // a second agent stand-in: DELTA sees storage system 1 with another controller B
        String data = TestSupport.dataFile("SUBSYS|500388E441F35100|Cabinet 1, rack 3|SN0000A1|SN0000C9|2|3\n"
            + "LUN|L1|500388E441F35100|6000A0B1C2D3E4F00000000000000001|1|A|0\n"
            + "HOST|127.0.0.4|DELTA|9|3.1.20|3.1.8|x86|Windows NT|5.0|secret|1|1|0\n"
            + "DISK|127.0.0.4|L1|4001|E:|1|DATA|0,0,1,A,P|0,0,2,B,A\n");
        int port = TestSupport.freePort();
        // Each buffer collects one agent's output, so the wait can tell which agent received which
        // request.
        StringBuffer lab = new StringBuffer(), delta = new StringBuffer();
        agent("stubs/standin/hosts.dat", port, TestSupport.freePort(), lab);
        // Both agents listen on the same agent port, each with its own HTTP port; DELTA's data
        // reports a different controller serial for storage system 1.
        agent(data, port, TestSupport.freePort(), delta);
        app = TestSupport.newApp(false);
        // Set before the profile is created so every host is contacted on this port rather than
        // the default.
        app.netPort = port;
        newProfile("127.0.0.1", "127.0.0.3", "127.0.0.4");
        TestSupport.waitFor(app, () -> delta.indexOf("127.0.0.4 tcp 464|") >= 0 && lab.indexOf("127.0.0.1 tcp 464|") >= 0);
        assertFalse(lab.indexOf("127.0.0.3 tcp 464|") >= 0);
    }

    /** An agent that answers 490 with success and no subsystem has nothing new: the other hosts' changes still merge. */
    @Test
    public void successWithoutSubsystemsAtThePollIsNoChange() throws Exception {
        TestSupport.startStandIn();
        Vector<String> seen = new Vector<String>();
        ServerSocket quiet = TestSupport.fakeAgent("127.0.0.6", "INFORMATION: Validation successful<EoM>", c -> "|SUCCESS|<EoM>", seen);
        try {
            // uncaught gathers exceptions thrown elsewhere while the block runs, so "[]" means the
            // poll handled the empty answer without any.
            assertEquals("[]", TestSupport.uncaught(() -> {
                app = TestSupport.newApp(false);
                newProfile("127.0.0.6", "127.0.0.1");
                pollEvery5s();
                MachineVector other = new MachineVector(app);
                other.add("127.0.0.1", "", "secret");
                assertTrue(other.getClient(0).setState(1, 1, "500388E441F35100", 0, 2));
                TestSupport.waitFor(app, () -> seen.toString().contains(", 490|") && !app.hostInfo.getAutoFailback(1, 0));
                // One more wait inside the block lets late work finish, so any exception it throws
                // is still counted.
                TestSupport.waitFor(app, () -> true);
            }).toString());
        } finally {
            // The fake agent's socket is closed even when an assertion fails.
            quiet.close();
        }
    }

    /** The poll's LUN comparison: records whose disk numbers differ in length differ, either way round. */
    @Test
    public void lunRecordsWithDiskNumbersOfOtherLengthsDiffer() throws Exception {
        // DELTA and ECHO see the same LUN and differ only in the DISK record's disk number, 1
        // against 12, whose lengths are one and two characters.
        String data = TestSupport.dataFile("SUBSYS|500388E441F35100|Cabinet 1|SN0000A1|SN0000B1|2|3\n"
            + "LUN|L1|500388E441F35100|6000A0B1C2D3E4F00000000000000001|1|A|0\n"
            + "HOST|127.0.0.4|DELTA|9|3.1.20|3.1.8|x86|Windows NT|5.0|secret|1|1|0\n"
            + "HOST|127.0.0.5|ECHO|9|3.1.20|3.1.8|x86|Windows NT|5.0|secret|1|1|0\n"
            + "DISK|127.0.0.4|L1|4001|E:|1|DATA|0,0,1,A,P|0,0,2,B,A\n"
            + "DISK|127.0.0.5|L1|4001|E:|12|DATA|0,0,1,A,P|0,0,2,B,A\n");
        int port = TestSupport.freePort();
        agent(data, port, TestSupport.freePort(), null);
        app = TestSupport.newApp(false);
        // Each report is asked for straight through SClientComm, bypassing the window, and the
        // first LUN record is compared.
        AgentLunData one = new SClientComm("127.0.0.4", port, "secret", app.resource, app).reportSubsystemConfigEx("500388E441F35100").agentLunData[0];
        AgentLunData twelve = new SClientComm("127.0.0.5", port, "secret", app.resource, app).reportSubsystemConfigEx("500388E441F35100").agentLunData[0];
        assertTrue(one.changed(twelve));
        assertTrue(twelve.changed(one));
        assertFalse(one.changed(one));
    }

    // ---------------------------------------------------------------- helpers

    /** A fresh stand-in and File > New "Lab" with these hosts. */
    private void lab(String... hosts) throws Exception {
        TestSupport.startStandIn();
        app = TestSupport.newApp(false);
        newProfile(hosts);
    }

    private void newProfile(String... hosts) throws Exception {
        TestSupport.newProfile(app, "Lab", "secret", hosts);
        // The tree is looked up only after hostInfo holds every host, so the tree exists by then.
        TestSupport.waitFor(app, () -> app.hostInfo != null && app.hostInfo.numHosts() == hosts.length);
        tree = TestSupport.find(app.getContentPane(), SPHostTree.class, null);
    }

    /** Properties > Polling Interval... 5 (the least it takes). */
    private void pollEvery5s() throws Exception {
        TestSupport.click(TestSupport.item(app, "Properties", "Polling Interval..."));
        TestSupport.fill("5", "OK");
        // Waiting for the " 5 " status label shows the new interval was accepted before polling is
        // relied on.
        TestSupport.waitFor(app, () -> labels(app.myStatusBar).contains("| 5 |"));
    }

    /** Starts an agent stand-in of its own (data, ports) whose output goes to log. */
    private void agent(String data, int port, int http, StringBuffer log) throws Exception {
        // Each agent gets a fresh temp directory for its profiles; log may be null when the output
        // is not needed.
        agents.add(TestSupport.standIn(data, port, http, Files.createTempDirectory("profiles").toFile(), log));
    }

    /** Properties > Set all Hosts > menu > item (item null: the submenu itself). */
    private JMenuItem global(String menu, String item) {
        // Both the submenu and the item are found by their text.
        JMenuItem m = TestSupport.item((JMenu)TestSupport.item(app, "Properties", "Set all Hosts"), menu);
        return item == null ? m : TestSupport.item((JMenu)m, item);
    }

    private void view(String radio) throws Exception {
        TestSupport.click(TestSupport.item(app, "View", radio));
        TestSupport.waitFor(app, () -> true);
    }

    /** The node reached through these labels from the root. */
    private DefaultMutableTreeNode node(String... labels) {
        // Each label is matched against a child's user object as a string, the first match wins,
        // and a missing label fails with the label in the message.
        DefaultMutableTreeNode n = (DefaultMutableTreeNode)tree.getModel().getRoot();
        for (String l : labels) {
            DefaultMutableTreeNode next = null;
            for (int i = 0; i < n.getChildCount() && next == null; i++)
                if (l.equals(String.valueOf(((DefaultMutableTreeNode)n.getChildAt(i)).getUserObject())))
                    next = (DefaultMutableTreeNode)n.getChildAt(i);
            if (next == null)
                throw new AssertionError("no node " + l);
            n = next;
        }
        return n;
    }

    private void select(String... labels) throws Exception {
        // Tree selection runs on the Swing thread, where node() also reads the model.
        TestSupport.onEdt(() -> TestSupport.select(tree, node(labels)));
    }

    /** Right-clicks the node as MyTreeMouseListener gets it; returns the popup that shows. */
    private JPopupMenu rightClick(String... labels) throws Exception {
        select(labels);
        // The bounds are read on the Swing thread. The click lands 5 px inside the row's left edge
        // at half its height, so it hits the node's own row.
        Rectangle r = TestSupport.onEdt(() -> tree.getPathBounds(new TreePath(node(labels).getPath())));
        return TestSupport.rightClick(tree, r.x + 5, r.y + r.height / 2);
    }

    /** The item of a submenu of the popup. */
    private static JMenuItem sub(JPopupMenu p, String menu, String item) {
        for (Component c : p.getComponents())
            if (c instanceof JMenu && menu.equals(((JMenu)c).getText()))
                return TestSupport.item((JMenu)c, item);
        throw new AssertionError("no menu " + menu);
    }

    /** The popup's title (0) or explanation (1). */
    private static String text(JPopupMenu p, int which) {
        // The popup's text areas are collected in order, so index 0 is the title and index 1 the
        // explanation when present.
        List<String> t = new ArrayList<String>();
        for (Component c : p.getComponents())
            if (c instanceof JTextArea)
                t.add(((JTextArea)c).getText());
        return t.get(which);
    }

    /** The rows of the details pane on the right, "|" around each, spaces folded. */
    private String pane() throws Exception {
        return TestSupport.onEdt(() -> {
            // The host info tree is tried before the subsystem tree, the first one showing wins,
            // and "" means neither shows.
            for (Class<? extends JTree> k : List.of(SPHostInfoTree.class, SPSubsysTree.class)) {
                JTree t = TestSupport.find(app.getContentPane(), k, null);
                if (t != null && t.isShowing()) {
                    String s = "|";
                    for (int i = 0; i < t.getRowCount(); i++)
                        s += String.valueOf(t.getPathForRow(i).getLastPathComponent()).trim().replaceAll("\\s+", " ") + "|";
                    return s;
                }
            }
            return "";
        });
    }

    private static String labels(Container c) {
        // Every label text is wrapped in "|", so contains checks can match a whole label such as "
        // 5 ".
        String s = "|";
        for (JLabel l : TestSupport.all(c, JLabel.class))
            s += l.getText() + "|";
        return s;
    }
}
