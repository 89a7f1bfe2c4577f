package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

/**
 * Paints a closed ComboBox's face: an optional gradient, the selected item's icon and text, and a
 * drop-down arrow at the right.
 */
public class ComboPainter {

	public static void drawItem(Graphics2D g, int w, int h, Cell icon, SceneView scene, Color textColor, Font font, int ascent,
			String text, Color arrowColor, Color highlightTextColor, int border, Color[] gradient, Color selectedTextColor) {
		if (gradient != null && gradient.length >= 2)
			ChatArea.fillGradient(g, border, border, w - 2 * border, h - 2 * border, gradient[0], gradient[1]);
		int x = border + 3;
		ImageObserver observer = scene;
		if (icon != null && icon != Cell.EMPTY) {
			icon.draw(g, x, (h - icon.getHeight(observer)) / 2, observer);
			x += icon.getWidth(observer) + 4;
		}
		if (font != null)
			g.setFont(font);
		int baseline = ascent >= 0 ? (h + ascent) / 2 - 1 : (h + g.getFontMetrics().getAscent()) / 2 - 1;
		g.setColor(textColor);
		if (text != null)
			g.drawString(text, x, baseline);
		int size = Math.max(3, h / 4);
		int ax = w - border - 3 - 2 * size;
		int ay = h / 2 - size / 2;
		g.setColor(arrowColor != null ? arrowColor : textColor);
		g.fillPolygon(new int[] { ax, ax + 2 * size, ax + size }, new int[] { ay, ay, ay + size }, 3);
	}
}
