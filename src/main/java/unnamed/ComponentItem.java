package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Set;

/**
 * A scene element that shows an AWT component at a fixed size and hands it the mouse events that
 * fall on it, mapped to the component's own coordinates.
 */
public class ComponentItem extends SceneElement {
	private final Component component;
	private int width;
	private int height;
	private boolean interactive = true;

	public ComponentItem(int value, SceneView scene, String name, int width, int height, Component component) {
		super(value, name);
		this.component = component;
		this.width = width;
		this.height = height;
		component.setSize(width, height);
		setScene(scene);
	}

	protected void render(RenderContext context) {
		Graphics g = context.getGraphics().create(0, 0, width, height);
		try {
			component.paint(g);
		} finally {
			g.dispose();
		}
	}

	public void dispatchMouse(MouseEvent e) {
		super.dispatchMouse(e);
		MouseEvent local = translateMouseEvent(component, e);
		if (local != null)
			component.dispatchEvent(local);
	}

	/** Resizes the element and its component. */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		component.setSize(width, height);
		requestRepaint();
	}

	/** Resizes the element to the given height at its width. */
	public void setLength(int length) {
		setSize(width, length);
	}

	/** Whether the element can take the scene's focus (as SceneView.setInteractive does for the view). */
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	/** Text colour, border colour (null: no border) and background colour of the component. */
	public void setColors(java.awt.Color foreground, java.awt.Color border, java.awt.Color background) {
		component.setForeground(foreground);
		component.setBackground(background);
		if (component instanceof javax.swing.JComponent)
			((javax.swing.JComponent) component).setBorder(border == null ? null : javax.swing.BorderFactory.createLineBorder(border));
	}

	/** Lets a text component take typing or not. */
	public void setEditable(boolean editable) {
		if (component instanceof java.awt.TextComponent)
			((java.awt.TextComponent) component).setEditable(editable);
		else if (component instanceof javax.swing.text.JTextComponent)
			((javax.swing.text.JTextComponent) component).setEditable(editable);
	}

	public boolean canFocus() {
		return interactive;
	}

	public Component getComponent() {
		return component;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void collect(Set found) {
	}
}
