/*
 * A menu button element drawn as a three-part image strip (left cap, stretched centre, right cap)
 * with a caption on top. Its width is fixed at construction from the caption's bold-font width
 * plus padding. render picks the image set and text colour from the hover and expanded states; an
 * entry counts as expanded, or is drawn bold, if it or any direct child is. The default images are
 * shared statics filled once by initImages, which must run before an entry built without images
 * renders.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Set;
import java.util.Vector;

public class MenuEntry extends SceneElement {

    /**
     * Shared default left, centre and right images, used by every entry built without its own
     * image set.
     */
    private static Cell[] defaultFrames;
    private static Cell[] defaultHoverFrames;
    private static boolean imagesLoaded = false;

    public static void initImages(AppContext client) {
        // The flag turns later calls into no-ops, so the images from the first context are kept
        // for the whole class.
        if (!imagesLoaded) {
            defaultFrames = new Cell[3];
            defaultHoverFrames = new Cell[3];

            defaultFrames[0] = client.getImage(StringTable.get(4465));
            defaultFrames[1] = client.getImage(StringTable.get(4495));
            defaultFrames[2] = client.getImage(StringTable.get(4525));

            defaultHoverFrames[0] = client.getImage(StringTable.get(4555));
            defaultHoverFrames[1] = client.getImage(StringTable.get(4583));
            defaultHoverFrames[2] = client.getImage(StringTable.get(4611));

            imagesLoaded = true;
        }
    }

    //instance variables
    private String caption;
    private int height, fontSize, padding, width;
    private Color textColor, selectedTextColor;
    private boolean expanded;

    /**
     * Each array holds the left cap, centre and right cap. frameImages is drawn normally,
     * hoverImages while expanded, and selectedImages while hovered but not expanded.
     */
    private Cell[] frameImages, hoverImages, selectedImages;

    /**
     * The text baseline is this fraction of the height plus half the text height.
     */
    private double verticalRatio = 0.45;
    private boolean active = true, italic = false;
    private Vector children;
    private Object payload;

    private Cursor hoverCursor = null;
    private boolean showValue = true;
    private Color outlineColor;

    public MenuEntry(int id, String title, String label, int height, int fontSize, boolean expanded, int padding, Color textColor, Object payload) {
        this(id, title, label, height, fontSize, expanded, padding, textColor, null, null, null, null, payload);
    }

    public MenuEntry(int id, String title, String label, int height, int fontSize, boolean expanded, int padding, Color textColor, Color outlineColor, Cell[] frameImages, Cell[] hoverImages, Cell[] selectedImages, Object payload) {
        super(id, title);

        this.caption = (label != null) ? label : "";
        this.height = height;
        this.fontSize = fontSize;
        this.expanded = expanded;
        this.padding = padding;
        this.textColor = textColor;
        this.children = new Vector();

        // The colour used for hovered text is derived from the normal colour unless
        // setSelectedTextColor replaces it.
        selectedTextColor = ChatArea.lighten(textColor);

        // frameImages alone decides which sets are used. When it is null, the other two arguments
        // are ignored: the defaults are used and there is no selected set.
        if (frameImages != null) {
            this.frameImages = frameImages;
            this.hoverImages = hoverImages;
            this.selectedImages = selectedImages;
        } else {
            this.frameImages = defaultFrames;
            this.hoverImages = defaultHoverFrames;
            this.selectedImages = null;
        }

        // Width is measured with the bold font whatever the active state, so it does not change
        // when boldness toggles. Padding adds to the caption width, e.g. 60 + 20 = 80.
        this.width = (int) ChatArea.createFont(true, false, this.fontSize).getStringBounds(this.caption, new FontRenderContext(null, true, false)).getWidth() + this.padding;

        this.payload = payload;
        this.outlineColor = outlineColor;
    }

    @Override
    protected void render(RenderContext context) {

        boolean hovering = false;

        // Treated as expanded when this entry or any of its children is expanded
        boolean showExpanded = expanded || hasExpandedChild();

        // Hover is tested only when the context has a mouse position.
        if (context.hasMousePosition()) {
            hovering = hitTest(context.getMouseX(), context.getMouseY());
        }

        // The hover cursor is set only while hovering over a collapsed entry.
        if (hovering && !showExpanded && getHoverCursor() != null) {
            context.setCursor(getHoverCursor());
        }

        Graphics2D g2 = context.getGraphics();
        AppletClient.setAntialiasing(g2, true);

        // The centre image is stretched to fill the space between the caps, and all three parts
        // are drawn at the left cap's height.
        Cell[] currentImages = frameImages;

        if (!showExpanded) {
            if (hovering && (selectedImages != null)) {
                currentImages = selectedImages;
            }
        } else if (showExpanded) {
            if (hoverImages != null) {
                currentImages = hoverImages;
            }
        }

        //Draw start image
        g2.drawImage(currentImages[0].getDisplayImage(),
                0, 0,
                currentImages[0].getWidth(null),
                currentImages[0].getHeight(null), null);
        //Draw stretched center part
        g2.drawImage(currentImages[1].getDisplayImage(),
                currentImages[0].getWidth(null), 0,
                width - (currentImages[0].getWidth(null) + currentImages[2].getWidth(null)),
                currentImages[0].getHeight(null), null);
        //Draw end image
        g2.drawImage(currentImages[2].getDisplayImage(),
                width - currentImages[2].getWidth(null), 0,
                currentImages[2].getWidth(null),
                currentImages[0].getHeight(null), null);


        // The caption is bold when this entry or any direct child is active.
        boolean bold = active || hasActiveChild();

        g2.setFont(ChatArea.createFont(bold, italic, fontSize));

        String text = this.caption;
        int align = 'C';

        // A caption starting, case-insensitively, with one of two marker strings is drawn without
        // the marker and aligned right or left; any other caption is centred.
        if (text.toLowerCase().startsWith(StringTable.get(4446))) {
            text = text.substring(StringTable.get(4446).length());
            align = 'R';
        } else if (text.toLowerCase().startsWith(StringTable.get(4456))) {
            text = text.substring(StringTable.get(4456).length());
            align = 'L';
        }

        Rectangle2D textBounds = g2.getFontMetrics().getStringBounds(text, g2);
        double textHeight = textBounds.getHeight();
        double textWidth = textBounds.getWidth();

        int textX, textY;

        if (align == 'L') {
            // Side padding is a third of the height; for height 30, left-aligned text starts at x
            // 9.
            textX = height / 3 - 1; //padding
        } else if (align == 'R') {
            textX = (int) (width - textWidth + 1.0 - height / 3); //padding
        } else {
            textX = (int) (width / 2.0 - textWidth / 2.0 + 1.0); //centered
        }

        // For text height 14, height 30 and ratio 0.45, the baseline is (int)(7 + 13.5) = 20.
        textY = (int) (textHeight / 2.0 + height * verticalRatio);

        // The outline uses a fixed two-pixel radius, weighted by offset as in GraphicsUtil, and is
        // skipped while hovering.
        if (outlineColor != null && !hovering) {

            float alpha = context.getAlpha();
            g2.setColor(outlineColor);

            for (int i = -2; i <= 2; i++) {
                for (int j = -2; j <= 2; j++) {
                    if ((i | j) != 0) {
                        context.setAlpha(alpha * alpha * alpha / (1.5f + Math.abs(i) * Math.abs(j)));
                        g2.drawString(text, textX + i, textY + j);
                    }
                }
            }

            // Restores the context alpha that the outline loop changed, so the fill text draws at
            // full strength.
            context.setAlpha(alpha);

        }

        g2.setColor(textColor);

        if (hovering && !showExpanded) {
            g2.setColor(selectedTextColor);
        }

        g2.drawString(text, textX, textY);
    }

    private final boolean hasActiveChild() {
        for (int i = 0; i < children.size(); i++) {
            // Only direct children are checked, and each must be a MenuEntry or the cast throws.
            if (((MenuEntry) children.get(i)).active) {
                return true;
            }
        }

        return false;
    }

    private final boolean hasExpandedChild() {
        for (int i = 0; i < children.size(); i++) {
            if (((MenuEntry) children.get(i)).isExpanded()) {
                return true;
            }
        }

        return false;
    }


    @Override
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void addChild(MenuEntry child) {
        children.add(child);
    }

    /**
     * Set whether the element is in expanded mode
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public Object getUserData() {
        // Hiding the value makes this return null instead of the label.
        return showValue ? getLabel() : null;
    }


    public Object getPayload() {
        return payload;
    }

    /**
     * Whether the element is in expanded mode or not
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Set the vertical position of the text as a ratio of the total height
     */
    public void setVerticalRatio(double ratio) {
        this.verticalRatio = ratio;
    }

    /**
     * Set whether the entry is active; the font of an entry depends on it and its children
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSelectedTextColor(Color textColor) {
        this.selectedTextColor = textColor;
    }

    @Override
    public void collect(Set result) {
        // Adds only the two shared default image sets to the result.
        collectAll(result, defaultFrames);
        collectAll(result, defaultHoverFrames);
    }

    public void setHoverCursor(Cursor cursor) {
        hoverCursor = cursor;
    }

    public Cursor getHoverCursor() {
        return hoverCursor;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    /**
     * The live list is returned, so adding to it has the same effect as addChild.
     */
    public Vector getChildren() {
        return children;
    }


}
