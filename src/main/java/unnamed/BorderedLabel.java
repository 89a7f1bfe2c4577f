/*
 * Draws a text label on a scene, optionally framed by a nine-piece image border that stretches to
 * the label's width and height. The constructor trims the text and loads the nine border cells,
 * plus an optional second set used while the mouse is over the label. It then derives the width
 * from the measured text, twice the first cell's width and twice the padding. Each render picks an
 * image set, draws the frame, draws a faded shadow around the text, then draws the text itself,
 * underlined when active. setSkinFactory must run before any label with an image prefix is built,
 * since loadImages reads the static context.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Set;

public class BorderedLabel extends SceneElement {
    /**
     * Shared image loader, set once through setSkinFactory and used by every instance.
     */
    private static AppContext context;
    /**
     * Nine suffixes, one per border piece, in the order render places them: top row, middle row,
     * bottom row, each as left, centre, right.
     */
    private static final String[] suffixes;
    private String text;
    private String userData;
    /**
     * Normal border cells. They stay null when no image prefix is given, and then render draws no
     * frame.
     */
    private Cell[] images;
    /**
     * Cells shown instead of images while hovered. They stay null unless an active prefix was
     * given.
     */
    private Cell[] activeImages;
    private int fontSize;
    private int width;
    private int height;
    private int padding;
    private Color foreground;
    private Color shadowColor;
    private Font font;
    private int shadowRadius;
    private boolean shadowEnabled;
    /**
     * When true, the constructor leaves the text out of the width, so the width covers only the
     * corners and padding.
     */
    private boolean noTextWidth;
    private boolean imagesVisible;
    private boolean active;
    /**
     * Pixels added to the text's baseline y at render time.
     */
    private int baselineShift;
    /**
     * When true, image names skip the shared leading string that loadImages otherwise puts before
     * each prefix.
     */
    private boolean noPrefix;

    public static void setSkinFactory(final AppContext context) {
        BorderedLabel.context = context;
    }

    public BorderedLabel(final int layer, final String id, final String imagePrefix, final String activeImagePrefix, final int height, final int padding, final String text, final int fontSize, final Color foreground, final Color shadowColor, final String userData, final boolean noTextWidth, final boolean noPrefix) {
        super(layer, id);
        this.shadowColor = null;
        this.shadowRadius = 2;
        this.shadowEnabled = true;
        this.noTextWidth = false;
        this.imagesVisible = true;
        this.baselineShift = 0;
        // The text is trimmed once here, so a null text throws. setText later stores its argument
        // untrimmed.
        this.text = text.trim();
        this.userData = userData;
        this.fontSize = fontSize;
        this.height = height;
        this.setForeground(foreground);
        this.shadowColor = shadowColor;
        this.padding = padding;
        // noPrefix must be set before loadImages runs, because loadImages reads it when it builds
        // each file name.
        this.noPrefix = noPrefix;
        if (imagePrefix != null) {
            this.loadImages(imagePrefix, activeImagePrefix);
        }
        this.font = ChatArea.createFont(true, false, this.fontSize);
        final Rectangle2D stringBounds = this.font.getStringBounds(this.text, new FontRenderContext(null, true, false));
        this.noTextWidth = noTextWidth;
        // Example with text measuring 60.7 wide, a corner 8 wide and padding 4: (int)60.7 = 60,
        // plus 16, plus 8, gives 84. When there is no image prefix, the corner term is 0.
        this.width = (int)(this.noTextWidth ? 0.0 : stringBounds.getWidth()) + (((imagePrefix != null) ? this.images[0].getWidth(this.getScene()) : 0) << 1) + (this.padding << 1);
    }

    public BorderedLabel(final int layer, final String id, final String imagePrefix, final String activeImagePrefix, final int height, final int padding, final String text, final int fontSize, final Color foreground, final Color shadowColor, final String userData, final boolean noTextWidth) {
        this(layer, id, imagePrefix, activeImagePrefix, height, padding, text, fontSize, foreground, shadowColor, userData, noTextWidth, false);
    }

    public BorderedLabel(final int layer, final String id, final String imagePrefix, final String activeImagePrefix, final int height, final int padding, final String text, final int fontSize, final Color foreground, final Color shadowColor, final String userData) {
        this(layer, id, imagePrefix, activeImagePrefix, height, padding, text, fontSize, foreground, shadowColor, userData, false);
    }

    /**
     * Rebuilds the normal set from scratch. The active set is rebuilt only when activeImagePrefix
     * is non-null, so a call with null leaves the previous active cells in place.
     */
    private final void loadImages(final String imagePrefix, final String activeImagePrefix) {
        this.images = new Cell[9];
        for (int i = 0; i < 9; ++i) {
            this.images[i] = BorderedLabel.context.loadImage((this.noPrefix ? "" : StringTable.get(7087)) + imagePrefix + BorderedLabel.suffixes[i]);
        }
        if (activeImagePrefix != null) {
            this.activeImages = new Cell[9];
            for (int i = 0; i < 9; ++i) {
                this.activeImages[i] = BorderedLabel.context.loadImage((this.noPrefix ? "" : StringTable.get(7087)) + activeImagePrefix + BorderedLabel.suffixes[i]);
            }
        }
    }

    static {
        // The suffixes are fetched once at class load and shared by all labels.
        suffixes = new String[] { StringTable.get(7015), StringTable.get(7023), StringTable.get(7031), StringTable.get(7039), StringTable.get(7047), StringTable.get(7055), StringTable.get(7063), StringTable.get(7071), StringTable.get(7079) };
    }

    /**
     * Synchronized on the label, like setImagePrefix, so the image arrays cannot be swapped in the
     * middle of a frame.
     */
    @Override
    protected synchronized void render(final RenderContext renderContext) {
        boolean mouseOver = false;
        int pressed = 0;
        final Graphics2D graphics = renderContext.getGraphics();
        // Hover is checked only when the mouse position is known and images are visible, so a
        // label with a hidden frame never switches sets or shifts.
        if (renderContext.hasMousePosition() && this.imagesVisible) {
            // The hitTest result selects the active images. Together with a held mouse button and an
            // enabled shadow, it also moves everything drawn down 2 px.
            mouseOver = this.hitTest(renderContext.getMouseX(), renderContext.getMouseY());
            pressed = (mouseOver && renderContext.isMouseDown() && this.shadowEnabled) ? 1 : 0;
        }
        Cell[] renderImages = this.images;
        if (mouseOver && this.activeImages != null && this.imagesVisible) {
            renderImages = this.activeImages;
        }
        // cornerWidth and cornerHeight come from cell 0 alone, and every other piece is placed on
        // that grid. Corners keep their natural size, edges stretch along one axis, and the centre
        // stretches both ways. Example with width 84 and corner width 8: the top edge starts at x
        // 8 and is 68 wide, and the right corner sits at x 76.
        if (renderImages != null) {
            final ImageObserver observer = renderContext.getImageObserver(renderImages[0]);
            graphics.drawImage(renderImages[0].getDisplayImage(), 0, (pressed != 0) ? 2 : 0, observer);
            final int cornerWidth = renderImages[0].getWidth(null);
            final ImageObserver observer2 = renderContext.getImageObserver(renderImages[1]);
            graphics.drawImage(renderImages[1].getDisplayImage(), cornerWidth, (pressed != 0) ? 2 : 0, this.width - (cornerWidth << 1), renderImages[1].getHeight(observer2), observer2);
            final ImageObserver observer3 = renderContext.getImageObserver(renderImages[2]);
            graphics.drawImage(renderImages[2].getDisplayImage(), this.width - cornerWidth, (pressed != 0) ? 2 : 0, observer3);
            final int cornerHeight = renderImages[0].getHeight(null);
            final ImageObserver observer4 = renderContext.getImageObserver(renderImages[3]);
            graphics.drawImage(renderImages[3].getDisplayImage(), 0, ((pressed != 0) ? 2 : 0) + cornerHeight, cornerWidth, this.height - (cornerHeight << 1), observer4);
            final ImageObserver observer5 = renderContext.getImageObserver(renderImages[4]);
            graphics.drawImage(renderImages[4].getDisplayImage(), cornerWidth, ((pressed != 0) ? 2 : 0) + cornerHeight, this.width - (cornerWidth << 1), this.height - (cornerHeight << 1), observer5);
            final ImageObserver observer6 = renderContext.getImageObserver(renderImages[5]);
            graphics.drawImage(renderImages[5].getDisplayImage(), this.width - cornerWidth, ((pressed != 0) ? 2 : 0) + cornerHeight, cornerWidth, this.height - (cornerHeight << 1), observer6);
            // Example: height 24 with corner height 8 gives bottomY 16, leaving a middle row 8
            // high.
            final int bottomY = this.height - cornerHeight;
            final ImageObserver observer7 = renderContext.getImageObserver(renderImages[6]);
            graphics.drawImage(renderImages[6].getDisplayImage(), 0, ((pressed != 0) ? 2 : 0) + bottomY, observer7);
            final ImageObserver observer8 = renderContext.getImageObserver(renderImages[7]);
            graphics.drawImage(renderImages[7].getDisplayImage(), cornerWidth, ((pressed != 0) ? 2 : 0) + bottomY, this.width - (cornerWidth << 1), renderImages[7].getHeight(observer8), observer8);
            final ImageObserver observer9 = renderContext.getImageObserver(renderImages[8]);
            graphics.drawImage(renderImages[8].getDisplayImage(), this.width - cornerWidth, ((pressed != 0) ? 2 : 0) + bottomY, observer9);
        }
        graphics.setFont(this.font);
        // The text is measured again with the live Graphics, so centring uses the render-time
        // metrics rather than the constructor's.
        final Rectangle2D bounds = graphics.getFontMetrics().getStringBounds(this.text, graphics);
        final double textHeight = bounds.getHeight();
        // The integer cast happens before the division. Example: width 84 and text width 60.7 give
        // (int)24.3 = 24, then 24 / 2 = 12.
        int x = (int)(this.width - bounds.getWidth() + 1.0) / 2;
        // The baseline sits at half the text height plus 45% of the label height, minus 1, plus
        // the shift and the press offset. Example: text height 15 and height 24 give (int)(7.5 +
        // 10.8) = 18, then 17.
        final int y = ((pressed != 0) ? 2 : 0) + (int)(textHeight / 2.0 + this.height * 0.45) - 1 + this.baselineShift;
        // Text whose last char lies between '\0' and '\t' is nudged one pixel right.
        if (this.endsWithControlChar(this.text)) {
            x++;
        }
        if (this.shadowColor != null) {
            final float alpha = renderContext.getAlpha();
            graphics.setColor(this.shadowColor);
            // Draws a copy of the text at every offset in a (2r+1)-square except the centre, which
            // gives 24 copies for r = 2. Each copy's alpha is alpha³ / (1.5 + |dx|·|dy|). Offsets
            // on an axis get alpha³/1.5, and the corner (2,2) gets alpha³/5.5, so the shadow fades
            // toward the diagonals.
            for (int blurX = -this.shadowRadius; blurX <= this.shadowRadius; ++blurX) {
                for (int blurY = -this.shadowRadius; blurY <= this.shadowRadius; ++blurY) {
                    if ((blurX | blurY) != 0x0) {
                        renderContext.setAlpha(alpha * alpha * alpha / (1.5f + Math.abs(blurX) * Math.abs(blurY)));
                        renderContext.applyAlpha();
                        graphics.drawString(this.text, x + blurX, y + blurY);
                        if (this.active) {
                            graphics.drawLine(x + blurX, y + 2 + blurY, (int)(x + blurX + bounds.getWidth()), y + 2 + blurY);
                        }
                    }
                }
            }
            // Restores the caller's alpha so the foreground text and later elements are not drawn
            // at the last shadow alpha.
            renderContext.setAlpha(alpha);
            renderContext.applyAlpha();
        }
        graphics.setColor(this.getForeground());
        graphics.drawString(this.text, x, y);
        if (this.active) {
            // The underline runs 2 px below the baseline across the measured text width. The
            // shadow loop draws the same line at each offset.
            graphics.drawLine(x, y + 2, (int)(x + bounds.getWidth()), y + 2);
        }
    }

    public void setBaselineShift(final int shift) {
        this.baselineShift = shift;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    /**
     * Overrides the width computed by the constructor. The frame stretches to the new width on the
     * next render.
     */
    public void setPreferredWidth(final int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    public void setHeight(final int height) {
        this.height = height;
    }

    @Override
    public void setUserData(final Object userData) {
        // Stored as its toString() form, so getUserData returns a String or null.
        this.userData = ((userData == null) ? null : userData.toString());
    }

    @Override
    public Object getUserData() {
        return this.userData;
    }

    public void setBlurRadius(final int radius) {
        this.shadowRadius = radius;
    }

    public void setShadowEnabled(final boolean enabled) {
        this.shadowEnabled = enabled;
    }

    public void setText(final String text) {
        this.text = text;
    }

    /**
     * Synchronized with render. Only the normal cells are replaced.
     */
    public synchronized void setImagePrefix(final String imagePrefix) {
        this.loadImages(imagePrefix, null);
    }

    public void setImagesVisible(final boolean visible) {
        this.imagesVisible = visible;
    }

    public boolean endsWithControlChar(final String s) {
        // Returns false when s is empty. Otherwise it tests whether the label's own text ends in a
        // char from '\0' through '\t'.
        return !s.equals("") && this.text.charAt(this.text.length() - 1) >= '\0' && this.text.charAt(this.text.length() - 1) <= '\t';
    }

    @Override
    public void collect(final Set set) {
        collectAll(set, this.activeImages);
        collectAll(set, this.images);
    }

    public void setForeground(final Color foreground) {
        this.foreground = foreground;
    }

    public Color getForeground() {
        return this.foreground;
    }
}
