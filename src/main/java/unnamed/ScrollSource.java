package unnamed;

import java.awt.Component;
import java.awt.event.AdjustmentListener;

/**
 * A vertical scroll bar, AWT or Swing, as the chat view drives it.
 */
public interface ScrollSource {
    void addListener(AdjustmentListener listener);

    void removeListener(AdjustmentListener listener);

    Component getComponent();

    int getMaximum();

    int getValue();

    int getVisibleAmount();

    void setValues(int value, int visibleAmount, int minimum, int maximum);
}
