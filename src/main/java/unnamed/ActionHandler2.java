package unnamed;

import java.awt.event.ActionListener;

/**
 * Opens and updates the windows of one window type from the server's window-config messages.
 */
public interface ActionHandler2 extends ActionListener {

    /** Gives the handler its host and the record it creates its replies from. */
    void setContext(AppContext context, Message config);

    void show();

    /** The message type the handler serves. */
    String getWindowType();

    /** Shows or updates the window the message describes; false when the message is not of its type. */
    boolean showWindow(Message windowConfig);
}
