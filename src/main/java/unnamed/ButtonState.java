package unnamed;

import java.awt.Component;
import java.util.Hashtable;

/**
 * Whether each of the components that paint one picture together (a notification's border strips and
 * background) has finished painting.
 */
public class ButtonState {
	private final Hashtable painted = new Hashtable();

	public ButtonState(int componentCount) {
	}

	public void setComponentCount(int componentCount) {
	}

	public void setPainted(Component component, boolean done) {
		painted.put(component, Boolean.valueOf(done));
	}
}
