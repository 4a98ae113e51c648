/*
 * Drives the window program built by TestSupport.newApp through its menus on the Swing event
 * thread and checks the menu bar, the three view bars, the legend, the look-and-feel change, About
 * and the exit paths. Each test builds its own app and disposes it in finally, so the timers of
 * one test stop before the next starts. Items that open a modal dialog are clicked with
 * invokeLater through click, so the test thread can find that dialog with waitForDialog and press
 * its button. Exit paths run under a temporary SecurityManager that turns System.exit into a
 * recorded status instead of ending the JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/** The window program's shell. */
public class ShellTest {
    /** The item of the app's menus whose label is the resource string of key. */
    static JMenuItem item(ClientApp app, String key) {
        // The label is looked up in the app's resource bundle, so the match follows whatever text
        // the bundle supplies; a null menu searches every menu, and no match gives null, which
        // click then rejects with "no such item".
        return TestSupport.item(app, null, app.resource.getString(key));
    }

    /** Clicks the item on the event thread without waiting, so a modal dialog can be answered. */
    static void click(ClientApp app, String key) {
        TestSupport.click(item(app, key));
    }

    @Test
    public void windowOpensWithMenusBarsAndInstructions() throws Exception {
        ClientApp app = TestSupport.newApp(false);
        try {
            JMenuBar bar = app.getJMenuBar();
            String menus = "";
            // Components that are not buttons, or whose text is empty, are skipped; every counted
            // label gets a trailing comma, hence the comma at the end of the expected string.
            for (int i = 0; i < bar.getComponentCount(); i++)
                if (bar.getComponent(i) instanceof AbstractButton && !((AbstractButton)bar.getComponent(i)).getText().isEmpty())
                    menus += ((AbstractButton)bar.getComponent(i)).getText() + ",";
            assertEquals("File,Edit,Properties,View,Configuration,Help,Exit,", menus);
            // The NORTH region of the content pane's BorderLayout holds a panel whose component 0
            // is the toolbar and component 1 the host bar, as the view test relies on.
            JPanel north = (JPanel)((BorderLayout)app.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
            assertEquals(2, north.getComponentCount());       // toolbar, host bar
            // texts ends every label with a newline, so the interval value " 90 " sits on its own
            // line right after the polling-interval label.
            assertTrue(TestSupport.texts(app.myStatusBar).contains(app.resource.getString("STATUS_POLLING_INTERVAL") + "\n 90 \n"));
            assertTrue(TestSupport.texts(app).contains(app.resource.getString("INSTRUCTION_TEXT")));
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void viewTogglesToolbarHostbarAndStatusBar() throws Exception {
        ClientApp app = TestSupport.newApp(false);
        try {
            JPanel north = (JPanel)((BorderLayout)app.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
            Component[] bars = { north.getComponent(0), north.getComponent(1), app.myStatusBar };
            String[] keys = { "MENU_VIEW_TOOLBAR", "MENU_VIEW_HOSTS", "MENU_VIEW_STATUSBAR" };
            // Each bar starts visible with its check item selected; the first doClick hides it and
            // clears the check, the second shows it again, leaving the window as found.
            for (int i = 0; i < 3; i++) {
                JMenuItem item = item(app, keys[i]);
                assertTrue(bars[i].isVisible() && item.isSelected());
                // invokeAndWait is used here because toggling opens no dialog, so the test can
                // wait for the event thread to finish before it checks visibility.
                SwingUtilities.invokeAndWait(() -> item.doClick());
                assertFalse(bars[i].isVisible() || item.isSelected());
                SwingUtilities.invokeAndWait(() -> item.doClick());
                assertTrue(bars[i].isVisible());
            }
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void legendListsSeventeenStates() throws Exception {
        ClientApp app = TestSupport.newApp(false);
        try {
            click(app, "MENU_VIEW_LEGEND");
            // The legend is modal and appears only after click's invokeLater runs; waitForDialog
            // polls for it for up to 20 s.
            JDialog d = TestSupport.waitForDialog(null);
            String[] lines = TestSupport.texts(d).split("\n");
            // texts yields one line per state description plus one for the OK button, so 18 lines;
            // index 16 is the last state.
            assertEquals(18, lines.length);                   // 17 states and OK
            assertEquals(app.resource.getString("WORKING_LUN_DESC"), lines[0]);
            assertEquals(app.resource.getString("DEAD_CLUSTER_DESC"), lines[16]);
            SwingUtilities.invokeAndWait(() -> TestSupport.find(d, AbstractButton.class, "OK").doClick());
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void changeLookAppliesTheChosenLook() throws Exception {
        LookAndFeel old = UIManager.getLookAndFeel();
        ClientApp app = TestSupport.newApp(false);
        try {
            click(app, "MENU_FILE_CHANGE_LOOK");
            JDialog d = TestSupport.waitForDialog(null);
            JComboBox looks = TestSupport.find(d, JComboBox.class, null);
            // The combo box offers exactly one entry per installed look and feel.
            assertEquals(UIManager.getInstalledLookAndFeels().length, looks.getItemCount());
            SwingUtilities.invokeAndWait(() -> {
                looks.setSelectedItem("CDE/Motif");
                TestSupport.find(d, AbstractButton.class, "OK").doClick();
            });
            // The empty task lets any events queued by the OK click run before the assertions read
            // the look and feel.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals("CDE/Motif", UIManager.getLookAndFeel().getName());
            // The menu bar's UI delegate is replaced when the look and feel changes; after the
            // switch its class name contains "motif".
            assertTrue(app.getJMenuBar().getUI().getClass().getName().contains("motif"));
        } finally {
            TestSupport.dispose(app);
            // The look and feel is global to UIManager, so it is restored on the event thread for
            // later tests; a failure to restore is ignored.
            SwingUtilities.invokeAndWait(() -> {
                try { UIManager.setLookAndFeel(old); } catch (Exception e) { }
            });
        }
    }

    @Test
    public void aboutShowsTheAboutText() throws Exception {
        ClientApp app = TestSupport.newApp(false);
        try {
            click(app, "MENU_HELP_ABOUT");
            JDialog d = TestSupport.waitForDialog(null);
            assertEquals(app.resource.getString("DIALOG_ABOUT"), d.getTitle());
            assertTrue(TestSupport.texts(d).startsWith(app.resource.getString("ABOUT_TEXT_1") + "\n"
                + app.resource.getString("ABOUT_TEXT_2") + "\n" + app.resource.getString("ABOUT_TEXT_3") + "\n"));
            SwingUtilities.invokeAndWait(() -> TestSupport.find(d, AbstractButton.class, "OK").doClick());
        } finally {
            TestSupport.dispose(app);
        }
    }

    /** Stops System.exit and records its status. */
    static class NoExit extends SecurityManager {
        /**
         * -1 means checkExit never ran; System.exit passes its status to checkExit first, so
         * throwing here stops the exit after recording it.
         */
        int status = -1;
        public void checkExit(int s) {
            status = s;
            throw new SecurityException("exit " + s);
        }
        /**
         * Left empty so every other permission check passes, including the one made by
         * setSecurityManager(null) in exits.
         */
        public void checkPermission(Permission p) {
        }
    }

    /** Runs r on the event thread; true when it called System.exit(0). */
    static boolean exits(Runnable r) throws Exception {
        NoExit guard = new NoExit();
        System.setSecurityManager(guard);
        try {
            // The SecurityException from checkExit arrives wrapped in InvocationTargetException;
            // only that cause is swallowed, anything else is rethrown.
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof SecurityException)) throw e;
        } finally {
            // Removing the manager in finally lets later tests and the test runner itself exit
            // normally.
            System.setSecurityManager(null);
        }
        // True only for status 0; a nonzero status, or no exit at all, leaves the result false.
        return guard.status == 0;
    }

    @Test
    public void fileExitAndExitButtonEndTheProgram() throws Exception {
        ClientApp app = TestSupport.newApp(false);
        try {
            assertTrue(exits(() -> item(app, "MENU_FILE_EXIT").doClick()));
            // Besides File > Exit, the menu bar holds an item labelled "Exit" directly, found by
            // its text rather than a resource key.
            assertTrue(exits(() -> TestSupport.find(app.getJMenuBar(), JMenuItem.class, "Exit").doClick()));
        } finally {
            TestSupport.dispose(app);
        }
    }

    @Test
    public void closingWithAChangedHostListOffersToSaveThenEnds() throws Exception {
        TestSupport.startStandIn();
        ClientApp app = TestSupport.newApp(false);
        try {
            // Creating a profile with one host leaves the host list changed, which is what makes
            // closing ask whether to save.
            TestSupport.newProfile(app, "Lab", "secret", "127.0.0.1");
            // The answering thread starts before the close so it is already polling when the modal
            // question appears; "No" declines saving and the close goes on to exit.
            Thread no = TestSupport.answer(null, "No");
            // dispatchEvent runs on the event thread and delivers WINDOW_CLOSING as a close from
            // the title bar would.
            assertTrue(exits(() -> app.theFrame.dispatchEvent(new WindowEvent(app.theFrame, WindowEvent.WINDOW_CLOSING))));
            no.join(1000);
            // Had the question never been asked, the answering thread would still be polling for a
            // dialog when the one-second join returns.
            assertFalse(no.isAlive());                        // the save question was asked and answered
        } finally {
            TestSupport.dispose(app);
            // The agent process is stopped here because only this test in the class started it.
            TestSupport.stopStandIn();
        }
    }
}
