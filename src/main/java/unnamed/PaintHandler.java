package unnamed;

/**
 * Callback that takes a view window and a child of it.
 */
public interface PaintHandler {
    void handle(ViewWindow viewWindow, Child child);
}
