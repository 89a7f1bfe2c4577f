/*
 * Lays out and paints a scene element holding text, either as one line measured with AWT font
 * metrics or as an array of child AnimatedText lines split on '\n' or '#' and optionally
 * word-wrapped. layout() builds the font, the child lines and the padded width and height.
 * updateLines() pushes colour, shadow, antialias and alignment down to each child. render() works
 * out how many characters the timed modes 1 and 2 reveal, and drawText() places the lines by
 * alignment and mode, or runs a pause-then-scroll ticker in mode 4. The lines array is replaced
 * and read under this object's lock, so painting never sees a half-built array.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AnimatedText extends SceneElement {

    /**
     * Extra steps each line costs in modes 1 and 2, which act as a pause after the line is fully
     * shown; charDelay is the milliseconds per step.
     */
    protected int charStep = 5;
    protected int charDelay = 30;
    /**
     * Raised by 7 on each construction and mixed into generated ids.
     */
    private static volatile int idSeed = 0;
    private Color textColor;
    private Color outlineColor;
    private Color shadowColor;
    private int wrapWidth;
    private boolean wrap = false;
    private final int fontSize;
    private final int fontStyle;
    private String plainText;
    private Font font;
    private int width;
    private int height;
    protected int ascent;
    /**
     * Child lines when the text has more than one line; null for a single line, which draws
     * plainText itself.
     */
    private AnimatedText[] lines;
    private boolean shadowed;
    private int outlineWidth = 2;
    private FontCache fontProvider;
    private String fontName;
    private boolean antialias = false;
    protected long startTime = System.currentTimeMillis();
    private int indent = 0;
    /**
     * 0 draws everything at once; 1 and 2 reveal characters over time, and 2 also centres each
     * line on the parent width; 4 shows one line at a time and scrolls to the next.
     */
    private int mode = 0;
    /**
     * 1 centres and 3 right-aligns against the parent width, and 4 centres the block by its widest
     * line; other values centre each child line in this element's width.
     */
    private int align = 0;
    private int pauseTime = 1000;
    private int scrollTime = 1000;
    private boolean finished = false;
    protected int padding = 0;
    private String lastText;
    /**
     * Set on child lines so they align against the parent's width instead of their own.
     */
    private AnimatedText parentText = null;
    /**
     * Widest child line, recomputed by updateLines(); -1 stands for "not known" while it is
     * recomputed.
     */
    private int maxLineWidth;

    public AnimatedText(int value, String text, int fontSize, int fontStyle) {
        this(value, text, fontSize, fontStyle, Color.black, null);
    }

    public AnimatedText(int value, String text, int fontSize, int fontStyle, Color textColor) {
        this(value, text, fontSize, fontStyle, textColor, null);
    }

    public AnimatedText(int value, String text, int fontSize, int fontStyle, Color textColor, Color outlineColor) {
        this(value, text, fontSize, fontStyle, textColor, outlineColor, -1);
    }

    public AnimatedText(int value, String text, int fontSize, int fontStyle, Color textColor, Color outlineColor, int wrapWidth) {
        // The generated id adds idSeed to a value from 0 to 6 taken from the thread hash, since %
        // binds tighter than +.
        this(StringTable.get(23562) + (idSeed + (Thread.currentThread().hashCode() & 0xFFFFF) % 7), value, text, fontSize, fontStyle, textColor, outlineColor, wrapWidth);
    }

    public AnimatedText(int value, String text, String fontName, int fontSize, int fontStyle, Color textColor, Color outlineColor, int wrapWidth) {
        this(StringTable.get(23562) + (idSeed + (Thread.currentThread().hashCode() & 0xFFFFF) % 7), value, text, fontName, fontSize, fontStyle, textColor, outlineColor, wrapWidth);
    }

    public AnimatedText(String id, int value, String text, int fontSize, int fontStyle, Color textColor, Color outlineColor, int wrapWidth) {
        this(id, value, text, null, fontSize, fontStyle, textColor, outlineColor, wrapWidth);
    }

    public AnimatedText(String id, int value, String text, String fontName, int fontSize, int fontStyle, Color textColor, Color outlineColor, int wrapWidth) {
        this(id, value, text, fontName, fontSize, fontStyle, textColor, outlineColor, wrapWidth, 0);
    }

    public AnimatedText(String id, int value, String text, String fontName, int fontSize, int fontStyle, Color textColor, Color outlineColor, int wrapWidth, int padding) {
        super(value, id);
        idSeed += 7;
        this.fontSize = fontSize;
        this.fontStyle = fontStyle;
        this.textColor = textColor;
        this.outlineColor = outlineColor;
        this.wrapWidth = wrapWidth;
        this.padding = padding;
        // Must run before layout(): it sets fontProvider for createFont and the font name that
        // child lines inherit through `fontName`.
        this.setFontName(fontName);
        this.layout(text);
    }

    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
        if (this.outlineColor != null) {
            // The shadow reuses the outline colour at alpha 166 of 255; with no outline colour,
            // the shadow colour is left as it was.
            this.shadowColor = new Color(this.outlineColor.getRed(), this.outlineColor.getGreen(), this.outlineColor.getBlue(), 166);
        }
        this.updateLines();
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
        this.updateLines();
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
        this.updateLines();
    }

    public void setText(String text) {
        this.layout(text);
    }

    public void setWrap(boolean wrap, int wrapWidth) {
        this.wrap = wrap;
        this.wrapWidth = wrapWidth;
        // Lays out the last text again so the new wrap setting takes effect.
        this.layout(lastText);
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Layout also resets the start time, so changing mode restarts any typing animation.
        this.layout(lastText);
    }

    public boolean isDone() {
        // Mode 0 is static, so it counts as done at once.
        return mode == 0 || finished;
    }

    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    public void expire() {
        // Moves the start back by 10^9 ms so every elapsed-time check sees the animation as over;
        // in modes 1 and 2 the next render gets a step count far past the text length and marks it
        // finished.
        startTime = System.currentTimeMillis() - 1000000000L;
    }

    private final void setFontName(String fontName) {
        this.fontName = fontName;
        // A null name leaves fontProvider null, and createFont then falls back to
        // ChatArea.defaultFont.
        this.fontProvider = (fontName == null ? null : AppletClient.getFont(fontName));
    }

    public void setAntialias(boolean antialias) {
        this.antialias = antialias;
        this.updateLines();
    }

    public void layout(String newText) {
        this.resetStartTime();
        finished = false;
        this.lastText = newText;
        // Newlines and '#' both act as line breaks.
        newText = newText.replace('\n', '#');
        String[] parts = AppletClient.splitString(newText, '#');
        // With wrap on, the font keeps its full size (a wrapWidth of 0 stops shrinking) and each
        // part is broken into sub-lines by ChatArea.wrapText; otherwise createFont shrinks the
        // font until the whole text fits wrapWidth.
        if (wrap && wrapWidth > 0) {
            font = AnimatedText.createFont(newText, fontSize, fontStyle, 0, fontProvider);
            List<String> subLines = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                String[] ss = ChatArea.wrapText(parts[i], wrapWidth, font, Toolkit.getDefaultToolkit().getFontMetrics(font), 1000, StringTable.get(3415));
                for (int j = 0; j < ss.length; j++) {
                    subLines.add(ss[j]);
                }
            }
            parts = new String[subLines.size()];
            for (int i = 0; i < parts.length; i++) {
                parts[i] = subLines.get(i);
            }
        } else {
            font = AnimatedText.createFont(newText, fontSize, fontStyle, wrapWidth, fontProvider);
        }
        if (parts.length > 1) {
            synchronized (this) {
                lines = new AnimatedText[parts.length];
                height = 0;
                width = 0;
                for (int i = 0; i < parts.length; i++) {
                    // Each child gets the same wrapWidth but has wrap off, so a child whose text
                    // is too wide shrinks its own font instead of wrapping again.
                    AnimatedText line = new AnimatedText(this.getCurrentValue(), parts[i], fontName, fontSize, fontStyle, textColor, outlineColor, wrapWidth);
                    line.parentText = this;
                    lines[i] = line;
                    // In mode 4 only one line shows at a time, so the height is that of the
                    // tallest line; otherwise the heights add up.
                    if (mode == 4) {
                        height = Math.max(height, line.getHeight());
                    } else {
                        height += line.getHeight();
                    }
                    width = Math.max(width, line.getWidth());
                }
                this.updateLines();
            }
        }
        else {
            plainText = newText;
            FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
            width = fontMetrics.stringWidth(newText);
            height = fontMetrics.getHeight();
            ascent = fontMetrics.getAscent();
            synchronized (this) {
                lines = null;
            }
        }
        // Padding is added on both sides, so padding 3 grows a 100x20 text to 106x26.
        height += padding << 1;
        width += padding << 1;
        if (this.getScene() != null) {
            this.getScene().repaint();
        }
    }

    /**
     * Tries fontSize, then one point smaller on each pass, and returns the first font at which the
     * text is at most wrapWidth wide; a wrapWidth of 0 or less returns the first font. Bit 0x1 of
     * fontStyle means bold and 0x2 italic. Example: a text 120 wide at size 14, 105 at 13 and 98
     * at 12, with wrapWidth 100, returns the size-12 font.
     */
    public static Font createFont(String text, int fontSize, int fontStyle, int wrapWidth,
                                       FontCache fontProvider) {
        Font font;
        boolean bold = (fontStyle & 0x1) > 0;
        boolean italic = (fontStyle & 0x2) > 0;
        while (true) {
            if (fontProvider != null) {
                font = fontProvider.deriveFont(bold, italic, fontSize);
            } else {
                font = ChatArea.createFont(bold, italic, fontSize);
            }
            int width = Toolkit.getDefaultToolkit().getFontMetrics(font).stringWidth(text);
            fontSize--;
            if (wrapWidth <= 0 || width <= wrapWidth) {
                break;
            }
        }
        return font;
    }

    @Override
    protected void render(RenderContext context) {
        long now = System.currentTimeMillis();
        int visible = 0;
        // Modes 1 and 2 reveal one step per charDelay ms. For child lines "Hi" and "Yo" with
        // charStep 5 the total is 2+5+2+5 = 14 steps, so with charDelay 30 the text is finished
        // after 420 ms; until then, visible is the step count reached so far.
        if (mode == 1 || mode == 2) {
            long elapsed = Math.max(0, (now - startTime));
            if (lines != null) {
                for (int idx = 0; idx < lines.length; idx++) {
                    AnimatedText line = lines[idx];
                    // Keeps each child in the parent's mode; setMode also lays the child out
                    // again.
                    line.setMode(mode);
                    visible += line.getPlainText().length() + charStep;
                }
            } else if (plainText != null) {
                visible = plainText.length();
            }
            int stepCount = (int)(elapsed / charDelay);
            finished = (stepCount >= visible);
            if (!finished) {
                visible = stepCount;
            }
        } else {
            // Other modes draw everything at once, so visible stays 0 and drawing outside the
            // timed modes does not use it.
            finished = true;
        }
        Boolean existingHint = null;
        if (antialias) {
            // The current antialias hint is saved and put back after drawing, so later painting
            // with the same Graphics keeps its setting.
            existingHint = new Boolean(AppletClient.isAntialiasing(context.getGraphics()));
            AppletClient.setAntialiasing(context.getGraphics(), antialias);
        }
        this.drawText(context, visible);
        if (existingHint != null) {
            AppletClient.setAntialiasing(context.getGraphics(), existingHint.booleanValue());
        }
        if (!finished) {
            // While characters are still being revealed, the context is flagged so that another
            // frame gets painted.
            context.markModified();
        }
    }

    private final void updateLines() {
        if (lines != null) {
            synchronized (this) {
                // Checked again inside the lock because layout() may replace lines meanwhile.
                if (lines != null) {
                    maxLineWidth = -1;
                    for (int i = 0; i < lines.length; i++) {
                        AnimatedText line = lines[i];
                        line.setTextColor(textColor);
                        line.setOutlineColor(outlineColor);
                        // setShadowed runs after setOutlineColor so the child derives its shadow
                        // colour from the new outline colour.
                        line.setShadowed(shadowed);
                        line.setAntialias(antialias);
                        line.setAlign(align);
                        if (maxLineWidth < line.getWidth()) {
                            maxLineWidth = line.getWidth();
                        }
                    }
                }
            }
        }
    }

    protected void drawText(RenderContext context, int visible) {
        Graphics2D g2 = context.getGraphics();
        float alpha = context.getAlpha();
        synchronized (this) {
            if (lines != null) {
                // getHeight() returns height here, so this is just padding unless a subclass
                // reports a different height.
                double baseY = padding + (getHeight() - height) / 2;
                // This first pass only moves baseY. Each line after the first adds half its
                // height, minus a share for how far the previous line's charStep pause has run.
                // With 20-pixel lines, a line adds 10 while the line before it is still typing and
                // 0 once that line's pause is used up, so the block starts higher as lines
                // complete.
                if (mode == 1 || mode == 2) {
                    int consumed = 0;
                    double prevFrac = -1.0;
                    for (int idx = 0; idx < lines.length; idx++) {
                        AnimatedText line = lines[idx];
                        if (line != null && line.getPlainText() != null) {
                            if (prevFrac >= 0.0) {
                                baseY += line.getHeight() / 2.0d - line.getHeight() * prevFrac / 2.0;
                            }
                            String lineText = line.getPlainText();
                            int shown = Math.min(visible - consumed, lineText.length() + charStep);
                            consumed += shown;
                            prevFrac = 0.0;
                            if (shown > lineText.length()) {
                                prevFrac = (shown - lineText.length()) / (double) charStep;
                            }
                        }
                    }
                } else if (mode == 4) {
                    long elapsed = Math.max(0, (System.currentTimeMillis() - startTime));
                    long cycle = elapsed % (pauseTime + scrollTime);
                    int idx = (int)(elapsed / (pauseTime + scrollTime)) % lines.length;
                    if (cycle <= pauseTime) {
                        lines[idx].drawText(context, visible);
                    } else {
                        int lineHeight = lines[idx].getHeight();
                        Shape clip = context.getEffectiveClip();
                        // Clipped to this element's bounds, intersected with any existing clip, so
                        // the scrolling lines are cut at its edges; the old clip is restored
                        // afterwards.
                        Area area = new Area(new Rectangle(getWidth(), getHeight()));
                        if (clip != null) {
                            area.intersect(new Area(clip));
                        }
                        context.setClip(area);
                        double frac = (cycle - pauseTime) / (double) scrollTime;
                        int next = (idx + 1) % lines.length;
                        double shift = baseY - lineHeight * frac;
                        g2.translate(0.0, shift);
                        lines[idx].drawText(context, visible);
                        g2.translate(0.0, -shift);
                        baseY = shift + lineHeight;
                        g2.translate(0.0, baseY);
                        lines[next].drawText(context, visible);
                        g2.translate(0.0, -baseY);
                        context.setClip(clip);
                    }
                }
                // Draws the lines top-down from baseY. In modes 1 and 2 each line gets at most its
                // length plus charStep of the remaining steps, and the loop stops at the line that
                // uses up the count.
                if (mode != 4) {
                    int consumed = 0;
                    double prevFrac = -1.0;
                    for (int idx = 0; idx < lines.length; idx++) {
                        AnimatedText line = lines[idx];
                        if (line != null && line.getPlainText() != null) {
                            int length = line.getPlainText().length();
                            if (mode == 1 || mode == 2) {
                                length = Math.min(visible - consumed, length + charStep);
                                consumed += length;
                            }
                            // A line with align 1 or 3 or in mode 2 places itself against this
                            // element's width.
                            double x0 = (align == 1 || align == 3 || mode == 2) ? 0 : (getWidth() - line.getWidth()) / 2;
                            if (align == 4 && maxLineWidth != -1) {
                                x0 = (getWidth() - maxLineWidth) / 2;
                            }
                            g2.translate(x0, baseY);

                            line.drawText(context, length);
                            g2.translate(-x0, -baseY);
                            baseY += line.getHeight();
                            if ((mode == 1 || mode == 2) && consumed >= visible) {
                                break;
                            }
                        }
                    }
                }
            } else if (this.plainText != null) {
                String shown = plainText;
                // In the timed modes only the first visible characters are drawn.
                if ((mode == 1 || mode == 2) && visible > -1) {
                    shown = shown.substring(0, Math.min(shown.length(), visible));
                }
                double x0 = padding + (getWidth() - width) / 2;
                double baseY = padding + (getHeight() - height) / 2;
                // Centres the part shown so far on the parent's width, or on this element's own
                // width when there is no parent, so in mode 2 the text grows outward from the
                // middle; align 3 right-aligns it the same way.
                if (align == 1 || mode == 2) {
                    FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
                    x0 += ((parentText != null ? parentText : this).getWidth() - fontMetrics.stringWidth(shown)) / 2;
                } else if (align == 3) {
                    FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
                    x0 += (parentText != null ? parentText : this).getWidth() - fontMetrics.stringWidth(shown);
                }
                g2.translate(x0, baseY);
                g2.setFont(font);
                // A shadowed line draws only a shadow one pixel lower and no outline.
                if (shadowed) {
                    if (shadowColor != null) {
                        g2.setColor(shadowColor);
                        g2.drawString(shown, 0, ascent + 1);
                    }
                } else {
                    if (outlineColor != null) {
                        g2.setColor(outlineColor);
                        // The outline redraws the text at every offset within outlineWidth, which
                        // is 24 copies for width 2. Alpha goes with the cube of the current alpha
                        // and falls as the offsets' product grows: at full alpha, offset (1,0)
                        // gets about 0.67 and (2,2) about 0.18. The original alpha is then put
                        // back.
                        for (int dx = -outlineWidth; dx <= outlineWidth; dx++) {
                            for (int dy = -outlineWidth; dy <= outlineWidth; dy++) {
                                if ((dy | dx) != 0) {
                                    context.setAlpha(alpha * alpha * alpha / (1.5f + (Math.abs(dx) * Math.abs(dy))));
                                    context.applyAlpha();
                                    g2.drawString(shown, dx, ascent + dy);
                                }
                            }
                        }
                        context.setAlpha(alpha);
                        context.applyAlpha();
                    }
                }
                g2.setColor(textColor);
                g2.drawString(shown, 0, ascent);
                // Undoes the translation so the caller's transform is unchanged.
                g2.translate(-x0, -baseY);
            }
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    public void setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public boolean hasLines() {
        return lines != null;
    }

    public String getPlainText() {
        return plainText;
    }

    @Override
    public void collect(Set set) {
    }

    /**
     * In milliseconds; read only by the mode 4 ticker in drawText.
     */
    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public void setScrollTime(int time) {
        this.scrollTime = time;
    }

    public void setAlign(int align) {
        this.align = align;
        this.updateLines();
    }
}
