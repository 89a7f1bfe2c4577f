package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.ImageObserver;
import java.util.Set;

/**
 * Scene element that draws a row of base frame images and, while active,
 * a row of overlay images.
 * <p>
 * - Base frames are drawn while inactive, overlays while active; a fade blends the two on change.<br>
 * - Clips to an optional shape intersected with the scene clip.<br>
 * - Supports a delayed caption while images are missing, vertical alignment and fixed bounds.<br>
 * - Images are loaded in the background via {@link ScheduledTask} once the element is visible.
 * </p>
 */
public class ImageSprite extends SceneElement implements SetCollector {

    // Resolved from constructor: path prefix + image names to load
    private final AppContext context;
    private final String basePath;
    private final String[] frames;
    private final String[] overlays;

    // Lazy-loaded images (null until loaded)
    private volatile Cell[] frameImages;
    private volatile Cell[] overlayImages;

    // Optional caption image painted while images are missing
    private Cell caption;

    // Delay before the caption is shown
    private long holdMillis = 0L;

    // Opacity for base frames
    private int alpha = 255;

    // Opacity for overlays
    private int overlayAlpha = 255;

    // Layer values used while resting and while active
    private int restLayer;
    private int activeLayer;

    // Clip shapes used while inactive and while active
    private Area restShape;
    private Area activeShape;

    // Size contract; if >0 override computed content size
    private int fixedWidth;
    private int fixedHeight;
    private int contentWidth;
    private int contentHeight; // computed content size
    private Color background;  // optional background fill

    // Internal flags/time markers
    private boolean visible;     // last known on-screen state
    private long startTime;    // when the caption delay began
    private long fadeIn;   // fade duration when turning active
    private long fadeOut;         // fade duration when turning inactive
    private boolean lastState;    // last active state
    private long transitionStart;      // when a fade/transition begins
    private boolean loading;    // loading gate to avoid duplicate enqueues
    private boolean activatable = true;
    private volatile boolean forced;

    /**
     * Creates a sprite with the given layer and asset paths.
     * <p>The {@code basePath} gets a separator appended if it does not end with one.</p>
     */
    public ImageSprite(int layer, String name, String basePath, String[] frames, String[] overlays, AppContext context) {
        super(layer, name);
        setLocked(true);
        // Both states start on the constructor's layer until setActiveLayer changes the active
        // one.
        this.restLayer = layer;
        activeLayer = layer;
        // Guarantees the separator, so image paths are plain concatenations of path and name.
        this.basePath = basePath.endsWith(StringTable.get(683)) ? basePath : basePath + StringTable.get(683);
        // Null name arrays become empty arrays, so the length checks below never see null.
        this.frames = frames != null ? frames : new String [] {};
        this.overlays = overlays != null ? overlays : new String [] {};
        this.context = context;
    }

    /**
     * Enqueues a background load of all frame and overlay images when they are not loaded yet.
     * The task does nothing unless a scene is present and the element is visible,
     * and throws if any image fails to load.
     */
    public void loadImages() {
        if (!loading && (frameImages == null && frames.length > 0 || overlayImages == null && overlays.length > 0)) {
            loading = true;
            ScheduledTask.enqueue(new TimedTask(0L, null) {
                @Override
                public void onFire() {
                    try {
                        // Scene and visibility are checked again when the task fires, because
                        // either may have changed since it was enqueued. Returning here leaves the
                        // arrays null, so a later render enqueues another load.
                        if (getScene() == null) {
                            return;
                        }
                        if (!visible) {
                            return;
                        }

                        if (frameImages == null) {
                            // The array is published before it is filled, so render can see null
                            // entries; paintImages treats them as missing.
                            frameImages = new Cell[frames.length];
                            for(int index=0; index<frames.length; ++index) {
                                // Names with this prefix map to Cell.EMPTY without a load.
                                if (frames[index].startsWith(StringTable.get(6651))) {
                                    frameImages[index] =Cell.EMPTY;
                                } else {
                                    frameImages[index] = context.loadImage(basePath + frames[index]);
                                }
                                if (frameImages[index] == null) {
                                    // Unpublished again, so a later render loads it anew.
                                    frameImages = null;
                                    throw new NullPointerException();
                                }
                            }
                        }
                        if (overlayImages == null) {
                            overlayImages = new Cell[overlays.length];
                            for(int index=0; index<overlays.length; ++index) {
                                if (overlays[index].startsWith(StringTable.get(6651))) {
                                    overlayImages[index] =Cell.EMPTY;
                                } else {
                                    overlayImages[index] = context.loadImage(basePath + overlays[index]);
                                }
                                if (overlayImages[index] == null) {
                                    // Unpublished again, so a later render loads it anew.
                                    overlayImages = null;
                                    throw new NullPointerException();
                                }
                            }
                        }
                    } finally {
                        // Clears the gate on every exit, including the early returns and a thrown
                        // exception.
                        loading = false;
                    }
                }
            });
        }
    }

