import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Help > About in web mode: the icon and the ABOUT_TEXT lines.
 */
public class SPAboutBox {
    public SPAboutBox(ResourceBundle resource, ClientApp app) {
        String[] text = new String[3];
        text[0] = resource.getString("ABOUT_TEXT_1");
        text[1] = resource.getString("ABOUT_TEXT_2");
        text[2] = resource.getString("ABOUT_TEXT_3");
        JOptionPane.showMessageDialog(app, text, resource.getString("DIALOG_ABOUT"),
            JOptionPane.PLAIN_MESSAGE, app.images.securePathIcon);
    }
}
