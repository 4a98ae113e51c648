import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The profile jobs of the File menu, as a user runs them: local files (SProfileHandler, through
 * its file dialog) for the window program, the web server's store (WProfileHandler) for the web
 * start.
 */
public class ProfileTest {
    /**
     * Holds every local profile for the whole class, and files are not removed between tests, so
     * each test writes and reads under file names of its own.
     */
    private static File dir;
    /**
     * JUnit makes a fresh instance per test, so this starts null and is only set once the test (or
     * newProfile) creates a window.
     */
    private ClientApp app;

    @BeforeClass
    public static void start() throws Exception {
        // Started once before any test, because the hosts 127.0.0.x in these profiles must answer
        // for a refresh to mark them alive, as assertOpened and the password tests check.
        TestSupport.startStandIn();
        dir = Files.createTempDirectory("hst").toFile();
    }

    @AfterClass
    public static void stop() throws Exception {
        TestSupport.stopStandIn();
    }

    @After
    public void close() throws Exception {
        // A test that fails before creating its window leaves app null, and disposal is skipped
        // then.
        if (app != null)
            TestSupport.dispose(app);
    }

    @Test
    public void saveWritesTheProfileWithoutThePasswordUnlessAsked() throws Exception {
        app = newProfile(false, "Lab", "127.0.0.1", "127.0.0.2:c1");
        menu("Polling Interval...");
        TestSupport.fill("120", "OK");
        menu("Save Profile");
        TestSupport.fill(dir + "/Lab.hst", "Save");
        // join blocks until the dialog has really been answered; here "No" refuses to store the
        // password, so no password= line is written.
        TestSupport.answer(null, "No").join();
        settle();
        // The saved layout is name, then poll, then an optional password, then one host= line per
        // host in list order, with the ":c1" suffix kept as typed. Saving also clears the changed
        // mark, which greys out Save Profile.
        assertEquals("name=Lab\npoll=120\nhost=127.0.0.1\nhost=127.0.0.2:c1\n", read(new File(dir, "Lab.hst")));
        assertFalse(TestSupport.item(app, null, "Save Profile").isEnabled());
    }

    @Test
    public void saveAsWritesUnderTheNewName() throws Exception {
        app = newProfile(false, "Lab", "127.0.0.3");
        menu("Save Profile As...");
        // The typed path has no suffix, yet the file read back is Other.hst and its name= line
        // takes the new name, so Save As both adds the extension and renames the profile.
        TestSupport.fill(dir + "/Other", "Save");
        TestSupport.answer(null, "Yes").join();
        settle();
        // With no polling interval set, poll=90 is written, and "Yes" places password=secret
        // between the poll and host lines.
        assertEquals("name=Other\npoll=90\npassword=secret\nhost=127.0.0.3\n", read(new File(dir, "Other.hst")));
        assertTrue(app.theFrame.getTitle().endsWith(" - Other"));
    }

    @Test
    public void openFillsHostsGathersAndRestoresPollAndViews() throws Exception {
        // The view= line must come back as a single DispType named NetWare with display 3, which
        // assertOpened checks along with the poll of 300 shown in the status bar.
        write(new File(dir, "Open.hst"), "name=Open\npoll=300\npassword=secret\nhost=127.0.0.1\nhost=127.0.0.3\nview=NetWare:3\n");
        app = TestSupport.newApp(false);
        menu("Open Profile...");
        TestSupport.fill(dir + "/Open.hst", "Open");
        settle();
        assertOpened(300);
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        File f = new File(dir, "Gone.hst");
        write(f, "host=127.0.0.1\n");
        app = TestSupport.newApp(false);
        menu("Delete Profile...");
        TestSupport.fill(f.getPath(), "Delete");
        // The confirmation names the profile without its .hst suffix, and the first round answers
        // No, so the file must survive before the Yes round removes it.
        assertTrue(TestSupport.message(false).contains("delete Gone?"));
        TestSupport.answer(null, "No").join();
        settle();
        assertTrue(f.exists());
        menu("Delete Profile...");
        TestSupport.fill(f.getPath(), "Delete");
        TestSupport.answer(null, "Yes").join();
        settle();
        assertFalse(f.exists());
    }

    @Test
    public void webSaveAndSaveAsKeepProfilesOnTheServer() throws Exception {
        // In web mode Save Profile shows no file dialog. The profile lands in profileDir as a file
        // named exactly after the profile, space included and no extension.
        app = newProfile(true, "Web Lab", "127.0.0.1");
        menu("Save Profile");
        TestSupport.answer(null, "No").join();
        settle();
        assertEquals("name=Web Lab\npoll=90\nhost=127.0.0.1\n", read(new File(TestSupport.profileDir, "Web Lab")));
        menu("Save Profile As...");
        // Save As in web mode asks for the new name in a text dialog closed with OK, not a file
        // dialog.
        TestSupport.fill("Web Copy", "OK");
        TestSupport.answer(null, "No").join();
        settle();
        assertEquals("name=Web Copy\npoll=90\nhost=127.0.0.1\n", read(new File(TestSupport.profileDir, "Web Copy")));
        assertTrue(app.theFrame.getTitle().endsWith(" - Web Copy"));
    }

