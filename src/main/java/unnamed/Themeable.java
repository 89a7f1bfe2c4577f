package unnamed;

import java.awt.AWTEvent;

/**
 * A component embedded in the scene that takes synthetic events (SceneElement.setMouseInside).
 */
public interface Themeable {
	void processEvent(AWTEvent event);
}
