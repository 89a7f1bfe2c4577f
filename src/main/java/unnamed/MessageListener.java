package unnamed;

/**
 * Registered with AppContext.setMessageListener; receives every message the server sends.
 */
public interface MessageListener {
    void handleMessage(Message message);
}
