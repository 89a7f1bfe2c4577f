package unnamed;

import java.awt.Event;

public interface EventHandler {
	/**
	 * Steps through the input line's history on an Up or Down key; returns true if the key was used.
	 */
	boolean handleHistoryKey(Event ev);
}
