package unnamed;

/**
 * Bounce-out: reaches the end, then rebounds three times with falling height. deltaNanos is unused.
 */
public class Bounce implements Keyframe.Easing {
   public float ease(float t, long deltaNanos) {
      if (t < 1.0F / 2.75F) {
         return 7.5625F * t * t;
      } else if (t < 2.0F / 2.75F) {
         t -= 1.5F / 2.75F;
         return 7.5625F * t * t + 0.75F;
      } else if (t < 2.5F / 2.75F) {
         t -= 2.25F / 2.75F;
         return 7.5625F * t * t + 0.9375F;
      }
      t -= 2.625F / 2.75F;
      return 7.5625F * t * t + 0.984375F;
   }
}
