package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Draws a moving shimmer highlight over text.
 */
public class ShimmerTextEffect implements FrameSource {

	AppletClient host;

	public ShimmerTextEffect(AppletClient host) {
		this.host = host;
	}

	public boolean replacesDefault() {
		return false;
	}

	public boolean isAnimated() {
		return true;
	}

	public boolean drawText(Graphics g, String label, String text, int lineY, int textX, int style, Rectangle bounds, int index, int textY) {

		Color c = g.getColor();
		Font f = g.getFont();
		Shape s = g.getClip();

		// Animation phase
		long begin = System.currentTimeMillis() % 5000;
		long end = System.currentTimeMillis() % 10000;

		if (end > begin) {
			return true;
		}

		FontMetrics metrics = g.getFontMetrics();

		Rectangle highlight = new Rectangle(bounds);
		highlight.y = lineY - metrics.getHeight();
		highlight.height = metrics.getHeight() * 3;
		// Over 5 s the sweep moves from -2w+2 to 2w+2. For example, w=100 and begin=2500 gives
		// x=2.
		highlight.x = ((bounds.width * 4 * (int) begin) / 5000)
				- 2 * bounds.width + 2;
		highlight.width = 1;


		g.setColor(new Color(255, 255, 255, (int) Math.min(255, 255 / (double) bounds.width)));

		int shineWidth = 1;
		// A 1-pixel clip steps across the text once per iteration. Brightness and alpha are 255 at
		// the centre and fall to 0 at the edges.
		for (int j = -bounds.width * shineWidth / 2; j < bounds.width * shineWidth / 2; j++) {
			double n = Math.abs(j / (double) (bounds.width * shineWidth / 2));
			int alpha = Math.min(255, Math.abs(255 - (int) (255.0 * n)));

			// Increment highlight
			highlight.x++;

			// Apply scissors.
			g.setClip(highlight);

			// Draw highlight.
			int gc = Math.min(255, Math.abs(255 - (int) (255.0 * n)));

			g.setColor(new Color(gc, gc, gc, alpha));

			// Four copies offset by one pixel outline the glyphs instead of filling them.
			g.drawString(text, textX + 1, textY);
			g.drawString(text, textX - 1, textY);
			g.drawString(text, textX, textY + 1);
			g.drawString(text, textX, textY - 1);
		}

		// Restore clip, font and color.
		g.setClip(s);
		g.setFont(f);
		g.setColor(c);

		return true;
	}

	public boolean drawBefore(Graphics g, String label, String text, int x, int y, Rectangle bounds) {
		return true;
	}

	public boolean drawAfter(Graphics g, String label, String text, int x, int y, Rectangle bounds) {
		return true;
	}

	public boolean drawSelected(Graphics g, String label, String text, int x, int y, Rectangle bounds, int index) {
		return false;
	}

	public boolean drawsBackground() {
		return false;
	}

	public boolean drawFocused(Graphics g, String label, String text, int x, int y, Rectangle bounds, int index) {
		return false;
	}
}
