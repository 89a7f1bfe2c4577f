package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * A panel whose background is painted from a palette, top to bottom; without a palette it is plain.
 */
public class CardPanel extends Panel {
    private Color[] palette;

    public CardPanel(LayoutManager layout) {
        super(layout);
    }

    public void setPalette(Color[] palette) {
        this.palette = palette;
        repaint();
    }

    public void paint(Graphics g) {
        if (palette != null)
            ChatArea.fillPalette(g, 0, 0, getWidth(), getHeight(), palette);
        super.paint(g);
    }
}
