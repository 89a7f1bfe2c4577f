/*
 * Receives named property values, optionally with an extra parameter, and offers two distinct
 * marker objects.
 */
package unnamed;

public interface ValueListener {
    Object EMPTY_KEY = new Object();
    Object EMPTY_VALUE = new Object();
    void setProperty(String name, Object value, Object param);

    void setProperty(String name, Object value);
}
