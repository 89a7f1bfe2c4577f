/*
 * Turns mouse wheel movement into keyPressed calls on a KeyListener, using event id 838383. Unit
 * scrolling sends one UP or DOWN press per scrolled unit; other scroll types send a single PAGE_UP
 * or PAGE_DOWN. The wheel event is then consumed.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class MouseWheelKeyBridge implements MouseWheelListener {

	private KeyListener keyTarget;

	public MouseWheelKeyBridge(KeyListener keyTarget) {
		this.keyTarget = keyTarget;
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		int direction = e.getWheelRotation();
		int amount = 1;
		int keyCode;

		if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
			keyCode = direction < 0 ? KeyEvent.VK_UP : KeyEvent.VK_DOWN;
			// getUnitsToScroll is the rotation times the platform scroll amount, so -3 becomes
			// three UP presses.
			amount = e.getUnitsToScroll();

			if (amount < 0) {
				amount = -amount;
			}
		} else {
			keyCode = direction < 0 ? KeyEvent.VK_PAGE_UP : KeyEvent.VK_PAGE_DOWN;
		}

		// synthetic event id marks key presses generated from wheel scrolling
		for (int i = 0; i < amount; i++) {
			keyTarget.keyPressed(new KeyEvent((Component) e.getSource(), 838383, e.getWhen(), e.getModifiers(), keyCode));
		}

		e.consume();
	}

	public static void install(Component source, KeyListener target) {
		source.addMouseWheelListener(new MouseWheelKeyBridge(target));
	}

	public KeyListener getKeyTarget() {
		return keyTarget;
	}
}
