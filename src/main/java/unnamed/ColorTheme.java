package unnamed;

import java.awt.Color;

/**
 * The colours of a chat window's server page view and result buttons: a 10-entry palette and the
 * button and fill palettes built from it. A style page carries the palette colours in the same
 * section as a button configuration (PushButton.fromConfig); apply starts again from the default
 * palette, merge changes only what the page carries.
 */
public class ColorTheme {
    private static final Color[] DEFAULT_PALETTE = PushButton.createPalette(Color.white, Color.lightGray, Color.gray);

    private Color[] palette = DEFAULT_PALETTE;

    public void apply(Message page) {
        palette = DEFAULT_PALETTE;
        merge(page);
    }

    public void merge(Message page) {
        if (page.hasValue(StringTable.get(1373)))
            palette = PushButton.fromConfig(page);
    }

    public Color[] getPalette() {
        return palette;
    }

    public Color[] getButtonNormal() {
        return palette;
    }

    public Color[] getButtonHover() {
        return PushButton.shadePalette(palette, 20);
    }

    public Color[] getButtonPressed() {
        return PushButton.reversePalette(palette);
    }

    public Color[] getFillNormal() {
        return PushButton.shadePalette(palette, -40);
    }

    public Color[] getFillHover() {
        return PushButton.shadePalette(palette, -20);
    }

    public Color[] getFillPressed() {
        return PushButton.reversePalette(getFillNormal());
    }
}
