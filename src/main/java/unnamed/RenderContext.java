package unnamed;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;

/**
 * Carries the rendering state for a single paint pass — the current Graphics2D,
 * accumulated alpha, clip region, transform, and a save/restore stack.
 */
public class RenderContext {

    private final Graphics2D graphics;
    private final long startTime;
    private float alpha;
    private Object[] savedStates;
    private final int mouseX;
    private final int mouseY;
    private final boolean mouseDown;
    private final Map parameters;
    private final Map changes;
    private final SceneView.ImageTracker imageResolver;
    private final Shape originalClip;
    private final AffineTransform originalTransform;
    private Rectangle visibleArea;
    private Rectangle boundsBuffer;
    private boolean modified;
    private boolean clipChanged;
    private AffineTransform currentTransform;
    private Shape currentClip;
    private Cursor cursor;
    private boolean highQuality;

    /**
     * Constructs a render context wrapping the given graphics and configuration.
     *
     * @param graphics the Graphics2D used for drawing
     * @param imageResolver resolves cached images into ImageObservers
     * @param mouseX mouse x position (Integer.MIN_VALUE when unknown)
     * @param mouseY mouse y position (Integer.MIN_VALUE when unknown)
     * @param mouseDown flag reported by isMouseDown
     * @param startTime timestamp of this paint pass
     * @param parameters current parameter values
     * @param highQuality when true, bilinear interpolation and quality rendering are used
     */
    public RenderContext(Graphics2D graphics, SceneView.ImageTracker imageResolver, int mouseX, int mouseY, boolean mouseDown, long startTime, Map parameters, boolean highQuality) {
        this.boundsBuffer = new Rectangle();
        this.graphics = graphics;
        this.imageResolver = imageResolver;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.mouseDown = mouseDown;
        this.startTime = startTime;
        this.parameters = parameters;
        this.highQuality = highQuality;
        // 20 entries at 3 per slot allow slots 0 to 5; slot 6 would need index 20 and throws.
        this.savedStates = new Object[20];
        this.alpha = 1.0f;
        this.changes = new HashMap();
        this.cursor = Cursor.getDefaultCursor();
        // getTransform returns a copy, and currentTransform is that same object; translate, rotate
        // and scale keep it in step with graphics.
        this.originalTransform = graphics.getTransform();
        this.originalClip = graphics.getClip();
        currentTransform = this.originalTransform;
        // Null means no clip has been set through this context.
        currentClip = null;
        applyRenderingHints();
    }

    /**
     * Sets the currently visible area used for intersection culling.
     *
     * @param area the visible rectangle
     */
    public void setVisibleArea(Rectangle area) {
        visibleArea = area;
    }

    private final void applyRenderingHints() {
        if (!highQuality) {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        } else {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }
    }

    /**
     * Saves the transform, alpha, and clip at the given stack slot.
     *
     * @param slot the index in the save/restore stack (each slot uses 3 entries)
     */
    public void saveState(int slot) {
        // Reuses the transform already stored in the slot, so repeated saves do not allocate.
        savedStates[slot * 3] = copyTransform(currentTransform, (AffineTransform) savedStates[slot * 3]);
        savedStates[slot * 3 + 1] = new Float(alpha);
        // Stores the clip the graphics reports, not currentClip.
        savedStates[slot * 3 + 2] = graphics.getClip();
    }

    /**
     * Restores the transform, alpha, and clip from the given stack slot.
     *
     * @param slot the index in the save/restore stack (each slot uses 3 entries)
     */
    public void restoreState(int slot) {
        // Copies into currentTransform in place, so objects obtained from getTransform stay
        // current. A slot must be saved before it is restored, or the cast or the copy fails.
        currentTransform.setTransform((AffineTransform) savedStates[slot * 3]);
        alpha = ((Float) savedStates[slot * 3 + 1]).floatValue();
        currentClip = (Shape) savedStates[slot * 3 + 2];
        graphics.setTransform(currentTransform);
        // The clip is restored only after setClip has been used. A saved null clip returns to the
        // clip present at construction and clears the flag.
        if (clipChanged) {
            if (currentClip == null) {
                clipChanged = false;
                graphics.setClip(originalClip);
            } else {
                graphics.setClip(currentClip);
            }
        }
    }

    private final Object copyTransform(AffineTransform src, AffineTransform dest) {
        if (dest == null) {
            return new AffineTransform(src);
        }
        dest.setTransform(src);
        return dest;
    }

    /**
     * Returns the underlying Graphics2D for this render context.
     */
    public Graphics2D getGraphics() {
        return graphics;
    }

    /**
     * Returns the start time of this paint pass.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Translates the rendering origin by the given offset.
     */
    public void translate(int dx, int dy) {
        currentTransform.translate(dx, dy);
        graphics.translate(dx, dy);
    }

    /**
     * Rotates the rendering context by the given angle around a point.
     */
    public void rotate(float angle, int pivotX, int pivotY) {
        // NaN or zero angles leave both transforms unchanged; angles are in radians.
        if (Float.isNaN(angle) || angle == 0) {
            return;
        }
        currentTransform.rotate(angle, pivotX, pivotY);
        graphics.rotate(angle, pivotX, pivotY);
    }

    /**
     * Scales the rendering coordinates by the given factors.
     */
    public void scale(float sx, float sy) {
        // NaN factors count as 1, and a scale of 1 on both axes is skipped.
        if (Float.isNaN(sx)) {
            sx = 1.0f;
        }
        if (Float.isNaN(sy)) {
            sy = 1.0f;
        }
        if (sx == 1.0f && sy == 1.0f) {
            return;
        }
        currentTransform.scale(sx, sy);
        graphics.scale(sx, sy);
    }

