package unnamed;

import java.awt.AWTEvent;

/**
 * Pairs an accept test with a dispatch method for AWT events.
 */
public interface EventFilter extends EventSource {
	boolean accept(AWTEvent event);
	void dispatchEvent(AWTEvent event);
}
