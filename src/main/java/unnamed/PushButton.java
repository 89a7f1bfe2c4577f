/*
 * Draws a clickable AWT button with a text label, a row of item images, and either a nine-patch
 * border, a ten-colour gradient palette or a plain fill as background, finished with a one-pixel
 * border and bevelled corners. A mouse release inside the bounds, or a space-key release, calls
 * fire. fire sends the command to a BrowserFrame handler if one is set, otherwise to the
 * registered ActionListeners, and can also ask the host to create a sprite. With steps above zero,
 * each firing adds to a progress bar instead. The button then registers as an Observer of its
 * host, sends repeated commands on each tick, and lets the count decay over time. Text and image
 * sizes are cached by updateMetrics and marked dirty when items change, so paint can remeasure and
 * revalidate the enclosing window before it draws.
 */
package unnamed;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class PushButton
        extends Component
        implements MouseListener, Observer, Themeable, KeyListener, FocusListener {
    /**
     * Border colour passed by the two-argument constructor.
     */
    private static final Color defaultBorderColor;

    /**
     * Used by paint as the progress-fill palette when no filled palette has been set; every
     * palette here is a ten-entry array built by createPalette in the static block.
     */
    public static final Color[] redPalette;

    public static final Color[] pinkPalette;

    public static final Color[] darkGrayPalette;

    public static final Color[] grayPalette;

    public static final Color[] silverPalette;

    public static final Color[] reversedSilverPalette;

    public static final Color[] primaryPalette;

    public static final Color[] secondaryPalette;

    public static final Color[] reversedSecondaryPalette;

    public static final Color[] tertiaryPalette;

    public static final Color[] quaternaryPalette;

    public static final Color[] reversedQuaternaryPalette;

    /**
     * When true, paint draws into an offscreen image and copies it at the end; when false it draws
     * straight onto the Graphics it was given.
     */
    public boolean useBuffer = true;

    /**
     * Compact mode doubles the measured image width, starts images at x=5 and narrows the border
     * allowance in preferredSize from 2 to 1.
     */
    private boolean compact = false;

    public String text = null;

    public String tooltip;

    /**
     * Colour of the border lines, the inner corner pixels and the text halo; highlightColor
     * replaces it while focused, and only setBorderColor assigns highlightColor.
     */
    private Color borderColor = null;

    private Color highlightColor;

    private Color backgroundColor = null;

    private Color cornerColor = null;

    private Color foregroundColor = null;

    private Color disabledColor = Color.gray;

    /**
     * Lower bound on the preferred width; the default 0 has no effect.
     */
    private int minWidth;

    /**
     * Font height, text width and ascent are cached by updateMetrics from the current font and
     * text.
     */
    private int fontHeight = 0;

    private int textWidth = 0;

    private int fontAscent = 0;

    /**
     * Summed width of all resolvable item images, doubled in compact mode.
     */
    private int contentWidth = 0;

    /**
     * Extra pixel shift applied only to the label text, not to images or background.
     */
    private int offsetX = 0;

    private int offsetY = 0;

    /**
     * Background palettes chosen by state in paint: pressedPalette while pressed, activePalette
     * while hovered or focused, idlePalette otherwise and always while disabled.
     */
    private Color[] idlePalette = null;

    private Color[] activePalette = null;

    private Color[] pressedPalette = null;

    private boolean hovered = false;

    private boolean pressed = false;

    private boolean focused = false;

    private Image buffer;

    private Graphics bufferGraphics;

    /**
     * Host used to load item images, register for ticks, create sprites and schedule tasks; ofText
     * passes null, and the stepped path of fire and scheduleEnable use it without a null check, so
     * they need a button built with a host.
     */
    private AppletClient context;

    /**
     * When non-null, fire routes presses here and ignores the action listeners.
     */
    private BrowserFrame handler = null;

    private String actionCommand = null;

    /**
     * Item keys, each stored with the StringTable.get(833) prefix; computeContentWidth drops any
     * entry whose image cannot be resolved.
     */
    private final Vector items = new Vector();

    /**
     * Maps a prefixed item key to a prefixed replacement key, used in place of the item while
     * hovered or focused.
     */
    private final Hashtable itemOverrides = new Hashtable();

    private Vector actionListeners;

    /**
     * Command placed in ActionEvents; when null the button text is used.
     */
    private String commandOverride;

    /**
     * Written by setEnabled, latch and the task created by scheduleEnable, and read on every paint
     * and input event.
     */
    private volatile boolean disabled = false;

    /**
     * When true, each firing disables the button through latch until it is re-enabled.
     */
    private boolean latching = false;

    /**
     * Doubles the vertical padding in preferredSize from 6 to 12 pixels.
     */
    private boolean doubleHeight;

    /**
     * Number of presses needed to fill the progress bar; 0 turns stepped mode off and makes fire
     * call the handler at once.
     */
    private int steps;

    /**
     * Presses currently accumulated, kept between 0 and steps; fire raises it and advanceSteps
     * lowers it.
     */
    private int stepCount = 0;

    /**
     * Minimum milliseconds between repeated handler commands sent by tickRepeat.
     */
    private long repeatDelay;

    private long lastFireTime = 0;

    /**
     * Milliseconds for one step to decay; setStepInterval derives it by dividing a total time by
     * steps.
     */
    private long stepInterval;

    /**
     * Time from which whole decay intervals are counted; advanceSteps moves it forward only by
     * whole intervals.
     */
    private long stepStart = 0;

    /**
     * Width of the progress fill drawn on the last paint, eased toward the target width on each
     * paint.
     */
    private int filledWidth;

    private Color[] filledPalette;

    private Color[] filledHoverPalette;

    private Color[] filledPressedPalette;

    private boolean outlined;

    /**
     * When set, fire also creates a sprite even after a handler or listener took the press.
     */
    private boolean fireAlways;

    /**
     * When set, a sprite is created only if at least two seconds have passed since the last
     * accepted one; lastClickTime holds that time.
     */
    private boolean guarded;
    private long lastClickTime;

    /**
     * Cleared by setPlain(true), which skips both the background and the progress fill.
     */
    private boolean drawsBackground;
    private Point cursorPoint = new Point();
    private boolean showBorder = true;
    /**
     * When normalPainter is set, the nine-patch painters take precedence over the palettes; a
     * missing hover or pressed painter falls back to normalPainter.
     */
    private NinePatchBorder normalPainter;
    private NinePatchBorder hoverPainter;
    private NinePatchBorder pressedPainter;
    private ButtonData data = null;
    /**
     * If set, repaint requests go to this component instead of the button.
     */
    private Component repaintTarget;
    /**
     * Images that imageUpdate reported as fully delivered; paint uses this to decide whether to
     * draw a fallback image.
     */
    private Hashtable completeImages = new Hashtable();
    /**
     * Resolves item keys to Cell images and derives per-image variants with placement properties.
     */
    private DerivedImageCache itemFactory;
    /**
     * Set when items change; the next paint remeasures and revalidates instead of drawing.
     */
    private volatile boolean dirty = true;

    /**
     * True when the last measurement met an item image whose width was not yet known (0 or less).
     */
    private volatile boolean imagesPending = false;

    /**
     * Total item width seen on the previous paint; a change triggers refresh so the layout follows
     * late-loading images.
     */
    private int lastItemsWidth;

    /**
     * Reads three colour strings from a child section of config, converts each with
     * ChatArea.toColor and builds a ten-entry palette from them.
     */
    public static Color[] fromConfig(Message config) {
        Message section = config.getChild(StringTable.get(1373));
        Color primary = ChatArea
                .toColor(section.getRaw(StringTable.get(1390)));
        Color secondary = ChatArea
                .toColor(section.getRaw(StringTable.get(1404)));
        Color tertiary = ChatArea
                .toColor(section.getRaw(StringTable.get(1419)));
        return createPalette(primary, secondary, tertiary);
    }

    /**
     * Expects at least ten entries and shifts each one by amount per channel; with amount 40,
     * (200,250,10) becomes (240,255,50) because channels clamp at 255.
     */
    public static Color[] shadePalette(Color[] colors, int amount) {
        Color[] shaded = new Color[10];
        for (int i = 0; i < 10; i++)
            shaded[i] = shiftColor(colors[i], amount);
        return shaded;
    }


    /**
     * Clamps each channel to 0..255; the result is opaque, because the three-argument Color
     * constructor sets alpha to 255.
     */
    private static Color shiftColor(Color color, int amount) {
        int red = Math.max(0, Math.min(color.getRed() + amount, 255));
        int green =
                Math.max(0, Math.min(color.getGreen() + amount, 255));
        int blue = Math.max(0, Math.min(color.getBlue() + amount, 255));
        return new Color(red, green, blue);
    }

    /**
     * The first five entries blend primary toward secondary with weights 100, 75, 50, 25 and 0
     * passed to ChatArea.blend (i=2 gives 50); the last five are all tertiary.
     */
    public static Color[] createPalette(Color primary, Color secondary, Color tertiary) {
        Color[] colors = new Color[10];
        int i = 0;
        while (i < 5) {
            int amount = 100 - 25 * i;
            colors[i] =
                    ChatArea.blend(primary, secondary, amount, amount);
            i++;
        }
        while (i < 10)
            colors[i++] = tertiary;
        return colors;
    }

    /**
     * Mirrors the order, so a createPalette result becomes five tertiary entries followed by the
     * blends in reverse; it serves as the pressed palette in the constructor and in ofHost.
     */
    public static Color[] reversePalette(Color[] colors) {
        Color[] reversed = new Color[colors.length];
        for (int i = 0; i < colors.length; i++)
            reversed[colors.length - i - 1] = colors[i];
        return reversed;
    }

    /**
     * White text, light grey border, black background and dark grey corners, with no stepping.
     */
    public PushButton(AppletClient context, String text) {
        this(context, text, Color.white, defaultBorderColor, Color.black,
                new Color(73, 73, 73));
    }

    public PushButton(AppletClient context, String text, Color foreground, Color border, Color background,
                      Color corner) {
        this(context, text, foreground, border, background, corner, 0, 0, 0);
    }

    /**
     * steps is assigned before setStepInterval, which divides by it. text is assigned before
     * setFont, because setFont runs updateMetrics and that measures text.
     * super.setBackground(null) leaves Component's own background unset, because this class keeps
     * background colours in its own fields.
     */
    public PushButton(AppletClient context, String text, Color foreground, Color border,
                      Color background, Color corner, int steps, long repeatDelay, long stepInterval) {
        drawsBackground = true;
        this.steps = steps;
        this.repeatDelay = repeatDelay;
        setStepInterval(stepInterval);
        super.setBackground(null);
        this.context = context;
        this.text = text;
        foregroundColor = foreground;
        borderColor = border;
        backgroundColor = background;
        cornerColor = corner;
        actionListeners = new Vector();
        itemFactory = new DerivedImageCache(context);
        setFont(new Font(StringTable.get(699), Font.BOLD, 14));

        // Default palettes: grey when idle, silver when hovered or focused, reversed silver when
        // pressed.
        setStatePalettes(grayPalette,
                silverPalette, reversedSilverPalette);
        addKeyListener(this);
        addFocusListener(this);
        addMouseListener(this);
        updateMetrics();
    }

    /**
     * true makes the button flat: no background and no progress fill.
     */
    public void setPlain(boolean flat) {
        drawsBackground = !flat;
    }

    public void setCompact() {
        compact = true;
    }

    /**
     * Returns this so it can be chained after a factory or constructor.
     */
    public PushButton withoutBuffer() {
        useBuffer = false;
        return this;
    }

    /**
     * Builds a button with no host and no offscreen buffer.
     */
    public static PushButton ofText(String label) {
        return ofHost(null, label);
    }

    public static PushButton ofHost(AppletClient host, String label) {
        return ofHost(host, label, false);
    }

    public static PushButton ofText(String label, boolean buffered) {
        return ofHost(null, label, buffered);
    }

    /**
     * White text on a dark grey border with no background or corner colours, using the primary and
     * secondary palettes; the buffer is kept only when buffered is true.
     */
    public static PushButton ofHost(AppletClient host, String label,
                                    boolean buffered) {
        PushButton button =
                new PushButton(host, label, Color.white, Color.darkGray,
                        null, null);
        button.setStatePalettes(primaryPalette, secondaryPalette, reversedSecondaryPalette);
        if (buffered)
            return button;
        return button.withoutBuffer();
    }

    /**
     * Sets the border through setBorderColor so that highlightColor is also derived, then turns on
     * the text halo.
     */
    public static void applyOutlinedStyle(PushButton button) {
        button.setBorderColor(Color.black);
        button.setOutlined(true);
        button.setStatePalettes(primaryPalette, secondaryPalette, reversedSecondaryPalette);
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    /**
     * highlightColor, used while focused, is white for a null border and otherwise
     * ChatArea.lighten of the border.
     */
    private final void setBorderColor(Color border) {
        borderColor = border;
        highlightColor = border == null ? Color.white : ChatArea
                .lighten(border);
    }

    /**
     * ImageObserver callback for item images. Each update triggers refresh so the width and layout
     * follow the image as it loads.
     */
    public boolean imageUpdate(Image image, int flags, int x, int y, int width,
                               int height) {
        // A fully delivered image or frame is recorded as complete, and the layout is refreshed.
        if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
            completeImages.put(image, image);
            refresh();
        }
        // Returning false tells the image producer to stop sending updates.
        if ((flags & (ERROR | ABORT)) != 0)
            return false;
        refresh();
        return true;
    }

    public void setRepaintTarget(Component target) {
        repaintTarget = target;
    }

    /**
     * Redirected so that a container drawing this button can repaint itself instead.
     */
    public void repaint() {
        if (repaintTarget != null)
            repaintTarget.repaint();
        else
            super.repaint();
    }

    public String getText() {
        return text;
    }

    /**
     * Remeasures before repainting so that layout queries see the new text width.
     */
    public void setText(String text) {
        this.text = text;
        updateMetrics();
        repaint();
    }

    /**
     * Clears imagesPending, then sets it again if any image still reports no width. Entries that
     * resolve to null are removed, and i is stepped back so the element that shifts into that slot
     * is still checked: with [a, b, c] and b unresolved, c is examined next at index 1. Compact
     * mode doubles the sum, for example 30 becomes 60.
     */
    private final int computeContentWidth() {
        imagesPending = false;
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            Cell image = resolveItem(items.elementAt(i));
            if (image != null) {
                int width = image.getWidth(this);
                if (width <= 0)
                    imagesPending = true;
                else
                    total += width;
            } else {
                items.removeElementAt(i);
                i--;
            }
        }
        if (compact)
            total <<= 1;
        return total;
    }

    /**
     * dirty is cleared first, so a change to items during measurement marks the button stale
     * again; sizes come from the default Toolkit's metrics for the current font.
     */
    public void updateMetrics() {
        dirty = false;
        contentWidth = computeContentWidth();
        FontMetrics fontMetrics =
                Toolkit.getDefaultToolkit().getFontMetrics(getFont());
        textWidth = fontMetrics.stringWidth(text);
        fontHeight = fontMetrics.getHeight();
        fontAscent = fontMetrics.getAscent();
    }

    /**
     * Any item key object is resolved through its string form.
     */
    private final Cell resolveItem(Object o) {
        return itemFactory.loadImage(o.toString(), this);
    }

    /**
     * Only the flag is updated; latch and scheduleEnable also change it.
     */
    public void setEnabled(boolean enabled) {
        disabled = !enabled;
        repaint();
    }

    public boolean isEnabled() {
        return !disabled;
    }

    /**
     * A null font is ignored, so the cached metrics always match a real font.
     */
    public void setFont(Font font) {
        if (font != null) {
            super.setFont(font);
            updateMetrics();
        }
    }

    /**
     * Idle uses the given colours, hover a copy lightened by 40 per channel, and pressed that
     * lighter copy reversed.
     */
    public void applyShadedPalettes(Color[] colors) {
        Color[] shaded = shadePalette(colors, 40);
        setStatePalettes(colors, shaded, reversePalette(shaded));
    }

    public void setStatePalettes(Color[] idle, Color[] active, Color[] pressedPal) {
        idlePalette = idle;
        activePalette = active;
        pressedPalette = pressedPal;
    }

    public void setPainters(NinePatchBorder normal, NinePatchBorder hover,
                            NinePatchBorder pressedBorder) {
        normalPainter = normal;
        hoverPainter = hover;
        pressedPainter = pressedBorder;
    }

    /**
     * Repaints only when enabled, because disabled text is drawn in disabledColor.
     */
    public void setForeground(Color color) {
        foregroundColor = color;
        if (!disabled)
            repaint();
    }

    public void setDisabledColor(Color color) {
        disabledColor = color;
        if (disabled)
            repaint();
    }

    /**
     * Uses the same colour for the fill and for all four corner bevels.
     */
    public void setBackground(Color color) {
        setBackgroundColors(color, color);
    }

    /**
     * background fills the plain interior and the two bottom corner bevels; corner colours the two
     * top bevels.
     */
    public void setBackgroundColors(Color background, Color corner) {
        backgroundColor = background;
        cornerColor = corner;
        repaint();
    }

    public Color getBackground() {
        return backgroundColor;
    }

    public Color getForeground() {
        return foregroundColor;
    }

    /**
     * Component's default update clears the area before painting; calling paint directly leaves
     * all filling to paint.
     */
    public void update(Graphics graphics) {
        paint(graphics);
    }

    public void setLabel(String text) {
        this.text = text;
        updateMetrics();
        repaint();
    }

    /**
     * Either remeasures and revalidates without drawing, or draws background, progress, images,
     * border and text, in that order, onto the buffer or straight onto the target.
     */
    public void paint(Graphics graphics) {
        AppletClient.setRenderingQuality(graphics, true);
        // computeContentWidth runs here only while images are pending, thanks to short-circuit
        // evaluation, so a size change of a late-loading image forces a relayout.
        if (!isClean() || imagesPending && contentWidth != computeContentWidth()) {
            // Metrics are stale: recompute and revalidate the enclosing window
            updateMetrics();
            Component window;
            // Walks up the parent chain to the nearest Window so the whole window is revalidated
            // for the new size.
            for (window = this; window != null && !(window instanceof Window); window =
                    window.getParent())
                ;
            if (window != null)
                AppletClient.validateComponent(window);
            repaint();
        } else if (isVisible()) {
            Rectangle bounds = getBounds();
            // With buffering on, bufferGraphics stays null until the component has a positive
            // size, which skips drawing entirely.
            prepareBuffer(bounds, graphics);
            if (bufferGraphics != null) {
                float alpha = -1.0F;
                // While disabled, the alpha of the target Graphics is halved for the background
                // and restored once the background is done.
                if (disabled) {
                    alpha = AppletClient.getGraphicsAlpha(graphics);
                    setGraphicsAlpha(graphics, 0.5F * alpha);
                }
                if (drawsBackground) {
                    int width = bounds.width;
                    int height = bounds.height;
                    if (normalPainter != null) {
                        paintBackground(bufferGraphics, bounds, disabled, pressed, hovered, focused);
                    } else if (idlePalette != null) {
                        // The fill is clipped to the area inside the one-pixel border, intersected
                        // with any existing clip, and the original clip (possibly null) is
                        // restored afterwards.
                        Rectangle clipBounds = bufferGraphics.getClipBounds();
                        if (clipBounds == null) {
                            bufferGraphics.setClip(1, 1, width - 2, height - 2);
                        } else {
                            bufferGraphics.setClip(new Rectangle(1, 1, width - 2, height - 2)
                                    .intersection(clipBounds));
                        }
                        ChatArea.fillPalette(bufferGraphics, 0, 0, width, height, disabled ? idlePalette : (pressed ? pressedPalette : hovered || focused ? activePalette : idlePalette));
                        bufferGraphics.setClip(clipBounds);
                    } else if (backgroundColor != null) {
                        bufferGraphics.setColor(backgroundColor);
                        bufferGraphics.fillRect(1, 1, bounds.width - 2, bounds.height - 2);
                    }
                    if (disabled) {
                        setGraphicsAlpha(graphics, alpha);
                    }
                    // Target width is proportional to the accumulated steps: width 100, steps 4
                    // and stepCount 3 give 75. ChatArea.easeToward moves filledWidth toward it,
                    // and while they differ context.setOpacity is called with this and -1.
                    if (steps > 0) {
                        // Progress fill proportional to the accumulated steps
                        int targetWidth = Math.min(Math.round((float) width * stepCount / steps), width);
                        filledWidth = ChatArea.easeToward(targetWidth, filledWidth);
                        if (filledWidth != targetWidth) {
                            context.setOpacity(this, -1.0F);
                        }
                        // Filled palettes use hover but not focus, unlike the background palettes.
                        Color[] colors = disabled ? filledPalette : (pressed ? filledPressedPalette : hovered ? filledHoverPalette : filledPalette);
                        ChatArea.fillPalette(bufferGraphics, 0, 0, filledWidth, height, colors == null ? redPalette : colors);
                    }
                }
                // Non-compact content is centred as one block of images plus text: width 120,
                // textWidth 60 and contentWidth 20 give x=20.
                int contentX = compact ? 5 : textOffsetX(bounds);
                // Centres the text vertically: height 26, fontHeight 17 and ascent 13 give
                // (26-17+1)/2 + 13 = 18.
                int baseY = (bounds.height - fontHeight + 1) / 2 + fontAscent;
                // Pressed content moves one pixel right and down, but not while disabled.
                int pressShiftY = pressed && !disabled ? 1 : 0;
                int pressShiftX = pressed && !disabled ? 1 : 0;
                if (disabled)
                    setGraphicsAlpha(graphics, 0.5F * alpha);
                int size = items.size();
                int itemsWidth = 0;
                // Each item is placed at the running x plus x and y offsets read from its derived
                // Cell (default 0), centred vertically. x then advances by the derived advance
                // property, which defaults to the image width.
                for (int i = 0; i < size; i++) {
                    Object item = items.elementAt(i);
                    if ((hovered || focused) && itemOverrides.containsKey(item)) {
                        item = itemOverrides.get(item);
                    }
                    Cell image = resolveItem(item);
                    Cell derived = itemFactory.deriveWithKey(image, image);
                    int itemHeight = image.getHeight(this);
                    int itemWidth = image.getWidth(this);
                    itemsWidth += itemWidth;
                    int x = contentX + derived.getInt(StringTable.get(906), 0);
                    int y =
                            (bounds.height - itemHeight) / 2 + derived.getInt(StringTable.get(909), 0);
                    // The derived image is drawn first; the base image is drawn only if that draw
                    // returns false and the derived image has not been reported complete.
                    boolean derivedComplete = completeImages.containsKey(derived);
                    if (!derived.draw(bufferGraphics, x + pressShiftX, y + pressShiftY,
                            this) && !derivedComplete)
                        image.draw(bufferGraphics, x + pressShiftX, y + pressShiftY,
                                this);
                    contentX += derived.getInt(StringTable.get(927), itemWidth);
                }
                // The straight edges stop two pixels short of each corner; paintBevel fills those
                // gaps.
                if (showBorder) {
                    bufferGraphics
                            .setColor(focused ? highlightColor : borderColor);
                    bufferGraphics.drawLine(2, 0, bounds.width - 3, 0);
                    bufferGraphics.drawLine(2, bounds.height - 1,
                            bounds.width - 3,
                            bounds.height - 1);
                    bufferGraphics.drawLine(0, 2, 0, bounds.height - 3);
                    bufferGraphics.drawLine(bounds.width - 1, 2, bounds
                            .width - 1, bounds.height - 3);
                    paintBevel(bufferGraphics, 0, 0, 1, 1, cornerColor);
                    paintBevel(bufferGraphics, bounds.width - 1, 0, -1, 1,
                            cornerColor);
                    paintBevel(bufferGraphics, 0, bounds.height - 1, 1, -1,
                            backgroundColor);
                    paintBevel(bufferGraphics, bounds.width - 1, bounds.height
                            - 1, -1, -1, backgroundColor);
                }
                if (disabled)
                    setGraphicsAlpha(graphics, alpha);
                // A changed item width means an image finished loading since the last paint, so
                // the button remeasures and relayouts.
                if (itemsWidth != lastItemsWidth) {
                    lastItemsWidth = itemsWidth;
                    refresh();
                }
                bufferGraphics.setFont(getFont());
                // Non-compact text starts right after the last image; compact text is centred and
                // then shifted by half of the doubled content width; both add one pixel plus the
                // press shift and offsets.
                drawText(((!compact) ?
                                contentX :
                                (textOffsetX(bounds) + contentWidth / 2)) + pressShiftX +
                                1 + offsetX,
                        baseY + pressShiftY + offsetY,
                        disabled ? disabledColor : foregroundColor);
                if (useBuffer)
                    graphics.drawImage(buffer, 0, 0, null);
            }
        }
    }

    /**
     * Recomputes the metrics, marks the layout invalid and validates the button through
     * AppletClient, then repaints.
     */
    private final void refresh() {
        updateMetrics();
        invalidate();
        AppletClient.validateComponent(this);
        repaint();
    }

    /**
     * Chooses the nine-patch for the current state, with the same precedence as the palettes,
     * falling back to normalPainter when that state has none.
     */
    private final void paintBackground(Graphics graphics, Rectangle rectangle, boolean disabled, boolean pressed, boolean hovered, boolean focused) {
        NinePatchBorder painter =
                disabled ? normalPainter :
                        (pressed ? pressedPainter :
                                (hovered || focused ? hoverPainter :
                                        normalPainter));
        if (painter == null) painter = normalPainter;
        painter.paint(graphics, rectangle.x, rectangle.y, rectangle.width,
                rectangle.height, this, this);
    }

    private final void setGraphicsAlpha(Graphics graphics, float alpha) {
        AppletClient.setGraphicsAlpha(graphics, alpha);
    }

    /**
     * Antialiasing is switched off again in finally, even if drawing throws. The outlined halo
     * draws the text at all 24 offsets of a 5x5 grid around the position, skipping the centre, at
     * alpha 0.5 in borderColor. Alpha is reset to 1.0 before the final text is drawn.
     */
    private final void drawText(int x, int y, Color color) {
        AppletClient.setAntialiasing(bufferGraphics, true);
        try {
            if (outlined) {
                // Half-transparent halo around the text in the border color
                bufferGraphics.setColor(borderColor);
                for (int dx = -2; dx <= 2; dx++)
                    for (int dy = -2; dy <= 2; dy++) {
                        if ((dy | dx) != 0) {
                            setGraphicsAlpha(bufferGraphics, 0.5F);
                            bufferGraphics.drawString(text, x + dx, y + dy);
                        }
                    }
                setGraphicsAlpha(bufferGraphics, 1.0F);
            }
            bufferGraphics.setColor(color);
            bufferGraphics.drawString(text, x, y);
        } finally {
            AppletClient.setAntialiasing(bufferGraphics, false);
        }
    }

    /**
     * Left edge of the centred images-plus-text block; negative when that block is wider than the
     * component.
     */
    private final int textOffsetX(Rectangle rectangle) {
        return (rectangle.width - textWidth - contentWidth) / 2;
    }

    private final boolean isClean() {
        return !dirty;
    }

    /**
     * Replaces the buffer only when the size changed and is positive, disposing of the old
     * Graphics; unbuffered painting uses the target directly.
     */
    private final void prepareBuffer(Rectangle bounds, Graphics target) {
        if (useBuffer) {
            if ((buffer == null ||
                    buffer.getWidth(null) != bounds.width ||
                    buffer.getHeight(null) != bounds.height) &&
                    bounds.width > 0 && bounds.height > 0) {
                buffer = createImage(bounds.width, bounds.height);
                if (bufferGraphics != null)
                    bufferGraphics.dispose();
                bufferGraphics =
                        buffer.getGraphics();
            }
        } else
            bufferGraphics = target;
    }

    /**
     * For a corner at (x,y) facing direction (dx,dy), the three outer pixels (0,0), (1,0) and
     * (0,1) get color, but only when buffered, and the diagonal pixel (1,1) gets the border or
     * focus colour. Top-left, for example, colours (0,0), (1,0) and (0,1), then (1,1).
     */
    private final void paintBevel(Graphics graphics, int x, int y, int dx,
                                  int dy, Color color) {
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                if (i + j < 2) {
                    graphics.setColor(color);
                    if (useBuffer)
                        drawCornerPoint(graphics, x + i * dx, y + j * dy);
                } else {
                    if (i + j != 2)
                        break;
                    graphics.setColor
                            (focused ? highlightColor : borderColor);
                    drawCornerPoint(graphics, x + i * dx, y + j * dy);
                }
            }
        }
    }

    private final void drawCornerPoint(Graphics graphics, int x, int y) {
        graphics.drawLine(x, y, x, y);
    }

    /**
     * Reports the preferred size, so layouts never shrink the button below it.
     */
    public Dimension minimumSize() {
        return preferredSize();
    }

    /**
     * Width is border allowance + text + images + 10 padding, for example 2+60+20+10 = 92, raised
     * to minWidth if that is larger; height is the font height plus 6, or 12 when double height.
     */
    public Dimension preferredSize() {
        updateMetrics();
        int width =
                borderThickness() + textWidth + contentWidth + 5 + 5;
        int height = fontHeight + 6 * (doubleHeight ? 2 : 1);
        return new Dimension(Math.max(width, minWidth), height);
    }

    private final int borderThickness() {
        return compact ? 1 : 2;
    }

    public PushButton setDoubleHeight() {
        doubleHeight = true;
        return this;
    }

    public void mouseClicked(MouseEvent mouseEvent) {
    }

    /**
     * A null event updates state without repainting, so the method can be called directly.
     */
    public void mousePressed(MouseEvent event) {
        pressed = true;
        if (event != null)
            repaint();
    }

    /**
     * Fires only for a release inside the bounds of an enabled button that saw the press; latch
     * runs first so a latching button is disabled before the command runs.
     */
    public void mouseReleased(MouseEvent event) {
        if (event != null && pressed && !disabled) {
            Rectangle bounds = getBounds();
            if (event.getX() >= 0 && event.getX() < bounds.width && event
                    .getY() >= 0 && event.getY() < bounds.height) {
                latch();
                fire(event.getModifiers());
            }
        }
        pressed = false;
        if (event != null)
            repaint();
    }

    /**
     * Routes one press to the handler, then to the listeners, then to the sprite fallback. The
     * first step back-dates lastFireTime by three quarters of repeatDelay: with 800 ms it is set
     * to now-600, so tickRepeat first sends about 200 ms later. That step also registers for ticks
     * from the host, and stepCount is capped at steps.
     */
    private final void fire(int modifiers) {
        boolean unhandled = false;
        if (handler != null) {
            if (steps > 0) {
                if (stepCount == 0) {
                    long currentTimeMillis = System.currentTimeMillis();
                    lastFireTime = currentTimeMillis - repeatDelay / 4 * 3;
                    stepStart = currentTimeMillis;
                    context.addObserver(this);
                }
                stepCount = Math.min(steps, stepCount + 1);
            } else {
                handler.tryOpen(actionCommand, false, true);
            }
        } else if (actionListeners != null && !actionListeners.isEmpty()) {
            // One ActionEvent with id 0 is shared by all listeners, and null entries are skipped.
            ActionEvent actionEvent =
                    new ActionEvent(this, 0, resolveCommand(), modifiers);
            for (int i = 0; i < actionListeners.size(); i++) {
                ActionListener actionListener =
                        (ActionListener) actionListeners.elementAt(i);
                if (actionListener != null)
                    actionListener.actionPerformed(actionEvent);
            }
        } else
            unhandled = true;
        // The double-click guard is checked only when guarded is set, so lastClickTime is not
        // updated otherwise.
        if ((unhandled || fireAlways) &&
                (!guarded || !isDoubleClick()) &&
                context != null)
            context.createSprite(actionCommand, AppletClient.getTopContainer(this));
    }

    // True when called again within two seconds of the last accepted call
    private final boolean isDoubleClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime > 2000L) {
            lastClickTime = currentTimeMillis;
            return false;
        }
        return true;
    }

    private final String resolveCommand() {
        return commandOverride == null ? getText() : commandOverride;
    }

    /**
     * Sends the command followed by a separator string and the current step count, at most once
     * per repeatDelay.
     */
    private final void tickRepeat(long now) {
        if (handler != null && now - lastFireTime > repeatDelay) {
            handler.tryOpen(actionCommand + StringTable.get(839) + stepCount, false, true);
            lastFireTime = now;
        }
    }

    /**
     * Counts whole decay intervals only: interval 250 and 600 ms elapsed give 2 ticks, stepStart
     * advances by 500 and keeps the remaining 100, and stepCount drops by 2 but not below 0.
     */
    final void advanceSteps(long now) {
        if (stepInterval > 0) {
            int ticks = (int) ((now - stepStart) / stepInterval);
            if (ticks == 0)
                return;
            stepStart += stepInterval * ticks;
            stepCount = Math.max(0, stepCount - ticks);
            repaint();
        }
    }

    public void mouseEntered(MouseEvent event) {
        hovered = true;
        if (event != null)
            repaint();
    }

    /**
     * Leaving also clears pressed, so a release after re-entering does not fire.
     */
    public void mouseExited(MouseEvent event) {
        hovered = false;
        pressed = false;
        if (event != null)
            repaint();
    }

    public void setHandler(BrowserFrame handler, String command) {
        this.handler = handler;
        actionCommand = command;
    }

    /**
     * The key is stored with the prefix, and the button is marked dirty so the next paint
     * remeasures.
     */
    public void addItem(String name) {
        if (name != null) {
            items.addElement(StringTable.get(833) + name);
            dirty = true;
        }
    }

    /**
     * Replaces an existing slot; past the end it pads with index empty entries and then appends
     * the prefixed key.
     */
    public void setItem(int index, String name) {
        if (name != null) {
            if (items.size() > index)
                items.setElementAt(StringTable.get(833) + name, index);
            else {
                for (int i = 0; i < index; i++)
                    items.addElement("");
                addItem(name);
            }
            dirty = true;
        }
    }

    /**
     * Keys and values get the same prefix as items so they match stored entries; a null value
     * removes the mapping.
     */
    public void mapItem(String key, String value) {
        if (key == null)
            return;
        if (value == null) {
            itemOverrides.remove(StringTable.get(833) + key);
            return;
        }
        itemOverrides.put(StringTable.get(833) + key,
                StringTable.get(833) + value);
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.addElement(listener);
    }

    public void setCommandOverride(String commandOverride) {
        this.commandOverride = commandOverride;
    }

    /**
     * Stores the per-step interval as total divided by steps, so 1000 with 4 steps gives 250. It
     * uses steps as they are at the time of the call, and 0 steps gives 0, which turns decay off.
     */
    public void setStepInterval(long interval) {
        stepInterval = steps == 0 ? 0 : interval / steps;
    }

    public void setRepeatDelay(long delay) {
        repeatDelay = delay;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Observer callback from the host; arg must be a Long timestamp in milliseconds. The button
     * registers again after each tick while steps remain and stops once stepCount reaches 0.
     */
    public void update(Observable observable, Object arg) {
        if (stepCount > 0) {
            onTick(((Long) arg).longValue());
            context.addObserver(this);
        }
    }

    private final void onTick(long now) {
        tickRepeat(now);
        advanceSteps(now);
    }

    /**
     * Returns a new Vector of the buttons whose text differs from button's; every element must be
     * a PushButton.
     */
    public static Vector excludeText(Vector buttons, PushButton button) {
        Vector result = new Vector();
        for (int i = 0; i < buttons.size(); i++) {
            PushButton other = (PushButton) buttons.elementAt(i);
            if (!other.text.equals(button.text))
                result.addElement(other);
        }
        return result;
    }

    public static void resetAll(Vector buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            PushButton button = (PushButton) buttons.elementAt(i);
            button.resetTiming();
        }
    }

    /**
     * Clears accumulated steps and restarts the repeat timer; filledWidth is left as it is, so the
     * bar eases back to empty.
     */
    private final void resetTiming() {
        lastFireTime = System.currentTimeMillis();
        stepCount = 0;
    }

    public void setFilledPalettes(Color[] filled, Color[] hover,
                                  Color[] pressedFilled) {
        filledPalette = filled;
        filledHoverPalette = hover;
        filledPressedPalette = pressedFilled;
    }

    public void processEvent(AWTEvent awtEvent) {
        super.processEvent(awtEvent);
    }

    public String getCommand() {
        return actionCommand;
    }

    public void setCommand(String command) {
        actionCommand = command;
    }

    /**
     * Sets the command together with the sprite fallback flags used at the end of fire.
     */
    public void configure(String command, boolean fireAlways, boolean guarded) {
        actionCommand = command;
        this.fireAlways = fireAlways;
        this.guarded = guarded;
    }

    /**
     * Space shows the pressed look; it fires on release, not on press.
     */
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyChar() == ' ') {
            pressed = true;
            repaint();
        }
    }

    public void keyReleased(KeyEvent keyEvent) {
        // Space fires with no modifiers, as a click does: only while enabled, latching first.
        if (keyEvent.getKeyChar() == ' ') {
            if (!disabled) {
                latch();
                fire(0);
            }
            pressed = false;
            repaint();
        }
    }

    public void keyTyped(KeyEvent keyEvent) {
    }

    /**
     * Lets the button take keyboard focus so the space key can reach it.
     */
    public boolean isFocusTraversable() {
        return true;
    }

    public void focusGained(FocusEvent focusEvent) {
        focused = true;
        repaint();
    }

    public void focusLost(FocusEvent focusEvent) {
        focused = false;
        repaint();
    }

    /**
     * Delay is in milliseconds, converted to nanoseconds against AppletClient.getNanoTime; the
     * long multiplier keeps large delays from overflowing int.
     */
    public void scheduleEnable(final int delay) {
        TimedTask task = new TimedTask(
                AppletClient.getNanoTime() + delay * 1000000L, "") {
            @Override
            public void onFire() {
                PushButton.this.setEnabled(true);
            }
        };
        context.taskQueue.schedule(task);
    }

    public void setCursorPoint(int x, int y) {
        cursorPoint.x = x;
        cursorPoint.y = y;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public ButtonData getData() {
        return data;
    }

    public void setData(ButtonData data) {
        this.data = data;
    }


    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * A disabled button shows the default cursor whatever cursor was set.
     */
    public Cursor getCursor() {
        return disabled ? Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) :
                super.getCursor();
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }


    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setLatching(boolean latching) {
        this.latching = latching;
    }

    /**
     * Disables the button only in latching mode; it is called before each firing.
     */
    public void latch() {
        if (latching)
            disabled = true;
    }

    static {
        // All palettes are built once at class load; the last four use colour strings from
        // StringTable parsed by AppletClient.parseColor.
        defaultBorderColor = new Color(186, 186, 186);
        redPalette =
                createPalette(new Color(206, 112, 112), new Color(107, 16, 16),
                        new Color(67, 15, 15));
        pinkPalette =
                createPalette(new Color(255, 196, 196), new Color(196, 0, 0),
                        new Color(148, 0, 0));
        darkGrayPalette =
                createPalette(new Color(100, 100, 100), new Color(34, 34, 34),
                        Color.black);
        grayPalette =
                createPalette(new Color(160, 160, 160), new Color(55, 55, 55),
                        Color.black);
        silverPalette =
                createPalette(new Color(212, 212, 212), new Color(72, 72, 72),
                        new Color(32, 32, 32));
        reversedSilverPalette = reversePalette(silverPalette);
        primaryPalette = createPalette(AppletClient.parseColor(StringTable.get(749)),
                AppletClient.parseColor(StringTable.get(756)), AppletClient.parseColor(StringTable.get(763)));
        secondaryPalette = createPalette(AppletClient.parseColor(StringTable.get(770)),
                AppletClient.parseColor(StringTable.get(777)), AppletClient.parseColor(StringTable.get(784)));
        reversedSecondaryPalette = reversePalette(secondaryPalette);
        tertiaryPalette = createPalette(AppletClient.parseColor(StringTable.get(791)),
                AppletClient.parseColor(StringTable.get(798)), AppletClient.parseColor(StringTable.get(805)));
        quaternaryPalette = createPalette(AppletClient.parseColor(StringTable.get(812)),
                AppletClient.parseColor(StringTable.get(819)), AppletClient.parseColor(StringTable.get(826)));
        reversedQuaternaryPalette = reversePalette(quaternaryPalette);
    }
}
