package unnamed;

/**
 * A scheduled event that occurs at a predetermined time.
 */
public abstract class TimedTask {
    /** Defines the time at which to fire the event. */
    private final long deadline;
    /** Defines the name of the task. */
    private final String name;
    /** Defines whether or not the timed event was cancelled. */
    private volatile boolean cancelled;

    /**
     * Constructs a new timed event that fires at the given point in time.
     *
     * @param deadline the time at which to fire the event
     * @param name the name of the event
     */
    public TimedTask(long deadline, String name) {
        this.deadline = deadline;
        this.name = name;
    }

    /**
     * Compares the deadline of this task with that of another task.
     *
     * @param o the other task
     * @return -1, 0 or 1 as this deadline is earlier, equal or later
     */
    public int compareDeadline(Object o) {
        // Any argument that is not a TimedTask throws a ClassCastException. Explicit
        // comparison avoids the overflow that subtracting two longs can cause.
        long other = ((TimedTask)o).deadline;
        return deadline < other ? -1 : (deadline == other ? 0 : 1);
    }

    /**
     * Cancels this work item.
     */
    public void cancel() {
        // Cancelling only stops execute from calling onFire. Being volatile, a cancel from another
        // thread is seen by execute.
        this.cancelled = true;
    }

    /**
     * Executes this task unless it was cancelled.
     */
    public void execute() {
        if (!cancelled) {
            onFire();
        }
    }

    /**
     * The method that is called when the task fires.
     */
    public abstract void onFire();

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @return the remaining time after which to fire the event
     */
    public long getRemainingTime() {
        // The deadline must be on the AppletClient.getNanoTime clock; the result turns negative
        // once the deadline has passed.
        return deadline - AppletClient.getNanoTime();
    }

    /**
     * @return true if the event can be fired, false otherwise
     */
    public boolean isExpired() {
        // A task whose remaining time is exactly zero counts as expired.
        return getRemainingTime() <= 0;
    }

    /**
     * @return Returns the deadline.
     */
    public long getDeadline() {
        return deadline;
    }
}
