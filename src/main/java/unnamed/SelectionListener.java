/*
 * Callback interface notified with the old and new FontCache values.
 */
package unnamed;

public interface SelectionListener {
    public void onChange(FontCache oldVal, FontCache newVal);
}
