package unnamed;

/**
 * Told when a keyframe starts on an element (Keyframe.setStartHandler).
 */
public interface StartHandler {
	void handle(SceneElement element);
}
