package unnamed;

/**
 * A keyframe that moves along an arc when interpolated from the
 * previous keyframe.
 */
public class SlidingEffect extends Keyframe {
    /** The ease-in parameter. */
    private float easeIn = 0;
    /** The ease-out parameter. */
    private float easeOut = 0;

    /**
     * Constructs a new keyframe with the given parameters.
     *
     * @param x the x-position of the keyframe
     * @param y the y-position of the keyframe
     * @param millis the time of the keyframe
     * @param easeIn the ease-in parameter
     * @param easeOut the ease-out parameter
     * @param rotation the rotation
     * @param scale the scale
     * @param depth the depth
     * @param antiAliased whether or not anti-aliasing is enabled at this keyframe
     */
    public SlidingEffect(int x, int y, int millis, float easeIn, float easeOut,
                            float rotation, float scale, int depth, boolean antiAliased) {
        super(millis, x, y, rotation, scale, depth, antiAliased);
        this.easeIn = easeIn;
        this.easeOut = easeOut;
    }

    /**
     * Constructs a new keyframe with the given parameters.
     *
     * @param x the x-position of the keyframe
     * @param y the y-position of the keyframe
     * @param millis the time of the keyframe
     * @param easeIn the ease-in parameter
     * @param easeOut the ease-out parameter
     */
    public SlidingEffect(int x, int y, int millis, float easeIn, float easeOut) {
        super(millis, x, y);
        this.easeIn = easeIn;
        this.easeOut = easeOut;
    }

    @Override
    public void paintBetween(Keyframe left, RenderContext rc, boolean op,
        SceneElement tc) {
        // Calculate the interpolation parameters
        float d =
            (float)(rc.getStartTime() - startTime) / super.durationNanos;
        // The arc height grows with the travel distance, so 200 pixels give a lift of 20 + 50 =
        // 70.
        float a = 20 + distance(left.x, left.y, x, y) / 4;
        // Maps time d from 0..1 onto easeIn..1 - easeOut, so easeIn 0.1, easeOut 0.2 and d 0.5
        // give 0.45. Only the position uses this; rotation, scale, depth and alpha use d.
        float ee = easeIn + d * (1 - easeIn - easeOut);
        int ix = interpolateInt(left.x, x, ee);
        int iy = interpolateInt(left.y, y, ee);
        // Lift the position along a parabola peaking halfway
        float val = Math.min(1, Math.max(-1, (ee - .5f) * 2));
        // The lift equals a at ee 0.5 and is zero at 0 and 1. Subtracting it moves the point up on
        // screen.
        int iz = (int)(iy - (1 - val * val) * a);
        float q = interpolateFloat(left.scaleY, scaleY, d);
        float s = interpolateFloat(left.scaleX, scaleX, d);
        float z = interpolateFloat(left.turns, turns, d);
        int al = interpolateInt(left.alpha, alpha, d);
        paintWith(rc, op, tc, ix, iz, q, s, z, al, left.shape);
    }
    
    /**
     * Calculates the distance between two points.
     *
     * @param x1 the x-position of the first point
     * @param y1 the y-position of the first point
     * @param x2 the x-position of the second point
     * @param y2 the y-position of the second point
     * @return the distance between the two points
     */
    private final int distance(int x1, int y1, int x2, int y2) {
        int dx = Math.abs(x1 - x2);
        int dy = Math.abs(y1 - y2);
        // The distance is truncated to whole pixels.
        return (int)Math.sqrt(dx * dx + dy * dy);
    }
}
