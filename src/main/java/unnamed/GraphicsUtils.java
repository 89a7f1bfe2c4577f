package unnamed;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.util.HashMap;

/**
 * Small Graphics2D helpers. Each casts the Graphics it is given, so a Graphics that is not a
 * Graphics2D throws ClassCastException.
 */
public class GraphicsUtils {

    /** Set the alpha as desired
    @param a new alpha
    */
    public static void setAlpha(Graphics g, float a) {
        Graphics2D dr = (Graphics2D) g;
        // Replaces the whole current composite with SRC_OVER at this alpha.
        // AlphaComposite.getInstance rejects values outside 0 to 1 with IllegalArgumentException.
        Composite cmp = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a);
        dr.setComposite(cmp);
    }

    /** Get the alpha multiplier
    @return multiplier (currently the AlphaComposite-specific alpha); or 1f if
    the composite is not set to an AlphaComposite instance
    */
    public static float getAlpha(Graphics g) {
        Graphics2D dr = (Graphics2D) g;
        float a = 1f;
        Composite al = dr.getComposite();
        if (al instanceof AlphaComposite)
            a = ((AlphaComposite) al).getAlpha();
        return a;
    }

    /** Turn the current rendering quality on or off
    @param onOff true for best, false for fastest
    */
    public static void setRenderingQuality(Graphics gfx, boolean onOff) {
        Graphics2D dr = (Graphics2D) gfx;
        // Only the two interpolation hints are set. addRenderingHints merges them, so other hints
        // on the graphics stay as they are.
        RenderingHints hints = new RenderingHints(new HashMap());
        if (onOff) {
            hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        } else {
            hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            hints.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
        }
        dr.addRenderingHints(hints);
    }

    /** Turn the current rendering quality to antialiasing on or off
    @param onOff true for best, false for fastest
    */
    public static void setAntialiasing(Graphics g, boolean onOff) {
        Graphics2D dr = (Graphics2D) g;
        dr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                onOff ? RenderingHints.VALUE_ANTIALIAS_ON :
                RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    public static boolean  isAntialiasing(Graphics g) {
        Graphics2D dr = (Graphics2D) g;
        return RenderingHints.VALUE_ANTIALIAS_ON.equals(dr.getRenderingHint(RenderingHints.KEY_ANTIALIASING));
    }

    /** Turn the current rendering quality to text antialiasing on or off
    @param onOff true for best, false for fastest
    */
    public static void setTextAntialiasing(Graphics g, boolean onOff) {
        Graphics2D dr = (Graphics2D) g;
        // "On" uses GASP, which follows the font's own table, so some sizes may still be drawn
        // without smoothing.
        dr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                onOff ? RenderingHints.VALUE_TEXT_ANTIALIAS_GASP :
                RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public static void disableFocus(Component jc) {
        jc.setFocusable(false);
    }

    public static Point getOrigin(Graphics g) {
        Graphics2D dr = (Graphics2D) g;
        AffineTransform af = dr.getTransform();
        // Only the translation part of the transform is read, and the cast truncates it toward
        // zero. Scale and rotation are ignored.
        return new Point((int) af.getTranslateX(),
                (int) af.getTranslateY());
    }

    /**
    Get grand runtime in nanoseconds without exception handling
    @return current runtime in nanos
    */
    public static long currentNanos() {
        // The value has no fixed origin and is meaningful only as a difference between two calls.
        return System.nanoTime();
    }

    /** Get all attached mouse wheel listeners
    @param comp source
    @return listeners
    */
    public static Object[] getMouseWheelListeners(Component comp) {
        // Returns the component's own listener array typed as Object[].
        return comp.getMouseWheelListeners();
    }

    /**
    Remove a mouse wheel listener without exception handling
    @param tgt target
    @param q listener, an instance of java.awt.event.MouseWheelListener
    */
    public static void removeMouseWheelListener(Component tgt, Object q) {
        // q must be a MouseWheelListener, or the cast throws ClassCastException.
        tgt.removeMouseWheelListener((MouseWheelListener) q);
    }

    /**
    Scale on two axes in one call
    @param gfx graphics port
    @param sx x scale multiplier
    @param sy y scale multiplier
    */
    public static void scale(Graphics gfx, float sx, float sy) {
        ((Graphics2D) gfx).scale(sx, sy);
    }
}
