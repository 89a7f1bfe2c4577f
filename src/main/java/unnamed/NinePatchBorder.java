/*
 * Renders a box from nine sprites, corners, edges and centre, whose names are built from a border
 * string and the properties parsed from it. fetch caches one instance per border name and mask in
 * a shared static table. The constructor parses the name, derives masks, suffixes, tiling, offsets
 * and gradient colours, builds the nine sprite names and preloads them through the static host.
 * paint loads the sprites, sizes the rows and columns from them, optionally grows the box to whole
 * tile counts, and draws each piece clipped to its own area. It then overlays an optional gradient
 * and debug outlines. setHost must run before the first fetch whose folder is not one of the two
 * skipped names, because the constructor already loads sprites.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * NinePatchBorder draws a bordered box from nine sprites. Each piece is
 * selected by a bit mask:
 *
 *   1 |   2 |   4
 *   8 |  16 |  32
 *  64 | 128 | 256
 *
 */
public class NinePatchBorder implements SetCollector {
    /**
     * Shared by all instances; loadImage calls it for every sprite, including during construction
     * through collect.
     */
    private static AppContext host;
    /**
     * Keyed by border name, separator entry and mask; entries stay until clearCache.
     */
    private static Hashtable instances = new Hashtable();
    /**
     * Prefix of every sprite name, built around the theme property, with the passed theme as the
     * default.
     */
    private final String openTag;

    private String folder;
    /**
     * A piece whose bit is set here gets activeSuffix; otherwise it gets idleSuffix.
     */
    private final int activeMask;
    /**
     * A piece whose bit is clear here gets entry 453 as its name, the same value hasNeighbor
     * treats as absent.
     */
    private final int enabledMask;
    private int size = 12;
    private boolean enabled = true;
    private final String idleSuffix;
    private final String activeSuffix;
    /**
     * Stays null when the border string has no dot; getInt and getString then always return their
     * defaults.
     */
    private Hashtable properties;

    private String topLeft;
    private String top;
    private String topRight;
    private String left;
    private String center;
    private String right;
    private String bottomLeft;
    private String bottom;
    private String bottomRight;
    private final String resourceName;
    private final String theme;
    private Color gradientStart = null;
    private Color gradientEnd = null;
    /**
     * tileX and tileY: 0 disables growth to whole tiles, 1 uses the centre tile size, and larger
     * values are the step in pixels.
     */
    private int tileX = 0;
    private int tileY = 0;

    public static void setHost(AppContext context) {
        host = context;
    }

    public static NinePatchBorder create(String nineString) {
        return create(nineString, -1);
    }

    public static NinePatchBorder fetch(String border, int mask, String theme) {
        // Different masks on the same border name give separate instances.
        String key = border + StringTable.get(1341) + mask;
        NinePatchBorder instance = (NinePatchBorder) instances.get(key);

        if (instance == null) {
            instance = new NinePatchBorder(theme, border, mask);
            // The instance is stored before resolve runs. If resolve asks for the same key, for
            // example a name that already carries the 892 prefix, it hits the cache instead of
            // recursing. resolve's result is not what fetch returns.
            instances.put(key, instance);
            instance.resolve();
        }

        return instance;
    }

    public NinePatchBorder resolve() {
        // A border counts as composite when property 892 equals 1 or property 898 is present.
        if (isComposite()) {
            String alternate = getString(StringTable.get(898), null);
            String name;

            if (alternate == null) {
                // Without an alternate, the 892 prefix is added unless the name already starts
                // with it, so repeated resolves do not stack the prefix.
                name = resourceName.startsWith(StringTable.get(892)) ? resourceName : (StringTable.get(892) + resourceName);
            } else {
                // With an alternate, only the folder part is replaced and the rest is kept:
                // resourceName "box.p" with alternate "frame" gives "frame.p".
                name = (alternate + resourceName.substring(folder.length()));
            }

            return fetch(name, activeMask, theme);
        }
        return this;
    }

    public static void clearCache() {
        instances.clear();
    }

