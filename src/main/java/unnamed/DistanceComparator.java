package unnamed;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Orders elements by squared distance of their centre from a point. Squaring keeps the order and
 * avoids a square root.
 */
public class DistanceComparator implements Comparator {
	private final int centerX;
	private final int centerY;

	/**
	 * Sort from center.
	 */
	public DistanceComparator(int x, int y) {
		centerX = x;
		centerY = y;
	}

	public int compare(Object o1, Object o2) {
		SceneElement element1 = (SceneElement) o1;
		SceneElement element2 = (SceneElement) o2;
		double distance1 = squaredDistance(element1);
		double distance2 = squaredDistance(element2);
		return distance1 < distance2 ? -1 : distance1 == distance2 ? 0 : 1;
	}

	private final double squaredDistance(SceneElement element) {
		// The centre is null until the element has a transform, and such an element throws here.
		Point2D point = element.getCenter();
		double deltaX = point.getX() - centerX;
		double deltaY = point.getY() - centerY;
		return (deltaX * deltaX) + (deltaY * deltaY);
	}
}