    @Test
    public void webOpenFillsHostsGathersAndRestoresPollAndViews() throws Exception {
        write(new File(TestSupport.profileDir, "Web Open"),
            "name=Web Open\npoll=300\npassword=secret\nhost=127.0.0.1\nhost=127.0.0.3\nview=NetWare:3\n");
        app = TestSupport.newApp(true);
        menu("Open Profile...");
        // The web Open picks the profile from a list of names (choose) rather than typing a path.
        choose("Web Open");
        settle();
        assertOpened(300);
    }

    @Test
    public void webDeleteAsksFirst() throws Exception {
        File f = new File(TestSupport.profileDir, "Web Gone");
        write(f, "host=127.0.0.1\n");
        app = TestSupport.newApp(true);
        menu("Delete Profile...");
        choose("Web Gone");
        TestSupport.answer(null, "No").join();
        settle();
        assertTrue(f.exists());
        menu("Delete Profile...");
        choose("Web Gone");
        TestSupport.answer(null, "Yes").join();
        settle();
        assertFalse(f.exists());
    }

    @Test
    public void clearOffersToSaveAChangedList() throws Exception {
        app = newProfile(false, "Lab", "127.0.0.1");
        // File > New: a cancel at the save question keeps the changed list as it is
        String title = app.theFrame.getTitle();
        // New first asks for the name and then, because the host list was changed, whether to
        // save. Cancel at that second question aborts the whole New, so the title and host bar
        // stay as captured.
        menu("New Profile...");
        TestSupport.answer("Other", "OK").join();
        TestSupport.answer(null, "Cancel").join();
        settle();
        assertEquals(title, app.theFrame.getTitle());
        assertEquals("127.0.0.1,", hostBar());
        menu("Close Profile");
        // Close Profile asks the same save question. No discards the list: no machines, an empty
        // host bar, and Save Profile disabled again.
        assertTrue(TestSupport.message(false).contains("Save"));
        TestSupport.answer(null, "No").join();
        settle();
        assertEquals(0, app.vecMachines.size());
        assertEquals("", hostBar());
        assertFalse(TestSupport.item(app, null, "Save Profile").isEnabled());
    }

    @Test
    public void addAndDeleteHostChangeListBarTreeAndMarkChanged() throws Exception {
        // This profile has no name= line, and the test only needs its two hosts.
        write(new File(dir, "Two.hst"), "poll=90\npassword=secret\nhost=127.0.0.1\nhost=127.0.0.2\n");
        app = TestSupport.newApp(false);
        menu("Open Profile...");
        TestSupport.fill(dir + "/Two.hst", "Open");
        settle();
        // A freshly opened profile counts as unchanged, so Save Profile starts disabled.
        assertFalse(TestSupport.item(app, null, "Save Profile").isEnabled());
        menu("Add Host...");
        // The Add Host dialog stays open for further hosts after Add, and Done closes it.
        TestSupport.answer("127.0.0.3", "Add").join();
        TestSupport.answer(null, "Done").join();
        settle();
        assertEquals("127.0.0.1,127.0.0.2,127.0.0.3,", hostBar());
        assertEquals(3, app.hostInfo.numHosts());
        assertTrue(TestSupport.item(app, null, "Save Profile").isEnabled());
        menu("Save Profile");
        // After saving with Yes the mark is clear again, so the enabled Save Profile after Delete
        // Host proves that removing a host marks the profile changed.
        TestSupport.answer(null, "Yes").join();
        settle();
        assertFalse(TestSupport.item(app, null, "Save Profile").isEnabled());
        menu("Delete Host...");
        choose("127.0.0.1");
        settle();
        assertEquals("127.0.0.2,127.0.0.3,", hostBar());
        assertEquals(2, app.hostInfo.numHosts());
        assertTrue(TestSupport.item(app, null, "Save Profile").isEnabled());
    }

    @Test
    public void changePasswordAppliesToEveryHostAndRefreshes() throws Exception {
        app = newProfile(false, "Lab", "127.0.0.1", "127.0.0.3");
        menu("Change Password...");
        // A wrong password (also longer than 16 characters) leaves both hosts not alive after the
        // refresh, and the right one revives both, so the change reaches every host in the list.
        TestSupport.answer("wrong-and-longer-than-16", "OK").join();
        settle();
        assertFalse(app.hostInfo.isAlive(0) || app.hostInfo.isAlive(1));
        menu("Change Password...");
        TestSupport.answer("secret", "OK").join();
        settle();
        assertTrue(app.hostInfo.isAlive(0) && app.hostInfo.isAlive(1));
    }

