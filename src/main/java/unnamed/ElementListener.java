package unnamed;

/**
 * Told when an element is added to or removed from a scene.
 */
public interface ElementListener {

    /**
     * An element was added to the scene.
     *
     * @param element the element concerned
     */
    void elementAdded(SceneElement element);

    /**
     * An element was removed from the scene.
     *
     * @param element the element concerned
     */
    void elementRemoved(SceneElement element);
}
