package unnamed;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * The selected state of a toggle button; a change is reported to the item listeners with this
 * object as the source.
 */
public class ButtonData implements ItemSelectable {

    private final Vector listeners = new Vector();
    private boolean selected;

    public void addItemListener(ItemListener listener) {
        listeners.addElement(listener);
    }

    public void removeItemListener(ItemListener listener) {
        listeners.removeElement(listener);
    }

    public Object[] getSelectedObjects() {
        return selected ? new Object[] {this} : null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                    selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
            Object[] copy = listeners.toArray();
            for (int i = 0; i < copy.length; i++) {
                ((ItemListener) copy[i]).itemStateChanged(event);
            }
        }
    }
}