    public static NinePatchBorder create(String nineString, int mask) {
        // The single-argument create passes -1, so the mask comes from the border's own
        // properties.
        return NinePatchBorder.fetch(nineString, mask, StringTable.get(1334));
    }

    private NinePatchBorder(String theme, String nineString, int mask) {
        this.theme = theme;
        resourceName = nineString;
        // This must come first, because every getInt and getString below reads the properties it
        // parses.
        parseName(nineString);
        openTag = (StringTable.get(833) + getString(StringTable.get(143), theme) + StringTable.get(683));
        // -1 means read the mask from property 1199, defaulting to 511, where all nine bits are
        // set.
        activeMask = mask == -1 ? getInt(StringTable.get(1199), 511) : mask;
        idleSuffix = (StringTable.get(685) + getString(StringTable.get(1206), StringTable.get(182)));
        activeSuffix = (StringTable.get(685) + getString(StringTable.get(1218), StringTable.get(186)));
        size = getInt(StringTable.get(1230), size);
        // Enabled only when the property is exactly 1, which is also the default.
        enabled = getInt(StringTable.get(1237), 1) == 1;
        enabledMask = getInt(StringTable.get(1247), 511);
        debugOutline = getInt(StringTable.get(1258), 0) > 0;
        // The axis-specific property wins; otherwise the shared property 1270 applies to both
        // axes, and otherwise 0.
        tileX = getInt(StringTable.get(1264), getInt(StringTable.get(1270), 0));
        tileY = getInt(StringTable.get(1275), getInt(StringTable.get(1270), 0));
        // For names with the 892 prefix, the colour keys get an extra suffix, so composite borders
        // read their own gradient entries.
        gradientStart = readColor(StringTable.get(1281) + (nineString.startsWith(StringTable.get(892)) ? StringTable.get(1289) : ""));
        gradientEnd = readColor(StringTable.get(1291) + (nineString.startsWith(StringTable.get(892)) ? StringTable.get(1289) : ""));
        alpha = getInt(StringTable.get(1305), getInt(StringTable.get(1319), 0));

        // When property 863 is present, all nine names become the absent marker, so nothing is
        // found by hasNeighbor and no sprite name is built.
        if (properties != null && (properties.containsKey(StringTable.get(863)))) {
            topLeft = StringTable.get(453);
            top = StringTable.get(453);
            topRight = StringTable.get(453);
            left = StringTable.get(453);
            center = StringTable.get(453);
            right = StringTable.get(453);
            bottomLeft = StringTable.get(453);
            bottom = StringTable.get(453);
            bottomRight = StringTable.get(453);
        } else {
            // The order of the assignments does not matter. Each call needs openTag, folder, both
            // suffixes and both masks, which are all set above.
            topLeft = buildImageName(1);
            top = buildImageName(2);
            topRight = buildImageName(4);
            left = buildImageName(8);
            center = buildImageName(16);
            right = buildImageName(32);
            bottomLeft = buildImageName(64);
            bottom = buildImageName(128);
            bottomRight = buildImageName(256);
        }

        // Preloads the nine sprites at construction; the collected set is thrown away.
        collect(new HashSet());
    }

    private final Color readColor(String key) {
        return GraphicsUtil.parseColor(getString(key, null));
    }

    private final void parseName(String nineString) {
        // The folder is the text before the first dot. The whole string plus a trailing dot goes
        // to the property parser.
        int p = nineString.indexOf('.');
        if (p < 0) {
            folder = nineString;
        } else {
            folder = nineString.substring(0, p);
            properties = AppletClient.parseProperties(nineString + '.');
        }
    }

    public int getInt(String key, int defValue) {
        try {
            // Stored values must be Integers. Any other type fails the cast and is rethrown with
            // the key, the default and the stored value in the message.
            return properties != null && properties.containsKey(key) ? ((Integer) properties.get(key)).intValue() : defValue;
        } catch (Exception e) {
            throw new RuntimeException(StringTable.get(1016) + key + StringTable.get(1023) + defValue + StringTable.get(1040) + (properties == null ? StringTable.get(1065) : properties.get(key)), e);
        }
    }

