package unnamed;

import java.util.Set;

/**
 * A named anchor of the scene: it is registered only by name, never painted by itself, and other
 * elements link to it (setLinkName) to move, turn and fade together with it.
 */
public class HighlightCircle extends SceneElement {

	public HighlightCircle(String name) {
		super(0, name);
	}

	protected void render(RenderContext container) {
	}

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}

	public void collect(Set found) {
	}
}
