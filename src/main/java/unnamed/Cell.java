/*
 * Wraps an AWT image with a name, a table of loosely typed properties and, optionally, its raw
 * encoded bytes, and draws it into a Graphics with optional background tiling, mirroring, a
 * percentage clip path and centred text, all switched on by property keys. The sizing methods form
 * a chain: scaledWidth and scaledHeight resolve a size and apply a percentage scale, computeSize
 * applies a uniform size and limits, getTargetWidth and getTargetHeight apply overrides, and
 * getPreferredSize adds a centring offset. For multi-frame byte data, scheduleUpdate (run from
 * init and from each draw with a positive destination size) queues work on one static TaskQueue
 * shared by all cells: ObserverNotifier loads the next animation frame and notifies observers,
 * decodeFrames replaces the image with one chosen frame, and applyGrayscale converts the image to
 * gray. The byte array is the lock for frame decoding, and the cell's own monitor guards the
 * observer set and the frame counter.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NodeList;

public class Cell
{
    // images to represent empty/missing/error

    public static final Cell EMPTY = new Cell(null, StringTable.get(-20116));

    /**
     * Default placeholder returned by getDisplayImage for a null image; being 1x1 it fails
     * hasDrawableSize, and isRealImage excludes it by identity.
     */
    protected static final BufferedImage PIXEL = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
    /**
     * Placeholder used instead of PIXEL while DEBUG is on; its pixels are painted once in the
     * static block below.
     */
    protected static final BufferedImage ERROR_ICON = new BufferedImage(20, 20, BufferedImage.TYPE_4BYTE_ABGR);

    static {
        // drawRect with a size of 19 covers pixels 0 to 19, so the red outline also reaches the
        // last row and column that the 19x19 fillRect leaves out.
        Graphics2D g = (Graphics2D)(ERROR_ICON.getGraphics());
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 19, 19);
        g.setColor(Color.RED);
        g.drawRect(0, 0, 19, 19);
        g.drawLine(0, 0, 19, 19);
        g.drawLine(0, 19, 19, 0);
    }

    /**
     * Not final because toggleDebug swaps it between PIXEL and ERROR_ICON; the change reaches
     * every cell whose image is null.
     */
    private static BufferedImage PLACEHOLDER = PIXEL;

    /**
     * Each border cell holds a one-pixel image in a single colour, built in the static block that
     * follows.
     */
    public static final Cell GRAY_BORDER;
    public static final Cell LIGHT_GRAY_BORDER;

    static {
        // drawRect(0, 0, 1, 1) colours the image's only pixel, so the image is one solid gray dot.
        BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, 1, 1);

        // create goes through the constructor, so the name taken from the table must pass its null
        // and reserved-name check during class initialisation.
        GRAY_BORDER = create(img, StringTable.get(-20106));

        BufferedImage img2 = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics g2 = img2.getGraphics();
        g2.setColor(Color.LIGHT_GRAY);
        g2.drawRect(0, 0, 1, 1);

        LIGHT_GRAY_BORDER = create(img2, StringTable.get(-20106));
    }


    /**
     * Static, so animation, frame-decode and grayscale tasks from every cell share this one queue.
     */
    private static final TaskQueue TASK_QUEUE = new TaskQueue();


    // the image data

    private Image              image;

    /**
     * Values may be of any type; getString and getInt write their converted value back, so a key's
     * stored type can change the first time it is read.
     */
    private final Hashtable    properties   = new Hashtable(1);


    // images are optionally tiled...

    private String              fillMode;
    /**
     * Set by init only when the fill string is longer than two characters; a shorter string sets
     * fillMode alone and leaves this colour as it was.
     */
    private Color               fillColor;
    private AlphaImage          tileLayout;


    /**
     * Never null and never equal to the one reserved table string, because both the constructor
     * and setName throw NullPointerException for those values.
     */
    private String              name;


    // images can be multiframe

    private boolean             loaded       = false;

    /**
     * Raw encoded image bytes, filled lazily by getData; frame decoding synchronizes on this
     * array, and copy and assignFrom share the same array reference and therefore the same lock.
     */
    private byte[]              data;

    /**
     * 0 means not counted yet, -1 means counting failed, and 1 means a single frame or that
     * decodeFrames has already reduced the image to one frame; volatile because queued tasks write
     * it.
     */
    private volatile int        frameCount   = 0;

    /**
     * Public and mutable, and also flipped by toggleDebug, which keeps PLACEHOLDER in step with
     * it.
     */
    public static boolean DEBUG = false;

    /**
     * Rejects the same names that setName rejects, then hands the image to setImage, which starts
     * AWT loading and sets loaded.
     */
    public Cell(Image image, String name) {
        if (name == null || StringTable.get(6514).equals(name)) {
            throw new NullPointerException();
        }
        this.name = name;
        setImage(image);
    }


    /**
     * Shared by the constructor and assignFrom; each call registers a new LoadObserver, which may
     * later set loaded from a loader thread.
     */
    private final void setImage(Image img) {
        this.image = img;
        if (img != null) {
            Toolkit kit = Toolkit.getDefaultToolkit();
            // With -1,-1 the status is checked at the natural size, and loading starts with
            // LoadObserver receiving progress. loaded takes the image's status here; a
            // null image leaves the previous value.
            int flags = kit.checkImage(img, -1, -1, new LoadObserver());
            // a complete image or at least one full frame is available
            this.loaded = ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0);
        }
    }


    /**
     * Never returns null, so callers can draw the result directly; which placeholder appears
     * depends on DEBUG at the time of the call.
     */
    public Image getDisplayImage() {
        return (image == null) ? PLACEHOLDER : image;
    }


    public Image getImage() {
        return image;
    }


    /**
     * getWidth(null) returns -1 while AWT has not yet learned the size, so an image that is still
     * loading counts as not drawable, as do the 1x1 placeholders.
     */
    public boolean hasDrawableSize() {
        return isRealImage() && (image.getWidth(null) > 1) && (image.getHeight(null) > 1);
    }


    /**
     * Compares by identity, so a separate 1x1 image built elsewhere still counts as real.
     */
    public boolean isRealImage() {
        return image != null && (image != PIXEL) && (image != ERROR_ICON);
    }

    
    public boolean hasProperty(String key) {
        return properties.containsKey(key);
    }
    
    
    /**
     * Returns the live table rather than a copy, so a caller's changes take effect immediately in
     * drawing and sizing.
     */
    public Hashtable getProperties() {
        return properties;
    }    



    public static Cell create(Image img, String name) {
        return new Cell(img, name);
    }

    
    public Cell copy() {
        return copy(true, true);
    }


    /**
     * With clone set, a new Image is built from the cached bytes when they exist, or else from the
     * current image's producer; without it the copy shares the same Image object. The property
     * values are copied by reference into the copy's own table. fillMode, tileLayout, clipPath and
     * the animation state keep their defaults on the copy until init and drawing set them up
     * again.
     */
    public Cell copy(boolean clone, boolean properties) {
        Image img = image;
        if (clone) {
            boolean isImg = isRealImage();

            // Called for its side effect: it caches the bytes from a ByteImageProducer so that the
            // branch below can decode them again.
            getData();
    
            // Image does not have clone method, but we can at least create an identical image
    
            if (data != null) {
                if (DEBUG) System.out.println(StringTable.get(-19682) + isImg + StringTable.get(-19659) + name);
                // Decoding the bytes again yields an Image independent of the original object.
                img = Toolkit.getDefaultToolkit().createImage(data);
            }
            else if (isImg) {
                if (DEBUG) System.out.println(StringTable.get(-19682) + isImg + StringTable.get(-19639) + name);
                // A new Image from the same producer; the copy keeps no byte data, since data
                // stays null in this branch.
                img = Toolkit.getDefaultToolkit().createImage(image.getSource());
            }
            else {
                if (DEBUG) System.out.println(StringTable.get(-19682) + isImg + StringTable.get(-19615) + name);
                // probably should never happen
                new Exception(StringTable.get(-19592)).printStackTrace();
            }
        }
    
        Cell copy = new Cell(img, name);
        // The same array is shared rather than duplicated, so both cells lock on it during frame
        // decoding.
        copy.data = data;
        if (properties) {
            // The parameter shadows the field here, so this.properties is the source table and
            // copy.properties is the target.
            copy.properties.putAll(this.properties);
        }
        // Carrying the count over lets the copy skip counting the frames again; for a cell already
        // decoded to one frame it also keeps the frame task from running on the copy.
        copy.frameCount = frameCount;
        return copy;
    }

    
    public String getString(String key) {
        return getString(key, null);
    }

    
    /**
     * Converts whatever is stored to its string form and stores that string back; for example an
     * Integer 5 becomes "5", so getBoolean on that key afterwards takes its String branch instead
     * of its Number branch.
     */
    public  String getString(String key, String def) {
        Object o = properties.get(key);
        if (o != null) {
            String str = o.toString();
            // Written back even when the value was already a String; for a String this only
            // replaces the entry with the same object.
            properties.put(key, str);
            return str;
        }
        return def;
    }

    
    public  int getInt(String key) {
        return getInt(key, 0);
    }

    
    /**
     * A Number is truncated by intValue, so 2.7 gives 2 and is left stored as it was; any other
     * value is parsed from its string form and stored back as an Integer, so "42" becomes Integer
     * 42. Text that does not parse, such as "4.5", returns def and stays in the table unchanged.
     */
    public  int getInt(String key, int def) {
        Object o = properties.get(key);
        if (o != null) {
            try {
                int value;
                if (o instanceof Number) {
                    value = ((Number)o).intValue();
                }
                else {
                    // The Integer constructor parses decimal text and throws NumberFormatException
                    // on anything else, which the catch below turns into def.
                    value = new Integer(o.toString()).intValue();
                    properties.put(key, new Integer(value));
                }
                return value;
            }
            catch (NumberFormatException e) {}
        }
        return def;
    }


    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    
    /**
     * Boolean values are used as they are, a Number is true when its intValue is positive, and a
     * String is true only when it equals one table string, ignoring case. Any other object is
     * parsed through getInt and is true when positive, so an Integer 0 gives false and an Integer
     * 3 gives true.
     */
    public boolean getBoolean(String key, boolean def) {
        Object o = properties.get(key);
        boolean value;
        if (o != null) {
            if (o instanceof Boolean) {
                value = ((Boolean)o).booleanValue();
            }
            else if (o instanceof Number) {
                // Truncation applies here as well, so a Double 0.5 gives 0 and therefore false.
                value = ((Number)o).intValue() > 0;
            }
            else if (o instanceof String) {
                value = StringTable.get(11688).equalsIgnoreCase((String)o);
            }
            else {
                // Integer.MIN_VALUE serves as the marker for text that does not parse, so a stored
                // value equal to MIN_VALUE also falls back to def.
                int no = getInt(key, Integer.MIN_VALUE);
                if (no != Integer.MIN_VALUE) {
                    value = no > 0;
                }
                else {
                    value = def;
                }
            }
            return value;
        }
        else {
            value = def;
        }
        return value;
    }


    /**
     * Returns 0 for a null image, and whatever the AWT image reports otherwise, which is -1 while
     * the size is still unknown.
     */
    public int getWidth(ImageObserver observer) {
        warnIfTracking(observer);
        return (image == null) ? 0 : image.getWidth(observer);
    }


    /**
     * Only prints a stack trace for a ComponentHolder observer when AppletHost debugging is on;
     * the call itself goes ahead either way.
     */
    private final void warnIfTracking(ImageObserver observer) {
        if (AppletHost.debugEnabled) {
            if (observer instanceof ComponentHolder) {
                (new Exception(StringTable.get(-19716))).printStackTrace();
            }
        }
    }


    public int getHeight(ImageObserver observer) {
        warnIfTracking(observer);
        return (image == null) ? 0 : image.getHeight(observer);
    }


    /**
     * Two references to the same object are equal, a single null is not, and otherwise at most one
     * argument is unwrapped to its display image. When o1 is a Cell, o2 is compared as given, so a
     * Cell and its own display image match, but two distinct Cells compare as the Cell objects
     * themselves.
     */
    public static boolean sameImage(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        else if (o1 == null || o2 == null) {
            return false;
        }
        else {
            // Because of the else, only one side is unwrapped even when both arguments are Cells.
            if (o1 instanceof Cell) {
                o1 = ((Cell)o1).getDisplayImage();
            }
            else if (o2 instanceof Cell) {
                o2 = ((Cell)o2).getDisplayImage();
            }
            return o1 == o2;
        }
    }


    /**
     * Stores a boxed Integer, which getInt then reads through its Number branch without parsing.
     */
    public void setInt(String key, int value) {
        properties.put(key, new Integer(value));
    }


    /**
     * Must run before the fill background can be drawn, since tileLayout is only created here from
     * the fill property. It ends with scheduleUpdate(null) to start the animation, frame-decode
     * and grayscale tasks; ObserverNotifier skips the null observer.
     */
    public void init() {
        String fillStr = getString(StringTable.get(972), null);
        if (fillStr != null) {
            this.fillMode = fillStr;
            // Two characters or fewer set only the fill mode, with no colour parsed.
            if (fillStr.length() > 2) {
                this.fillColor = AppletHost.parseColor(fillStr);
            }
            this.tileLayout = LayoutFactory.create(this);
        }
        // Runs even when there is no fill property, so animation and the other tasks can start
        // without any draw having taken place.
        scheduleUpdate(null);
    }


    public String getName() {
        return name;
    }


    /**
     * Uses the same rule as the constructor, so the invariant on name holds after a rename.
     */
    public void setName(String name) {
        if (name == null || StringTable.get(6514).equals(name)) {
            throw new NullPointerException();
        }
        this.name = name;
    }


    /**
     * Reads p as a percentage of dim; for example "50" with a dim of 200 gives 100.0.
     * Double.valueOf throws NumberFormatException for text that does not parse, and nothing in
     * drawInternal catches it.
     */
    private final double scale(String p, int dim) {
        return dim * Double.valueOf(p) / 100d;
    }


    /**
     * Uses UNSET for both ends, so the image is drawn at its natural size from the whole source.
     */
    public boolean draw(Graphics g, int x, int y, ImageObserver observer) {
        return drawInternal(g, observer, x, y, DrawParams.UNSET, DrawParams.UNSET, 0, 0, 
                DrawParams.UNSET, DrawParams.UNSET, null);
    }


    /**
     * The width and height are turned into the far corner before drawing. For
     * example, (10, 20, 30, 40) draws to the corner (40, 60).
     */
    public boolean draw(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
        return drawInternal(g, observer, x, y, x + width, y + height, 0, 0, DrawParams.UNSET, 
                DrawParams.UNSET, null);
    }


    /**
     * The only overload that can supply a background colour, used by the fill mode that reads the
     * caller's colour; the other two overloads pass null.
     */
    public boolean draw(Graphics g, DrawParams n) {
        return drawInternal(g, n.observer, n.destX, n.destY, n.destX2, n.destY2, n.srcX, 
                n.srcY, n.srcX2, n.srcY2, n.fillColor);
    }


    /**
     * Works in a fixed order: the tiled background, the flips, the image (clipped or not), the
     * undoing of the flips, and then the text, which is therefore never mirrored. It does nothing
     * and returns false when the destination width or height is not positive, for example for a
     * natural-size draw of an image whose width is still -1.
     */
    private final boolean drawInternal(Graphics g, ImageObserver observer, int x1, int y1, int x2, 
            int y2, int sx1, int sy1, int sx2, int sy2, Color bgBaseColor) {
        warnIfTracking(observer);

        boolean result = false;

        // Either value can be 0 for a null image or -1 while the size is unknown, and both feed
        // into the defaults below.
        int ix = getWidth(observer);
        int iy = getHeight(observer);
        
        // destination

        int dx2 = (x2 != DrawParams.UNSET) ? x2 : (x1 + ix);
        // An UNSET end becomes the start plus the natural size; for example x1 = 5 with a natural
        // width of 40 gives dx2 = 45.
        int dy2 = (y2 != DrawParams.UNSET) ? y2 : (y1 + iy);

        // source

        int sx2_ = (sx2 != DrawParams.UNSET) ? sx2 : ix;
        // sx1 and sy1 come in as 0 from the two plain draw overloads, so by default the whole
        // image is the source.
        int sy2_ = (sy2 != DrawParams.UNSET) ? sy2 : iy;

        int dw = dx2 - x1;
        int dh = dy2 - y1;

        // With a natural width of -1, dw becomes -1, so nothing is drawn, no update is scheduled
        // and false is returned.
        if (dw > 0 && dh > 0) {
            // A known size counts as loaded even if LoadObserver has not yet reported a full
            // frame.
            if (!loaded) {
                if (ix > 0 && iy > 0) {
                    this.loaded = true;
                }
            }
            
            // Each positive-size draw drives the animation, and the observer joins the next frame
            // notification, so repainting in response keeps the frames advancing.
            scheduleUpdate(observer);
    
            if (fillMode != null && tileLayout != null) {
                // One fill mode uses the caller's colour from DrawParams, and every other mode
                // uses the colour parsed in init.
                if (StringTable.get(21030).equalsIgnoreCase(fillMode)) {
                    g.setColor(bgBaseColor);
                }
                else {
                    g.setColor(fillColor);
                }
                drawTiles(g, x1, y1, dw, dh);
            }
    
            // Mirroring is applied only when AppletHost reports graphics support and the property
            // reads true through getBoolean.
            boolean flipH = AppletHost.graphicsAvailable && getBoolean(StringTable.get(-19783));
            if (flipH) {
                // Mirrors x around the centre of the destination: translating by 2*x1 + dw and
                // then scaling by -1 maps x to 2*x1 + dw - x. For example, with x1 = 10 and dw =
                // 30, x = 10 lands on 40 and x = 40 lands on 10, so the image stays in its own
                // rectangle.
                g.translate((x1 << 1) + dw, 0);
                AppletHost.setGraphicsScale(g, -1f, 1f);
            }
    
            boolean flipV = AppletHost.graphicsAvailable && getBoolean(StringTable.get(-19776));
            if (flipV) {
                // This mirrors y the same way: y maps to 2*y1 + dh - y, so with y1 = 0 and dh =
                // 20, y = 0 lands on 20.
                g.translate(0, (y1 << 1) + dh);
                AppletHost.setGraphicsScale(g, 1f, -1f);
            }
    
            // A frame loaded by loadFrame takes the place of the base image, so animation changes
            // what is drawn without replacing the image field.
            Image img = this.image;
    
            if (currentFrameImage != null) {
                img = currentFrameImage;
            }
    
            String clip = getString(StringTable.get(-19768), null);
    
            if (clip != null && AppletHost.graphicsAvailable) {
                // After translating to the destination origin, the clip path, built in percentages
                // of dw and dh, lines up with the target rectangle.
                g.translate(x1, y1);
                Shape current = g.getClip();
    
                // The path is built from the first clipped draw's dw and dh and then cached in
                // clipPath, so later draws at other sizes reuse that same path.
                if (clipPath == null) {
                    // clip path coordinates are percentages of the destination size
                    GeneralPath gp = new GeneralPath();
                    // Steps are separated by one table string, the points within a step by a
                    // second, and the coordinates by a third. The first step moves to its first
                    // point; later steps with one, two or three points become a line, a quadratic
                    // curve and a cubic curve, and steps with any other count are skipped.
                    String[] steps = clip.split(StringTable.get(683));
                    for (int i = 0, n = steps.length; i < n; i++) {
                        String step = steps[i];
                        String[] parts = step.split(StringTable.get(13487));
                        if (i == 0) {
                            String[] p0 = parts[0].split(StringTable.get(9707));
                            // For example, coordinates "25" and "50" with dw = 80 and dh = 40 give
                            // the point (20, 20).
                            gp.moveTo((float)scale(p0[0], dw), (float)scale(p0[1], dh));
                        }
                        else if (parts.length == 1) {
                            String[] p0 = parts[0].split(StringTable.get(9707));
                            gp.lineTo((float)scale(p0[0], dw), (float)scale(p0[1], dh));
                        }
                        else if (parts.length == 2) {
                            String[] p0 = parts[0].split(StringTable.get(9707));
                            String[] p1 = parts[1].split(StringTable.get(9707));
                            gp.quadTo((float)scale(p0[0], dw), (float)scale(p0[1], dh), (float)scale(p1[0], dw), (float)scale(p1[1], dh));
                        }
                        else if (parts.length == 3) {
                            String[] p0 = parts[0].split(StringTable.get(9707));
                            String[] p1 = parts[1].split(StringTable.get(9707));
                            String[] p2 = parts[2].split(StringTable.get(9707));
                            gp.curveTo((float)scale(p0[0], dw), (float)scale(p0[1], dh), (float)scale(p1[0], dw), (float)scale(p1[1], dh), (float)scale(p2[0], dw), (float)scale(p2[1], dh));
                        }
                    }
    
                    // Closing the path joins the last point back to the first, so an open outline
                    // still encloses an area.
                    gp.closePath();
                    clipPath = gp;
                }
                        
                // The current clip is already in the translated coordinates, so both shapes are
                // compared in the same space.
                Shape both = GraphicsUtil.intersectShapes(g.getClip(), clipPath);
                // The image is skipped only when there is an intersection whose bounds are empty;
                // a null result still counts as intersecting and is passed on to setClip.
                boolean intersect = !(both != null && both.getBounds().isEmpty());
                if (intersect) {
                    g.setClip(both);
                    // After the translation, (0,0)-(dw,dh) covers the same pixels as
                    // (x1,y1)-(dx2,dy2) in the other branch.
                    result = g.drawImage(img, 0, 0, dw, dh, sx1, sy1, sx2_, sy2_, observer);
                    // Restoring the clip saved before the intersection keeps this clip from
                    // affecting the text or the caller's later drawing.
                    g.setClip(current);
                }
                
                g.translate(-x1, -y1);
            }
            else {
                // Without a clip property, or without graphics support, the image is drawn
                // straight into the destination rectangle.
                result = g.drawImage(img, x1, y1, dx2, dy2, sx1, sy1, sx2_, sy2_, observer);
            }
    
    
            // Each flip is undone with the same scale call and the opposite translation before the
            // text is drawn.
            if (flipH) {
                AppletHost.setGraphicsScale(g, -1f, 1f);
                g.translate(-((x1 << 1) + dw), 0);
            }
            if (flipV) {
                AppletHost.setGraphicsScale(g, 1f, -1f);
                g.translate(0, -((y1 << 1) + dh));
            }

            // Defaults are an 11-point font, outlined text and no explicit colour; no text is
            // drawn unless the text key is present.
            int fontSize = getInt(StringTable.get(-19759), 11);
            boolean outline = getBoolean(StringTable.get(-19745), true);
            String fontColor = getString(StringTable.get(-19733), "");
            String text = getString(StringTable.get(-19722));
            if (text != null) {
                Font previous = g.getFont();
                // A new font is created on every draw, and the previous font is restored after the
                // text.
                Font font = ChatArea.createFont(true, false, fontSize);
                g.setFont(font);
                FontMetrics metr = ChatArea.metrics(font);
                int txtWidth = metr.stringWidth(text);
                
                Color color = null;
                Color previousColor = null;
            
                // The Graphics colour changes only when a font colour is given, and the previous
                // colour is put back afterwards.
                if (!fontColor.isEmpty()) {
                    color = ChatArea.decodeColor(fontColor);
                    previousColor = g.getColor();
                    g.setColor(color);
                }
                
                if (outline) {
                    // The outlined text is passed the centre of the destination, shifted down by
                    // 4, together with explicit white and black colours; for example dw = 40 and
                    // dh = 20 at (0,0) give the point (20, 14).
                    GraphicsUtil.drawText((Graphics2D)g, 1f, text, x1 + ((dw + 1) / 2), y1 + ((dh + 1) / 2) + 4, 1, fontSize, false, false, Color.WHITE, Color.BLACK);
                }
                else {
                    // The text is centred by its measured width, with the baseline near the
                    // vertical middle; for example dw = 40, a text width of 20, dh = 20 and a font
                    // size of 11 give x = 10 and y = 14.
                    g.drawString(text, x1 + ((dw + 1 - txtWidth) / 2), y1 + ((dh + fontSize) / 2) - 1);
                }
    
                if (!fontColor.isEmpty()) {
                    g.setColor(previousColor);
                }
    
                g.setFont(previous);
            }
        }

        // This is false when nothing was drawn, including a clipped draw with no intersection;
        // otherwise it is what drawImage returned.
        return result;
    }


    /**
     * Walks the layout cells in row-major order and collects each run of consecutive transparent
     * cells within a row, filling the run's rectangle with the colour already set. For example,
     * with 4 columns and a row of transparent, transparent, opaque, transparent, columns 0 to 1
     * are filled when the opaque cell is reached and column 3 is filled at the end of the row.
     */
    private final void drawTiles(Graphics g, int x1, int y1, int dw, int dh) {
        g.translate(x1, y1);
        try {
            AlphaImage tl = tileLayout;
            int x = 0;
            int y = 0;
            int cols = tl.getColumns();
            int start = -1;
            for (int tile = 0, tileCount = tl.getCount(); tile < tileCount; tile++) {
                boolean isBlank = tl.isTransparentCell(tile);
                if (isBlank) {
                    if (start < 0) {
                        start = x;
                    }
                }
                else {
                    // x is still the opaque cell's column at this point, so the run stops just
                    // before that cell.
                    start = fillTileRow(g, x, y, start, dw, dh);
                }
                
                x++;
                if (x >= cols) {
                    // x has already been incremented to the column count, so the open run extends
                    // to the right edge and never carries over into the next row.
                    start = fillTileRow(g, x, y, start, dw, dh);
                    x = 0;
                    y++;
                }
            }
        }
        finally {
            // The finally block restores the translation even if the layout throws, so the
            // caller's Graphics is not left shifted.
            g.translate(-x1, -y1);
        }
    }


    /**
     * Maps grid cells to pixels by integer division, so neighbouring runs and rows share edges
     * without gaps; for example with dh = 100 and 3 rows, row 1 spans 33 to 66. It returns -1
     * after filling, or -1 unchanged when there was no open run.
     */
    private final int fillTileRow(Graphics g, int x, int y, int start, int dw, int dh) {
        if (start >= 0) {
            int y1 = (y * dh) / tileLayout.getRows();
            int y2 = ((y + 1) * dh) / tileLayout.getRows();
            int x1 = (start * dw) / tileLayout.getColumns();
            int x2 = (x * dw) / tileLayout.getColumns();
            g.fillRect(x1, y1, x2 - x1, y2 - y1);
            start = -1;
        }
        return start;
    }


    /**
     * size is the fallback and dimension is the reference length. A value ending in the
     * one-character suffix from the table is a percentage of dimension, so 50 with a dimension of
     * 300 gives 150. Any other value is an integer, where a negative number counts back from
     * dimension: -20 with 300 gives 280.
     */
    public int resolveSize(int size, int dimension) {
        String sizeStr = getString(StringTable.get(912), null);
        int value = size;
        if (sizeStr != null) {
            // The substring drops exactly one character, so the suffix string must be one
            // character long for the number to parse; if it does not parse, size is kept.
            if (sizeStr.endsWith(StringTable.get(929))) {
                try {
                    int percent = Integer.parseInt(sizeStr.substring(0, sizeStr.length() - 1));
                    value = percent * dimension / 100;
                }
                catch (NumberFormatException nfe) {}
            }
            else {
                value = getInt(StringTable.get(912), value);
                // This is reached only for a negative integer, and a non-numeric value keeps size
                // through getInt's default.
                if (value < 0) {
                    value = dimension + value;
                }
                // A negative value larger than dimension, such as -400 against 300, is clamped to
                // 0 rather than left negative.
                if (value < 0) {
                    value = 0;
                }
            }
        }
        return value;
    }


    /**
     * Returns the stored integer under this key, or dimension itself when the key is missing or
     * does not parse.
     */
    public int resolveOffset(int dimension) {
        return getInt(StringTable.get(915), dimension);
    }


    /**
     * resolveSize measures against gutter here, with the natural width as the fallback; for
     * example a natural width of 200, no size property and a scale of 50 give 100.
     */
    public int scaledWidth(ImageObserver observer, int gutter) {
        int unscaled = resolveSize(getWidth(observer), gutter);
        return applyWidthScale(unscaled);
    }
    
    /**
     * Uses integer arithmetic, multiplying before dividing, so 33 at 150 percent gives 49.
     */
    private final int applyWidthScale(int unscaled) {
        int percent = getInt(StringTable.get(-19790), 100);
        return unscaled * percent / 100;
    }
    

    /**
     * Unlike the width, the height takes no gutter: resolveOffset falls back to the natural height
     * itself.
     */
    public int scaledHeight(ImageObserver observer) {
        int unscaled = resolveOffset(getHeight(observer));
        return applyHeightScale(unscaled);
    }
    
    private final int applyHeightScale(int unscaled) {
        int percent = getInt(StringTable.get(-19797), 100);
        return unscaled * percent / 100;
    }
    
    
    /**
     * A negative width property shrinks the computed width, so 100 with -10 gives 90. Otherwise
     * the property is used if set, then the uniform size, then the computed width.
     */
    public int getTargetWidth(ImageObserver observer, int gutter) {
        int targetWidth = computeSize(observer, gutter).width;
        // A missing key reads as 0 here, which is not negative, so the override branch below
        // handles the absent case through its own defaults.
        if (getInt(StringTable.get(927)) < 0) {
            return targetWidth + getInt(StringTable.get(927));
        }
        else {
            return getInt(StringTable.get(927), getInt(StringTable.get(-21167), targetWidth));
        }
    }


    /**
     * The gutter only affects the width path inside computeSize, so the 10000 passed here has no
     * effect on the height returned.
     */
    public int getTargetHeight(ImageObserver observer) {
        return getTargetHeight(observer, 10000);
    }


    public int getTargetHeight(ImageObserver observer, int gutter) {
        int targetHeight = computeSize(observer, gutter).height;
        if (getInt(StringTable.get(21175)) < 0) {
            return targetHeight + getInt(StringTable.get(21175));
        }
        else {
            return getInt(StringTable.get(21175), getInt(StringTable.get(-21167), targetHeight));
        }
    }


    /**
     * An explicit value under this key wins; otherwise the target width is resolved again against
     * gutter by resolveSize.
     */
    public int getClampedWidth(ImageObserver observer, int gutter) {
        return getInt(StringTable.get(-21241), resolveSize(getTargetWidth(observer, gutter), gutter));
    }


    /**
     * An explicit value under this key wins; otherwise the target height is passed through
     * resolveOffset, which returns it unchanged when that key is absent.
     */
    public int getClampedHeight(ImageObserver observer) {
        return getInt(StringTable.get(-21234), resolveOffset(getTargetHeight(observer)));
    }


    /**
     * When a fixed width is set, half the difference between it and the scaled width is stored
     * under an offset key, and the width shrinks only when that offset is negative. For example, a
     * width of 100 with 60 scaled gives an offset of 20 and a width of 100, while a width of 60
     * with 100 scaled gives -20 and 40. Calling this therefore changes the properties.
     */
    public Dimension getPreferredSize(ImageObserver observer, int gutter) {
        Dimension d = new Dimension();

        // account for margin offsets, when dealing with fixed width
        int scaled = scaledWidth(observer, gutter);

        d.width = getTargetWidth(observer, gutter);
        d.height = getTargetHeight(observer, gutter);

        int width = getInt(StringTable.get(-24657), Integer.MIN_VALUE);
        if (width != Integer.MIN_VALUE) {
            // The division truncates toward zero, so a difference of -15 gives an offset of -7.
            int offset = (width - scaled) / 2;
            if (getInt(StringTable.get(906)) != offset) {
                setInt(StringTable.get(906), offset);
            }
            // An offset of 0 also takes the second branch, which gives the same width.
            d.width = (offset > 0) ? width : width + offset;
        }
        return d;
    }


    /**
     * A uniform size of zero or more replaces both the scaled width and height before the limits
     * are applied.
     */
    public Dimension computeSize(ImageObserver observer, int gutter) {
        Dimension d = new Dimension();

        d.width = scaledWidth(observer, gutter);
        d.height = scaledHeight(observer);

        // -1 serves as the default marker, so any negative stored value also counts as absent.
        int uniformSize = getInt(StringTable.get(-21167), -1);
        if (uniformSize >= 0) {
            d.width = uniformSize;
            d.height = uniformSize;
        }

        constrainSize(d);

        return d;
    }


    /**
     * The factor is the smallest of 1, limitW / width and limitH / height, so sizes are reduced
     * and never enlarged; for example 200x100 with limitW = 100 gives a factor of 0.5 and 100x50.
     * A zero width with a positive limit gives an infinite ratio, which min ignores.
     */
    private final void constrainSize(Dimension d) {
        int limitW = getInt(StringTable.get(-19805), -1);
        int limitH = getInt(StringTable.get(-19801), -1);

        float factor = 1f;

        if (limitW >= 0 && d.width >= 0) {
            factor = Math.min(factor, (float)limitW / d.width);
        }
        if (limitH >= 0 && d.height >= 0) {
            factor = Math.min(factor, (float)limitH / d.height);
        }
        // The AND of two ints is -1 only when both are -1, so rounding is skipped only when both
        // limits are absent.
        if ((limitW & limitH) != -1) {
            d.width = Math.round(factor * d.width);
            d.height = Math.round(factor * d.height);
        }
    }


    /**
     * Replaces the bytes without resetting frameCount or the frame state, which therefore still
     * reflect the earlier data.
     */
    public void setData(byte[] data) {
        this.data = data;
    }


    /**
     * Fills data only when the image's producer is a ByteImageProducer; otherwise it stays null,
     * and all frame handling keyed on data stays off.
     */
    public byte[] getData() {
        if (data == null) {
            if (image != null) {
                ImageProducer prod = image.getSource();
                if (prod instanceof ByteImageProducer) {
                    data = ((ByteImageProducer)prod).getBytes();
                }
            }
        }
        return data;
    }

    
    /**
     * Volatile because loadFrame writes it from a queued task while drawing reads it.
     */
    private volatile Image currentFrameImage = null;
    /**
     * The -1 start value marks that loadFrame has not yet set up the loop range; scheduleUpdate
     * uses it to tell the first call from later ones.
     */
    private int currentFrame = -1;
    private int firstFrame = -1;
    private int lastFrame = -1;
    private long frameDelay = 0;
    private ImageReader imageReader = null;
    /**
     * Created on the first animated scheduleUpdate and replaced by a new set in each notification
     * round.
     */
    private volatile Set pendingObservers;
    /**
     * True from the moment a notification is queued until ObserverNotifier swaps out the set, so
     * observers join the queued round instead of queuing another.
     */
    private volatile boolean observersPending = false;
    /**
     * Together with the grayscale flag below, this keeps at most one task of its kind queued.
     */
    private volatile boolean frameTaskPending = false;
    private volatile boolean grayscaleTaskPending = false;

    
    public int getFrameCount() {
        return loadFrameCount();
    }

    
    /**
     * Counts at most once under the data lock, checking again inside the lock. A failed count
     * stores -1, which is not 0, so it is not retried; the start time is only used for the debug
     * print.
     */
    public int loadFrameCount() {
        long start = System.currentTimeMillis();
        if (frameCount == 0 && data != null) {
            synchronized (data) {
                if (frameCount == 0) {
                    frameCount = countFrames(data);
                    if (DEBUG) System.out.println(StringTable.get(-19832) + name + StringTable.get(-19815) + frameCount + StringTable.get(20731) + (System.currentTimeMillis() - start) + StringTable.get(-19809));
                }
            }
        }
        return frameCount;
    }


    /**
     * Uses the first reader ImageIO offers and returns -1 when there is none or an IOException
     * occurs; the stream is closed by try-with-resources either way.
     */
    public static int countFrames(byte[] data) {
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            ImageReader reader;
            Iterator readers = ImageIO.getImageReaders(iis);
            if (readers.hasNext()) {
                reader = (ImageReader)readers.next();
            }
            else {
                return -1;
            }
            reader.setInput(iis);
            try {
                // Passing true allows the reader to scan the whole stream to count the frames, and
                // the finally block disposes the reader after a result or an exception.
                return reader.getNumImages(true);
            }
            finally {
                reader.dispose();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    
    /**
     * The frame is loaded before observers are told, so imageUpdate sees the new frame. The set is
     * swapped for a new one so that observers added during notification wait for the next round.
     * Null observers, such as the one from init(), are skipped. The swap holds the cell's lock, as
     * scheduleUpdate does, so an observer is never added to the set being notified.
     */
    private class ObserverNotifier implements Runnable {
        public void run() {
            loadFrame();
            Set obs;
            synchronized (Cell.this) {
                obs = pendingObservers;
                pendingObservers = new HashSet();
                observersPending = false;
            }
            for (Object next : obs) {
                ImageObserver observer = (ImageObserver)next;
                if (observer != null) {
                    // Observers receive the base display image, not the current frame, with
                    // FRAMEBITS set, which prompts them to repaint; the repaint then draws
                    // currentFrameImage.
                    observer.imageUpdate(getDisplayImage(), ImageObserver.FRAMEBITS, 0, 0, getWidth(observer), getHeight(observer));
                }
            }                           
        }
    }

    
    /**
     * For an animated cell, the first call (currentFrame -1) creates the observer set and queues
     * an immediate load. Later calls either join the pending notification or, once a frame has
     * loaded, advance the frame, wrapping from lastFrame back to firstFrame, and queue the next one
     * after frameDelay; a cell whose first load found no frame queues nothing more. The flags keep
     * at most one task of each kind queued.
     */
    public synchronized void scheduleUpdate(ImageObserver notify) {
        if ((currentFrame != -1 || observersPending) && hasProperty(StringTable.get(-19886))) {
            // While a round is queued, a new observer only joins the set, and the HashSet ignores
            // duplicates.
            if (observersPending) {
                pendingObservers.add(notify);
            }
            else {
                observersPending = true;

                // The frame advances here before loadFrame reads it; for example with firstFrame 2
                // and lastFrame 5, frame 5 is followed by 6, which wraps back to 2.
                currentFrame++;
                if (currentFrame > lastFrame) {
                    currentFrame = firstFrame;
                }
                pendingObservers.add(notify);
                // frameDelay was set from the previous frame's metadata, so each frame stays on
                // screen for the time the image data asks for.
                TASK_QUEUE.schedule(new DelayedTask(frameDelay, new ObserverNotifier()));
            }
        }
        else if (currentFrame == -1 && pendingObservers == null && hasProperty(StringTable.get(-19886))) {
            // set this up for when this is the first notify
            pendingObservers = new HashSet();
            pendingObservers.add(notify);
            observersPending = true;
            TASK_QUEUE.schedule(new DelayedTask(0, new ObserverNotifier()));
        }
        
        // This task runs unless the data is known to hold one frame; after decodeFrames succeeds,
        // frameCount is 1 and this branch is not taken again.
        if (!frameTaskPending && frameCount != 1 && data != null && hasProperty(StringTable.get(-26935))) {
            if (DEBUG) System.out.println(StringTable.get(-19874) + name);
            frameTaskPending = true;
            TASK_QUEUE.schedule(new DelayedTask(0, new Runnable() {
                public void run() {
                    decodeFrames();
                    frameTaskPending = false;
                }
            }));
        }
        
        // This task is queued only for a real image that has not been converted yet; the marker
        // key is set by toGrayscale.
        if (!grayscaleTaskPending && hasProperty(StringTable.get(-26424)) && !hasProperty(StringTable.get(-19895)) && isRealImage()) {
            if (DEBUG) System.out.println(StringTable.get(-19854) + name);
            grayscaleTaskPending = true;
            TASK_QUEUE.schedule(new DelayedTask(0, new Runnable() {
                public void run() {
                    applyGrayscale();
                    grayscaleTaskPending = false;
                }
            }));
        }
    }

    /**
     * Defaults used when the metadata lacks the matching nodes: a blend mode from the table and
     * zero offsets and delay.
     */
    private static final class FrameMetadata {
        String blendMode = StringTable.get(-19552);
        int offsetX = 0;
        int offsetY = 0;
        int delay = 0;
    }
    
    
    /**
     * The first call reads the loop range from a property, with a default built from frameCount,
     * and clamps it to [0, frameCount - 1]. The reader is kept open across calls. Any failure
     * while reading disposes it and closes its stream, and the next call opens a new one.
     */
    protected void loadFrame() {
        if (frameCount != 1 && data != null) {
            synchronized (data) {
                if (frameCount != 1) {
                    try {
                        if (currentFrame == -1) {
                            // Makes sure frameCount is counted before it is used to build the
                            // default range and to clamp it.
                            getFrameCount();

                            // The default range comes from a table string followed by the frame
                            // count, and the value is split into a first and last frame index.
                            String[] loop = getString(StringTable.get(-19886), StringTable.get(-19877) + frameCount).split(StringTable.get(1195));
                            firstFrame = Integer.parseInt(loop[0]);
                            lastFrame = Integer.parseInt(loop[1]);

                            // Clamps the range into [0, frameCount - 1]; for example with 10
                            // frames a lastFrame of 12 becomes 9.
                            if (firstFrame < 0) {
                                firstFrame = 0;
                            }
                            if (lastFrame >= frameCount) {
                                lastFrame = frameCount - 1;
                            }

                            currentFrame = firstFrame;
                        }

                        if (imageReader == null) {
                            ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
                            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
                            if (readers.hasNext()) {
                                imageReader = readers.next();
                                imageReader.setInput(iis);
                            }
                        }

                        if (imageReader != null) {
                            try {
                                ImageReader reader = imageReader;
                                // Recounted on each load; when the count is 1 or less, no frame
                                // image is produced and currentFrameImage keeps its value.
                                frameCount = reader.getNumImages(true);
                                if (frameCount > 1) {
                                    int ox = reader.getWidth(0);
                                    int oy = reader.getHeight(0);
                                    int w = reader.getWidth(currentFrame);
                                    int h = reader.getHeight(currentFrame);
                                    FrameMetadata meta = readFrameMetadata(reader.getImageMetadata(currentFrame));
                                    // The metadata delay is multiplied by 10 to give milliseconds,
                                    // so a delay of 5 holds the frame for 50 ms.
                                    frameDelay = meta.delay * 10L;
                                    // A frame whose size differs from frame 0 is treated as a
                                    // partial patch. With the matching blend mode, frames 0
                                    // through the current one are drawn at their offsets onto a
                                    // canvas the size of frame 0, so each load reads again every
                                    // frame before it; any other mode reads the frame alone and
                                    // logs the mode.
                                    if (oy != h || ox != w) {
                                        if (StringTable.get(-19939).equals(meta.blendMode)) {
                                            currentFrameImage = new BufferedImage(ox, oy, BufferedImage.TYPE_INT_ARGB);
                                            Graphics2D g = (Graphics2D)currentFrameImage.getGraphics();
                                            for (int i = 0; i <= currentFrame; i++) {
                                                FrameMetadata frMeta = readFrameMetadata(reader.getImageMetadata(i));
                                                if (StringTable.get(-19939).equals(frMeta.blendMode)) {
                                                    g.drawImage(reader.read(i), null, frMeta.offsetX, frMeta.offsetY);
                                                }
                                                else {
                                                    AppletHost.logDebug(StringTable.get(-19926) + getName() + StringTable.get(22716) + frMeta.blendMode);
                                                }
                                            }
                                            g.dispose();
                                        }
                                        else {
                                            currentFrameImage = reader.read(currentFrame);
                                            AppletHost.logDebug(StringTable.get(-19926) + getName() + StringTable.get(22716) + meta.blendMode);
                                        }
                                    }
                                    else {
                                        currentFrameImage = reader.read(currentFrame);
                                    }

                                    // A null frame is turned into an exception so that the catch
                                    // below disposes the reader and the next call opens a new one.
                                    if (currentFrameImage == null) {
                                        throw new NullPointerException();
                                    }
                                }
                            }
                            catch (Exception e) {
                                Object in = imageReader.getInput();
                                imageReader.dispose();
                                imageReader = null;
                                ((ImageInputStream)in).close();
                            }
                        }
                    }
                    catch (IOException e) {
                        // Reached when creating or closing the stream fails; the frame state is
                        // left as it was.
                        e.printStackTrace();
                    }
                }
                // Applied after every load that gave a frame. toGrayscale leaves multi-frame images
                // unchanged.
                if (currentFrameImage != null && hasProperty(StringTable.get(-26424))) {
                    currentFrameImage = toGrayscale(currentFrameImage);
                }
            }
        }
    }


    /**
     * Synchronized on the cell and checks the marker again, because loadFrame or decodeFrames may
     * already have converted the image before this queued task runs.
     */
    private final synchronized void applyGrayscale() {
        if (hasProperty(StringTable.get(-26424)) && !hasProperty(StringTable.get(-19895))) {
            image = toGrayscale(image);
        }
    }
    
    
    /**
     * Converts only when the cell has at most one frame (none is counted without byte data) and
     * both sides are larger than 1. This skips the 1x1 placeholders and images that report -1
     * while loading. Otherwise the input is returned unchanged. The marker property it sets stops
     * applyGrayscale and scheduleUpdate from converting again.
     */
    private final Image toGrayscale(Image source) {
        if (getFrameCount() <= 1) {
            int width = source.getWidth(null);
            int height = source.getHeight(null);
            if (width > 1 && height > 1) {
                properties.put(StringTable.get(-19895), 1);
                // Draws the source into a translucent screen-compatible image so its alpha
                // survives, then ColorConvertOp with a null destination builds and returns a new
                // image in the gray colour space.
                BufferedImage converted = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
                Graphics g = converted.createGraphics();
                g.drawImage(source, 0, 0, null);
                g.dispose();
                ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
                ColorConvertOp op = new ColorConvertOp(colorSpace, null);
                converted = op.filter(converted, null);
                return converted;
            }
        }
        return source;
    }


    /**
     * Replaces the image with a single frame of multi-frame data, composited the same way as in
     * loadFrame, and then sets frameCount to 1, which stops loadFrame, later decodes and the frame
     * task in scheduleUpdate.
     */
    private final void decodeFrames() {
        if (frameCount != 1 && data != null) {
            synchronized (data) {
                if (frameCount != 1) {
                    try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
                        Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
                        while (readers.hasNext()) {
                            ImageReader reader = readers.next();
                            try {
                                reader.setInput(iis);
                                frameCount = reader.getNumImages(true);
                                if (frameCount > 1) {
                                    int frame;

                                    // A value matching the table pattern is a percentage of the
                                    // frame count, truncated, so 50 of 12 frames gives frame 6;
                                    // any other value is read as a frame index, with 0 as the
                                    // default.
                                    String mode = getString(StringTable.get(-26935));
                                    if (mode.matches(StringTable.get(-19947))) {
                                        int percent = Integer.parseInt(mode.substring(0, mode.length() - 1));
                                        frame = (int)(frameCount * percent / (float)100);
                                    }
                                    else {
                                        frame = getInt(StringTable.get(-26935), 0);
                                    }

                                    // Clamps the chosen frame into the valid range; for example 15
                                    // with 12 frames becomes 11.
                                    if (frame >= frameCount) {
                                        frame = frameCount - 1;
                                    }
                                    else if (frame < 0) {
                                        frame = 0;
                                    }

                                    int ox = reader.getWidth(0);
                                    int oy = reader.getHeight(0);
                                    int w = reader.getWidth(frame);
                                    int h = reader.getHeight(frame);

                                    if (oy != h || ox != w) {
                                        FrameMetadata meta = readFrameMetadata(reader.getImageMetadata(frame));
                                        if (StringTable.get(-19939).equals(meta.blendMode)) {
                                            image = new BufferedImage(ox, oy, BufferedImage.TYPE_INT_ARGB);
                                            Graphics2D g = (Graphics2D)image.getGraphics();
                                            for (int i = 0; i <= frame; i++) {
                                                FrameMetadata frMeta = readFrameMetadata(reader.getImageMetadata(i));
                                                if (StringTable.get(-19939).equals(frMeta.blendMode)) {
                                                    g.drawImage(reader.read(i), null, frMeta.offsetX, frMeta.offsetY);
                                                }
                                                else {
                                                    AppletHost.logDebug(StringTable.get(-19926) + getName() + StringTable.get(22716) + frMeta.blendMode);
                                                }
                                            }
                                            g.dispose();
                                        }
                                        else {
                                            image = reader.read(frame);
                                            AppletHost.logDebug(StringTable.get(-19926) + getName() + StringTable.get(22716) + meta.blendMode);
                                        }
                                    }
                                    else {
                                        image = reader.read(frame);
                                    }

                                    // A null frame is turned into a NullPointerException instead
                                    // of leaving the cell without an image.
                                    if (image == null) {
                                        throw new NullPointerException();
                                    }
                                    // Marks the decode as done; the volatile write lets the other
                                    // checks of frameCount see it without taking the lock.
                                    frameCount = 1;
                                }
                            }
                            finally {
                                // Each reader is disposed after its attempt, whether it succeeded
                                // or threw.
                                reader.dispose();
                            }
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (hasProperty(StringTable.get(-26424))) {
                    image = toGrayscale(image);
                }
            }
        }
    }

    
    /**
     * Walks the top-level children of the metadata tree in the format named by a table string. One
     * node name supplies the blend mode and delay, another supplies the offsets, and nodes that
     * are absent leave the FrameMetadata defaults. Integer.parseInt throws on a missing or
     * non-numeric attribute.
     */
    private final FrameMetadata readFrameMetadata(IIOMetadata meta) {
        final FrameMetadata frMeta = new FrameMetadata();
        IIOMetadataNode root = (IIOMetadataNode)meta.getAsTree(StringTable.get(-20075));
        NodeList nodes = root.getChildNodes();
        for (int j = 0; j < nodes.getLength(); j++) {
            IIOMetadataNode next = (IIOMetadataNode)nodes.item(j);
            if (next.getNodeName().equals(StringTable.get(-20047))) {
                frMeta.blendMode = next.getAttribute(StringTable.get(-20023));
                frMeta.delay = Integer.parseInt(next.getAttribute(StringTable.get(-20008)));
            }
            else if (next.getNodeName().equals(StringTable.get(-19998))) {
                frMeta.offsetX = Integer.parseInt(next.getAttribute(StringTable.get(-19982)));
                frMeta.offsetY = Integer.parseInt(next.getAttribute(StringTable.get(-19964)));
            }
        }
        return frMeta;
    }

    /**
     * Runs on AWT's image loading and only ever sets loaded to true.
     */
    private final class LoadObserver implements ImageObserver {
        public boolean imageUpdate(Image i, int flags, int x, int y, int w, int h) {
            if ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
                loaded = true;
            }
            // Returning false stops further updates once a frame or the whole image has arrived,
            // or loading has failed or been aborted; until then it returns true to keep receiving
            // updates.
            return ((flags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS | ImageObserver.ERROR | ImageObserver.ABORT)) == 0);
        }
    }


    public boolean isLoaded() {
        return loaded;
    }

    
    /**
     * Takes the other cell's bytes and image by reference. Name, properties, frameCount and the
     * animation state stay as they were, and a null image leaves loaded unchanged.
     */
    public void assignFrom(Cell that) {
        this.data = that.data;
        this.setImage(that.image);
    }


    /**
     * Also swaps the shared placeholder, so every cell with a null image shows the error icon
     * while debugging is on.
     */
    public static boolean toggleDebug() {
        DEBUG = !DEBUG;
        PLACEHOLDER = DEBUG ? ERROR_ICON : PIXEL;
        return DEBUG;
    }


    @Override
    public String toString() {
        // The size is read with a null observer, so an image that is still loading shows -1 and no
        // updates are requested.
        return StringTable.get(-20095) + this.name + StringTable.get(-20087) + this.getWidth(null) + StringTable.get(8345) + this.getHeight(null) + StringTable.get(-20084) + this.loaded + StringTable.get(861);
    }
    
    /**
     * Set when the instance is constructed, so a copy or a cell made by create gets its own, later
     * time.
     */
    private final long createdTime = System.currentTimeMillis();
    
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * A mutable parameter object whose setters return this for chaining. Until a setter runs,
     * every coordinate is 0, so drawing with a fresh instance gives a zero-size destination and
     * draws nothing.
     */
    static public class DrawParams {
        /**
         * A coordinate equal to this value tells drawInternal to derive it from the image's
         * natural size.
         */
        public static int UNSET = Integer.MIN_VALUE;

        public ImageObserver observer;
        public Color fillColor = null;

        int destX;
        int destY;
        int destX2;
        int destY2;
        int srcX;
        int srcY;
        int srcX2;
        int srcY2;

        public DrawParams(ImageObserver observer) {
            this.observer = observer;
        }

        /**
         * Draws at the natural size at (x, y) from the whole source, the same as the plain draw(g,
         * x, y, observer).
         */
        public DrawParams setPosition(int x, int y) {
            this.destX = x;
            this.destX2 = UNSET;
            this.destY = y;
            this.destY2 = UNSET;
            this.srcX = 0;
            this.srcY = 0;
            this.srcX2 = UNSET;
            this.srcY2 = UNSET;
            return this;
        }

        /**
         * setBounds stores end coordinates, not sizes: destX2 becomes x + w and destY2 y +
         * h. drawInternal and Graphics.drawImage take these as the far corner. For example,
         * setBounds(10, 20, 30, 40) draws into (10,20)-(40,60).
         */
        public DrawParams setBounds(int x, int y, int w, int h) {
            this.destX = x;
            this.destX2 = x + w;
            this.destY = y;
            this.destY2 = y + h;
            this.srcX = 0;
            this.srcY = 0;
            this.srcX2 = UNSET;
            this.srcY2 = UNSET;
            return this;
        }

        /**
         * Stores all eight corners as given; passing UNSET for the source ends selects the whole
         * image, as the other setters do.
         */
        public DrawParams setAll(int destX, int destY, int destX2, int destY2, int srcX, int srcY, int srcX2, int srcY2) {
            this.destX = destX;
            this.destY = destY;
            this.destX2 = destX2;
            this.destY2 = destY2;
            this.srcX = srcX;
            this.srcY = srcY;
            this.srcX2 = srcX2;
            this.srcY2 = srcY2;
            return this;
        }
    }

    /**
     * Built on the first clipped draw from that draw's size and kept for every later draw, until a
     * copy starts with null again.
     */
    private Shape clipPath = null;
}
