package unnamed;

import java.awt.Component;

/**
 * The host's images and its repaint pacing.
 */
public interface ResourceProvider {
	Cell loadImage(String name);

	Cell getImage(String name);

	void scheduleRepaint(Component component, float frameMs);
}
