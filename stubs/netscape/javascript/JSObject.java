package netscape.javascript;

import java.applet.Applet;

/*
 * Stand-in for the browser plug-in's JavaScript window object, with only what ClientApp calls.
 * No start here runs inside a browser, so there is never a window: getWindow always fails, and
 * ClientApp then leaves its user agent and cookie empty.
 */
public abstract class JSObject {
    public static JSObject getWindow(Applet applet) {
        throw new IllegalStateException("No browser window holds this applet");
    }

    public abstract Object eval(String script);
}
