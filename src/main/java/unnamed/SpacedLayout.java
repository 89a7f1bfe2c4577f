package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components top to bottom inside a margin; the last one takes the height that
 * is left. The frame's wrap uses it with a top margin, the page area without.
 */
public class SpacedLayout implements LayoutManager {
    private final int top;
    private final int side;
    private final int bottom;

    public SpacedLayout(int top, int side, int bottom) {
        this.top = top;
        this.side = side;
        this.bottom = bottom;
    }

    public SpacedLayout() {
        this(0, 0, 0);
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        Insets in = parent.getInsets();
        int w = 0;
        int h = 0;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (!c.isVisible())
                continue;
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            w = Math.max(w, d.width);
            h += d.height;
        }
        return new Dimension(w + 2 * side + in.left + in.right, h + top + bottom + in.top + in.bottom);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int x = in.left + side;
        int y = in.top + top;
        int w = parent.getWidth() - in.left - in.right - 2 * side;
        int end = parent.getHeight() - in.bottom - bottom;
        int last = -1;
        for (int i = 0; i < parent.getComponentCount(); i++) {
            if (parent.getComponent(i).isVisible())
                last = i;
        }
        for (int i = 0; i < parent.getComponentCount(); i++) {
            Component c = parent.getComponent(i);
            if (!c.isVisible())
                continue;
            int h = i == last ? Math.max(0, end - y) : c.getPreferredSize().height;
            c.setBounds(x, y, Math.max(0, w), h);
            y += h;
        }
    }
}