    /** Adds all loaded images to the given set. */
    @Override
    public void collect(Set bag) {
        collectAll(bag, frameImages);
        collectAll(bag, overlayImages);
        collectOne(bag, caption);
    }

    /**
     * Paints the element:
     * <ol>
     *   <li>Optionally draws a debug outline and fills the background.</li>
     *   <li>Applies the clip shape intersected with the scene clip; skips painting if nothing is visible.</li>
     *   <li>Draws base frames while inactive and overlays while active, each with its own opacity.</li>
     *   <li>Blends both during a transition using {@link #fadeIn}/{@link #fadeOut}.</li>
     *   <li>Paints the caption after {@link #holdMillis} while images are missing.</li>
     * </ol>
     */
    @Override
    protected void render(RenderContext context) {
        // getScene() must be non-null while rendering.
        if (getScene().isDebugMode()) {
            Graphics2D g2 = context.getGraphics();

            g2.setColor(Color.CYAN);
            g2.setStroke(new BasicStroke(2F));
            g2.drawRect(0, 0, getWidth(), getHeight());
            g2.drawLine(0, 0, getWidth(), getHeight());
            g2.drawLine(0, getHeight(), getWidth(), 0);
        }

        Graphics2D g = context.getGraphics();

        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        long now = System.currentTimeMillis();
        // Active requires activatable, plus either a forced state or a true isUnderMouse.
        boolean active = activatable && (forced || isUnderMouse(context));
        // Any change of state restarts the transition clock that the fade below reads.
        if (active != lastState) {
            transitionStart = now;
        }
        lastState = active;

        boolean fading = true;
        Shape prevClip = context.getEffectiveClip();
        // The shape chosen for the current state is intersected with the incoming clip.
        Shape currentClip = GraphicsUtil.intersectShapes(active ? activeShape : restShape, prevClip);

        // A null clip counts as visible. The load task also reads this flag.
        visible = currentClip == null || !currentClip.getBounds().isEmpty();

        // Returns before setClip, so no clip needs restoring.
        if (!visible) return;

        context.setClip(currentClip);

        // Loading is requested only once the element is known to be visible.
        loadImages();

        // The volatile fields are read once, so every pass below sees the same arrays even if the
        // loader assigns them mid-paint.
        Cell[] overlays = this.overlayImages;
        Cell[] frames = this.frameImages;

        super.setValue(active ? activeLayer : restLayer);

        long effectTime = active ? fadeIn : fadeOut;
        // The fade runs while now is less than effectTime past transitionStart; a transitionStart
        // of 0 means no transition has happened yet.
        fading = effectTime > 0 && (transitionStart > 0 && transitionStart + effectTime > System.currentTimeMillis());
        float alpha = context.getAlpha();
        float frameFactor = this.alpha / 255f;
        float overlayFactor = overlayAlpha / 255f;
        if (fading) {
            // p falls from 1 to 0 over the fade. For example, with fadeIn 400 and 100 ms elapsed,
            // p = 300/400 = 0.75, so the base frames draw at 0.75 and the overlays at 0.25.
            float p = (float) (transitionStart + effectTime - System.currentTimeMillis()) / effectTime;
            if (!active) {
                p = 1 - p;
            }
            frameFactor *= p;
            overlayFactor *= 1 - p;
        }

        boolean imagesMissing = false;
        if (!active || fading) {
            // Each pass starts from the alpha read on entry, so the base and overlay scaling do
            // not compound.
            context.setAlpha(alpha);
            context.applyAlpha();
            context.multiplyAlpha(frameFactor);
            context.applyAlpha();

            // The first call only grows the content size, so the draw call can center against the
            // updated size.
            imagesMissing |= paintImages(context, g, frames, false);
            imagesMissing |= paintImages(context, g, frames, true);
        }
        if (active || fading) {
            context.setAlpha(alpha);
            context.applyAlpha();
            context.multiplyAlpha(overlayFactor);
            context.applyAlpha();

            imagesMissing |= paintImages(context, g, overlays, false);
            imagesMissing |= paintImages(context, g, overlays, true);
        }

        // The caption shows when any painted set is missing, empty or holds a null entry;
        // otherwise startTime resets, so the delay starts over the next time.
        if(imagesMissing) paintCaption(context, g);
        else startTime = 0L;

        context.setClip(prevClip);
    }

    private final void paintCaption(RenderContext context, Graphics2D g) {
        long now = System.currentTimeMillis();

        // A startTime of 0 means the delay has not started.
        if (holdMillis > 0 && startTime == 0) {
            startTime = now;
        }


        // A hold of 0 or less shows the caption at once. Otherwise, with a hold of 500 started at
        // time t, it shows from t+500 onward.
        if (holdMillis <= 0 || startTime + holdMillis <= now) {
            Cell image = caption;

            if (image != null) {
                int dx = image.getInt(StringTable.get(906), 0);
                int dy = image.getInt(StringTable.get(909), 0);
                ImageObserver observer = context.getImageObserver(image);
                image.draw(g, dx, dy, observer);
            }
        }
    }

