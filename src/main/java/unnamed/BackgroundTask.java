package unnamed;

/**
 * Takes the delegate's deadline and name, but runs its onFire off the calling thread.
 */
public class BackgroundTask extends TimedTask implements Runnable {

    private final TimedTask delegate;

    public BackgroundTask(TimedTask delegate) {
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
