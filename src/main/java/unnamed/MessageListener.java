package unnamed;

/**
 * Registered with AppContext.setLayout2; receives every message the server sends.
 */
public interface MessageListener {
    void handleMessage(Message message);
}
