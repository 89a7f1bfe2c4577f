package unnamed;

/**
 * Receives two kinds of notifications about scene elements.
 */
public interface ElementListener {

    /**
     * First notification for a scene element.
     *
     * @param selectedElement the element concerned
     */
    void elementAdded(SceneElement selectedElement);

    /**
     * Second notification for a scene element.
     *
     * @param deselectedElement the element concerned
     */
    void elementRemoved(SceneElement deselectedElement);
}
