package unnamed;

import java.awt.Shape;

/**
 * Paints extra content for a keyframe at its interpolated pose (Keyframe.setPainter).
 */
public interface ShapeRenderer {
	void render(Keyframe keyframe, SceneElement source, RenderContext target, int x, int y, float scaleX,
			float scaleY, float turns, int alpha, Shape clip);
}
