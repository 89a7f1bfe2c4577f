/*
 * Callback that receives a single SceneElement per call.
 */
package unnamed;

public interface SceneElementHandler {
    void handle(SceneElement se);
}
