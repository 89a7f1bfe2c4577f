package unnamed;

import java.awt.Graphics2D;
import java.util.Set;

/**
 * A scene element that shows one image repeated in a grid: columns side by side and rows one
 * under the other, with a gap between copies.
 */
public class Badge extends SceneElement {

    private final Cell image;
    private final int columns;
    private final int rows;
    private final int gapX;
    private final int gapY;

    public Badge(int value, String label, Cell image, int columns, int rows, int gapX, int gapY) {
        super(value, label);
        this.image = image;
        this.columns = columns;
        this.rows = rows;
        this.gapX = gapX;
        this.gapY = gapY;
    }

    @Override
    protected void render(RenderContext context) {
        Graphics2D g = context.getGraphics();
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                g.drawImage(image.getDisplayImage(), column * (w + gapX), row * (h + gapY), w, h, null);
            }
        }
    }

    @Override
    public int getWidth() {
        return columns * image.getWidth(null) + Math.max(0, columns - 1) * gapX;
    }

    @Override
    public int getHeight() {
        return rows * image.getHeight(null) + Math.max(0, rows - 1) * gapY;
    }

    @Override
    public void collect(Set images) {
        collectOne(images, image);
    }
}
