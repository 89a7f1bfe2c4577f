package unnamed;

/**
 * Quadratic ease-in: starts slowly, t=0.5 gives 0.25. deltaNanos is unused.
 */
public class EaseIn implements Keyframe.Easing {
   public float ease(float t, long deltaNanos) {
      return t * t;
   }
}
