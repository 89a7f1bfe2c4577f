package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Set;
import java.util.Vector;

/**
 * Menu button drawn from a three-slice frame with a label; it may have child entries.
 */
public class MenuEntry extends SceneElement {

    private static Cell[] frameImagesA;
    private static Cell[] frameImagesB;
    private static boolean imagesLoaded = false;

    /**
     * Loads the shared default frames once; later calls do nothing. This must run before building
     * entries without their own frames, since the constructor copies these arrays at that time.
     */
    public static void initImages(AppContext client) {
        if (!imagesLoaded) {
            frameImagesA = new Cell[3];
            frameImagesB = new Cell[3];

            frameImagesA[0] = client.getImage(StringTable.get(4465));
            frameImagesA[1] = client.getImage(StringTable.get(4495));
            frameImagesA[2] = client.getImage(StringTable.get(4525));

            frameImagesB[0] = client.getImage(StringTable.get(4555));
            frameImagesB[1] = client.getImage(StringTable.get(4583));
            frameImagesB[2] = client.getImage(StringTable.get(4611));

            imagesLoaded = true;
        }
    }

    //instance variables
    private String label2;
    private int height, fontSize, padding, width;
    private Color textColor, selectedTextColor;
    private boolean expanded;

    private Cell[] frameImages, hoverImages, selectedImages;

    private double verticalRatio = 0.45;
    private boolean active4 = true, bold = false;
    private Vector children;
    private Object payload;

    private Cursor cursor2 = null;
    private boolean showValue = true;
    private Color outlineColor;

    public MenuEntry(int id, String title, String label, int height, int fontSize, boolean expanded, int padding, Color textColor, Object payload) {
        this(id, title, label, height, fontSize, expanded, padding, textColor, null, null, null, null, payload);
    }

    /**
     * A null label becomes "". Without frameImages, the hover and selected arguments are ignored
     * and the shared defaults are used, with no selected set.
     */
    public MenuEntry(int id, String title, String label, int height, int fontSize, boolean expanded, int padding, Color textColor, Color outlineColor, Cell[] frameImages, Cell[] hoverImages, Cell[] selectedImages, Object payload) {
        super(id, title);

        this.label2 = (label != null) ? label : "";
        this.height = height;
        this.fontSize = fontSize;
        this.expanded = expanded;
        this.padding = padding;
        this.textColor = textColor;
        this.children = new Vector();

        selectedTextColor = ChatArea.lighten(textColor);

        if (frameImages != null) {
            this.frameImages = frameImages;
            this.hoverImages = hoverImages;
            this.selectedImages = selectedImages;
        } else {
            this.frameImages = frameImagesA;
            this.hoverImages = frameImagesB;
            this.selectedImages = null;
        }

        // Always measured in the bold font plus padding, whatever font render later picks.
        this.width = (int) ChatArea.createFont(true, false, this.fontSize).getStringBounds(this.label2, new FontRenderContext(null, true, false)).getWidth() + this.padding;

        this.payload = payload;
        this.outlineColor = outlineColor;
    }

