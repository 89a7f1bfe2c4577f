/*
 * Text and shape helpers for Graphics2D. drawText paints a string twice through drawTextLayer:
 * first an outline pass that repeats the text at a square of small offsets in a contrasting
 * colour, then a fill pass on top. It returns the bounds from the fill pass, and multi-line text
 * recurses one line at a time. The remaining methods sum colour channels, list an image's load
 * flags, normalise a colour string for ChatArea, and intersect two shapes.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.Area;
import java.awt.image.ImageObserver;
import java.util.Vector;

public class GraphicsUtil {

    public static Rectangle drawText(Graphics2D g2,
            float alpha, String msg,
            int x0, int y0, int outlineWidth,
            int size, boolean bold, boolean underline,
            Color color, Color outlineColor) {

        if (outlineColor == null) {
            // Without an explicit outline colour, a bright text colour gets black and a darker one
            // gets white. A channel sum of 384 or more counts as bright, so yellow (255+255+0 =
            // 510) gets black.
            outlineColor = (colorSum(color) >= 384) ? Color.black : Color.white;
        }

        // The outline pass must run first so that the fill pass draws over it.
        drawTextLayer(g2, alpha, msg, x0, y0, outlineWidth, size, bold, underline, color, outlineColor, true);
        return drawTextLayer(g2, alpha, msg, x0, y0, outlineWidth, size, bold, underline, color, outlineColor, false);
    }

    private static Rectangle drawTextLayer(Graphics2D g2,
            float alpha, String msg,
            int x0, int y0, int outlineWidth,
            int size, boolean bold, boolean underline, Color color, Color outlineColor, boolean outlinePass) {

        int ofs = 1;

        g2.setFont(ChatArea.createFont(bold, false, size));

        //Check if we need to use multiple lines
        String[] lines = msg.split(StringTable.get(999), -1);

        // The split limit of -1 keeps trailing empty pieces, so text ending in the separator still
        // counts as two lines.
        if (lines.length > 1) {
            Rectangle bounds = new Rectangle();

            int fontheight = g2.getFontMetrics().getHeight();
            // Moves the first baseline up by half the extra lines' height so the block is centred
            // on y0. Three lines of height 12 start 12 pixels higher.
            y0 -= fontheight * (lines.length - 1) / 2;

            bounds.x = x0;
            bounds.y = y0;
            bounds.height = lines.length * fontheight;

            for (String element : lines) {
                Rectangle lineBounds = drawTextLayer(g2, alpha, element, x0, y0, outlineWidth, size, bold, underline, color, outlineColor, outlinePass);

                // The block is as wide as its widest line and starts at the leftmost line's x.
                // Each line is aligned on its own around the same x0.
                bounds.width = Math.max(bounds.width, lineBounds.width);
                bounds.x = Math.min(bounds.x, lineBounds.x);
                y0 += fontheight;
            }

            return bounds;
        }

        // The default alignment is the same entry the centring branch compares against, so text
        // without a prefix is centred.
        String align = StringTable.get(1188);

        // For a message that matches the pattern, the part before the first separator becomes the
        // alignment (upper-cased), and only the rest is drawn.
        if (msg.matches(StringTable.get(1190))) {
            align = msg.split(StringTable.get(1195), 2)[0].toUpperCase();
            msg = msg.split(StringTable.get(1195), 2)[1];
        }

        int msgwidth = g2.getFontMetrics().stringWidth(msg);
        int ax;

        // x0 acts as the left edge for one alignment value, as the centre for the default, and as
        // the right edge for any other value.
        if (StringTable.get(1197).equals(align)) {
            ax = x0;
        } else if (StringTable.get(1188).equals(align)) {
            ax = x0 - msgwidth / 2;
        } else {
            ax = x0 - msgwidth;
        }

        //Draw underline
        if (underline) {
            final float strokeoffs = 1.0f;

            if (outlinePass) {
                // The outline underline is widened by outlineWidth on each side so that it frames
                // the 1-pixel fill line.
                g2.setStroke(new BasicStroke(strokeoffs + outlineWidth + outlineWidth));
                g2.setColor(outlineColor);
                g2.drawLine(ax, y0 + ofs, ax + msgwidth - 2, y0 + ofs);
            } else {
                g2.setStroke(new BasicStroke(strokeoffs));
                g2.setColor(color);
                g2.drawLine(ax, y0 + ofs, ax + msgwidth - 2, y0 + ofs);
            }
        }

        //Draw outline
        if (outlinePass) {
            g2.setColor(outlineColor);

            // Every offset in the (2w+1)² square except the centre gets a copy. Alpha cubed is
            // divided by 1.5 plus |i|·|j|, so diagonal copies are fainter: with alpha 1 and width
            // 1, edge copies get 0.67 and corner copies get 0.4.
            for (int i = -outlineWidth; i <= outlineWidth; i++) {
                for (int j = -outlineWidth; j <= outlineWidth; j++) {
                    if ((i | j) != 0) {
                        AppletClient.setGraphicsAlpha(g2, alpha * alpha * alpha / (1.5f + Math.abs(i) * Math.abs(j)));
                        g2.drawString(msg, ax + i, y0 + j);
                    }
                }
            }
        } else {
            AppletClient.setGraphicsAlpha(g2, alpha);
            g2.setColor(color);
            g2.drawString(msg, ax, y0);
        }

        // The rectangle's y is the baseline, not the top of the glyphs.
        return new Rectangle(ax, y0, msgwidth, g2.getFontMetrics().getHeight());
    }

    public static int colorSum(Color color) {
        return color.getRed() + color.getGreen() + color.getBlue();
    }

    public static String imageFlagsToString(Image image) {
        // Only queries the current status flags of the image; no scaled version is requested.
        int flags = Toolkit.getDefaultToolkit().checkImage(image, -1, -1, null);
        Vector v = new Vector();

        if ((flags & ImageObserver.WIDTH) != 0) {
            v.add(StringTable.get(1086));
        }

        if ((flags & ImageObserver.HEIGHT) != 0) {
            v.add(StringTable.get(1092));
        }

        if ((flags & ImageObserver.PROPERTIES) != 0) {
            v.add(StringTable.get(1099));
        }

        if ((flags & ImageObserver.SOMEBITS) != 0) {
            v.add(StringTable.get(1110));
        }

        if ((flags & ImageObserver.FRAMEBITS) != 0) {
            v.add(StringTable.get(1119));
        }

        if ((flags & ImageObserver.ALLBITS) != 0) {
            v.add(StringTable.get(1129));
        }

        if ((flags & ImageObserver.ERROR) != 0) {
            v.add(StringTable.get(1137));
        }

        if ((flags & ImageObserver.ABORT) != 0) {
            v.add(StringTable.get(1143));
        }

        // Names of the set flags, in the order tested, as the Vector's bracketed text.
        return v.toString();
    }

    public static Color parseColor(String s) {
        if (s != null) {
            s = s.trim();

            //Add the prefix and suffix where they are missing
            if (s.length() != 1 && !s.startsWith(StringTable.get(1082))) {
                s = StringTable.get(1082) + s;
            }

            if (s.length() != 1 && !s.endsWith(StringTable.get(1084))) {
                s = s + StringTable.get(1084);
            }

            return ChatArea.decodeColor(s);
        } else {
            return null;
        }
    }

    /**
     * Bounding-box containment is tested first as a shortcut that returns one input as is, before
     * any Area arithmetic.
     */
    public static Shape intersectShapes(Shape s1, Shape s2) {
        if (s2 != null && s1 != null) {
            if (s1.contains(s2.getBounds())) {
                return s2;
            } else if (s2.contains(s1.getBounds()) ) {
                return s1;
            } else {
                Area a = new Area(s1);
                // The result is a new Area built from s1. An Area argument is passed in directly
                // and is not itself changed by intersect.
                a.intersect((s2 instanceof Area) ? (Area) s2 : new Area(s2));

                return a;
            }
        } else {
            // If either shape is null the other is returned, so null acts as no clip; if both are
            // null, the result is null.
            return (s1 != null) ? s1 : s2;
        }
    }

}
