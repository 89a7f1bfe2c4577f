package unnamed;

import java.awt.Shape;

public class SineWaveMotion extends Keyframe {

    /**
     * Both 0 means the arc covers the whole progress range.
     */
    private float startPhase = 0;
    private float endPhase = 0;
    private float wobble;
    private float amplitude = 0.2f; // wobble per unit of segment length
    private float baseRadius = 5;   // base wobble radius

    /**
     * Creates a keyframe whose path from the previous keyframe bends
     * sideways along a sine arc. The two phase values trim the start
     * and the end of the progress range that the arc is drawn over.
     */
    public SineWaveMotion(int durationMs, int toX, int toY, float startPhase, float endPhase, float scale, float rotation, int alpha, boolean looping, Shape clipRect) {
        super(durationMs, toX, toY, scale, rotation, alpha, looping, clipRect);
        this.startPhase = startPhase;
        this.endPhase = endPhase;
    }

    @Override
    public void paintBetween(Keyframe prev, RenderContext context, boolean immediate, SceneElement source) {
        // Raw progress is the paint time past this keyframe's start, divided by its duration in
        // nanoseconds.
        float linearProgress = (float) (context.getStartTime() - startTime) / (float) durationNanos;
        if (easing != null)
            linearProgress = easing.ease(linearProgress, durationNanos / 1000000);
        int useWobble = 1;
        float segmentLength = distance(prev.x, prev.y, x, y);
        // Longer segments bend further. Length 100 with amplitude 0.2 and base 5 gives 25.
        float currentWobble = segmentLength * amplitude + baseRadius;
        // With startPhase 0.1 and endPhase 0.1, progress 0 maps to 0.1 and progress 1 to 0.9.
        float sineProgress = startPhase + linearProgress * (1 - startPhase - endPhase);
        double targetX = interpolateFloat(prev.x, x, sineProgress);
        double targetY = interpolateFloat(prev.y, y, sineProgress);
        // The sine is 0 at both ends of the full range and peaks at 0.5, so the bend is widest
        // mid-path.
        float offset = (float) (Math.sin(sineProgress * Math.PI) * currentWobble);
        wobble = offset;
        // (dy, -dx) is perpendicular to the path and as long as it, so dividing by segmentLength
        // scales it to offset.
        float perpendicularX = y - prev.y;
        float perpendicularY = prev.x - x;
        // A zero-length segment gets no sideways offset, which avoids dividing by zero.
        if (segmentLength > 0) {
            float normalizedPerpX = perpendicularX * offset / segmentLength;
            float normalizedPerpY = perpendicularY * offset / segmentLength;
            if (useWobble != 0) {
                // Flipped for leftward moves, so the arc bends to the same screen side in either
                // direction.
                if (prev.x > this.x) {
                    normalizedPerpX = -normalizedPerpX;
                    normalizedPerpY = -normalizedPerpY;
                }
            }
            targetX += normalizedPerpX;
            targetY += normalizedPerpY;
        }
        // The scales, turns and alpha follow linearProgress, not the trimmed sine progress.
        float interpScaleY = interpolateFloat(prev.scaleY, this.scaleY, linearProgress);
        float interpScaleX = interpolateFloat(prev.scaleX, scaleX, linearProgress);
        float interpTurns = interpolateFloat(prev.turns, turns, linearProgress);
        int interpAlpha = interpolateInt(prev.alpha, alpha, linearProgress);
        paintWith(context, immediate, source, (int) Math.round(targetX), (int) Math.round(targetY), interpScaleY, interpScaleX, interpTurns, interpAlpha, prev.shape);
    }

    private final float distance(int startX, int startY, int endX, int endY) {
        int dx = startX - endX;
        int dy = startY - endY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Sets how much wobble is added per unit of segment length.
     *
     * @param value the amplitude factor
     * @return this keyframe for chaining
     */
    public SineWaveMotion setAmplitude(float value) {
        amplitude = value;
        return this;
    }

    /**
     * Sets the base wobble radius used when computing the perpendicular offset.
     *
     * @param value the base radius
     * @return this keyframe for chaining
     */
    public SineWaveMotion setBaseRadius(float value) {
        baseRadius = value;
        return this;
    }
}
