package unnamed;

/**
 * Keeps a chat window from sending the same line twice in a row within the de-duplication
 * interval (the 15 seconds the window also waits before it lets a repeated list command through).
 * A forced line is always accepted; reset forgets the last line.
 */
public class InputController {
    static final long INTERVAL = 15000L;

    private String lastText;
    private long lastTime;

    public InputController(AppletHost host) {
    }

    /** True once the interval has passed since the given time (ms). */
    public static boolean isElapsed(long since) {
        return System.currentTimeMillis() - since > INTERVAL;
    }

    public synchronized void reset() {
        lastText = null;
        lastTime = 0L;
    }

    public synchronized boolean accept(String text, boolean forced, boolean typed) {
        if (!forced && text.equals(lastText) && !isElapsed(lastTime))
            return false;
        lastText = text;
        lastTime = System.currentTimeMillis();
        return true;
    }
}
