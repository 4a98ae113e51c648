import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * The splash shown when the program starts: the page SPLASH_FILE_NAME beside the applet's code
 * when it can be read, else the icon and the ABOUT_TEXT lines. It does not block, and closes
 * itself when the time given to showSplash is up.
 */
public class SplashDialog extends JDialog {
    public SplashDialog(ResourceBundle resource, ClientApp app) {
        super((Frame)null, resource.getString("APP_TITLE"), false);
        setUndecorated(true);
        JComponent view;
        try {
            view = new JEditorPane(new URL(app.getCodeBase(), resource.getString("SPLASH_FILE_NAME")));
        } catch (Exception e) {
            view = new JLabel("<html>" + resource.getString("ABOUT_TEXT_1") + "<br>" + resource.getString("ABOUT_TEXT_2")
                + "<br>" + resource.getString("ABOUT_TEXT_3") + "</html>", app.images.securePathIcon, JLabel.CENTER);
        }
        view.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
            BorderFactory.createEmptyBorder(20, 20, 20, 20)));
        getContentPane().add(view);
        pack();
        setLocationRelativeTo(app);
    }

    public void showSplash(int seconds) {
        Timer timer = new Timer(seconds*1000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setVisible(false);
            }
        });
        timer.setRepeats(false);
        setVisible(true);
        timer.start();
    }
}
