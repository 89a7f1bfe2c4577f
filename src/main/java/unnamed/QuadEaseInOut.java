/*
 * Quadratic ease-in-out: t 0.25 maps to 0.125, 0.5 to 0.5 and 0.75 to 0.875.
 */
package unnamed;

public class QuadEaseInOut  implements Keyframe.Easing {
   public float ease(float t, long deltaNanos) {
      return t < 0.5F?(t * 2.0F) * (t * 2.0F) / 2.0F:1.0F - ((1.0F - t) * 2.0F) * ((1.0F - t) * 2.0F) / 2.0F;
   }
}
