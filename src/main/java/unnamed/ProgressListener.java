package unnamed;

/**
 * Callback with a per-step call taking an index and a call on finishing.
 */
public interface ProgressListener {
    void suspendPainting(int index);

    void resumePainting();
}
