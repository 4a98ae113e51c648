import java.net.URL;

/*
 * Stand-in for the web browser of the in-page start: no browser here runs applets, so this does
 * the browser's part for the no-argument ClientApp and no more. It hands the applet a stub and
 * context (an AppletFrame) whose document base is a page on the web-server stand-in, then calls
 * init() and start(), shown in that frame.
 *   java --limit-modules java.desktop -cp target/classes BrowserStart [page URL]
 * The page defaults to http://127.0.0.1:<ClientApp.HMMO_PORT>/<ClientApp.HMMO_NAME>/index.htm.
 */
public class BrowserStart {
    public static void main(String[] args) throws Exception {
        final URL page = new URL((args.length > 0) ? args[0]
            : "http://127.0.0.1:" + ClientApp.HMMO_PORT + "/" + ClientApp.HMMO_NAME + "/index.htm");
        final URL base = new URL(page, ".");
        ClientApp app = new ClientApp();
        AppletFrame frame = new AppletFrame(app, 800, 600, false) {
            public URL getDocumentBase() {
                return page;
            }
            public URL getCodeBase() {
                return base;
            }
        };
        app.init();
        app.start();
        frame.setVisible(true);
    }
}