    public String getString(String key, String defValue) {
        // String.valueOf turns non-string values, such as parsed Integers, into text.
        return properties != null && properties.containsKey(key) ? (String.valueOf(properties.get(key))) : defValue;
    }

    private final String buildImageName(int which) {
        // A piece masked out of enabledMask gets the absent marker, which loadImage and
        // hasNeighbor both rely on.
        if ((enabledMask & which) == 0) {
            return StringTable.get(453);
        }

        // The extra part is used only for pieces whose bit is set in property 972, and only when
        // property 981 has a value.
        boolean useExtra = (getInt(StringTable.get(972), 0) & which) != 0;
        String extra = null;

        if (useExtra) {
            extra = getString(StringTable.get(981), null);
            if (extra != null && extra.startsWith(StringTable.get(999))) {
                // A value starting with the 999 marker loses its first character.
                extra = extra.substring(1);
            }
        }
        // Order: openTag, folder, separator, side suffix, optional separated extra, then the
        // active or idle suffix chosen by activeMask.
        return openTag + folder + StringTable.get(1001) + sideSuffix(which) + (useExtra && extra != null ? (StringTable.get(1003) + extra) : "") + (((activeMask & which) != 0) ? activeSuffix : idleSuffix);
    }

    private final String sideSuffix(int which) {
        // A positive property 931 swaps the suffixes of all three bottom pieces.
        boolean altBottom = getInt(StringTable.get(931), 0) > 0;

        switch (which) {
            case 1:
                return StringTable.get(190);
            case 2:
                return StringTable.get(942);
            case 4:
                return StringTable.get(193);
            case 8:
                return StringTable.get(945);
            case 16:
                return StringTable.get(948);
            case 32:
                return StringTable.get(951);
            case 64:
                return altBottom ? StringTable.get(954) : StringTable.get(201);
            case 128:
                return altBottom ? StringTable.get(959) : StringTable.get(964);
            case 256:
                return altBottom ? StringTable.get(967) : StringTable.get(198);
        }
        // Any value other than the nine single bits gives null.
        return null;
    }

    private final Cell loadImage(String name, ImageObserver o, Component c) {
        Cell sprite = host.createSprite(name, c);
        // Empty sprites become null, so widthOf and heightOf return 0 and drawPiece skips them.
        Cell image = sprite == Cell.EMPTY ? null : sprite;

        // Only a non-empty image is reported to a listening observer.
        if (image != null && o instanceof ImageReadyListener) {
            ((ImageReadyListener) o).onImageReady(image);
        }

        return image;
    }

    /**
     * A value ending in the marker is a percentage of maxW, read from the text before its last
     * character: 50 with maxW 200 gives 100. If that text does not parse, defaultWidth is kept.
     * A plain negative number counts back from maxW: -20 with maxW 200 gives 180. The result never
     * drops below 0.
     */
    public int resolveSize(int defaultWidth, int maxW) {
        String value = getString(StringTable.get(927), null);
        int w = defaultWidth;
        if (value != null) {
            if (value.endsWith(StringTable.get(929))) {
                try {
                    w = maxW * Integer.parseInt(value.substring(0, value.length() - 1)) / 100;
                } catch (NumberFormatException nfe) {
                }
            } else {
                w = getInt(StringTable.get(927), w);
                if (w < 0) {
                    w = w + maxW;
                }
                if (w < 0) {
                    w = 0;
                }
            }
        }
        return w;
    }

