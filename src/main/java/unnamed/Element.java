package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * Something a view holds and paints over its content every frame: a timed overlay or a screen.
 * Each frame the view calls paintFrame and then paintOverlay; it drops the element once
 * paintFrame reports that it has finished.
 */
public abstract class Element {
	private final int order;

	protected Element(int order) {
		this.order = order;
	}

	public int getOrder() {
		return order;
	}

	protected abstract boolean paintFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer);

	protected abstract void paintOverlay(Graphics g, int width, int height, ImageObserver observer);

	public abstract void delayHide();
}