    /** Not a profile, an empty one, mixed clusters, one without its password (asked; a cancel is an error). */
    @Test
    public void openErrorsAndThePasswordPrompt() throws Exception {
        write(new File(dir, "Junk.hst"), "hello world\n");
        write(new File(dir, "Empty.hst"), "");
        write(new File(dir, "Mixed.hst"), "host=127.0.0.1:c1\nhost=127.0.0.2\n");
        write(new File(dir, "NoPw.hst"), "poll=60\nhost=127.0.0.1\n");
        app = TestSupport.newApp(false);
        // Each case pairs a file with the exact error text: Junk has no key=value lines, Empty has
        // no lines at all, and Mixed puts a ":c1" host beside a host with no suffix. Every message
        // is dismissed with OK before the next open.
        String[][] cases = { { "Junk", "Error opening Junk\nError reading file" },
            { "Empty", "Error opening Empty\nNo hosts found in file" },
            { "Mixed", "Error opening Mixed\nProfile contains mixed clusters" } };
        for (String[] c : cases) {
            menu("Open Profile...");
            TestSupport.fill(dir + "/" + c[0] + ".hst", "Open");
            assertEquals(c[1], TestSupport.message(false));
            TestSupport.answer(null, "OK").join();
        }
        menu("Open Profile...");
        TestSupport.fill(dir + "/NoPw.hst", "Open");
        // NoPw has no password= line, so opening prompts for one naming the profile. Cancel there
        // becomes an error and loads nothing, which leaves zero machines.
        assertTrue(TestSupport.message(false).contains("NoPw"));
        TestSupport.answer(null, "Cancel").join();
        assertEquals("Error opening NoPw\nNo password given", TestSupport.message(false));
        TestSupport.answer(null, "OK").join();
        settle();
        assertEquals(0, app.vecMachines.size());
        menu("Open Profile...");
        TestSupport.fill(dir + "/NoPw.hst", "Open");
        // The second try types the password, so the single host is listed and gathers alive.
        TestSupport.answer("secret", "OK").join();
        settle();
        assertEquals("127.0.0.1,", hostBar());
        assertTrue(app.hostInfo.isAlive(0));
    }

    /** File > New: name, password "secret", the hosts; the refresh gathers. */
    private ClientApp newProfile(boolean web, String name, String... hosts) throws Exception {
        // The field is assigned as well as returned, so close() disposes the window even if a
        // later step in the caller fails.
        app = TestSupport.newApp(web);
        TestSupport.newProfile(app, name, "secret", hosts);
        settle();
        return app;
    }

    private void assertOpened(int poll) throws Exception {
        assertEquals("127.0.0.1,127.0.0.3,", hostBar());
        assertTrue(app.hostInfo.isAlive(0) && app.hostInfo.isAlive(1));
        // The status bar shows the poll with a space on each side, so 300 must appear as the label
        // text " 300 ".
        assertTrue(hasLabel(app, " " + poll + " "));
        assertEquals(1, app.prefKnownOpSys.size());
        assertEquals("NetWare", ((DispType)app.prefKnownOpSys.get(0)).name);
        assertEquals(3, ((DispType)app.prefKnownOpSys.get(0)).display);
    }

    /** Clicks the menu item; its dialogs are answered after. */
    private void menu(String text) {
        TestSupport.click(TestSupport.item(app, null, text));
    }

    /** Picks item in the dialog's list of choices and presses OK. */
    private static void choose(String item) throws Exception {
        // The selection and the OK click run together on the Swing thread through invokeAndWait,
        // so the dialog is closed by the time choose returns.
        JDialog d = TestSupport.waitForDialog(null);
        SwingUtilities.invokeAndWait(() -> {
            TestSupport.find(d, JComboBox.class, null).setSelectedItem(item);
            TestSupport.find(d, AbstractButton.class, "OK").doClick();
        });
    }

    /** Waits until the events queued so far ran, no refresh runs and no modal dialog shows. */
    private void settle() throws Exception {
        // Needs three quiet rounds in a row, and any busy round resets the count. For example,
        // busy, quiet, quiet, busy, quiet, quiet, quiet ends after 7 rounds. The 400-round cap, at
        // least 20 s of sleeps, returns without failing, so a stuck state shows up in the caller's
        // assertions.
        for (int quiet = 0, i = 0; quiet < 3 && i < 400; i++) {
            // An empty invokeAndWait returns only after every event queued before it has run.
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(50);
            // A refresh in progress, the app's wait dialog, or any showing modal dialog makes the
            // round busy.
            boolean busy = app.getRefreshFlag() || app.waitDialogAlive();
            for (Window w : Window.getWindows())
                busy |= w instanceof JDialog && ((JDialog)w).isModal() && w.isShowing();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** The host bar's buttons, in order. */
    private String hostBar() {
        String s = "";
        for (MachineBtn b : TestSupport.all(app, MachineBtn.class))
            s += b.isShowing() ? b.getName() + "," : "";
        return s;
    }

    private static boolean hasLabel(Container c, String text) {
        for (JLabel l : TestSupport.all(c, JLabel.class))
            if (text.equals(l.getText()))
                return true;
        return false;
    }

    private static String read(File f) throws Exception {
        // UTF-8 is used for both reading and writing, so the expected strings compare exactly with
        // what the app wrote.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }
}