    public void paint(Graphics g, int posX, int posY, int width, int height, ImageObserver o, Component c) {
        // Both skipped folder names draw nothing, which matches collect.
        if (folder.equalsIgnoreCase(StringTable.get(863)) || folder.equalsIgnoreCase(StringTable.get(872))) {
            return;
        }

        // The offsets from properties shift and grow the box before sizing; each defaults to 0.
        posX = posX + getInt(StringTable.get(906), 0);
        posY = posY + getInt(StringTable.get(909), 0);
        width = width + getInt(StringTable.get(912), 0);
        height = height + getInt(StringTable.get(915), 0);

        // The width passed in serves as both the default and the base, so a percentage applies to
        // the offset width.
        width = resolveSize(width, width);
        // A height property replaces the computed height outright.
        height = getInt(StringTable.get(918), height);

        // Anything that sizes to zero or less is not drawn at all.
        if (height <= 0 || width <= 0) {
            return;
        }

        Cell centerImage = loadImage(center, o, c);
        Cell topImage = loadImage(top, o, c);
        Cell bottomImage = loadImage(bottom, o, c);
        Cell rightImage = loadImage(right, o, c);
        Cell leftImage = loadImage(left, o, c);
        Cell tlImage = loadImage(topLeft, o, c);
        Cell trImage = loadImage(topRight, o, c);
        Cell brImage = loadImage(bottomRight, o, c);
        Cell blImage = loadImage(bottomLeft, o, c);

        int centerWidth = widthOf(centerImage, o);
        int centerHeight = heightOf(centerImage, o);

        // Each pair holds one sprite's size, or 0 if it is missing: lf is top-left, h is top, rt
        // is top-right, r is right, rb is bottom-right, hb is bottom, lb is bottom-left and v is
        // left.
        int lfWidth = widthOf(tlImage, o);
        int lfHeight = heightOf(tlImage, o);

        int hWidth = widthOf(topImage, o);
        int hHeight = heightOf(topImage, o);

        int rtWidth = widthOf(trImage, o);
        int rtHeight = heightOf(trImage, o);

        int rWidth = widthOf(rightImage, o);
        int rHeight = heightOf(rightImage, o);

        int rbWidth = widthOf(brImage, o);
        int rbHeight = heightOf(brImage, o);

        int hbWidth = widthOf(bottomImage, o);
        int hbHeight = heightOf(bottomImage, o);

        int lbWidth = widthOf(blImage, o);
        int lbHeight = heightOf(blImage, o);

        int vWidth = widthOf(leftImage, o);
        int vHeight = heightOf(leftImage, o);

        // When set, the centre and the edges repeat their sprite; when clear, they are stretched.
        boolean tiled = getInt(StringTable.get(920), 0) != 0;

        // leftWidth and rightWidth are the widest left and right columns. topHeight is the tallest
        // top row and bottomHeight the tallest bottom row. centerTileWidth and centerTileHeight are
        // the center tile sizes.
        int leftWidth = Math.max(lfWidth, Math.max(vWidth, lbWidth));
        int rightWidth = Math.max(rtWidth, Math.max(rWidth, rbWidth));

        int topHeight = Math.max(lfHeight, Math.max(hHeight, rtHeight));
        int bottomHeight = Math.max(rbHeight, Math.max(hbHeight, lbHeight));

        int centerTileWidth = Math.max(hWidth, Math.max(centerWidth, hbWidth));
        int centerTileHeight = Math.max(rHeight, Math.max(centerHeight, vHeight));

        // A value of 1 means tile by the center column width. Above 1, it grows the width so the
        // middle span is a whole number of tiles. With leftWidth = rightWidth = 10, step 16 and
        // width 60, the middle 40 becomes 48. A middle already at a multiple still gains one more
        // tile.
        int tileWidth = tileX;
        if (tileWidth == 1) {
            tileWidth = centerTileWidth;
        }
        if (tileWidth > 1) {
            width = width + (tileWidth - Math.max(0, width - rightWidth - leftWidth + tileWidth) % tileWidth);
        }

        int tileHeight = tileY;
        // Same rule vertically, using topHeight and bottomHeight.
        if (tileHeight == 1) {
            tileHeight = centerTileHeight;
        }
        if (tileHeight > 1) {
            height = height + (tileHeight - Math.max(0, height - bottomHeight - topHeight + tileHeight) % tileHeight);
        }

        // The centre and the four edges are drawn first, each spanning between its neighbouring
        // corners. The four trailing flags tell drawPiece which side a piece sits on.
        drawPiece(g, o, centerImage, posX + leftWidth, posY + topHeight, width - leftWidth - rightWidth, height - topHeight - bottomHeight, tiled, posX, posY, width, height, false, false, false, false);
        drawPiece(g, o, topImage, posX + lfWidth, posY, width - lfWidth - rtWidth, hHeight, tiled, posX, posY, width, height, true, false, false, false);
        drawPiece(g, o, rightImage, posX + width - rWidth, posY + rtHeight, rWidth, height - rtHeight - rbHeight, tiled, posX, posY, width, height, false, true, false, false);
        drawPiece(g, o, bottomImage, posX + lbWidth, posY + height - hbHeight, width - lbWidth - rbWidth, hbHeight, tiled, posX, posY, width, height, false, false, true, false);
        drawPiece(g, o, leftImage, posX, posY + lfHeight, vWidth, height - lfHeight - lbHeight, tiled, posX, posY, width, height, false, false, false, true);

        // Corners are drawn last, over the edges, and always use the tiled path, so they keep
        // their natural size within their clip.
        drawPiece(g, o, tlImage, posX, posY, lfWidth, lfHeight, true, posX, posY, width, height, true, false, false, true);
        drawPiece(g, o, trImage, posX + width - rtWidth, posY, rtWidth, rtHeight, true, posX, posY, width, height, true, true, false, false);
        drawPiece(g, o, brImage, posX + width - rbWidth, posY + height - rbHeight, rbWidth, rbHeight, true, posX, posY, width, height, false, true, true, false);
        drawPiece(g, o, blImage, posX, posY + height - lbHeight, lbWidth, lbHeight, true, posX, posY, width, height, false, false, true, true);

        if (gradientStart != null) {
            // The gradient covers the whole box over the sprites; a missing end colour gives a
            // flat fill in the start colour.
            ChatArea.paintGradient(g, gradientStart, gradientEnd == null ? gradientStart : gradientEnd, posX, posY, width, height, alpha);
        }

        if (isDebug()) {
            g.setColor(Color.YELLOW);
            g.drawRect(posX, posY, width, height);
        }
    }

