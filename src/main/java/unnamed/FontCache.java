/*
 * Wraps one base font and caches its bold, italic and size variants in a Hashtable keyed by
 * FontKey, so repeated requests return the same Font object. It also keeps an enabled flag and a
 * lazily created set of SelectionListener objects, which this class stores and hands out but never
 * calls.
 */
package unnamed;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class FontCache {

    private final Font baseFont;
    private final Hashtable<FontKey, Font> derivedFonts;

    /** Enabled flag, exposed through setEnabled and isEnabled.
     */
    private volatile boolean enabled = true;
    private Set<SelectionListener> listeners;

    /**
     * Parses the bytes as a TrueType font. Any error from Font.createFont propagates to the
     * caller.
     */
    public FontCache(byte[] fontdef) throws Exception {

        this(Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(fontdef)));
    }

    public FontCache(Font basefont) {

        baseFont = basefont;
        derivedFonts = new Hashtable<>();
    }

    /** Get a derived font from this basis.
     @param bold true for bold
     @param italic true for italic
     @param sizept font size
     @return Font instance, possibly cached, representing the requested font.
     */
    public Font deriveFont(boolean bold, boolean italic, float sizept) {
        // A cache miss derives the font and stores it, so later calls with the same style and size
        // return that instance. Style bits are OR-ed, so bold plus italic gives Font.BOLD |
        // Font.ITALIC.
        FontKey key = new FontKey(bold, italic, sizept);
        Font derived = derivedFonts.get(key);
        if (derived == null) {
            derived = baseFont.deriveFont((bold ? Font.BOLD : 0)  | (italic ? Font.ITALIC : 0),
                    sizept);
            derivedFonts.put(key, derived);
        }
        return derived;
    }

    /** Master switch
     @param doEnabled new value of the enabled flag
     */
    public void setEnabled(boolean doEnabled) { this.enabled = doEnabled; }

    /**
     @see #setEnabled(boolean)
     */
    public boolean  isEnabled() { return this.enabled; }

    public void addListener(SelectionListener listener) {
        if (listener == null)
            return;
        // Created on first add, so getListeners returns null until then. As a HashSet, it ignores
        // duplicates.
        if (this.listeners == null)
            this.listeners = new HashSet<>();
        this.listeners.add(listener);
    }

    /**
     * Returns the live set, not a copy, so changes by the caller affect this cache.
     */
    public Set<SelectionListener> getListeners() { return this.listeners; }

    public boolean  isCached(Font font)
    {
        // containsValue scans every cached font with Font.equals, so an equal font that was not
        // derived here also counts.
        return font != null && this.derivedFonts.containsValue(font);
    }

    private static class FontKey
    {
        private final boolean bold;
        private final boolean italic;
        private final float sizept;

        /**
         * Booleans hash as 1231 or 1237, and the size by its float bits, which matches equals.
         * Because float bits are compared, 0.0f and -0.0f are different keys, while NaN matches
         * NaN.
         */
        @Override
        public int hashCode()
        {
            final int prime1 = 31, prime2 = 1231, prime3 = 1237;
            int result = 1;
            result = prime1 * result + (this.bold ? prime2 : prime3);
            result = prime1 * result + (this.italic ? prime2 : prime3);
            result = prime1 * result + Float.floatToIntBits(this.sizept);
            return result;
        }

        @Override
        public boolean  equals(Object o)
        {
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;
            final FontKey compare = (FontKey) o;
            if (this.bold != compare.bold)
                return false;
            if (this.italic != compare.italic)
                return false;
            if (Float.floatToIntBits(this.sizept) != Float.floatToIntBits(compare.sizept))
                return false;
            return true;
        }

        public FontKey(final boolean bold, final boolean italic, final float sizept)
        {
            this.bold = bold;
            this.italic = italic;
            this.sizept = sizept;
        }
    }
}
