package unnamed;

/**
 * Told when a keyframe has ended on an element (Keyframe.setEndHandler).
 */
public interface Completion {
	void complete(SceneElement element);
}
