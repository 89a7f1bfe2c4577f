package unnamed;

import java.applet.Applet;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;

/**
 * The applet host: the browser runs it (through {@link Start}), it reads the page's parameters and
 * keeps the session's state. {@link AppletHost} is another name for this class.
 */
public class AppletClient extends Applet {

    public static final PropertyChangeSupport changeSupport = new PropertyChangeSupport(AppletClient.class);

    public static boolean debugEnabled;

    /** The applet's parameters by name, as read by {@link #readParameters()}. */
    protected final Hashtable<String, String> parameters = new Hashtable<String, String>();

    /** The callbacks the page's adverts are handed to, by id. */
    protected final Hashtable<String, ValueListener> callbacks = new Hashtable<String, ValueListener>();

    protected final Object owner;
    protected final int mode;
    protected boolean sessionStarted;
    protected String suggestedChannel;
    protected String userName;
    protected String password;
    protected boolean joinAfterLogin;

    public AppletClient(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    public static void appendLog(String msg) {
        System.out.println(msg);
    }

    public static void logDebug(String msg) {
        if (debugEnabled) {
            appendLog(msg);
        }
    }

    public static void logException(Throwable t) {
        t.printStackTrace(System.out);
    }

    public static long getNanoTime() {
        return System.nanoTime();
    }

    public void logError(String msg, Throwable t, String context) {
        appendLog(msg + (context == null ? "" : " " + context) + ": " + t);
        logException(t);
    }

    /** Reads the applet's parameters: the server's host and port, the channel and the debug switch. */
    protected void readParameters() {
        for (String name : new String[] {"host", "port", "channel", "debug"}) {
            String value = getParameter(name);
            if (value != null) {
                parameters.put(name, value);
            }
        }
        debugEnabled = Boolean.parseBoolean(parameters.get("debug"));
        if (parameters.containsKey("channel")) {
            applySuggestedChannel(parameters.get("channel"));
        }
    }

    protected void startSession() {
        sessionStarted = true;
    }

    protected void stopSession() {
        sessionStarted = false;
    }

    protected void disconnect() {
        sessionStarted = false;
    }

    protected void unregisterListener() {
        callbacks.clear();
    }

    public void resourceLoaded(String type, Object data) {
        logDebug(type + " " + data);
    }

    protected boolean checkActiveGroups() {
        return sessionStarted && userName != null && joinAfterLogin;
    }

    protected void autoLogin(String name, String pass) {
        login(name, pass, true);
    }

    protected void autoLoginNoJoin(String name, String pass) {
        login(name, pass, false);
    }

    private void login(String name, String pass, boolean join) {
        userName = name;
        password = pass;
        joinAfterLogin = join;
    }

    protected void invokeCallback(String id, String payload) {
        ValueListener callback = callbacks.get(id);
        if (callback != null) {
            callback.setProperty(id, payload);
        }
    }

    protected boolean applySuggestedChannel(String suggested) {
        if (suggested == null || suggested.length() == 0) {
            return false;
        }
        suggestedChannel = suggested;
        return true;
    }

    // ---- session (issue 3): members added by that part go below this line ----

    // ---- canvas (issue 4): members added by that part go below this line ----

    // ---- chat window (issue 5): members added by that part go below this line ----

    // ---- conversation windows and dialogs (issue 6): members added by that part go below this line ----

    // ---- plug-ins (issue 7): members added by that part go below this line ----

    // ---- overlays (issue 8): members added by that part go below this line ----

    // ---- resources and helpers (issue 9): members added by that part go below this line ----
}
