package unnamed;

/**
 * Sink for two kinds of text messages.
 */
public interface MessageSink {

    /**
     * The interface fixes no display rule; implementers decide how a message and a detail differ.
     */
    public void showMessage(String message);
    public void showDetail(String detail);
}
