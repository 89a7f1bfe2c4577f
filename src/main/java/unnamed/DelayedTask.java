package unnamed;

/**
 * Runs its Runnable once, delayMs after it was made.
 */
public class DelayedTask extends TimedTask {
    private final Runnable action;

    public DelayedTask(long delayMs, Runnable action) {
        super(AppletClient.getNanoTime() + delayMs * 1000000L, null);
        this.action = action;
    }

    @Override
    public void onFire() {
        action.run();
    }
}
