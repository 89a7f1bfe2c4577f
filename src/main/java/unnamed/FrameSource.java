package unnamed;

/**
 * A text effect a text view draws with its lines (ShimmerTextEffect, WaveTextRenderer).
 */
public interface FrameSource {
}
