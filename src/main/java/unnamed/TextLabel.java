package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.util.Set;

/**
 * A scene element that shows a number counting towards a target value.
 */
public class TextLabel extends SceneElement {
    /** The shared id counter. */
    private static volatile int idCounter = 0;
    
    /** The text color. */
    private final Color textColor;
    /** The outline color. */
    private final Color outlineColor;
    /** The shadow color. */
    private Color shadowColor;
    /** The maximum width of the text. */
    private final int maxWidth;
    /** The size of the font. */
    private final int fontSize;
    /** The font style. */
    private final int fontStyle;

    /** The current text. */
    private String text;
    /** The current counter value. */
    private int countValue;
    /** The start value. */
    private int startValue;
    /** The target value for the label. */
    private int targetValue;
    /** The text font. */
    private Font font;
    /** The text width in pixels. */
    private int textWidth;
    /** The text height in pixels. */
    private int textHeight;
    /** The ascent of the text. */
    private int ascent;
    /** The last time when the update was made. */
    private long lastUpdate;
    /** The lines of a multi-line text. */
    private AnimatedText[] lines;

    /** Whether or not to only render the shadow. */
    private boolean shadowOnly;
    /** The radius of the outline around the text. */
    private int outlineRadius = 2;

    /**
     * Constructs a new text label with the given parameters.
     *
     * @param id the current item id
     * @param start the start value
     * @param target the target value
     * @param fontSize the font size
     * @param fontStyle the font style bitmask
     * @param textColor the text color
     */
    public TextLabel(int id, int start, int target, int fontSize, int fontStyle, Color textColor) {
        this(id, start, target, fontSize, fontStyle, textColor, null);
    }

    /**
     * Constructs a new text label with the given parameters.
     *
     * @param id the current item id
     * @param start the start value
     * @param target the target value
     * @param fontSize the font size
     * @param fontStyle the font style bitmask
     * @param textColor the text color
     * @param outlineColor the outline color
     */
    public TextLabel(int id, int start, int target, int fontSize, int fontStyle, Color textColor,
                        Color outlineColor) {
        this(id, start, target, fontSize, fontStyle, textColor, outlineColor, -1);
    }

    /**
     * Constructs a new text label with the given parameters.
     *
     * @param id the current item id
     * @param start the start value
     * @param target the target value
     * @param fontSize the font size
     * @param fontStyle the font style bitmask
     * @param textColor the text color
     * @param outlineColor the outline color
     * @param maxWidth the maximum width
     */
    public TextLabel(int id, int start, int target, int fontSize, int fontStyle, Color textColor,
                     Color outlineColor, int maxWidth) {
        // The offset is computed before the target constructor adds 7 to the counter, so counter
        // 14 with a thread hash remainder of 3 gives 17.
        this(StringTable.get(23562) + 
                (idCounter + ((Thread.currentThread().hashCode() & 0xfffff) % 7)),
             id, start, target, fontSize, fontStyle, textColor, outlineColor, maxWidth);
    }

    /**
     * Constructs a new text label with the given parameters.
     *
     * @param label the element label
     * @param id the element id
     * @param start the start value
     * @param target the target value
     * @param fontSize the font size
     * @param fontStyle the font style bitmask
     * @param textColor the text color
     * @param outlineColor the outline color
     * @param maxWidth the maximum width
     */
    public TextLabel(String label, int id, int start, int target, int fontSize, int fontStyle,
                     Color textColor, Color outlineColor, int maxWidth) {
        super(id, label);
        // Steps of 7 keep the 0 to 6 offsets of different counter values apart.
        idCounter += 7;

        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.maxWidth = maxWidth;
        // setText runs before the counter fields are set. A plain number never contains '#' or a
        // newline, so the multi-line branch, which reads getCurrentValue(), is not taken here.
        setText(start + "");
        this.lastUpdate = System.currentTimeMillis();
        this.startValue = start;
        this.countValue = start;
        this.targetValue = target;
    }

