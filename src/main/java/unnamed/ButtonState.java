package unnamed;

import java.awt.Component;

/**
 * Told whether each of the components that paint one picture together (a notification's border strips and
 * background) has finished painting; nothing asks it.
 */
public class ButtonState {
	public ButtonState(int componentCount) {
	}

	public void setComponentCount(int componentCount) {
	}

	public void setPainted(Component component, boolean done) {
	}
}
