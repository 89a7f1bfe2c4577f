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

	public void paint(Graphics g, Rectangle canvasBounds, Component canvas) {
		g.setColor(panel.getBackground());
		g.fillRect(0, 0, canvasBounds.width, canvasBounds.height);
		if (skin != null) {
			skin.paint(g, bounds.x - canvasBounds.x, bounds.y - canvasBounds.y, bounds.width, bounds.height, canvas, canvas);
		}
	}
}
