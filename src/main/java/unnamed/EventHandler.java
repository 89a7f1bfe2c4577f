package unnamed;

import java.awt.Event;

public interface EventHandler {
	/**
	 * Handles an old-style AWT Event. The meaning of the return value is up to implementers.
	 */
	boolean handleHistoryKey(Event ev);
}
