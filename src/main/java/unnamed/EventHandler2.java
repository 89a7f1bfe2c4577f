package unnamed;

/**
 * Told when a keyframe starts on an element (Keyframe.setStartHandler).
 */
public interface EventHandler2 {
	void handle(SceneElement element);
}
