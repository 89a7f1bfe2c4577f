/*
 * Builds the pieces of a rounded border around a chat area. The area is shrunk inside the border,
 * a background canvas fills the middle band, and strips stacked above and below it trace circular
 * corners. Every canvas shares one GridModel and one ButtonState. The chat area is appended last,
 * so it is always the final element of the returned array.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

public class ButtonGridLayout {

    public static Component[] createBorderComponents(String src, ChatArea parent, Rectangle bounds, int border) {
        // The inset is the border minus the floor of border divided by root two. For border 10
        // that is 10 - floor(7.07) = 3, so the area sits 3 pixels in from each edge.
        int inset = (int) (border - Math.floor(border / 1.414213562373));
        parent.setBounds(bounds.x + inset, bounds.y + inset, bounds.width - inset * 2, bounds.height - inset * 2);
        parent.refresh();
        parent.setBackground(Color.white);
        parent.setAccentColor(Color.red);

        NinePatchBorder skin = NinePatchBorder.create(src, 0);

        GridModel model = new GridModel(skin, bounds, parent);
        ButtonState state = new ButtonState(-1);
        Vector components;

        // With a border of 0 or 1, no background or strips are built, and the array holds only the
        // chat area.
        if (border > 1) {
            Component background = new RenderCanvas(model, state);
            background.setBounds(bounds.x, bounds.y + border, bounds.width, bounds.height - (border << 1));
            components = buildBorderStrips(background, border, model, state);
            components.addElement(background);
        } else {
            components = new Vector();
        }

        parent.setModel(model);
        components.addElement(parent);

        Component[] result = new Component[components.size()];

        for (int i = 0; i < result.length; i++) {
            result[i] = (Component) components.elementAt(i);
        }

        return result;
    }

    public static Vector buildBorderStrips(Component root, int border, ButtonListener listener, ButtonState state) {
        Vector strips = new Vector();
        Rectangle r = root.getBounds();

        for (int y = 0; y < border; y++) {
            // x is how far this row's strip is pulled in from each side, so the strips narrow
            // toward the outer edge like a rounded corner.
            int h = 1, x = cornerOffset(border, y);

            // Merge consecutive rows with the same inset into one strip
            while (y + 1 < border && x == cornerOffset(border, y + 1)) {
                y++;
                h++;
            }

            RenderCanvas topStrip = new RenderCanvas(listener, state);
            // After merging, y is the outermost row of the run, so r.y - y - 1 is the topmost
            // pixel of a strip that grows upward from the background's top edge.
            topStrip.setBounds(r.x + x, r.y - y - 1, r.width - 2 * x, h);

            strips.addElement(topStrip);

            RenderCanvas bottomStrip = new RenderCanvas(listener, state);
            // This mirrors the top strip below the background: the run's rows y-h+1 through y
            // start at r.y + r.height + y + 1 - h.
            bottomStrip.setBounds(r.x + x, r.y + r.height + y + 1 - h, r.width - 2 * x, h);

            strips.addElement(bottomStrip);
        }

        // The recorded count covers the strips only; the caller appends the background after this
        // returns.
        state.setComponentCount(strips.size());

        return strips;
    }

    /**
     * Gives the inward offset of a circle of this radius at the middle of row y: radius minus
     * sqrt(radius² - (y+0.5)²), rounded. For radius 4, row 0 gives round(0.03) = 0 and row 3 gives
     * round(2.06) = 2.
     */
    private static int cornerOffset(int radius, double y) {
        y += 0.5;
        return (int) Math.round(radius - Math.sqrt(radius * radius - y * y));
    }
}
