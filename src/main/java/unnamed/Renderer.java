/*
 * Contract for painting a widget. Each draw method takes the graphics and a RenderState holding
 * position, text, tooltip, bounds, size, baseline, colour and selection, and returns a boolean.
 * Three queries report hover, selection and enabled state.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public interface Renderer {
    boolean drawBackground(Graphics graphics, RenderState state);

    boolean drawBorder(Graphics graphics, RenderState state);

    boolean isHovered();

    boolean drawText(Graphics graphics, RenderState state);

    boolean drawIcon(Graphics graphics, RenderState state);

    boolean isSelected();

    boolean isEnabled();

    boolean drawFrame(Graphics graphics, RenderState state);

    public static class RenderState {
        int x;
        int y;
        String text;
        String tooltip;
        Rectangle bounds;
        int width;
        int height;
        int baseline;
        Color color;
        boolean selected;
    }
}
