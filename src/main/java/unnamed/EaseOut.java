package unnamed;

/**
 * Quadratic ease-out: ends slowly, t=0.5 gives 0.75. deltaNanos is unused.
 */
public class EaseOut implements Keyframe.Easing {
   public float ease(float t, long deltaNanos) {
      return 1.0F - (1.0F - t) * (1.0F - t);
   }
}
