package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Label;

/**
 * A text label in a dialog's cell.
 */
public class CellButton extends Label {

    public CellButton(String text) {
        super(text);
    }

    /** An empty component of the given size, to space cells apart. */
    public static Component spacer(int width, int height) {
        return new FixedSizePanel(new Dimension(width, height));
    }
}
