import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Gathering from the hosts' path agents: File > New, View > Refresh, cancel, dead hosts, both formats. */
public class GatherTest {
    @BeforeClass
    public static void start() throws Exception {
        // Started once for the whole class, so every test shares the same three hosts and the same
        // data; a test must not leave that data changed for the others.
        TestSupport.startStandIn();
    }

    @AfterClass
    public static void stop() throws Exception {
        TestSupport.stopStandIn();
    }

    @Test
    public void newProfileGathersFromAllThreeHosts() throws Exception {
        ClientApp app = TestSupport.newApp(false);
        try {
            // New Profile prompts in turn for a name, a password and then one host at a time, each
            // prompt answered and joined before the next one opens.
            TestSupport.click(TestSupport.item(app, null, "New Profile..."));
            TestSupport.answer("Lab", "OK").join();
            TestSupport.answer("secret", "OK").join();
            TestSupport.answer("127.0.0.1", "Add").join();
            TestSupport.answer("127.0.0.2", "Add").join();
            // The duplicate host is refused with a message, and the vecMachines check below
            // confirms that the list still holds three entries and not four.
            TestSupport.answer("127.0.0.1", "Add").join();
            assertTrue(TestSupport.texts(TestSupport.waitForDialog(null)).contains("The host 127.0.0.1 is already present."));
            TestSupport.answer(null, "OK").join();
            TestSupport.answer(null, "Add").join();
            // Done adds the last host, ends the list and starts the first gather.
            TestSupport.answer("127.0.0.3", "Done").join();
            // Both conditions are needed: hostInfo is set while the gather is still running, and
            // the refresh flag is cleared only once the results have been handed over.
            TestSupport.waitFor(null, () -> app.hostInfo != null && !app.getRefreshFlag());

            assertEquals("[127.0.0.1, 127.0.0.2, 127.0.0.3]", app.vecMachines.getVector().toString());
            // The progress bar takes one step per host, so three hosts give a maximum of 3, and a
            // finished gather gives a value of 3.
            assertEquals(3, app.waitProgress.getMaximum());
            assertEquals(3, app.waitProgress.getValue());
            List<MachineBtn> bar = TestSupport.all(app.getContentPane(), MachineBtn.class);
            assertEquals(3, bar.size());
            for (MachineBtn b : bar)
                assertTrue(b.getToolTipText().endsWith(app.resource.getString("MACHINE_BTN_TTIP_GOOD")));
            JTree tree = TestSupport.all(app.getContentPane(), SPHostTree.class).get(0);
            String storage = "";
            // The tree root's children are the storage subsystems, and each one's label must hold
            // the subsystem's ID.
            for (int i = 0; i < tree.getModel().getChildCount(tree.getModel().getRoot()); i++)
                storage += tree.getModel().getChild(tree.getModel().getRoot(), i) + ";";
            assertTrue(storage, storage.contains("5000A0B1C2D3E4F0") && storage.contains("5000A0B1C2D3E5A0"));

            // what hosts.dat holds: API, LUN count, controllers, and the odd path of each host
            HostObject h = app.hostInfo;
            assertEquals("9 9 7", h.getAPIVersion(0) + " " + h.getAPIVersion(1) + " " + h.getAPIVersion(2));
            assertEquals("4 4 3", h.totalLuns(0, 0) + " " + h.totalLuns(1, 0) + " " + h.totalLuns(2, 0));
            assertEquals("SN0000B2 SN0000A2", h.controller1SN(2, 0).trim() + " " + h.controller2SN(2, 0).trim());
            assertEquals("Alternate Failed", modeAndState(h, 0, 2, 1));     // ALPHA L3, HBA 1 to B
            assertEquals("AlternateOffline Available", modeAndState(h, 1, 1, 1));   // BRAVO L2
            assertEquals("Preferred Active", modeAndState(h, 1, 0, 1));     // BRAVO L1 round robin
            assertEquals("Alternate Failed", modeAndState(h, 2, 2, 1));     // CHARLIE M3 (text report)
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void refreshFromViewMenuAndToolbarGathersAgain() throws Exception {
        ClientApp app = newProfile("secret", "127.0.0.1", "127.0.0.3");
        try {
            // The same check runs once through the View menu item and once through the toolbar
            // button found by its tooltip.
            for (AbstractButton b : new AbstractButton[] { TestSupport.item(app, null, "Refresh"), toolbarButton(app, "TOOLTIP_REFRESH") }) {
                // Captured on each pass, so the wait ends only when this click's refresh has
                // replaced the HostObject; the comparison is by identity, not by content.
                HostObject before = app.hostInfo;
                TestSupport.click(b);
                TestSupport.waitFor(null, () -> app.hostInfo != before && !app.getRefreshFlag());
                assertTrue(app.hostInfo.isAlive(0) && app.hostInfo.isAlive(1));
                assertEquals(4, app.hostInfo.totalLuns(0, 0));
            }
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void closingTheWaitDialogCancelsTheRefresh() throws Exception {
        // an agent that takes the connection and never answers
        ServerSocket silent = new ServerSocket(TestSupport.agentPort, 5, InetAddress.getByName("127.0.0.9"));
        // accept gives up after 20 seconds, so the test fails instead of hanging when the app
        // never connects.
        silent.setSoTimeout(20000);
        ClientApp app = TestSupport.newApp(false);
        try {
            TestSupport.click(TestSupport.item(app, null, "New Profile..."));
            TestSupport.answer("Hang", "OK").join();
            TestSupport.answer("secret", "OK").join();
            TestSupport.answer("127.0.0.1", "Add").join();
            TestSupport.answer("127.0.0.9", "Done").join();
            // The connection is taken but never answered, so that host's gather blocks and the
            // wait dialog stays open.
            Socket held = silent.accept();
            TestSupport.waitFor(null, () -> app.waitProgress != null && app.waitProgress.getValue() == 1);
            JDialog wait = TestSupport.waitForDialog(null);
            // The close is sent as a WINDOW_CLOSING event on the event thread, as a click on the
            // title bar's close button would be, and it opens a confirmation owned by the wait
            // dialog.
            SwingUtilities.invokeLater(() -> wait.dispatchEvent(new WindowEvent(wait, WindowEvent.WINDOW_CLOSING)));
            JDialog confirm = TestSupport.waitForDialog(wait);
            SwingUtilities.invokeAndWait(() -> TestSupport.find(confirm, AbstractButton.class, "Yes").doClick());
            TestSupport.waitFor(null, () -> !app.getRefreshFlag() && !wait.isShowing());
            held.setSoTimeout(5000);
            // A read of -1 on the held socket proves that the client closed its end after the
            // cancel.
            assertEquals(-1, held.getInputStream().read());   // breakEm closed the exchange
            // A cancelled first gather leaves no model at all.
            assertNull(app.hostInfo);

            silent.close();
            TestSupport.click(TestSupport.item(app, null, "Refresh"));
            TestSupport.waitFor(null, () -> app.hostInfo != null && !app.getRefreshFlag());
            assertTrue(app.hostInfo.isAlive(0));
            assertFalse(app.hostInfo.isAlive(1));
        } finally {
            silent.close();
            TestSupport.dispose(app);
        }
    }

    @Test
    public void deadHostAndWrongPasswordShowInTheHostDetails() throws Exception {
        ClientApp app = newProfile("secret", "127.0.0.1", "127.0.0.4");
        try {
            assertTrue(app.hostInfo.isAlive(0));
            assertFalse(app.hostInfo.isAlive(1));
            MachineBtn dead = TestSupport.all(app.getContentPane(), MachineBtn.class).get(1);
            assertTrue(dead.getToolTipText().endsWith(app.resource.getString("MACHINE_BTN_TTIP_BAD")));
            assertTrue(details(dead).contains("Error type: Network"));

            HostObject before = app.hostInfo;
            // A new password starts a fresh gather, and with the wrong one host 0 fails the
            // agent's validation and shows a Password error type.
            TestSupport.click(TestSupport.item(app, null, "Change Password..."));
            TestSupport.answer("wrong", "OK").join();
            TestSupport.waitFor(null, () -> app.hostInfo != before && !app.getRefreshFlag());
            assertFalse(app.hostInfo.isAlive(0));
            String shown = details(TestSupport.all(app.getContentPane(), MachineBtn.class).get(0));
            assertTrue(shown, shown.contains("Error type: Password") && shown.contains("Validation failed"));
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void hostThatClosesBeforeItsGreetingShowsTheError() throws Exception {
        // something on the agent's port that takes each connection and closes it at once
        ServerSocket closing = new ServerSocket(TestSupport.agentPort, 5, InetAddress.getByName("127.0.0.5"));
        // Closes each accepted connection at once; the loop ends when closing.close() in the
        // finally block makes accept throw.
        new Thread(() -> {
            try {
                while (true)
                    closing.accept().close();
            } catch (Exception e) {
            }
        }).start();
        // A one-element holder lets the lambda store the app where the finally block can dispose
        // it.
        ClientApp[] app = new ClientApp[1];
        try {
            // The text of what uncaught returns must be "[]", an empty list, while the app handles
            // a host that drops the connection before its greeting, which it reports as an
            // Authorization error.
            assertEquals("[]", TestSupport.uncaught(() -> {
                app[0] = newProfile("secret", "127.0.0.1", "127.0.0.5");
                assertTrue(app[0].hostInfo.isAlive(0));
                assertEquals(4, app[0].hostInfo.totalLuns(0, 0));
                assertFalse(app[0].hostInfo.isAlive(1));
                assertTrue(details(TestSupport.all(app[0].getContentPane(), MachineBtn.class).get(1)).contains("Error type: Authorization"));
            }).toString());
        } finally {
            closing.close();
            if (app[0] != null)
                TestSupport.dispose(app[0]);
        }
    }

    /**
     * The text (488/489) and binary (468/469) reports of the same host read into the same model;
     * an API-7 agent refuses the binary one with AGENT_STATUS_INVALID_COMMAND (ClientApp then
     * falls back to text).
     */
    @Test
    public void textAndBinaryReportsReadTheSame() throws Exception {
        ClientApp app = TestSupport.newApp(false);
        try {
            for (String host : new String[] { "127.0.0.1", "127.0.0.2" }) {
                SClientComm cc = new SClientComm(host, TestSupport.agentPort, "secret", app.resource, app);
                AgentConfigData bin = cc.reportConfigDataEx();
                // The same command's text reply, stripped of its leading fields by text, is parsed
                // through the text constructor for the comparison.
                AgentConfigData txt = new AgentConfigData(text(cc, ClientComm.AGENT_REPORT_CONFIG_DATA, new String[0][0]));
                // Only the text form is trimmed, because its host name carries padding that the
                // binary form has not.
                assertEquals(bin.hostName, txt.hostName.trim());
                assertEquals(bin.raidInfo.totalLUNs, txt.raidInfo.totalLUNs);
                SubSysInfo sb = bin.subInfo[0], st = txt.subInfo[0];
                assertEquals(sb.subsysID, st.subsysID);
                assertEquals(sb.controller1SN.trim() + sb.controller2SN.trim(), st.controller1SN.trim() + st.controller2SN.trim());

                String id = sb.subsysID.toString();
                SubsysConfigData b = cc.reportSubsystemConfigEx(id);
                SubsysConfigData t = new SubsysConfigData(text(cc, ClientComm.AGENT_REPORT_SUBSYSTEM_CONFIGURATION,
                    new String[][] { { "SubId", id } }), 7, app);
                assertEquals(b.chassisName + b.totalLUNs + b.autoFailback + b.pathVerification + b.loadDistributionType,
                    t.chassisName + t.totalLUNs + t.autoFailback + t.pathVerification + t.loadDistributionType);
                // Each LUN record is compared through lun, which ignores unused path slots and
                // padding, the only places where the two formats may differ.
                for (int i = 0; i < b.totalLUNs; i++)
                    assertEquals(lun(b.agentLunData[i]), lun(t.agentLunData[i]));
            }
            SClientComm api7 = new SClientComm("127.0.0.3", TestSupport.agentPort, "secret", app.resource, app);
            // The API-7 host refuses the binary report, giving null and an error, while its text
            // report still carries all three LUNs.
            assertNull(api7.reportConfigDataEx());
            assertTrue(api7.getError().startsWith("AGENT_STATUS_INVALID_COMMAND"));
            assertEquals(3, api7.reportConfigData().subInfo[0].numberOfLUNs);
        } finally {
            TestSupport.dispose(app);
        }
    }

    /** An API-8 agent: binary reports (468/469) and a load distribution only the short names tell. */
    @Test
    public void api8HostGathersItsBinaryReportsAndShowsItsLoadBalancing() throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/standin/hosts.dat")), "ISO-8859-1");
        // BRAVO is rewritten to API 8, and the record ending in |secret|1|0|2 gets its last field
        // changed to 4, which the test expects to show as "Least I/O's" load balancing.
        String data = TestSupport.dataFile(text.replace("|BRAVO|9|", "|BRAVO|8|").replace("|secret|1|0|2\n", "|secret|1|0|4\n"));
        int port = TestSupport.freePort();
        Process agent = TestSupport.standIn(data, port, TestSupport.freePort(), Files.createTempDirectory("profiles").toFile(), null);
        ClientApp app = TestSupport.newApp(false);
        try {
            // Set before the profile is made, so the gather goes to the second agent's port and
            // not the shared one.
            app.netPort = port;
            TestSupport.newProfile(app, "Lab", "secret", "127.0.0.1", "127.0.0.2");
            assertTrue(app.hostInfo.isAlive(1));
            assertEquals(8, app.hostInfo.getAPIVersion(1));
            assertEquals(4, app.hostInfo.totalLuns(1, 0));
            assertEquals("AlternateOffline Available", modeAndState(app.hostInfo, 1, 1, 1));   // L2, past the first LUN record
            assertFalse(app.hostInfo.isControllerOnHostFailed(new Quad(1, 0, 0, 0), "SN0000A1"));   // each LUN's own paths
            assertTrue(details(TestSupport.all(app.getContentPane(), MachineBtn.class).get(1)).contains("Load Balancing: Least I/O's\n"));
        } finally {
            TestSupport.dispose(app);
            agent.destroy();
        }
    }

    /** A login answered with neither verdict is no login: no command follows. */
    @Test
    public void loginAnsweredWithNeitherVerdictSendsNoCommand() throws Exception {
        Vector<String> seen = new Vector<String>();
        // The greeting carries neither validation verdict, and the handler gives no reply; seen
        // records what the fake agent receives.
        ServerSocket agent = TestSupport.fakeAgent("127.0.0.6", "Unauthorized client; connection refused (-1)<EoM>", c -> null, seen);
        ClientApp app = TestSupport.newApp(false);
        try {
            SClientComm cc = new SClientComm("127.0.0.6", TestSupport.agentPort, "secret", app.resource, app);
            assertEquals("", cc.reportServerInfo());
            assertEquals("Authorization", cc.getErrorType());
            // Two entries are awaited, the second being "closed", meaning that the client sent no
            // command line and then closed.
            TestSupport.waitFor(null, () -> seen.size() == 2);
            assertEquals("[-, closed]", seen.toString());
        } finally {
            agent.close();
            TestSupport.dispose(app);
        }
    }

    /** Every report ends its connection: the binary ones after a refused login, the resync after its reply. */
    @Test
    public void reportsCloseTheirConnection() throws Exception {
        Vector<String> refused = new Vector<String>(), served = new Vector<String>();
        // Two fake agents, one refusing the login and one accepting it and answering any command
        // with |SUCCESS|.
        ServerSocket a = TestSupport.fakeAgent("127.0.0.6", "INFORMATION: Validation failed<EoM>", c -> null, refused);
        ServerSocket b = TestSupport.fakeAgent("127.0.0.7", "INFORMATION: Validation successful<EoM>", c -> "|SUCCESS|<EoM>", served);
        ClientApp app = TestSupport.newApp(false);
        try {
            SClientComm wrong = new SClientComm("127.0.0.6", TestSupport.agentPort, "wrong", app.resource, app);
            assertNull(wrong.reportConfigDataEx());
            assertNull(wrong.reportSubsystemConfigEx("5000A0B1C2D3E4F0"));
            assertTrue(new SClientComm("127.0.0.7", TestSupport.agentPort, "secret", app.resource, app).clientResync());
            // Four entries for the refused agent are two connections, each closed without a
            // command; two for the served one are the resync command and then its close.
            TestSupport.waitFor(null, () -> refused.size() == 4 && served.size() == 2);
            assertEquals("[-, closed, -, closed]", refused.toString());
            assertTrue(served.toString(), served.get(0).startsWith("464|") && served.get(1).equals("closed"));
        } finally {
            a.close();
            b.close();
            TestSupport.dispose(app);
        }
    }

    /** A reply broken off (here by the refresh cancel's breakEm) gives no text, only its error. */
    @Test
    public void brokenReplyGivesItsErrorAndNoText() throws Exception {
        // Unlike the greetings, the reply has no <EoM>, so the client reads its first line and
        // keeps waiting for the rest.
        ServerSocket agent = TestSupport.fakeAgent("127.0.0.6", "INFORMATION: Validation successful<EoM>", c -> "|SUCCESS| x86\n", new Vector<String>());
        ClientApp app = TestSupport.newApp(false);
        try {
            SClientComm cc = new SClientComm("127.0.0.6", TestSupport.agentPort, "secret", app.resource, app);
            String[] got = new String[1];
            // The report runs on its own thread, and a one-element array carries its result out,
            // because the calling thread must stay free to break the exchange.
            Thread t = new Thread(() -> got[0] = cc.reportServerInfo());
            t.start();
            Thread.sleep(1000);      // the first line is read, the rest waited for
            cc.breakEm();
            // Bounded at 5 seconds, so a client that ignores breakEm fails the assertions instead
            // of hanging the run.
            t.join(5000);
            assertEquals("", got[0]);
            assertEquals("Socket closed", cc.getError());
            assertEquals("Network", cc.getErrorType());
        } finally {
            agent.close();
            TestSupport.dispose(app);
        }
    }

    /** An agent that ends the exchange before its binary report: the host shows dead with the error. */
    @Test
    public void hostThatClosesBeforeItsReportShowsTheError() throws Exception {
        // The login succeeds, but the handler sends no report, so the binary report finds the
        // connection ended.
        ServerSocket agent = TestSupport.fakeAgent("127.0.0.6", "INFORMATION: Validation successful<EoM>", c -> null, new Vector<String>());
        ClientApp[] app = new ClientApp[1];
        try {
            assertEquals("[]", TestSupport.uncaught(() -> {
                app[0] = newProfile("secret", "127.0.0.6", "127.0.0.1");
                assertFalse(app[0].hostInfo.isAlive(0));
                assertTrue(app[0].hostInfo.isAlive(1));
                String shown = details(TestSupport.find(app[0].getContentPane(), MachineBtn.class, "127.0.0.6"));
                assertTrue(shown, shown.contains("Internal string: Nothing to read"));
            }).toString());
        } finally {
            agent.close();
            if (app[0] != null)
                TestSupport.dispose(app[0]);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** File > New with the given password and hosts, waited until the first refresh ends. */
    private static ClientApp newProfile(String password, String... hosts) throws Exception {
        ClientApp app = TestSupport.newApp(false);
        TestSupport.newProfile(app, "Lab", password, hosts);
        return app;
    }

    private static JButton toolbarButton(ClientApp app, String tipKey) {
        // Buttons are matched by the tooltip text the resource key resolves to, so a change of
        // label or icon does not matter; an AssertionError is thrown when none matches.
        for (JButton b : TestSupport.all(app.getContentPane(), JButton.class))
            if (app.resource.getString(tipKey).equals(b.getToolTipText()))
                return b;
        throw new AssertionError("no button " + tipKey);
    }

    /** Presses a host-bar button and reads the details it shows. */
    private static String details(MachineBtn b) throws Exception {
        // The click opens the host's details dialog, whose tree is walked in preorder, one node's
        // text to a line, so checks can look for whole lines such as "Load Balancing: Least
        // I/O's\n".
        TestSupport.click(b);
        JDialog d = TestSupport.waitForDialog(null);
        String s = "";
        Enumeration e = ((DefaultMutableTreeNode)TestSupport.all(d, JTree.class).get(0).getModel().getRoot()).preorderEnumeration();
        while (e.hasMoreElements())
            s += e.nextElement() + "\n";
        // Pressing OK and joining closes the dialog before returning, so the next dialog the test
        // waits for is not this one.
        TestSupport.answer(null, "OK").join();
        return s;
    }

    private static String modeAndState(HostObject h, int host, int lun, int path) {
        PathState p = h.getPathState(host, 0, lun, path);
        return p.getMode() + " " + p.getState();
    }

    /** One text command's reply data, as ClientComm's text reports strip it. */
    private static String text(SClientComm cc, int code, String[][] values) {
        // The data begins after the second '|': a reply "a|b|rest" gives "rest", and a reply with
        // fewer than two '|' comes back whole, because the -1 from indexOf makes the substring
        // start at 0.
        String reply = cc.readMsg(cc.sendCommandPid(code, values));
        return reply.substring(reply.indexOf('|', reply.indexOf('|') + 1) + 1);
    }

    /** What a LUN record says, both formats alike: paths in use only, NUL padding trimmed. */
    private static String lun(AgentLunData a) {
        LunData l = a.lunData;
        String s = new String(a.driveLetter).trim() + "," + new String(a.diskNumber).trim() + "," + a.labels[0].trim()
            + "," + l.lunID + "," + l.subsysID + "," + l.rdHandle + "," + l.groupID + "," + l.path.lun;
        // Null and invalid path slots are skipped, so records of the same LUN match when they list
        // the same paths in use in the same order.
        for (RDPath p : l.paths)
            if (p != null && p.isValid())
                s += ";" + p.serialNumber.trim() + "," + p.path.port + "-" + p.path.bus + "-" + p.path.target + "-"
                    + p.path.lun + "," + p.pathState.getMode() + "," + p.pathState.getState() + "," + p.controllerID;
        return s;
    }
}
