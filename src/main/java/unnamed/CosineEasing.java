package unnamed;

/**
 * Cosine easing curve that produces a smooth S-shaped acceleration and
 * deceleration. The output runs from 0 at the start to 1 at the end,
 * following the cosine wave from pi to 2*pi.
 */
public class CosineEasing implements Keyframe.Easing {

    /**
     * Duration is ignored. For example, progress 0.5 gives angle 1.5*pi, cosine 0 and result 0.5.
     */
    @Override
    public float ease(float rawProgress, long duration) {
        // Map progress from [0, 1] to [pi, 2*pi] so the cosine value
        // smoothly transitions from -1 to 1.
        double angle = rawProgress * Math.PI + Math.PI;

        // Shift and scale from [-1, 1] to [0, 1].
        return (float) (Math.cos(angle) + 1.0) / 2.0f;
    }
}
