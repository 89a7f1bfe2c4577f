/*
 * Removes a set of target components from a ComponentHost when the user disturbs the surrounding
 * ChatArea. Triggers are a mouse press outside the targets, a scroll, paging or arrow keys, the
 * panel being hidden, moved or resized, or one of two property changes set to true. The
 * constructors register this object on the panel, its view, its scroller and an optional secondary
 * component. dismiss removes the targets, undoes those registrations, signals ChatArea targets and
 * finally notifies an optional ActionListener.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

public class DismissListener implements MouseListener, ComponentListener,
		AdjustmentListener, KeyListener, PropertyChangeListener {

	private final ComponentHost host;
	final Component[] targets;
	final ChatArea panel;
	final Component secondary;

	final long createdAt;
	private ActionListener actionListener;

	/**
	 * Wraps the anchor as the only target and also listens to the anchor's own property changes,
	 * so a matching change on the anchor dismisses as well.
	 */
	public DismissListener(ChatArea anchor, ComponentHost host,
			ChatArea panel, Component secondary) {
		this(new Component[] { anchor }, host, panel, secondary);
		anchor.changeSupport.addPropertyChangeListener(this);
	}

	/**
	 * Registers for mouse, component and key events on the panel and its view, for adjustments on
	 * the scroller, and for the same three event kinds on the secondary component when one is
	 * given.
	 */
	public DismissListener(Component[] targets, ComponentHost host,
			ChatArea panel, Component secondary) {
		createdAt = System.currentTimeMillis();
		this.targets = targets;
		this.host = host;
		this.panel = panel;
		this.secondary = secondary;

		this.panel.addMouseListener(this);
		this.panel.view.addMouseListener(this);
		this.panel.addComponentListener(this);
		this.panel.view.addComponentListener(this);
		this.panel.scroller.addListener(this);
		this.panel.addKeyListener(this);
		this.panel.view.addKeyListener(this);

		this.panel.changeSupport.addPropertyChangeListener(this);

		// Any Throwable from installing the wheel bridge is swallowed, so construction finishes
		// without wheel-to-key bridging.
		try {

			MouseWheelKeyBridge.install(this.panel.view, this);
		} catch (Throwable t) {
		}

		if (this.secondary != null) {
			this.secondary.addMouseListener(this);
			this.secondary.addComponentListener(this);
			this.secondary.addKeyListener(this);
		}
	}

	public void mouseClicked(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	/**
	 * A press on an item whose embedded component or editor is one of the targets is ignored.
	 * Every other press dismisses, including when the host is not a SceneView.
	 */
	public void mousePressed(MouseEvent event) {
		if (host instanceof SceneView) {
			Enumeration items = ((SceneView) host).hitTest(
					event.getX(), event.getY()).elements();
			while (items.hasMoreElements()) {
				SceneElement item = (SceneElement) items
						.nextElement();
				if (item != null) {
					Component clickedEditor = null;

					if (item instanceof ComponentItem) {
						clickedEditor = ((ComponentItem) item).getComponent();
					} else if (item instanceof EditorComponent) {
						clickedEditor = ((EditorComponent) item)
								.getEditor();
					}

					if (clickedEditor != null)
						for (int i = 0; i < targets.length; i++)
							if (targets[i] == clickedEditor)
								return;
				}
			}
		}

		dismiss();
	}

	public void mouseReleased(MouseEvent event) {
	}

	/**
	 * Each call repeats every step: removing the targets, unregistering from every source and
	 * notifying the action listener.
	 */
	public void dismiss() {
		if (targets != null && getHost() != null)
			getHost().removeComponents(targets);

		if (panel != null) {

			panel.removeMouseListener(this);
			panel.removeComponentListener(this);
			panel.removeKeyListener(this);

			if (panel.view != null) {

				panel.view.removeComponentListener(this);
				panel.view.removeMouseListener(this);

				panel.view.removeKeyListener(this);
			}

			if (panel.scroller != null)
				panel.scroller.removeListener(this);

			panel.changeSupport.removePropertyChangeListener(this);

			try {
				// Bridges are unregistered only while AppletClient.keepWheelBridges is false.
				if (!AppletClient.keepWheelBridges) {

					removeWheelBridges();
				}
			} catch (Throwable t) {
			}

			// The old value 0 differs from the identity hash, so PropertyChangeSupport does not
			// drop the event as unchanged. The anchor constructor's listener leaves the anchor here.
			for (int i = 0; i < targets.length; i++) {
				if (targets[i] instanceof ChatArea) {
					((ChatArea) targets[i]).changeSupport.removePropertyChangeListener(this);
					((ChatArea) targets[i])
							.changeSupport.firePropertyChange(
							StringTable.get(31785),
							new Integer(0),
							new Integer(System
									.identityHashCode(targets[i])));
				}
			}
		}

		if (secondary != null) {
			secondary.removeMouseListener(this);
			secondary.removeComponentListener(this);
			secondary.removeKeyListener(this);
		}

		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this,
					0, StringTable.get(5382)));
		}
	}

	/**
	 * Removes only the wheel bridges whose key target is this listener, so bridges installed for
	 * other listeners on the same view stay.
	 */
	private final void removeWheelBridges() {
		Object[] listeners = GraphicsUtils.getMouseWheelListeners(panel.view);
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i] instanceof MouseWheelKeyBridge
					&& ((MouseWheelKeyBridge) listeners[i])
							.getKeyTarget() == this)
				GraphicsUtils.removeMouseWheelListener(panel.view,
						listeners[i]);
		}
	}

	/**
	 * Hiding, moving or resizing the panel, its view or the secondary component all dismiss;
	 * showing one does not.
	 */
	public void componentHidden(ComponentEvent event) {
		dismiss();
	}

	public void componentMoved(ComponentEvent event) {
		dismiss();
	}

	public void componentResized(ComponentEvent event) {
		dismiss();
	}

	public void componentShown(ComponentEvent event) {
	}

	public void adjustmentValueChanged(AdjustmentEvent event) {
		dismiss();
	}

	/**
	 * Only Page Up, Page Down and the up and down arrows dismiss; every other key, left and right
	 * included, is ignored.
	 */
	public void keyPressed(KeyEvent event) { switch (event.getKeyCode()) {
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_PAGE_DOWN:
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
			dismiss();
			break;
	} }

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

	/**
	 * Either of two property names dismisses, but only when the new value is Boolean.TRUE; false
	 * or null leaves the targets in place.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (StringTable.get(31769)
				.equals(event.getPropertyName())) {
			if (Boolean.TRUE.equals(event.getNewValue())) {

				dismiss();
			}
		} else if (StringTable.get(3647).equals(
				event.getPropertyName())) { if (Boolean.TRUE.equals(event
				.getNewValue())) {

			dismiss();
		} }
	}

	/**
	 * Holds a single listener, so a later call replaces the previous one and null turns
	 * notification off.
	 */
	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	public ComponentHost getHost() {
		return host;
	}
}