    /**
     * Set in the constructor and used only as the gradient's alpha.
     */
    private int alpha = 0;

    private final int heightOf(Cell image, ImageObserver observer) {
        return image == null ? 0 : image.getHeight(observer);
    }

    private final int widthOf(Cell image, ImageObserver observer) {
        return image == null ? 0 : image.getWidth(observer);
    }

    private final void drawPiece(Graphics g, ImageObserver o, Cell image, int posX, int posY, int width, int height, boolean tiled, int minX, int minY, int maxWidth, int maxHeight, boolean top, boolean right, boolean bottom, boolean left) {
        // Missing images and empty areas are skipped before the clip is touched.
        if (image == null || width <= 0 || height <= 0) {
            return;
        }

        int imageWidth = image.getWidth(o);
        int imageHeight = image.getHeight(o);

        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }

        Shape oldClip = g.getClip();
        int offx = 0;
        int offy = 0;

        // A top or bottom piece taller than half the box is limited to its half, but only when the
        // opposite piece exists. With maxHeight 21, the bottom half starts at minY+11 and is 10
        // high, with offy pushing the image up so its bottom edge aligns. The top half is 12 high,
        // overlapping by one row.
        if ((top || bottom) && (imageHeight > (maxHeight / 2) && hasNeighbor(top, right, bottom, left))) {
            if (bottom) {
                posY = minY + maxHeight - (maxHeight / 2);
                height = (maxHeight / 2);
                offy = height - imageHeight;
            } else {
                posY = minY;
                height = (maxHeight - (maxHeight / 2)) + 1;
            }
        }

        // Same rule horizontally, without the extra pixel. With maxWidth 21, the right piece
        // starts at minX+11 and is 10 wide, and the left piece is 11 wide.
        if ((left || right) && (imageWidth > (maxWidth / 2) && hasNeighbor(top, right, bottom, left))) {
            if (right) {
                posX = minX + maxWidth - (maxWidth / 2);
                width = (maxWidth / 2);
                offx = width - imageWidth;
            } else {
                posX = minX;
                width = maxWidth - (maxWidth / 2);
            }
        }

        Rectangle pieceBounds = new Rectangle(posX, posY, width, height);

