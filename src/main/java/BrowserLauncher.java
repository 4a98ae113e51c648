/*
 * Wraps java.awt.Desktop. Call isBrowserAvailable before openURL, because browse only works where
 * the BROWSE action is supported.
 */
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens pages in the desktop's web browser.
 */
public class BrowserLauncher {
    public static boolean isBrowserAvailable() {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
    }

    public static void openURL(String url) throws IOException {
        // URI.create throws IllegalArgumentException when the text is not a valid URI.
        Desktop.getDesktop().browse(URI.create(url));
    }
}