    @Override
    protected void render(RenderContext context) {

        boolean hovering = false;

        // Treated as expanded when this entry or any of its children is expanded
        boolean expanded2 = expanded || hasExpandedChild();

        // Hover is tested only when the context has a size.
        if (context.hasSize()) {
            hovering = hitTest(context.getWidth(), context.getHeight());
        }

        if (hovering && !expanded2 && getCursor2() != null) {
            context.setCursor(getCursor2());
        }

        Graphics2D g2 = context.getGraphics();
        AppletClient.setAntialiasing(g2, true);

        // Expanded uses the hover set if present; otherwise hovering uses the selected set if
        // present. Each set needs three slices, all drawn at the start slice's height. The centre
        // slice is stretched to width minus both ends: width 100 with 8-pixel ends gives an
        // 84-pixel centre at x 8.
        Cell[] currentImages = frameImages;

        if (!expanded2) {
            if (hovering && (selectedImages != null)) {
                currentImages = selectedImages;
            }
        } else if (expanded2) {
            if (hoverImages != null) {
                currentImages = hoverImages;
            }
        }

        //Draw start image
        g2.drawImage(currentImages[0].getDisplayImage(),
                0, 0,
                currentImages[0].getWidth((ImageObserver) null),
                currentImages[0].getHeight((ImageObserver) null), null);
        //Draw stretched center part
        g2.drawImage(currentImages[1].getDisplayImage(),
                currentImages[0].getWidth((ImageObserver) null), 0,
                width - (currentImages[0].getWidth((ImageObserver) null) + currentImages[2].getWidth((ImageObserver) null)),
                currentImages[0].getHeight((ImageObserver) null), null);
        //Draw end image
        g2.drawImage(currentImages[2].getDisplayImage(),
                width - currentImages[2].getWidth((ImageObserver) null), 0,
                currentImages[2].getWidth((ImageObserver) null),
                currentImages[0].getHeight((ImageObserver) null), null);


        // The font depends on this entry or any direct child being active.
        boolean isLink = active4 || hasActiveChild();

        g2.setFont(ChatArea.createFont(isLink, bold, fontSize));

        String text = this.label2;
        int align = 67;

        // The prefix is matched case-insensitively and removed by length, so the rest of the label
        // keeps its case. The first prefix right-aligns and the second left-aligns; otherwise the
        // text is centred.
        if (text.toLowerCase().startsWith(StringTable.get(4446))) {
            text = text.substring(StringTable.get(4446).length());
            align = 82;
        } else if (text.toLowerCase().startsWith(StringTable.get(4456))) {
            text = text.substring(StringTable.get(4456).length());
            align = 76;
        }

        Rectangle2D rect2 = g2.getFontMetrics().getStringBounds(text, g2);
        double stringheight = rect2.getHeight();
        double stringwidth = rect2.getWidth();

        int ax, ay;

        if (align == 76) {
            // The inset is a third of the height, e.g. 9 for height 30.
            ax = height / 3 - 1; //padding
        } else if (align == 82) {
            ax = (int) (width - stringwidth + 1.0 - height / 3); //padding
        } else {
            ax = (int) (width / 2.0 - stringwidth / 2.0 + 1.0); //centered
        }

        // The baseline is half the text height plus the height times the ratio. Height 30, ratio
        // 0.45 and text height 14 give 7 + 13.5, which truncates to 20.
        ay = (int) (stringheight / 2.0 + height * verticalRatio);

        // The halo is skipped while hovering. The context alpha is restored afterwards so the fill
        // uses the original value.
        if (outlineColor != null && !hovering) {

            float alpha = context.getAlpha();
            g2.setColor(outlineColor);

            for (int i = -2; i <= 2; i++) {
                for (int j = -2; j <= 2; j++) {
                    if ((i | j) != 0) {
                        context.setAlpha(alpha * alpha * alpha / (1.5f + Math.abs(i) * Math.abs(j)));
                        g2.drawString(text, ax + i, ay + j);
                    }
                }
            }

            context.setAlpha(alpha);

        }

        g2.setColor(textColor);

        if (hovering && !expanded2) {
            g2.setColor(selectedTextColor);
        }

        g2.drawString(text, ax, ay);
    }

    /**
     * Looks only at direct children, which must be MenuEntry instances.
     */
    private final boolean hasActiveChild() {
        for (int i = 0; i < children.size(); i++) {
            if (((MenuEntry) children.get(i)).active4) {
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
    public int getWidth3() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight3() {
        return height;
    }

    public void addChild(MenuEntry child) {
        children.add(child);
    }

    /**
     * Set whether the element is in expanded mode
     */
    public void setActive(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Returns null when showValue is off.
     */
    @Override
    public Object getUserData() {
        return showValue ? getLabel() : null;
    }


    public Object throwUnsupported() {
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
    public void setActive2(boolean active) {
        this.active4 = active;
    }

    public void setSelectedTextColor(Color textColor) {
        this.selectedTextColor = textColor;
    }

    /**
     * Adds only the shared default frames, not images passed to a constructor.
     */
    @Override
    public void collect(Set result) {
        collectAll(result, frameImagesA);
        collectAll(result, frameImagesB);
    }

    public void setCursor2(Cursor c) {
        cursor2 = c;
    }

    public Cursor getCursor2() {
        return cursor2;
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    /**
     * This is the live list; changes to it affect hasActiveChild and hasExpandedChild.
     */
    public Vector getChildren() {
        return children;
    }


}
