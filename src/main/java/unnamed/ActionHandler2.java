package unnamed;

import java.awt.event.ActionListener;

/**
 * Opens and updates the windows of one window type from the server's window-config messages.
 */
public interface ActionHandler2 extends ActionListener {
}