        // With no clip, or a clip that holds the piece, the clip is set to the piece. With a
        // partial overlap, it is set to the intersection. Otherwise the old clip is left as it is.
        if (oldClip == null || oldClip.contains(pieceBounds)) {
            g.setClip(pieceBounds);
        } else if (!pieceBounds.contains(oldClip.getBounds()) && oldClip.intersects(pieceBounds)) {
            Area area = new Area(pieceBounds);
            area.intersect(new Area(oldClip));
            g.setClip(area);
        }

        if (tiled) {
            boolean drawn = false;

            // Tiles start at the offset and repeat until they pass the piece's far edge; the clip
            // trims the last one. Only the first draw receives the observer.
            for (int y = posY + offy; y < posY + height; y += imageHeight) {
                for (int x = posX + offx; x < posX + width; x += imageWidth) {
                    image.draw(g, x, y, imageWidth, imageHeight, drawn ? null : o);
                    drawn = true;
                    if (isDebug()) {
                        Graphics2D g2d = (Graphics2D) g;

                        g2d.setColor(Color.BLUE);
                        g2d.drawRect(x, y, imageWidth, imageHeight);
                    }
                }
            }
        } else {
            // Stretches to at least the image's own size; a sprite larger than the area is cropped
            // by the clip.
            image.draw(g, posX + offx, posY + offy, Math.max(imageWidth, width), Math.max(imageHeight, height), o);
            if (isDebug()) {
                Graphics2D g2d = (Graphics2D) g;

                g2d.setColor(Color.BLUE);
                g2d.drawRect(posX, posY, width, height);
            }
        }

        // Restores the caller's clip, so each piece's clip does not leak into later drawing.
        g.setClip(oldClip);
    }

    private final boolean hasNeighbor(boolean top, boolean right, boolean bottom, boolean left) {
        boolean found = false;
        // Corners check the diagonally opposite corner and edges check the opposite edge. The
        // corner tests come first because a corner sets two flags.
        if (top && (left)) {
            found = !StringTable.get(453).equals(bottomRight);
        } else if (top && (right)) {
            found = !StringTable.get(453).equals(bottomLeft);
        } else if (bottom && (right)) {
            found = !StringTable.get(453).equals(topLeft);
        } else if (bottom && (left)) {
            found = !StringTable.get(453).equals(topRight);
        } else if (top) {
            found = !StringTable.get(453).equals(bottom);
        } else if (bottom) {
            found = !StringTable.get(453).equals(top);
        } else if (left) {
            found = !StringTable.get(453).equals(right);
        } else if (right) {
            found = !StringTable.get(453).equals(left);
        }

        return found;
    }

    public boolean isComposite() {
        // Uses the same test as resolve, which acts only when this returns true.
        return getInt(StringTable.get(892), 0) == 1 || getString(StringTable.get(898), null) != null;
    }

    public String getAlias() {
        return getString(StringTable.get(886), null);
    }

    public void collect(Set s) {
        // Skips the same two folder names that paint skips.
        if (folder.equalsIgnoreCase(StringTable.get(863)) || folder.equalsIgnoreCase(StringTable.get(872))) {
            return;
        }

        // Missing sprites add null, which HashSet accepts as a single entry.
        s.add(loadImage(topLeft, null, null));
        s.add(loadImage(top, null, null));
        s.add(loadImage(topRight, null, null));
        s.add(loadImage(right, null, null));
        s.add(loadImage(bottomRight, null, null));
        s.add(loadImage(bottom, null, null));
        s.add(loadImage(bottomLeft, null, null));
        s.add(loadImage(left, null, null));
        s.add(loadImage(center, null, null));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSize() {
        return size;
    }

    /**
     * Turns on debug outlines for every instance at once.
     */
    public static boolean globalDebug = false;
    public boolean debugOutline = false;

    // Draws debug outlines while painting
    public boolean isDebug() {
        // Outlines the box in yellow and each drawn piece or tile in blue.
        return globalDebug || debugOutline;
    }

    @Override
    public String toString() {
        return StringTable.get(851) + resourceName + StringTable.get(861);
    }

    public boolean isLocked() {
        // Locked only when property 841 is exactly 1.
        return getInt(StringTable.get(841), 0) == 1;
    }
}
