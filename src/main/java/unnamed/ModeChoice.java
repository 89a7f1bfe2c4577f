package unnamed;

/**
 * The target of a PollingWorker: called each round with the payload; it may set nextWaitMs[0] to
 * choose the wait before the next round.
 */
public interface ModeChoice {

    void tick(Object payload, long[] nextWaitMs);
}
