/*
 * Declares one no-argument refresh method that implementers provide.
 */
package unnamed;

public interface Refreshable {
    void refresh();
}
