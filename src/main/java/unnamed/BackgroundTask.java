package unnamed;

/**
 * Takes the delegate's deadline and name, but runs its onFire off the calling thread.
 */
public class BackgroundTask extends ScheduledTask3 implements Runnable {

    private final ScheduledTask3 delegate;

    public BackgroundTask(ScheduledTask3 delegate) {
        super(delegate.getDeadline(), delegate.getName());

        this.delegate = delegate;
    }

    @Override
    public void onFire() {

        AppletClient.runInBackground(this);
    }

    public void run() {
        delegate.onFire();
    }
}
