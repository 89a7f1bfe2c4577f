package unnamed;

import java.applet.Applet;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;

/**
 * The applet host: the browser runs it (through {@link Start}), it reads the page's parameters and
 * keeps the session's state. {@link AppletHost} is another name for this class.
 */
public class AppletClient extends Applet implements AppContext, JsImageCache.JsCapableApplet {

    public static final PropertyChangeSupport changeSupport = new PropertyChangeSupport(AppletClient.class);

    public static boolean debugEnabled;

    /** The applet's parameters by name, as read by {@link #readParameters()}. */
    protected final Hashtable<String, String> parameters = new Hashtable<String, String>();

    /** The callbacks the page's adverts are handed to, by id. */
    protected final Hashtable<String, ValueListener> callbacks = new Hashtable<String, ValueListener>();

    protected final int mode;
    protected boolean sessionStarted;
    protected String suggestedChannel;
    protected String userName;
    protected String password;
    protected boolean joinAfterLogin;

    public AppletClient(Object owner, int mode) {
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
        runningHost = this;
        ReportQueue.setHost(this);
        openSession();
        if (loginHelper == null) {
            loginHelper = new ScrollPane((AppletHost) this, this, suggestedChannel, new java.awt.TextField(), new java.awt.TextField(), (AppletHost) this);
            new ConsolePanel2(this, this);
            startImageCache();
        }
    }

    protected void stopSession() {
        sessionStarted = false;
        closeSession();
    }

    protected void disconnect() {
        stopSession();
    }

    protected void clearCallbacks() {
        callbacks.clear();
    }

    public void resourceLoaded(String type, Object data) {
        logDebug(type + " " + data);
    }

    protected boolean checkActiveGroups() {
        return sessionStarted && !joinedChannels.isEmpty();
    }

    protected void autoLogin(String name, String pass) {
        login(name, pass, suggestedChannel, true);
    }

    protected void autoLoginNoJoin(String name, String pass) {
        login(name, pass, suggestedChannel, false);
    }

    /** Sends the login now, or once the server has opened the session. */
    public void login(String name, String pass, String channel, boolean join) {
        userName = name;
        password = pass;
        joinAfterLogin = join;
        loginChannel = channel;
        loginSent = sendLogin();
    }

    protected void invokeCallback(final String id, final String payload) {
        final ValueListener callback = callbacks.get(id);
        if (callback != null) {
            runInBackground(new Runnable() {
                public void run() {
                    callback.setProperty(id, payload);
                }
            });
        }
    }

    protected boolean applySuggestedChannel(String suggested) {
        if (suggested == null || suggested.length() == 0) {
            return false;
        }
        suggestedChannel = suggested;
        return true;
    }


    /** The message schema shipped with the code (see {@link Message#load}). */
    public static final String SCHEMA_RESOURCE = "/unnamed/messages.schema";

    /** The running host; its {@link #refresh()} reconnects a session that has ended. */
    public static AppletClient runningHost;

    /** The event bus: every message from the server is dispatched on it by its type. */
    public final WeakListenerRegistry eventQueue = new WeakListenerRegistry();

    public final TaskQueue taskQueue = new TaskQueue();

    /** The schema; {@code schema.create(type)} makes a message to send. */
    public final Message schema = Message.load(SCHEMA_RESOURCE);

    protected volatile ConnectionThread connection;
    protected PollingWorker keepAlive;
    protected long keepAliveMillis = 30000L;
    protected volatile MessageListener messageListener;
    protected String loginChannel;
    protected volatile boolean loginSent;
    protected ScrollPane loginHelper;
    protected final Hashtable storedValues = new Hashtable();
    protected final Hashtable preferences = new Hashtable();
    protected final Hashtable commands = new Hashtable();
    protected final Hashtable types = new Hashtable();
    /** The channels the server has confirmed this session joined. */
    protected final java.util.Vector joinedChannels = new java.util.Vector();

    protected final ConnectionListener sessionListener = new ConnectionListener() {
        public void onConnectFailed() {
            appendLog("session: no connection to " + parameters.get("host") + ":" + parameters.get("port"));
        }

        public void onDisconnect() {
            joinedChannels.removeAllElements();
            sessionOpen = false;
            PopupWindow.refreshAll();
            appendLog("session: disconnected");
        }

        /** The server answered the keep-alive or opened the session: a login made before goes out now. */
        public void onPong() {
            if (userName != null && !loginSent) {
                loginSent = sendLogin();
            }
            eventQueue.handle(schema.create(StringTable.get(342)));
        }

        public void onMessage(Message message) {
            deliver(message);
        }
    };

