package unnamed;

/**
 * What a ConnectionThread reports to its owner.
 */
public interface ConnectionListener {
    void onConnectFailed();

    void onDisconnect();

    void onPong();

    void onMessage(Message message);
}
