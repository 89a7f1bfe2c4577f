/*
 * Canvas that hands all painting to a ButtonListener, marking itself unpainted in the shared
 * ButtonState while the listener draws and painted once it returns.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public class RenderCanvas extends Canvas {
	private ButtonListener renderer;
	private final ButtonState guard;
	
	public RenderCanvas(ButtonListener render, ButtonState state) {
			guard = state;
			setRenderer(render);
			setBackground(Color.white);
	}
	
	private final void setRenderer(ButtonListener renderer) {
			this.renderer = renderer;
	}
	
	@Override
	public void update(Graphics g) {
			// Skips the default clear to the background colour, so each repaint draws straight
			// over the old content.
			paint(g);
	}
	
	@Override
	public void paint(Graphics g) {
			guard.setPainted(this, false);
			renderer.paint(g, getBounds(), this);
			guard.setPainted(this, true);
	}
}
