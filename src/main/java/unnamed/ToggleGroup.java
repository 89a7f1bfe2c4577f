package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Manages mutual exclusivity among a set of ButtonData instances.
 * Implements ItemListener so it can be attached to individual buttons.
 * By default operates in exclusive mode.
 */
public class ToggleGroup implements ItemListener {

    Vector items;
    /**
     * Set to true by the constructor and never changed by any code in this class.
     */
    boolean exclusive;

    public ToggleGroup() {
        this.items = new Vector();
        this.exclusive = true;
    }

    /**
     * Adds a ButtonData to this group and registers this group as its listener.
     */
    public void add(ButtonData buttonData) {
        items.add(buttonData);
        buttonData.addItemListener(this);
    }

    public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
        boolean selected = event.getStateChange() == ItemEvent.SELECTED;

        // A newly selected source clears every other button, so at most one stays selected.
        if (selected) {
            // Deselect all buttons except the one that was just selected.
            for (int i = 0; i < items.size(); i++) {
                if (source != items.get(i))
                    ((ButtonData) items.get(i)).setSelected(false);
            }
        } else if (!exclusive) {
            // When not exclusive, a deselection is accepted even if it leaves no button selected.
            return;
        } else {
            // In exclusive mode: if no other button is selected, reselect this one.
            boolean anySelected = false;
            // Stops at the first other selected button found.
            for (int i = 0; i < items.size() && !anySelected; i++) {
                if (source != items.get(i))
                    anySelected = ((ButtonData) items.get(i)).isSelected();
            }
            // In exclusive mode the last selected button cannot be cleared, because it is selected
            // again here.
            if (!anySelected)
                ((ButtonData) source).setSelected(true);
        }
    }
}