    /**
     * Renders a set of images either in measurement or draw mode:
     * <ul>
     *   <li>When {@code drawPass} is false, only accumulates width/height so content size can be finalized.</li>
     *   <li>When true, paints each image respecting alignment flags and per-image dx/dy offsets.</li>
     * </ul>
     * @return true if the array is missing or empty or holds a missing image.
     */
    private final boolean paintImages(RenderContext context, Graphics2D g, Cell[] frames, boolean drawPass) {
        // A null or empty array counts as missing.
        if (frames == null || frames.length == 0) return true;
        int accumulatedWidth = 0;
        boolean imagesMissing = false;

        for(int index = 0; index < frames.length; ++index) {
            Cell image = frames[index];

            if (image == null) {
                // Set when any entry is still null; the remaining images are still laid out.
                imagesMissing = true;
            } else {
                ImageObserver observer = context.getImageObserver(image);
                int imageHeight = image.getHeight(observer);

                int y = 0;
                if (image.getBoolean(StringTable.get(21286))) {
                    // For example, with fixedHeight 40 and an image 30 high, y = 20 - 30 + 8 = -2;
                    // with an image 50 high, y = 20 - 50 + 8 = -22, and since the image is taller
                    // the +10 adjustment gives -12.
                    y = fixedHeight / 2 - imageHeight + 8;
                    if (imageHeight > fixedHeight) y += fixedHeight / 2 - 10;
                } else if (image.getBoolean(StringTable.get(-21159))) {
                    y = 0;
                } else {
                    // Centers the content vertically in the element's height; without a fixed
                    // height this is 0.
                    y = (getHeight() - contentHeight) / 2;
                }

                if (drawPass) {
                    // Draw phase
                    int dx = image.getInt(StringTable.get(906), 0);
                    int dy = image.getInt(StringTable.get(909), 0);
                    // Images sit side by side, and the row is centered horizontally within the
                    // element's width.
                    image.draw(g, accumulatedWidth + dx + (getWidth() - contentWidth) / 2, y + dy, observer);
                }

                // Update layout (same in both phases)
                accumulatedWidth += image.getTargetWidth(observer, getScene().getWidth());
                // The content size only ever grows; it is never reduced.
                contentWidth = accumulatedWidth > contentWidth ? accumulatedWidth : contentWidth;

                int imgHeight = image.getTargetHeight(observer);
                contentHeight = imgHeight > contentHeight ? imgHeight : contentHeight;
            }
        }

        return imagesMissing;
    }

    /** @return element width; uses fixed width if &gt; 0, else computed content width. */
    @Override
    public int getWidth() {
        return fixedWidth > 0 ? fixedWidth : contentWidth;
    }

    /** Sets a fixed width; when &le; 0 the element sizes itself to content. */
    public void setFixedWidth(int w) {
        fixedWidth = w;
    }

    /** @return element height; uses fixed if &gt; 0, else computed content height. */
    @Override
    public int getHeight() {
        return fixedHeight > 0 ? fixedHeight : contentHeight;
    }

    /** Sets a fixed height; when &le; 0 the element sizes itself to content. */
    public void setFixedHeight(int h) {
        fixedHeight = h;
    }

    /** Sets the clip shape used while inactive (copied as an {@link Area}). */
    public void setShape(Shape shape) {
        // Copied into a new Area, so later changes to the passed shape do not affect clipping.
        restShape = shape == null ? null : new Area(shape);
    }

    /** Sets the layer value used while active. */
    public void setActiveLayer(int layer) {
        activeLayer = layer;
    }

    /** Sets the opacity of the base frames (0–255). */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /** Base path used to construct image paths. */
    public String getPath() {
        return basePath;
    }

    /** Names of base frames. */
    public String[] getFrameNames() {
        return frames;
    }

    /** Names of overlay images. */
    public String[] getOverlayNames() {
        return overlays;
    }

    /**
     * Sets an optional caption image drawn while images are missing.
     * Its delay is controlled by {@link #setTimeout(long)}.
     */
    public void setCaption(Cell image) {
        caption = image;
    }

    /**
     * Delay (ms) before the caption is shown while images are missing.
     */
    public void setTimeout(long millis) {
        holdMillis = millis;
    }

    /** Fade-out duration (ms) applied when leaving “active” state. */
    public void setFadeOut(long millis) {
        fadeOut = millis;
    }

    /** Fade-in duration (ms) applied when entering “active” state. */
    public void setFadeIn(long millis) {
        fadeIn = millis;
    }

    /** @return true while an async load task is in flight. */
    public boolean isLoading() {
        return loading;
    }

    /** Forces the active state regardless of the hover check. */
    public void setActive(boolean active) {
        // Volatile, so a value set from another thread is seen by the next render.
        forced = active;
    }

    public void setActivatable(boolean activatable) {
        this.activatable = activatable;
    }
}
