package unnamed;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints a skin over the whole of a panel's bounds; each canvas built by ButtonGridLayout shows the part
 * of it under its own bounds, on the panel's background.
 */
public class GridModel implements ButtonListener {
	private final NinePatchBorder skin;
	private final Rectangle bounds;
	private final ChatArea panel;

	public GridModel(NinePatchBorder skin, Rectangle bounds, ChatArea panel) {
		this.skin = skin;
		this.bounds = bounds;
		this.panel = panel;
	}

	public void paint(Graphics g, Rectangle target, Component c) {
		g.setColor(panel.getBackground());
		g.fillRect(0, 0, target.width, target.height);
		if (skin != null) {
			skin.paint(g, bounds.x - target.x, bounds.y - target.y, bounds.width, bounds.height, c, c);
		}
	}
}