    /** Hands a message from the server to the event bus and to the listener set with setMessageListener. */
    protected void deliver(Message message) {
        appendLog("session: received " + message.getName());
        eventQueue.handle(message);
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.handleMessage(message);
        }
        if (message.isType("joined")) {
            String channel = message.getString("channel");
            if (!joinedChannels.contains(channel)) {
                joinedChannels.addElement(channel);
            }
            openWindow(channel);
        } else if (message.isType("chat")) {
            showChat(message.getString("channel"), message.getString("from"), message.getString("text"));
        } else if (message.isType("members")) {
            showMembers(message.getString("channel"), message.getVector("name"));
        }
    }

    /**
     * Who is in a channel, as the server tells it on each join and leave, fills its window's name list (a window
     * whose layout refused its panels has none); this user is flagged.
     */
    public void showMembers(String channel, java.util.Vector names) {
        BrowserFrame frame = findScene(channel);
        if (frame != null && frame.getDocument() != null) {
            frame.setPanelText(TextUtils.joinItems(StringTable.get(9707), names), 0);
            frame.setPanelFlag(userName, true, 0);
            frame.setPanelStatus(String.valueOf(names.size()));
        }
    }

    /** What a channel's window sends: text starting with StringTable.get(683) is a command, anything else a chat line. */
    public void sendCommand(String channel, String text) {
        Message input = schema.create(text.startsWith(StringTable.get(683)) ? "command" : "chat");
        input.setString("channel", channel);
        input.setString("text", text);
        postEvent(input);
    }

    public void leaveChannel(String channel) {
        joinedChannels.removeElement(channel);
        postEvent(schema.create("leave").setString("channel", channel));
    }

    protected void openSession() {
        String host = parameters.get("host");
        String port = parameters.get("port");
        connection = new ConnectionThread(schema, host != null ? host : "localhost",
            new int[] {port != null ? Integer.parseInt(port) : 7777}, sessionListener);
        connection.start();
        keepAlive = new PollingWorker(this, connection);
    }

    protected void closeSession() {
        if (keepAlive != null) {
            keepAlive.stopped = true;
            keepAlive = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    protected boolean sendLogin() {
        Message login = schema.create("login");
        login.setString("name", userName);
        login.setString("password", password);
        login.setString("channel", loginChannel);
        login.setBoolean("join", joinAfterLogin);
        return postEvent(login);
    }

    /** PollingWorker's tick: sends the session's keep-alive and waits keepAliveMillis for the next. */
    public void onTick(Object payload, Object nextWait) {
        ((long[]) nextWait)[0] = keepAliveMillis;
        if (payload == connection) {
            postEvent(schema.create(StringTable.get(342)));
        }
    }

    /**
     * A frame's length prefix, as ConnectionThread reads it back: below 129 one byte (length - 1);
     * else 0x80 | extra byte count << 5 | low 5 bits of (length - 1), then the rest low byte first.
     */
    public static byte[] encodeLength(int length) {
        int value = length - 1;
        if (value < 128) {
            return new byte[] {(byte) value};
        }
        int rest = value >>> 5;
        int extra = rest < 0x100 ? 1 : rest < 0x10000 ? 2 : 3;
        byte[] prefix = new byte[extra + 1];
        prefix[0] = (byte) (0x80 | extra << 5 | value & 31);
        for (int i = 1; i <= extra; i++) {
            prefix[i] = (byte) (rest >>> ((i - 1) << 3));
        }
        return prefix;
    }

    public static void runInBackground(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    public static void repaintVector(java.util.Vector components) {
        for (int i = 0; i < components.size(); i++) {
            ((java.awt.Component) components.elementAt(i)).repaint();
        }
    }

    public Message newEvent() {
        return schema.newInstance(0);
    }

    /** Sends a message to the server; false while there is no session. */
    public boolean postEvent(Message event) {
        ConnectionThread c = connection;
        return c != null && c.send(event);
    }

    public WeakListenerRegistry getEventQueue() {
        return eventQueue;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void scheduleTask(TimedTask task) {
        taskQueue.schedule(task);
    }

    public Object getStoredValue(String key) {
        return storedValues.get(key);
    }

    public boolean storeValue(String key, Object value) {
        storedValues.put(key, value);
        return true;
    }

    public boolean hasKey(String key) {
        return storedValues.containsKey(key);
    }

    public Object getOption(String key) {
        Object value = preferences.get(key);
        return value != null ? value : parameters.get(key);
    }

    public void putPreference(String key, String value) {
        preferences.put(key, value);
    }

    public void registerCommand(String command, InputHandler handler) {
        commands.put(command, handler);
    }

    public void removeCommand(String command, InputHandler handler) {
        if (commands.get(command) == handler) {
            commands.remove(command);
        }
    }

    public boolean isDebug() {
        return debugEnabled;
    }

    public void setRunning(boolean running) {
    }

    /** The logged-in user's name (empty before a login): the plug-ins tell their own user's entries by it. */
    public String getUserName() {
        return userName != null ? userName : "";
    }

    public void registerType(Class cls) {
        types.put(cls.getName(), cls);
    }

    /** Runs a script in the page that hosts the applet. */
    public Object evalScript(String script) {
        try {
            return netscape.javascript.JSObject.getWindow(this).eval(script);
        } catch (netscape.javascript.JSException e) {
            logError("script", e, script);
            return null;
        }
    }

    /** Reconnects when the session has ended. */
    public void refresh() {
        if (sessionStarted && (connection == null || connection.hasStopped())) {
            closeSession();
            openSession();
        }
    }


    /** Java 2D is present: Cell's flips and clip paths use it. */
    public static boolean graphicsAvailable = true;

    /** Diagnostics (SceneView's counts and debug shortcuts) and the frame-rate overlay. */
    public static boolean diagnostics;
    public static boolean debugOverlay;

    /** Frame statistics of the canvases: frames painted, their total and their longest time in ns. */
    public static long framesPainted;
    public static long paintNanosTotal;
    public static long paintNanosMax;

    /** Sounds are off. */
    public static boolean muted;

    /** The host's images by name; an image that can't be had is Cell.EMPTY, a blank placeholder. */
    protected final Hashtable images = new Hashtable();

    /** The stand-alone main window, once opened. */
    protected MainWindow mainWindow;

    // The nine-patch borders load their pieces through the host.
    {
        NinePatchBorder.setHost(this);
    }

    public static void setGraphicsScale(java.awt.Graphics g, float sx, float sy) {
        GraphicsUtils.scale(g, sx, sy);
    }

    public static boolean isAntialiasing(java.awt.Graphics g) {
        return GraphicsUtils.isAntialiasing(g);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** "name.key=value.key=value.": every key after the name, numbers as Integer. */
    public static Hashtable parseProperties(String s) {
        Hashtable table = new Hashtable();
        String[] parts = splitString(s, '.');
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq < 0)
                continue;
            String key = parts[i].substring(0, eq);
            String value = parts[i].substring(eq + 1);
            try {
                table.put(key, Integer.valueOf(value));
            } catch (NumberFormatException e) {
                table.put(key, value);
            }
        }
        return table;
    }

    /** Opens the stand-alone 1008 x 691 main window, or shows it again once closed; it puts its frame and start time into storedValues. */
    public void openMainWindow() {
        java.awt.Window frame = (java.awt.Window) storedValues.get(StringTable.get(23769));
        if (mainWindow == null)
            mainWindow = new MainWindow(this, storedValues);
        else if (!frame.isShowing())
            frame.setVisible(true);
    }

    public Cell loadImage(String name) {
        Cell cell = (Cell) images.get(name);
        if (cell == null) {
            cell = fetchImage(name, false);
            if (cell == null)
                cell = Cell.EMPTY;
            else
                cell.init();
            images.put(name, cell);
        }
        return cell;
    }

    public Cell getImage(String name) {
        return loadImage(name);
    }

    public Cell createSprite(String name, java.awt.Component component) {
        return loadImage(name);
    }

    /** Paces a canvas at 40 frames a second: the next frame comes 25 ms after this one began. */
    public void scheduleRepaint(java.awt.Component component, float frameMs) {
        repaintAfter(component, Math.max(1L, 25L - (long) frameMs));
    }

    /** Repaints the component ms from now: AWT's repaint(ms) paints at once and Swing's ignores ms, so the task queue waits. */
    public void repaintAfter(java.awt.Component component, long ms) {
        taskQueue.schedule(new DelayedTask(ms, component::repaint));
    }

    public void setOpacity(java.awt.Component component, float opacity) {
        java.awt.Window window = component instanceof java.awt.Window ? (java.awt.Window) component : javax.swing.SwingUtilities.getWindowAncestor(component);
        try {
            if (window != null)
                window.setOpacity(opacity);
        } catch (RuntimeException e) {
            logDebug("opacity: " + e);
        }
    }

    /** True while a session is open: the statistics and the running switch wait for it. */
    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isFullscreen() {
        return fullScreen;
    }

    /** The frames the canvases have painted. */
    public int getFrameCount() {
        return (int) framesPainted;
    }


    /** The settings the chat windows read. */
    public final Settings settings = new Settings();

    /** The open chat windows by window (channel) name. */
    public final Hashtable openWindows = new Hashtable();

    /** The saved geometry of each window: {state, width, height, x, y}. */
    protected final Hashtable windowStates = new Hashtable();

    /** The words marked in every transcript besides the host name. */
    protected final java.util.Vector highlightWords = new java.util.Vector();

    protected final java.util.Vector paintHandlers = new java.util.Vector();

    /** Observers ticked once, with the time in ms, by {@link #tickObservers()}; each re-registers to go on. */
    protected final java.util.Vector tickObservers = new java.util.Vector();

    private Thread ticker;

    public String hostName = "";

    public boolean registered;

    /** Entries of a window's room choice below this index are server commands, the rest local ones. */
    public int commandCount;

    public static boolean undecoratedWindows;

    protected BrowserFrame activeScene;

    /**
     * Opens the channel's window, or returns the open one. A new window gets the geometry saved when
     * the last one closed (640x480 at 50,50 the first time) and is shown.
     */
    public BrowserFrame openWindow(String channel) {
        BrowserFrame frame = (BrowserFrame) openWindows.get(channel);
        if (frame != null)
            return frame;
        if (hostName.length() == 0 && parameters.get("host") != null)
            hostName = parameters.get("host");
        int[] saved = (int[]) windowStates.get(channel);
        if (saved == null)
            saved = new int[] {0, 640, 480, 50, 50};
        frame = new BrowserFrame(channel, (AppletHost) this, saved[0], saved[1], saved[2], saved[3], saved[4]);
        bindScene(frame, channel, null);
        attachPlugins(frame);
        try {
            frame.setEmbedded(false, true);
        } catch (RuntimeException e) {
            // A window its layout refused to build (see BrowserFrame's constructor log) is kept, not shown.
            appendLog("window " + channel + " not shown: " + e);
        }
        return frame;
    }

    /** A line the server relays for a channel goes into that channel's transcript. */
    public void showLine(String channel, String line) {
        try {
            openWindow(channel).showLine(line);
        } catch (RuntimeException e) {
            appendLog("window " + channel + " dropped a line: " + e);
        }
    }

    /**
     * A chat line from a member: dropped when the window ignores the name; otherwise shown, with the
     * window's alert when it is not the focused one.
     */
    public void showChat(String channel, String from, String text) {
        BrowserFrame frame = openWindow(channel);
        if (!frame.isNotIgnored(from))
            return;
        String line = from + ": " + text;
        showLine(channel, line);
        if (!frame.isFocused())
            frame.alert(0, line);
    }

    /** The host's message table; this host has no texts of its own, so an id stands for itself. */
    public String getLabel(int id) {
        return String.valueOf(id);
    }

    public String getHomeName() {
        return suggestedChannel == null ? "" : suggestedChannel;
    }

    /**
     * Keeps a closed window's geometry for its next opening. -100 leaves a value as it was; a state
     * of -4096 forgets the window's geometry.
     */
    public void saveWindowState(String name, int state, int w, int h, int x, int y) {
        if (state == -4096) {
            windowStates.remove(name);
            return;
        }
        int[] saved = (int[]) windowStates.get(name);
        if (saved == null)
            saved = new int[] {0, 640, 480, 50, 50};
        int[] values = {state, w, h, x, y};
        for (int i = 0; i < 5; i++) {
            if (values[i] != -100)
                saved[i] = values[i];
        }
        windowStates.put(name, saved);
    }

    /** Every frame reports itself while it is built: the host logs it in debug mode. */
    public static void notifyFrameChanged(java.awt.Frame frame) {
        logDebug("frame: " + frame.getClass().getName());
    }

    /** Forgets the windows that were closed and leaves their channels. */
    public void updateWindows() {
        Object[] names = openWindows.keySet().toArray();
        for (int i = 0; i < names.length; i++) {
            BrowserFrame frame = (BrowserFrame) openWindows.get(names[i]);
            if (frame.loading && !frame.isDisplayable()) {
                openWindows.remove(names[i]);
                if (activeScene == frame)
                    activeScene = null;
                leaveChannel((String) names[i]);
            }
        }
    }

    public void playSound(String name) {
        AudioPlayer.instance.queuePlay(loadSound(name));
    }

    /** Tells the user about a window that is not in front, on the browser's status line. */
    public void notifyWindow(String windowName, String text) {
        appendLog(windowName + ": " + text);
        try {
            showStatus(text);
        } catch (RuntimeException e) {
            appendLog(e.toString());
        }
    }

    public java.util.Vector getHighlightWords() {
        return highlightWords;
    }

    public void requestFocusFor(java.awt.Component c) {
        c.requestFocus();
    }

    public void runCommand(String command) {
        handleLocalCommand((AppletHost) this, activeScene, activeScene, activeScene == null ? null : activeScene.mainView, command, false, null);
    }

    public String expandInput(String text) {
        return text;
    }

    public boolean handleHotKey(BrowserFrame frame, int id, int key, int modifiers) {
        return false;
    }

    public String toHistoryEntry(String text) {
        return text;
    }

    public void openLink(String link) {
        openDocumentIfAllowed(link, "_blank", null, null);
    }

    public void openLink(String name, String dialogId) {
        openDocumentIfAllowed(name, dialogId, null, null);
    }

    /** Lets go of what a window held: a plug-in is disposed, a component leaves its parent. */
    public void release(Object o) {
        if (o instanceof Child)
            ((Child) o).dispose();
        else if (o instanceof java.awt.Component && ((java.awt.Component) o).getParent() != null)
            ((java.awt.Component) o).getParent().remove((java.awt.Component) o);
    }

    public Cell lookupCell(String name, java.awt.Component component) {
        return fetchImage(name, false);
    }

    /** The host's local commands get the first try at a window's input. */
    public static boolean handleLocalCommand(AppletHost host, Dialog dialog, java.awt.Frame frame, ChatArea area, String text, boolean toHistory, String source) {
        return host.runInputHandler(text, frame) || host.handleCommand(host, dialog, frame, area, text, toHistory, false, false, false);
    }

    public static boolean handleLinkCommand(AppletHost host, Dialog dialog, java.awt.Frame frame, ChatArea area, String command, boolean localControl, boolean adminControl, boolean hostControl, boolean contactControl) {
        return host.handleCommand(host, dialog, frame, area, command, localControl, adminControl, hostControl, contactControl);
    }

    /** Puts text into an input line: replacing its text, or at the caret; focus moves there on request. */
    public static void insertText(TextInput input, String text, boolean replace, boolean focus) {
        if (replace) {
            input.setText(text);
            input.setCaretPosition(text.length());
        } else {
            String old = input.getText();
            int caret = Math.max(0, Math.min(input.getCaretPosition(), old.length()));
            input.setText(old.substring(0, caret) + text + old.substring(caret));
            input.setCaretPosition(caret + text.length());
        }
        if (focus)
            input.requestFocus();
    }

    /** Records text in list index of entries, with the time in times. */
    public static void recordEntry(java.util.Vector[] entries, java.util.Vector[] times, String text, int index) {
        if (entries[index] == null)
            return;
        entries[index].addElement(text);
        times[index].addElement(Long.valueOf(System.currentTimeMillis()));
    }

    /** The newest entry of list index recorded at or before time, or null. */
    public static String findEntry(java.util.Vector[] entries, java.util.Vector[] times, int index, long time) {
        if (entries[index] == null)
            return null;
        for (int i = entries[index].size() - 1; i >= 0; i--) {
            if (((Long) times[index].elementAt(i)).longValue() <= time)
                return (String) entries[index].elementAt(i);
        }
        return null;
    }

    /** Disposes the windows a frame owns (its dialogs and popups). */
    public static void disposeAll(java.awt.Frame frame) {
        java.awt.Window[] owned = frame.getOwnedWindows();
        for (int i = 0; i < owned.length; i++)
            owned[i].dispose();
    }

    /** Lays out again the window a component sits in. */
    public static void validateComponent(java.awt.Component c) {
        c.invalidate();
        java.awt.Container top = getTopContainer(c);
        if (top != null)
            top.validate();
        else if (c instanceof java.awt.Container)
            ((java.awt.Container) c).validate();
    }

    public static void activateWindow(java.awt.Component c) {
        java.awt.Container top = getTopContainer(c);
        if (top instanceof java.awt.Window)
            ((java.awt.Window) top).toFront();
    }

    /** The outermost container of c: its window, or the top of its parents. */
    public static java.awt.Container getTopContainer(java.awt.Component c) {
        java.awt.Container top = c instanceof java.awt.Container ? (java.awt.Container) c : c.getParent();
        while (top != null && !(top instanceof java.awt.Window) && top.getParent() != null)
            top = top.getParent();
        return top;
    }

    // Java 2D wrappers (GraphicsUtils does the work); other classes call them too: add no second copy.
    public static void setRenderingQuality(java.awt.Graphics g, boolean on) {
        GraphicsUtils.setRenderingQuality(g, on);
    }

    public static void setAntialiasing(java.awt.Graphics g, boolean on) {
        GraphicsUtils.setAntialiasing(g, on);
    }

    public static float getGraphicsAlpha(java.awt.Graphics g) {
        return GraphicsUtils.getAlpha(g);
    }

    public static void setGraphicsAlpha(java.awt.Graphics g, float alpha) {
        GraphicsUtils.setAlpha(g, alpha);
    }

    public static java.awt.Color parseColor(String s) {
        return ChatArea.decodeColor(s);
    }

    /** Registers o for one tick; the host's ticker calls update(null, Long now) about every 40 ms. */
    public synchronized void addObserver(java.util.Observer o) {
        if (!tickObservers.contains(o))
            tickObservers.addElement(o);
        if (ticker == null) {
            ticker = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        tickObservers();
                        try {
                            Thread.sleep(40L);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            ticker.setDaemon(true);
            ticker.start();
        }
    }

    protected void tickObservers() {
        Object[] due;
        synchronized (this) {
            due = tickObservers.toArray();
            tickObservers.removeAllElements();
        }
        Long now = Long.valueOf(System.currentTimeMillis());
        for (int i = 0; i < due.length; i++)
            ((java.util.Observer) due[i]).update(null, now);
    }

    // AppContext, chat-window area

    /** The window in use: the last one bound or switched to. */
    public BrowserFrame getScene() {
        return activeScene;
    }

    public void setFlags(String pageName, boolean enforceHidden, boolean autoOpen, boolean unique) {
    }

    public void addPaintHandler(PaintHandler listener) {
        if (!paintHandlers.contains(listener))
            paintHandlers.addElement(listener);
    }

    public void removePaintHandler(PaintHandler listener) {
        paintHandlers.removeElement(listener);
    }

    public boolean isLoaded(String name) {
        return openWindows.containsKey(name);
    }

    public void switchScene(String scene) {
        BrowserFrame frame = findScene(scene);
        if (frame != null) {
            activeScene = frame;
            frame.toFront();
            frame.requestInputFocus();
        } else
            playSound(scene);
    }

    public void bindScene(BrowserFrame scene, String name, String category) {
        openWindows.put(name, scene);
        activeScene = scene;
    }

    public BrowserFrame findScene(String key) {
        return key == null ? null : (BrowserFrame) openWindows.get(key);
    }

    /** The open chat windows. */
    public java.util.Enumeration listWindows() {
        return openWindows.elements();
    }

    /** Adds a container to the window in use, at the given place of its top panel. */
    public void addToContainer(String label, java.awt.Container container) {
        BrowserFrame frame = getScene();
        if (frame != null) {
            frame.getTopPanel().add(label, container);
            validateComponent(frame);
        }
    }

    /** Opens a window holding the view. */
    public boolean launchWindow(String windowName, ChatArea target, java.awt.Frame owner, boolean resizable, boolean modal, boolean undecorated) {
        java.awt.Window window = owner != null ? new java.awt.Dialog(owner, windowName, modal) : new java.awt.Frame(windowName);
        if (window instanceof java.awt.Dialog) {
            ((java.awt.Dialog) window).setResizable(resizable);
            ((java.awt.Dialog) window).setUndecorated(undecorated);
        } else {
            ((java.awt.Frame) window).setResizable(resizable);
            ((java.awt.Frame) window).setUndecorated(undecorated);
        }
        window.add(target);
        window.pack();
        window.setVisible(true);
        return true;
    }

    /** Shows the page at xmlPath, from the code base, in a window of its own. */
    public void showDialog(String xmlPath) {
        ChatArea view = new ChatArea((AppletHost) this, 1000, 10000, false, true, false);
        view.setInitialSize(400, 300);
        view.load(getCodeBaseString() + xmlPath);
        launchWindow(xmlPath, view, null, true, false, false);
    }

    /** Shows a notice in the window in use. */
    public void showMessage(String text) {
        BrowserFrame frame = getScene();
        if (frame != null)
            frame.mainView.showNotice(text);
        else
            appendLog(text);
    }


    /** True once the server has opened the session; conversation windows take input only then. */
    public boolean sessionOpen;

    /** Set when the applet runs full screen: shortcuts then also serve AWT text fields (ClipboardAndFiles). */
    public static boolean fullScreen;

    /** While false, a dismissed popup list also drops its wheel bridge (DismissListener). */
    public static boolean keepWheelBridges;

    /** The scene editor of the page, if one is open (LayoutListener counts it as still open). */
    public EditorUtil.Navigator navHandler;

    /** Something still open that keeps the applet from leaving (LayoutListener). */
    public java.awt.event.ActionListener actionListener;

    private static final Hashtable throttleTimes = new Hashtable();
    private final java.util.Set blinkingPopups = java.util.Collections.synchronizedSet(new java.util.HashSet());

    protected final SwitchMessageHandler switchMessageHandler = new SwitchMessageHandler(this);
    protected final MessageRouter messageRouter = this instanceof AppletHost ? new MessageRouter((AppletHost) this) : null;
    protected final WindowHandler windowHandler = new WindowHandler();
    protected final LayoutListener layoutListener = new LayoutListener(this);
    protected final ToggleListener toggleListener = new ToggleListener(this);

    /** Hands the server's window-config messages to the window handler. */
    protected final BusListener windowConfigHandler = new BusListener() {
        public boolean handle(BusEvent e) {
            return e instanceof Message && windowHandler.showWindow((Message) e);
        }
    };

    /** Marks the session open and lets the conversation windows take input again. */
    protected final BusListener sessionOpenHandler = new BusListener() {
        public boolean handle(BusEvent e) {
            sessionOpen = true;
            PopupWindow.refreshAll();
            return false;
        }
    };

    /** A relayed chat line addressed to names (this user among them) goes to its conversation window. */
    protected final BusListener conversationLineHandler = new BusListener() {
        public boolean handle(BusEvent e) {
            Message line = (Message) e;
            if (line.getString("from") != null && line.getString("text") != null) {
                deliverConversationLine(line.getString("from"), line.getString("text"));
            }
            return false;
        }
    };

    {
        eventQueue.register(new Object[] {"chat"}, conversationLineHandler);
        windowHandler.setContext(this, schema);
        eventQueue.register(new Object[] {windowHandler.getWindowType()}, windowConfigHandler);
        eventQueue.register(new Object[] {StringTable.get(342)}, sessionOpenHandler);
        ClipboardAndFiles.install(this);
    }

    /** Opens the conversation window for the names (joined by StringTable.get(9707)), or brings the open one forward. */
    public PopupWindow openConversation(String names) {
        PopupWindow window = findConversation(names);
        window.toFront();
        window.focusInput();
        return window;
    }

    /** The conversation window for the names, opened (and shown) when there is none. */
    public PopupWindow findConversation(String names) {
        PopupWindow window = PopupWindow.findByNames(names);
        if (window == null) {
            window = new PopupWindow((AppletHost) this, getScene(), userName, names);
            window.setVisible(true);
        }
        return window;
    }

    /**
     * A chat line from the sender that is addressed to names, as conversation windows send it
     * (StringTable.get(11261) + names + StringTable.get(1195) + text), this user among them, goes to
     * the conversation with the sender and the other names, which is opened when there is none. False
     * for any other line.
     */
    public boolean deliverConversationLine(String sender, String line) {
        String start = StringTable.get(11261);
        String end = StringTable.get(1195);
        int close = line.indexOf(end, start.length());
        if (!line.startsWith(start) || close < 0) {
            return false;
        }
        java.util.Vector names = new java.util.Vector();
        names.addElement(sender);
        boolean toMe = false;
        String[] addressed = line.substring(start.length(), close).split(StringTable.get(9707));
        for (int i = 0; i < addressed.length; i++) {
            String name = addressed[i].trim();
            if (name.equalsIgnoreCase(userName)) {
                toMe = true;
            } else if (name.length() > 0 && !name.equalsIgnoreCase(sender)) {
                names.addElement(name);
            }
        }
        if (!toMe) {
            return false;
        }
        if (trackConversation(sender, TextUtils.joinItems(StringTable.get(9707), names), line.substring(close + end.length()), null)) return true;
        PopupWindow window = findConversation(TextUtils.joinItems(StringTable.get(9707), names));
        window.processMatch(false, sender, sender, line.substring(close + end.length()), false);
        return true;
    }

    /**
     * Opens a target: a conversation when it starts with StringTable.get(12370) (the names follow),
     * otherwise the frame's (or the page's) input takes it.
     */
    public static void openTarget(AppletHost host, BrowserFrame frame, Object source, Object extra, String target, boolean toHistory) {
        String conversation = StringTable.get(12370);
        if (target.startsWith(conversation)) {
            host.openConversation(target.substring(conversation.length()));
            return;
        }
        BrowserFrame into = frame != null ? frame : host.getScene();
        if (into != null) {
            into.tryOpen(target, toHistory, true);
        }
    }

    /** While a conversation window shows activity, its title blinks: it is refreshed every 250 ms. */
    public void onPopupActive(final PopupWindow popup) {
        if (blinkingPopups.add(popup)) {
            javax.swing.Timer timer = new javax.swing.Timer(250, new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    blinkingPopups.remove(popup);
                    if (popup.isDisplayable()) {
                        popup.markDirty();
                    }
                }
            });
            timer.setRepeats(false);
            timer.start();
        }
    }

    /** Typed text as it is sent: the markup characters are escaped. */
    public String encodeText(String text) {
        return TextUtils.escapeSpecial(text);
    }

    /** The line a conversation window shows for a matched message. */
    public String buildCommand(String channel, String text, String action, boolean wholeWord, String prefix,
            PopupWindow popup, boolean own, boolean highlight) {
        return prefix + StringTable.get(1001) + channel + StringTable.get(14342) + action;
    }

    /** True when called again for the same key within the given time; otherwise the time is noted. */
    public static boolean isThrottled(Object key, int millis) {
        long now = System.currentTimeMillis();
        Long last = (Long) throttleTimes.get(key);
        if (last != null && now - last.longValue() < millis) {
            return true;
        }
        throttleTimes.put(key, Long.valueOf(now));
        return false;
    }

    /** Sends the item picker's counts as the title's command, each name followed by its count. */
    public void sendCommandWithArgs(String command, String[] names, int[] counts) {
        StringBuilder text = new StringBuilder(command);
        for (int i = 0; i < names.length; i++) {
            text.append(StringTable.get(839)).append(names[i]).append(StringTable.get(839)).append(counts[i]);
        }
        BrowserFrame frame = getScene();
        if (frame != null) {
            frame.processInput(text.toString(), false, false);
        }
    }

    /** The name, escaped for markup, between the link's opening and closing fragments (both callers pass bold false). */
    public static String buildLink(String name, boolean bold, String open, String close) {
        return open + TextUtils.escapeSpecial(name) + close;
    }

    public int countWindows() {
        int count = 0;
        for (java.util.Enumeration frames = listWindows(); frames.hasMoreElements(); frames.nextElement()) {
            count++;
        }
        return count;
    }

    /** The chat windows the applet has loaded besides the listed ones. */
    public java.util.Enumeration getOtherWindows() {
        java.util.Vector loaded = new java.util.Vector();
        java.util.Vector listed = new java.util.Vector();
        for (java.util.Enumeration frames = listWindows(); frames.hasMoreElements();) {
            listed.addElement(frames.nextElement());
        }
        java.awt.Frame[] frames = java.awt.Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] instanceof BrowserFrame && frames[i].isDisplayable() && !listed.contains(frames[i])) {
                loaded.addElement(frames[i]);
            }
        }
        return loaded.elements();
    }

    public void showDocument(String url, String target) {
        openDocumentIfAllowed(url, target, null, null);
    }

    public static void invalidateComponent(java.awt.Component component) {
        component.invalidate();
    }

    public static void invokeOnEventThread(Runnable task) {
        java.awt.EventQueue.invokeLater(task);
    }

    /** Closes a window of the server's (MessageRouter). */
    public static void closeWindow(ManagedWindow window) {
        window.dispose();
    }

    public void stopAllAudio() {
        for (java.util.Enumeration clips = audioCache.elements(); clips.hasMoreElements();) {
            Object clip = clips.nextElement();
            if (clip instanceof java.applet.AudioClip) {
                AudioPlayer.instance.queueStop((java.applet.AudioClip) clip);
            }
        }
    }


    /** The applet parameter naming the window plug-ins: comma-separated class names or ClassRegistry aliases. */
    public static final String PLUGINS_PARAMETER = "plugins";

    /** TabManager shows its side menu rather than its side panel until its parameters say otherwise. */
    public static boolean useMenuPanel = true;

    private static java.util.concurrent.ExecutorService worker;

    /** The plug-ins that keep their instance under their name (Child.isCacheable), as getComponent finds them. */
    protected final Hashtable components = new Hashtable();

    /** Every live plug-in with the window it is attached to. */
    protected final Hashtable pluginWindows = new Hashtable();

    /** The windows the plug-ins have been created for. */
    protected final java.util.Vector pluginHosts = new java.util.Vector();

    /** What the plug-ins read as their parameters: the applet's parameters, by name. */
    protected final Hashtable pluginParameters = new Hashtable() {
        public synchronized Object get(Object key) {
            Object value = super.get(key);
            return value != null || !(key instanceof String) ? value : getParameter((String) key);
        }

        public synchronized boolean containsKey(Object key) {
            return get(key) != null;
        }
    };

    /**
     * The listener set with setMessageListener, wrapped: each server message also reaches the plug-ins, after
     * the open windows that have none yet got theirs.
     */
    protected class PluginRelay implements MessageListener {
        final MessageListener listener;

        PluginRelay(MessageListener listener) {
            this.listener = listener;
        }

        public void handleMessage(Message message) {
            if (listener != null) {
                listener.handleMessage(message);
            }
            java.util.Enumeration windows = listWindows();
            while (windows.hasMoreElements()) {
                attachPlugins((ViewWindow) windows.nextElement());
            }
            handToPlugins(message);
        }
    }

    {
        messageListener = new PluginRelay(null);
    }

    {
        // A window that has been built gets its plug-ins; one that is disposed has let go of them.
        changeSupport.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent e) {
                if (StringTable.get(2246).equals(e.getPropertyName()) && e.getNewValue() instanceof ViewWindow
                        && ((ViewWindow) e.getNewValue()).getStyle() == AppletClient.this) {
                    attachPlugins((ViewWindow) e.getNewValue());
                } else if (StringTable.get(2311).equals(e.getPropertyName()) && e.getOldValue() instanceof ViewWindow) {
                    forgetPlugins((ViewWindow) e.getOldValue());
                }
            }
        });
    }

    public Child getComponent(String name) {
        return name == null ? null : (Child) components.get(name);
    }

    /** A plug-in by ClassRegistry alias, or by class name (in this package when unqualified). */
    protected Child createPlugin(String name) throws Exception {
        if (ClassRegistry.lookup(name) != null) {
            return (Child) ClassRegistry.create(name);
        }
        Object plugin = Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name).newInstance();
        ClassRegistry.register(name, plugin);
        return (Child) plugin;
    }

    /**
     * Creates the plug-ins the parameters name, starts each on the window and attaches the ones that
     * accept it as the window's children. The paint handlers hear of each.
     */
    public void attachPlugins(ViewWindow window) {
        // Without a running applet there are no parameters to name plug-ins.
        if (!isActive()) {
            return;
        }
        synchronized (pluginHosts) {
            if (pluginHosts.contains(window)) {
                return;
            }
            pluginHosts.addElement(window);
        }
        String names = (String) pluginParameters.get(PLUGINS_PARAMETER);
        if (names == null) {
            return;
        }
        String[] list = splitString(names, ',');
        for (int i = 0; i < list.length; i++) {
            String name = list[i].trim();
            if (name.length() == 0) {
                continue;
            }
            try {
                Child child = createPlugin(name);
                if (!child.init(name, this, window, null, pluginParameters)) {
                    continue;
                }
                if (child.isCacheable()) {
                    components.put(child.getName() != null ? child.getName() : name, child);
                }
                pluginWindows.put(child, window);
                if (window instanceof BrowserFrame) {
                    ((BrowserFrame) window).addHandler(child);
                }
                Object[] handlers = paintHandlers.toArray();
                for (int j = 0; j < handlers.length; j++) {
                    ((PaintHandler) handlers[j]).handle(window, child);
                }
            } catch (Exception ex) {
                logError("plug-in " + name, ex, null);
            }
        }
        // A plug-in that set its own listener (TabManager) is wrapped again.
        if (!(messageListener instanceof PluginRelay)) {
            messageListener = new PluginRelay(messageListener);
        }
    }

    /** The window has disposed of its plug-ins (BrowserFrame.releaseObjects): they are forgotten. */
    protected void forgetPlugins(ViewWindow window) {
        pluginHosts.removeElement(window);
        Object[] children = pluginWindows.keySet().toArray();
        for (int i = 0; i < children.length; i++) {
            if (pluginWindows.get(children[i]) == window) {
                pluginWindows.remove(children[i]);
                components.values().remove(children[i]);
            }
        }
    }

    /** Hands a message from the server to every live plug-in. */
    public void handToPlugins(Message message) {
        Object[] children = pluginWindows.keySet().toArray();
        for (int i = 0; i < children.length; i++) {
            try {
                ((Child) children[i]).onEvent(message);
            } catch (Exception ex) {
                logError("plug-in " + ((Child) children[i]).getName(), ex, null);
            }
        }
    }

    /**
     * A message from another client in a conversation (names joined with StringTable.get(9707)): the
     * conversation trackers among the plug-ins count it. True when one took it, so the host leaves
     * out its own handling.
     */
    public boolean trackConversation(String sender, String names, String text, String windowName) {
        boolean taken = false;
        Object[] children = pluginWindows.keySet().toArray();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof TabManager) {
                taken |= ((TabManager) children[i]).handleSelection(sender, names, text, windowName, true);
            }
        }
        return taken;
    }

    /**
     * Runs a command whose handler was registered with registerCommand or storeValue: the first word
     * (after the command prefix, when typed with it) names the handler and the rest is its argument.
     * False when no handler has that name.
     */
    public boolean runInputHandler(String text, java.awt.Frame frame) {
        String prefix = StringTable.get(683);
        String line = text.startsWith(prefix) ? text.substring(prefix.length()) : text;
        String[] parts = line.trim().split("\\s+", 2);
        Object handler = commands.get(parts[0]);
        if (!(handler instanceof InputHandler)) {
            handler = storedValues.get(parts[0]);
        }
        if (!(handler instanceof InputHandler)) {
            return false;
        }
        return ((InputHandler) handler).handleInput(parts[0], parts.length > 1 ? parts[1] : "", text, frame);
    }

    /** A button's command: the handler registered under its name runs it, else it goes as the window's input. */
    public void runCommand(String command, BrowserFrame frame) {
        if (!runInputHandler(command, frame)) {
            frame.tryOpen(command, false, true);
        }
    }

    /** The parts of s between the separators, empty ones included. */
    public static String[] splitString(String s, char separator) {
        java.util.Vector parts = new java.util.Vector();
        int start = 0;
        for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Lays the frame out again and brings it to the front. */
    public static void showFrame(BrowserFrame frame) {
        frame.validate();
        frame.toFront();
    }

    /** Runs a task on the host's one worker thread, after the tasks handed over before it. */
    public static synchronized void runOnWorker(Runnable task) {
        if (worker == null) {
            worker = java.util.concurrent.Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        worker.execute(task);
    }

    /** Called once commands are registered; this host binds no keys to commands, so nothing changes. */
    public static void updateAccelerator() {
    }


    /** The host mode given at construction. */
    public int getMode() {
        return mode;
    }

    public static long getMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The server messages that start an overlay, each named as its overlay is: TargetRound,
     * ClickableEffect, ScrollingTicker, LoadingSpinner, FlashSequence, SplashAnimation,
     * FallingSprites, SplashScreen, WobblingBanner, TimedEffects, ClippedPanel, SpawnScene, OrbitScreen.
     */
    public static final String[] OVERLAY_TYPES = {StringTable.get(26245), StringTable.get(25959), StringTable.get(27059),
        StringTable.get(-22043), StringTable.get(-21742), StringTable.get(-22102), StringTable.get(-21964),
        StringTable.get(26823), StringTable.get(-21510), StringTable.get(27293), StringTable.get(27825),
        StringTable.get(24966), StringTable.get(-21590)};

    /** Held here because the event bus holds its listeners weakly. */
    protected final BusListener overlayStarter = new BusListener() {
        public boolean handle(BusEvent event) {
            return startOverlay((Message) event);
        }
    };

    {
        eventQueue.register(OVERLAY_TYPES, overlayStarter);
    }

    /**
     * Starts the overlay a server message names over its channel's view (the current window's when the
     * message names no open channel): the message's fields become the overlay's parameters, and the
     * view paints it each frame until it reports that it has finished.
     */
    public boolean startOverlay(Message message) {
        BrowserFrame frame = findScene(message.getString("channel"));
        if (frame == null) {
            frame = getScene();
        }
        if (frame == null) {
            return false;
        }
        ChatArea view = frame.getRootPanel();
        Element overlay = createOverlay(message.getName(), new Hashtable(message.getValues()), frame, view);
        if (overlay == null) {
            return false;
        }
        view.addElement(overlay);
        return true;
    }

    protected Element createOverlay(String type, Hashtable params, BrowserFrame frame, ChatArea view) {
        AppContext context = this;
        int at = java.util.Arrays.asList(OVERLAY_TYPES).indexOf(type);
        switch (at) {
        case 0:
            return new TargetRound(context, params, view);
        case 1:
            // The effect follows the anchor named by its layout key in the window's document, and takes clicks.
            params.put(StringTable.get(24028), Long.valueOf(((Number) params.get(StringTable.get(24028))).longValue()));
            params.put(StringTable.get(24080), Boolean.TRUE);
            params.put(StringTable.get(23894), frame.getDocument());
            return new ClickableEffect(context, params, view);
        case 2:
            return new ScrollingTicker(context, params, view);
        case 3:
            return new LoadingSpinner(frame, context, view, params);
        case 4:
            return new FlashSequence(frame, context, view, params);
        case 5:
            return new SplashAnimation(frame, context, view, params);
        case 6:
            return new FallingSprites(frame, context, view, params);
        case 7:
            return new SplashScreen(context, params);
        case 8:
            return new WobblingBanner(context, params);
        case 9:
            return new TimedEffects(context, params);
        case 10:
            return new ClippedPanel(context, view, params);
        case 11:
            return new SpawnScene(frame, context, view, intParam(params, "seed"), intParam(params, "duration"),
                intParam(params, "count"), intParam(params, "rate"));
        case 12:
            return new OrbitScreen(frame, context, view, (String) params.get("title"));
        default:
            return null;
        }
    }

    private static int intParam(Hashtable params, String name) {
        return ((Number) params.get(name)).intValue();
    }


    /** The fonts by name, each a {@link FontCache}; ResourceLoader registers the ones it reads from files. */
    public static final Hashtable fontsByName = new Hashtable();

    /** The sounds by name, as {@link #loadSound} keeps them. */
    protected final Hashtable audioCache = new Hashtable();

    /** The image names the image servers (settings.urls) serve; its text is not in the files, so it matches none. */
    protected java.util.regex.Pattern pathPattern = java.util.regex.Pattern.compile("(?!)");

    protected final int[] counters = new int[1];

    /** Hears the property changes of the notification panels (Notification); none until one is set. */
    public java.beans.PropertyChangeListener changeListener;

    /** The page's image cache; null until {@link #startImageCache} has built it, and when the page has none. */
    protected volatile JsImageCache imageCache;

    public static FontCache getFont(String name) {
        return name == null ? null : (FontCache) fontsByName.get(name);
    }

    public java.awt.Font loadFont(String name, boolean bold, boolean italic, int size) {
        FontCache fonts = getFont(name);
        return fonts != null ? fonts.deriveFont(bold, italic, size) : ChatArea.createFont(bold, italic, size);
    }

    protected String normalizeName(String name) {
        return name.trim();
    }

    public java.applet.AudioClip loadSound(String name) {
        name = normalizeName(name);
        java.applet.AudioClip clip = (java.applet.AudioClip) audioCache.get(name);
        if (clip == null) {
            clip = getAudioClip(getCodeBase(), name);
            if (clip != null) {
                audioCache.put(name, clip);
            }
        }
        return new GuardedAudioClip(this, clip, name);
    }

    public java.applet.AudioClip loadMusic(String name) {
        return new GuardedAudioClip(this, getAudioClip(getCodeBase(), name), name);
    }

    /** An image by name, from the code base; null when it can't be had. */
    protected Cell fetchImage(String name, boolean isAnim) {
        try {
            return Cell.create(getImage(new java.net.URL(getCodeBaseString() + name)), name);
        } catch (Exception e) {
            appendLog(name + ": " + e);
            return null;
        }
    }

    public String getCodeBaseString() {
        return getCodeBase().toString();
    }

    public byte[] downloadBytes(String filename) throws java.net.MalformedURLException, java.io.IOException {
        return TextUtils.readBytes(new java.net.URL(getCodeBaseString() + filename).openStream());
    }

    public void logMessage(String logFile, String message) {
        appendLog(message);
    }

    public void openDocumentIfAllowed(String url, String target, String features, java.awt.Window dialogParent) {
        try {
            getAppletContext().showDocument(new java.net.URL(url), target);
        } catch (java.net.MalformedURLException e) {
            appendLog(url + ": " + e);
        }
    }

    /** A typed command the host handles itself; true when it did. This host has none. */
    protected boolean handleCommand(AppletHost host, Dialog activeDialog, java.awt.Frame frame, ChatArea activePanel, String command, boolean localControl, boolean adminControl, boolean hostControl, boolean contactControl) {
        return false;
    }

    public JsImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Builds the page's image cache on its own thread, so the host carries on while the cache waits for the
     * page's script, then registers the command that prefetches through it; when it fails or times out, the
     * host goes on without it.
     */
    protected Thread startImageCache() {
        Thread builder = new Thread(new Runnable() {
            public void run() {
                try {
                    imageCache = new JsImageCache(getAppletContext(), AppletClient.this, getDocumentBase(), null);
                    UrlCommandHandler.register(AppletClient.this);
                } catch (Throwable t) {
                    appendLog("image cache: " + t);
                }
            }
        });
        builder.setDaemon(true);
        builder.start();
        return builder;
    }

    /** Takes a message body (after headerLength header bytes) as if the server had sent it. */
    public void receiveMessage(byte[] payload, int headerLength) {
        deliver(schema.readFrom(new DataReader(payload, headerLength)));
    }

    /** The page's script hands the image cache its values through this. */
    public void setOption(String option, Object value) {
        JsImageCache cache = imageCache;
        if (cache != null) {
            cache.setOption(option, value);
        }
    }
}
