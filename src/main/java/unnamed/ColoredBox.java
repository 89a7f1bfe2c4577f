package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Set;

/**
 * A scene element that renders a filled rectangle with an optional
 * gradient and alternative colors while the mouse is over it. Can optionally
 * contain an inner child element, sizing itself to that element plus padding.
 */
public class ColoredBox extends SceneElement {

    /**
     * Stays null unless set, in which case the box is a solid fill.
     */
    private Color normalColor;
    private Color fillColor;
    private Color hoverColor;
    private Color hoverFillColor;
    private int width;
    private int height;
    private final SceneElement inner;
    private int padY;
    private int padX;

    /**
     * Constructs a colored box with a fixed size and no inner element.
     *
     * @param id the scene element id
     * @param label the label for layout and identification
     * @param color the fill color (also used as the end color for gradients)
     * @param width the width of the box
     * @param height the height of the box
     */
    public ColoredBox(int id, String label, Color color, int width, int height) {
        this(id, label, color, width, height, null);
    }

    /**
     * Constructs a colored box that optionally wraps an inner child element,
     * sizing itself to the inner element plus padding. The inner element must
     * have a name, which this element takes over.
     *
     * @param id the scene element id
     * @param label the label for layout and identification
     * @param color the fill color
     * @param width the width of the box when there is no inner element
     * @param height the height of the box when there is no inner element
     * @param inner the inner element, or null
     * @throws RuntimeException if inner is non-null but has no name
     */
    public ColoredBox(int id, String label, Color color, int width, int height, SceneElement inner) {
        super(id, label);
        this.fillColor = color;
        this.width = width;
        this.height = height;
        this.inner = inner;
        if (inner != null) {
            // An inner element must have a name; the box takes that name over.
            if (inner.getLabel() == null) {
                throw new RuntimeException(StringTable.get(28097) + label + StringTable.get(28135));
            } else {
                setLinkName(inner.getLabel());
                // Default padding adds 6 to the height and 8 to the width, plus one keyframe with
                // alpha 128.
                setPadding(3, 4, 128);
            }
        }
    }

    /**
     * Sets the padding around the inner element and adds a keyframe built
     * from the given byte value.
     *
     * @param vertical padding added to the inner element's height on each side
     * @param horizontal padding added to the inner element's width on each side
     * @param alpha value passed to the keyframe
     */
    public void setPadding(int vertical, int horizontal, int alpha) {
        padY = vertical;
        padX = horizontal;
        // Each call adds one more chain link. Values above 127 wrap in the byte cast, so 128
        // becomes -128.
        addChainLink(new Keyframe(0, 0, 0, 1.0f, 0.0f, (byte) alpha, false));
    }

    @Override
    protected void render(RenderContext context) {
        // Gradient runs from normalColor to fillColor. While hovered, each end is replaced when
        // its override is set.
        Color start = normalColor;
        Color end = fillColor;
        boolean hovering = isUnderMouse(context);
        if (hovering) {
            if (hoverColor != null) {
                start = hoverColor;
            }
            if (hoverFillColor != null) {
                end = hoverFillColor;
            }
        }
        Graphics2D gfx = context.getGraphics();
        // Draws a gradient only for two different colours, and a solid fill when there is no start
        // colour or it equals the end. With both null nothing is drawn.
        if (start != null && !start.equals(end)) {
            ChatArea.fillGradient(gfx, 0, 0, getWidth(), getHeight(), start, end);
        } else if (end != null) {
            gfx.setColor(end);
            gfx.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    public int getHeight() {
        // Inner height 20 with padY 3 gives 26.
        return inner == null ? height : inner.getHeight() + 2 * padY;
    }

    @Override
    public int getWidth() {
        // Inner width 50 with padX 4 gives 58.
        return inner == null ? width : inner.getWidth() + 2 * padX;
    }

    /**
     * This element adds nothing to the set.
     */
    @Override
    public void collect(Set filter) {
    }

    /**
     * Sets the starting color for the gradient.
     *
     * @param color the normal (non-active) color
     */
    public void setNormalColor(Color color) {
        normalColor = color;
    }

    /**
     * Sets the ending color for the gradient.
     *
     * @param color the fill color
     */
    public void setFillColor(Color color) {
        fillColor = color;
    }

    /**
     * Sets the width of the box.
     *
     * @param width width in pixels
     */
    public void setWidth(int width) {
        // Ignored while an inner element is present.
        this.width = width;
    }

    /**
     * Sets the height of the box.
     *
     * @param height height in pixels
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Sets the ending color displayed while the mouse is over the element.
     *
     * @param color the hover color
     */
    public void setHoverFillColor(Color color) {
        hoverFillColor = color;
    }
}
