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
     * @param millis the duration of the keyframe
     * @param easeIn the ease-in parameter
     * @param easeOut the ease-out parameter
     * @param scale the scale
     * @param rotation the rotation
     * @param alpha the alpha
     * @param looping whether the keyframe loops
     */
    public SlidingEffect(int x, int y, int millis, float easeIn, float easeOut,
                            float scale, float rotation, int alpha, boolean looping) {
        super(millis, x, y, scale, rotation, alpha, looping);
        this.easeIn = easeIn;
        this.easeOut = easeOut;
    }

    /**
     * Constructs a new keyframe with the given parameters.
     *
     * @param x the x-position of the keyframe
     * @param y the y-position of the keyframe
     * @param millis the duration of the keyframe
     * @param easeIn the ease-in parameter
     * @param easeOut the ease-out parameter
     */
    public SlidingEffect(int x, int y, int millis, float easeIn, float easeOut) {
        super(millis, x, y);
        this.easeIn = easeIn;
        this.easeOut = easeOut;
    }

    @Override
    public void paintBetween(Keyframe left, RenderContext context, boolean immediate,
        SceneElement source) {
        // Calculate the interpolation parameters
        float progress =
            (float)(context.getStartTime() - startTime) / super.durationNanos;
        // The arc height grows with the travel distance, so 200 pixels give a lift of 20 + 50 =
        // 70.
        float lift = 20 + distance(left.x, left.y, x, y) / 4;
        // Maps time progress from 0..1 onto easeIn..1 - easeOut, so easeIn 0.1, easeOut 0.2 and
        // progress 0.5 give 0.45. Only the position uses this; the scales, turns and alpha use
        // progress.
        float pathProgress = easeIn + progress * (1 - easeIn - easeOut);
        int newX = interpolateInt(left.x, x, pathProgress);
        int pathY = interpolateInt(left.y, y, pathProgress);
        // Lift the position along a parabola peaking halfway
        float fromMiddle = Math.min(1, Math.max(-1, (pathProgress - .5f) * 2));
        // The lift is at its full height at pathProgress 0.5 and zero at 0 and 1. Subtracting it
        // moves the point up on screen.
        int liftedY = (int)(pathY - (1 - fromMiddle * fromMiddle) * lift);
        float newScaleY = interpolateFloat(left.scaleY, scaleY, progress);
        float newScaleX = interpolateFloat(left.scaleX, scaleX, progress);
        float newTurns = interpolateFloat(left.turns, turns, progress);
        int newAlpha = interpolateInt(left.alpha, alpha, progress);
        paintWith(context, immediate, source, newX, liftedY, newScaleY, newScaleX, newTurns, newAlpha, left.shape);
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
