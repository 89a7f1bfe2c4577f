package unnamed;

import java.awt.Component;
import java.awt.Container;

/**
 * Adds components to, and removes them from, a container in one call.
 */
public class ComponentUtil {

    /** Adds the components from the given index on, keeping their order; each keeps the bounds it was given. */
    public static void addAll(Container container, Component[] components, int index) {
        for (int i = 0; i < components.length; i++) {
            container.add(components[i], index < 0 ? -1 : index + i);
        }
        container.repaint();
    }

    public static void removeAll(Container container, Component[] components) {
        for (int i = 0; i < components.length; i++) {
            container.remove(components[i]);
        }
        container.repaint();
    }
}
