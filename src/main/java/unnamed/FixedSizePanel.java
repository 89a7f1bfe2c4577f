package unnamed;

import java.awt.Dimension;
import java.awt.Panel;

/**
 * A Panel that always reports the same preset Dimension as its
 * minimum and preferred size, regardless of content.
 */
public class FixedSizePanel extends Panel {

    /**
     * Returned as is, not copied, so changing this Dimension changes the size the panel reports.
     */
    Dimension size;

    public FixedSizePanel(Dimension size) {
        this.size = size;
    }

    @Override
    public Dimension minimumSize() {
        return size;
    }

    /**
     * The deprecated and current size methods all route through minimumSize, so the four sizes
     * always match.
     */
    @Override
    public Dimension preferredSize() {
        return this.minimumSize();
    }

    @Override
    public Dimension getPreferredSize() {
        return this.minimumSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return this.minimumSize();
    }
}
