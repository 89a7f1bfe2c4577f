/*
 * Gives the top-left point that puts the source component's own size centred on the point its
 * getCenter reports.
 */
package unnamed;

import java.awt.Point;
import java.awt.geom.Point2D;

public class CenterLocator implements LocationProvider {
    private final EditorComponent source;

    public CenterLocator(EditorComponent source) {
        this.source = source;
    }

    public Point getLocation() {
        Point2D srcCenter = source.getCenter();
        // With a centre of (100, 80), a width of 40 and a height of 20, this gives (80, 70).
        return new Point((int) srcCenter.getX() - source.getWidth() / 2, (int) srcCenter.getY() - source.getHeight() / 2);
    }
}
