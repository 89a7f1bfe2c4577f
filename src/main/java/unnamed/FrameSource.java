package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A text effect a text view draws with its lines: before and after the text, in place of it, or for
 * a selected or focused line. Each draw returns whether it drew.
 */
public interface FrameSource {
	boolean isAnimated();

	boolean replacesDefault();

	boolean drawsBackground();

	boolean drawText(Graphics g, String label, String text, int lineY, int alignment, int style, Rectangle bounds, int index, int textY);

	boolean drawBefore(Graphics g, String label, String text, int x, int y, Rectangle bounds);

	boolean drawAfter(Graphics g, String label, String text, int x, int y, Rectangle bounds);

	boolean drawSelected(Graphics g, String label, String text, int x, int y, Rectangle bounds, int index);

	boolean drawFocused(Graphics g, String label, String text, int x, int y, Rectangle bounds, int index);
}