    /**
     * Updates the text in the label.
     *
     * @param text the new text
     */
    public void setText(String text) {
        // Set the text and update the cached text metrics
        String lineText = text.replace('\n', '#');
        // Both a newline and a literal '#' split the text into lines.
        if (lineText.indexOf('#') >= 0) {
            String[] parts = AppletClient.splitString(lineText, '#');
            // Multi-line text is drawn through lines, while text, font and ascent keep their
            // previous values.
            lines = new AnimatedText[parts.length];
            textHeight = 0;
            textWidth = 0;
            for (int i = 0; i < parts.length; i++) {
                AnimatedText line = new AnimatedText(getCurrentValue(), parts[i],
                        fontSize, fontStyle, textColor, outlineColor, maxWidth);
                lines[i] = line;
                textHeight += line.getHeight();
                // The label is as wide as its widest line and as tall as all lines together.
                textWidth = Math.max(textWidth, line.getWidth());
            }
        } else {
            lines = null;
            this.text = lineText;
            font = fitFont(lineText, fontSize, fontStyle, maxWidth);
            FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
            this.textWidth = fontMetrics.stringWidth(lineText);
            this.textHeight = fontMetrics.getHeight();
            this.ascent = fontMetrics.getAscent();
        }
        
        if (getScene() != null) {
            getScene().repaint();
        }
    }
    
    /**
     * Fits a font of the given size into the maximum width.
     *
     * @param text the text
     * @param fontSize the initial font size
     * @param style the font style
     * @param maxWidth the width to fit in
     * @return the font that best fits the needed width
     */
    private final Font fitFont(String text, int fontSize, int style, int maxWidth) {
        Font f;
        int stringWidth = 0;
        // Shrinks the size one point at a time until the text fits; a maxWidth of zero or less
        // accepts the first font. Bits 0 and 1 of the style select the two createFont flags.
        do {
            f = ChatArea.createFont((style & 1) > 0, (style & 2) > 0, fontSize);
            FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(f);
            stringWidth = fontMetrics.stringWidth(text);
            fontSize--;
        } while (maxWidth > 0 && stringWidth > maxWidth);
        return f;
    }
    
    @Override
    protected void render(RenderContext rc) {
        Graphics2D g2 = rc.getGraphics();
        float alpha = rc.getAlpha();

        if (this.lines == null) {
            g2.setFont(font);

            // Render either the shadow or the outline
            if (shadowOnly) {
                if (this.shadowColor != null) {
                    g2.setColor(this.shadowColor);
                    // The shadow is drawn one pixel lower, and the plain text is still drawn on
                    // top afterwards.
                    g2.drawString(text, 0.0F, ascent + 1.0F);
                }
            } else {
                // Fill the outline (centered)
                if (this.outlineColor != null) {
                    g2.setColor(this.outlineColor);

                    // Draws the text at all 24 offsets of a 5 by 5 square around it, skipping the
                    // center.
                    for (int i = -outlineRadius; i <= outlineRadius; i++) {
                        for (int j = -outlineRadius; j <= outlineRadius; j++) {
                            // Offsets with both coordinates nonzero fade more. At alpha 1, an axis
                            // offset gets 1 / 1.5 (about 0.67) and a (2, 2) corner gets 1 / 5.5
                            // (about 0.18).
                            if ((i | j) != 0) {
                                // Fade away with distance
                                rc.setAlpha(alpha * alpha * alpha / (1.5f + Math.abs(i) * Math.abs(j)));
                                rc.applyAlpha();
                                g2.drawString(text, i, (float) ascent + j);
                            }
                        }
                    }
                    // Restores the alpha so the main text draws at full strength.
                    rc.setAlpha(alpha);
                    rc.applyAlpha();
                }
            }

            // Render the default text
            g2.setColor(textColor);
            g2.drawString(text, 0.0F, ascent);
        } else {
            double offsetX = 0;
            double offsetY = 0;
            for (int i = 0; i < lines.length; i++) {
                AnimatedText line = lines[i];
                if (line != null) {
                    // Each line is centered against the widest line, and both translations are
                    // undone before the next line.
                    double off = (getWidth() - line.getWidth()) / 2;
                    g2.translate(off, offsetY);
                    line.render(rc);
                    g2.translate(-off, -offsetY);
                    offsetY += line.getHeight();
                }
            }
        }

        // Step the counter towards the target once per second
        if (System.currentTimeMillis() - lastUpdate >= 1000) {
            lastUpdate = System.currentTimeMillis();
            // There is at most one step per render, however long it has been since the last, so
            // the count only advances while the label is painted. The direction is fixed by start
            // versus target, and counting stops at the target.
            if (startValue > targetValue && countValue > targetValue) {
                countValue--;
                setText(countValue + "");
            } else if (startValue < targetValue && countValue < targetValue) {
                countValue++;
                setText(countValue + "");
            }
        }
    }
    
    @Override
    public int getWidth() {
        return textWidth;
    }

    @Override
    public int getHeight() {
        return textHeight;
    }
    
    /**
     * Returns true if the object has active links.
     *
     * @return true if the object has links, false otherwise
     */
    @Override
    public boolean hasActiveLinks() {
        return true;
    }
    
    @Override
    public void collect(Set set) {
    }
}
