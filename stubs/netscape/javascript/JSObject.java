package netscape.javascript;

import java.applet.Applet;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the browser plug-in's netscape.javascript.JSObject (the JDK's jdk.jsobject module has no
 * getWindow(Applet); it is left out of the build and the runs with --limit-modules java.se). A JavaScript
 * object of the page; getWindow gives the window of the page hosting the applet, which the applet's host
 * hands over through setWindow.
 */
public abstract class JSObject {

    private static final Map<Applet, JSObject> windows = new WeakHashMap<Applet, JSObject>();

    public abstract Object call(String methodName, Object[] args) throws JSException;

    public abstract Object eval(String s) throws JSException;

    public static JSObject getWindow(Applet applet) throws JSException {
        synchronized (windows) {
            JSObject window = windows.get(applet);
            if (window == null) {
                throw new JSException("no page hosts " + applet);
            }
            return window;
        }
    }

    /** Called by the applet's host: the window of the page the applet is on. */
    public static void setWindow(Applet applet, JSObject window) {
        synchronized (windows) {
            windows.put(applet, window);
        }
    }
}
