package unnamed;

import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * A layer painted in two passes, back and front, at the given size.
 */
public interface PaintLayer
{
	public void drawBack(Graphics g, int width, int height, ImageObserver observer);

	public void drawFront(Graphics g, int width, int height, ImageObserver observer);
}
