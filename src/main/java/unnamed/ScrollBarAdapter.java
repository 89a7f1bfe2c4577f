package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Adapter that wraps a vertical {@link JScrollBar} and exposes it
 * through the {@link ScrollSource} API.
 */
public class ScrollBarAdapter implements ScrollSource {

    // Backing Swing scrollbar
    JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL, 1, 1, 0, 2);

    /**
     * Registers an adjustment listener on the underlying Swing scrollbar.
     *
     * @param listener listener to add
     */
    public void addListener(AdjustmentListener listener) {
        scrollBar.addAdjustmentListener(listener);
    }

    /**
     * Exposes the underlying AWT component.
     *
     * @return the wrapped {@link JScrollBar}
     */
    public Component getComponent() {
        return scrollBar;
    }

    /**
     * Returns the maximum value of the scrollbar.
     *
     * @return maximum value
     */
    public int getMaximum() {
        return scrollBar.getMaximum();
    }

    /**
     * Returns the current value of the scrollbar.
     *
     * @return current value
     */
    public int getValue() {
        return scrollBar.getValue();
    }

    /**
     * Returns the visible amount of the scrollbar (thumb size).
     *
     * @return visible amount
     */
    public int getVisibleAmount() {
        return scrollBar.getVisibleAmount();
    }

    /**
     * Removes an adjustment listener from the underlying scrollbar.
     *
     * @param listener listener to remove
     */
    public void removeListener(AdjustmentListener listener) {
        scrollBar.removeAdjustmentListener(listener);
    }

    /**
     * Requests a repaint of the underlying scrollbar.
     */
    public void repaint() {
        scrollBar.repaint();
    }

    /**
     * Sets the background color of the scrollbar.
     *
     * @param color background color
     */
    public void setBarColor(Color color) {
        scrollBar.setBackground(color);
    }

    /**
     * Enables or disables the scrollbar.
     *
     * @param enabled whether the bar should be enabled
     */
    public void setBarEnabled(boolean enabled) {
        scrollBar.setEnabled(enabled);
    }

    /**
     * Sets the unit increment of the scrollbar.
     *
     * @param unitIncrement new unit increment (line scroll)
     */
    public void setUnitIncrement(int unitIncrement) {
        scrollBar.setUnitIncrement(unitIncrement);
    }

    /**
     * Sets the block increment of the scrollbar.
     *
     * @param blockIncrement new block increment (page scroll)
     */
    public void setBlockIncrement(int blockIncrement) {
        scrollBar.setBlockIncrement(blockIncrement);
    }

    /**
     * Sets the current value of the scrollbar.
     *
     * @param value new value
     */
    public void setValue(int value) {
        // JScrollBar clamps the value so that value plus extent stays within the range.
        scrollBar.setValue(value);
    }

    /**
     * Sets the bounds and thumb size of the underlying scrollbar.
     *
     * @param value     new value
     * @param extent    visible amount (thumb size)
     * @param min       minimum value
     * @param max       maximum value
     */
    public void setValues(int value, int extent, int min, int max) {
        // JScrollBar's model coerces inconsistent arguments instead of rejecting them, so the
        // stored values may differ from the ones passed.
        scrollBar.setValues(value, extent, min, max);
    }

    /**
     * Shows or hides the scrollbar.
     *
     * @param visible whether the scrollbar should be visible
     */
    public void setBarVisible(boolean visible) {
        scrollBar.setVisible(visible);
    }
}