    /**
     * Sets the clip region on the underlying graphics, caching it locally.
     *
     * @param clip the new clip shape
     */
    public void setClip(Shape clip) {
        // Compares by identity, so an equal but distinct shape still sets the clip again.
        if (currentClip == clip) {
            return;
        }
        clipChanged = true;
        currentClip = clip;
        graphics.setClip(clip);
    }

    /**
     * Sets the accumulated alpha value, clamped to [0, 1].
     */
    public void setAlpha(float alpha) {
        // For example 1.3 becomes 1 and -0.2 becomes 0. NaN fails both tests and is stored
        // unchanged.
        this.alpha = alpha < 0.0f ? 0.0f : (alpha > 1.0f ? 1.0f : alpha);
    }

    /**
     * Multiplies the current alpha by the given factor, clamping the result.
     */
    public void multiplyAlpha(float factor) {
        setAlpha(alpha * factor);
    }

    /**
     * Applies the current alpha to the graphics context.
     */
    public void applyAlpha() {
        AppletClient.setGraphicsAlpha(graphics, getAlpha());
    }

    /**
     * Returns the current alpha value.
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Returns the mouse x position.
     */
    public int getMouseX() {
        return mouseX;
    }

    /**
     * Returns the mouse y position.
     */
    public int getMouseY() {
        return mouseY;
    }

    /**
     * Returns whether the mouse button is down.
     */
    public boolean isMouseDown() {
        return mouseDown;
    }

    /**
     * The pause, in milliseconds, the canvas makes after this frame; no element asks for one.
     */
    public int getDelay() {
        return 0;
    }

    /**
     * Returns true if this context has a mouse position (not Integer.MIN_VALUE).
     */
    public boolean hasMousePosition() {
        // True only when both coordinates are known.
        boolean known = true;
        if (mouseX == Integer.MIN_VALUE) {
            known = false;
        }
        if (mouseY == Integer.MIN_VALUE) {
            known = false;
        }
        return known;
    }

    /**
     * Marks the given parameter name as changed during this paint pass.
     */
    public void markChanged(String name) {
        // Marks the name alone; the key maps to itself.
        changes.put(name, name);
    }

    /**
     * Returns true if the parameter map contains the given key.
     */
    public boolean hasParameter(String name) {
        return parameters.containsKey(name);
    }

    /**
     * Returns the collected changes map for this paint pass.
     */
    public Map getChanges() {
        return changes;
    }

    /**
     * Returns the parameter value for the given name, or null.
     */
    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    /**
     * Adds or overwrites a change entry in the changes map.
     */
    public void putChange(String key, String value) {
        changes.put(key, value);
    }

    /**
     * Returns true if the recorded changes differ from the parameter map.
     */
    public boolean hasChanges() {
        // Uses Map.equals, so any differing value, or a key present in only one map, counts as a
        // change.
        return !parameters.equals(changes);
    }

    /**
     * Marks this paint pass as modified.
     */
    public void markModified() {
        modified = true;
    }

    /**
     * Returns true if markModified has been called during this paint pass.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Resolves the ImageObserver for a cached image.
     */
    public ImageObserver getImageObserver(Cell image) {
        return imageResolver.onImageReady(image);
    }

    /**
     * Returns the image resolver of this paint pass.
     */
    public ImageReadyListener getImageResolver() {
        return imageResolver;
    }

    /**
     * Returns the clip that will apply to drawing operations.
     */
    public Shape getEffectiveClip() {
        // Until setClip has been used, this reports the clip from construction, not whatever the
        // graphics holds now.
        return clipChanged ? graphics.getClip() : originalClip;
    }

    /**
     * Returns the internally tracked transform (not a copy).
     */
    public AffineTransform getTransform() {
        // Later calls to translate, rotate, scale and restoreState mutate the returned object.
        return currentTransform;
    }

    /**
     * Copies the current transform into the given destination transform object.
     * If the destination is null, a new AffineTransform is created.
     */
    public AffineTransform copyTransformInto(AffineTransform dest) {
        if (dest == null) {
            return new AffineTransform(currentTransform);
        }
        dest.setTransform(currentTransform);
        return dest;
    }

    /**
     * Applies the current alpha as an AlphaComposite on the graphics context.
     */
    public void applyComposite() {
        try {
            // If getInstance rejects the alpha, the trace is printed and the previous composite
            // stays.
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the given element's bounds intersect the currently visible area.
     * Always true when no visible area is set, for sticky elements and for
     * elements with an undefined size.
     */
    public boolean intersectsClip(SceneElement element) {
        // Without a visible area every element counts as visible.
        if (visibleArea == null || element.isSticky()) {
            return true;
        }
        // A size of -1 means unknown, so the element is drawn.
        if (element.getWidth() == -1 || element.getHeight() == -1) {
            return true;
        }
        // Uses scale and translation only, not rotation or shear. Width 50 at scaleX 2 gives 100.
        this.boundsBuffer.width = (int)Math.round(element.getWidth() * currentTransform.getScaleX());
        this.boundsBuffer.height = (int)Math.round(element.getHeight() * currentTransform.getScaleY());
        this.boundsBuffer.x = (int)currentTransform.getTranslateX();
        this.boundsBuffer.y = (int)currentTransform.getTranslateY();
        return this.visibleArea.intersects(this.boundsBuffer);
    }

    /**
     * Sets the cursor to be displayed.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * Returns the cursor set during this paint pass.
     */
    public Cursor getCursor() {
        return cursor;
    }
}
