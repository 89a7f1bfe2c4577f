package unnamed;

/**
 * Told to stall painting for a number of milliseconds, and to resume it.
 */
public interface ProgressListener {
    void suspendPainting(int duration);

    void resumePainting();
}
