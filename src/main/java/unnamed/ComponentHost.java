package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

/**
 * Hosts a set of components.
 */
public interface ComponentHost {

	/**
	 * Remove the given components from the host
	 */
	void removeComponents(Component[] items);
	
	/**
	 * Add the given components to the host
	 */
	void addComponents(Component[] items);

	/**
	 * Get the size of the host
	 */
	Dimension getViewSize();
	
	/**
	 * Get the host container
	 */
	Container getContainer();

	Dialog getDialog();
}
