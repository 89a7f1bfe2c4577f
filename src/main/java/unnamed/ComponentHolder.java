/*
 * Gives callers the AWT Component behind an implementing object.
 */
package unnamed;

import java.awt.Component;

public interface ComponentHolder {
	public Component getComponent();
}
