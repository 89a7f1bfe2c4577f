package unnamed;

import java.awt.Point;

/**
 * Tells where something should be placed (CenterLocator).
 */
public interface LocationProvider {
	Point getLocation();
}
