/*
 * Puts one vertical AWT Scrollbar behind the ScrollSource interface, and every method forwards
 * straight to it. refresh maps to repaint and getComponent hands out the bar itself for layout.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentListener;

public class ScrollBarPanel implements ScrollSource {
    /**
     * Vertical; initial value 1, visible amount 1, range 0 to 1.
     */
    Scrollbar bar = new Scrollbar(Scrollbar.VERTICAL, 1, 1, 0, 1);

    public void addListener(AdjustmentListener listener) {
        bar.addAdjustmentListener(listener);
    }

    public Component getComponent() {
        return bar;
    }

    /**
     * The value reported is the bar's current maximum as AWT keeps it after any adjusting.
     */
    public int getMaximum() {
        return bar.getMaximum();
    }

    public int getValue() {
        return bar.getValue();
    }

    public int getVisibleAmount() {
        return bar.getVisibleAmount();
    }

    public void removeListener(AdjustmentListener listener) {
        bar.removeAdjustmentListener(listener);
    }

    public void refresh() {
        bar.repaint();
    }

    public void setBackground(Color color) {
        bar.setBackground(color);
    }

    public void setEnabled(boolean enabled) {
        bar.setEnabled(enabled);
    }

    public void setLineIncrement(int increment) {
        bar.setLineIncrement(increment);
    }

    public void setPageIncrement(int increment) {
        bar.setPageIncrement(increment);
    }

    /**
     * AWT clamps the value into the range from the minimum to the maximum minus the visible
     * amount.
     */
    public void setValue(int value) {
        bar.setValue(value);
    }

    /**
     * All four are applied together and AWT makes them consistent. For example, a maximum not
     * above the minimum is raised to the minimum plus one.
     */
    public void setValues(int value, int visibleAmount, int minimum, int maximum) {
        bar.setValues(value, visibleAmount, minimum, maximum);
    }

    public void setVisible(boolean visible) {
        bar.setVisible(visible);
    }
}
