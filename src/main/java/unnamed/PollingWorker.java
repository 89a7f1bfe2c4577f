package unnamed;

/**
 * A daemon thread that starts itself in the constructor and repeatedly calls the target's tick
 * method with the payload and a one-element array.
 */
public class PollingWorker extends Thread {

    /**
     * The target whose tick method is called; the other of the two is null.
     */
    private volatile AppletClient host;
    private volatile ModeChoice modeChoice;
    public boolean  stopped = false;
    private Object payload = null;
    private Object lock = new Object();

    public PollingWorker(AppletClient client, Object pollPayload) {
        payload = pollPayload;
        host = client;
        setDaemon(true);
        start();
    }

    public PollingWorker(ModeChoice target, Object pollPayload) {
        payload = pollPayload;
        modeChoice = target;
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        long[] nextWait = new long[1];
        while (!stopped) {
            // Reset to 300 ms each round. The tick call may change nextWait[0] to choose the next wait.
            nextWait[0] = 300L;
            try {
                if (host != null)
                    host.onTick(payload, nextWait);
                else if (modeChoice != null)
                    modeChoice.tick(payload, nextWait);
            } catch (Exception e) {
                if (host != null)
                    host.logError(StringTable.get(20937), e, null);
            }
            // The wait is never shorter than 4 ms, so the loop cannot spin.
            if (nextWait[0] < 4)
                nextWait[0] = 4;
            try {
                synchronized (lock) {
                    lock.wait(nextWait[0]);
                }
            } catch (InterruptedException e) {
            }
        }
        // Both references are cleared once the loop ends, so the stopped thread no longer holds
        // its target.
        host = null;
        modeChoice = null;
    }
}
