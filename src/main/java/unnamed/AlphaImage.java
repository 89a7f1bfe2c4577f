package unnamed;

import java.awt.Image;

public class AlphaImage extends AlphaMask {

	public AlphaImage(Image img) {
		super(img);
	}

	@Override
	protected boolean isTransparentPixel(int rgb) {
		// Only bit 24, the lowest alpha bit, is tested. Alpha 0xFF or 0x01 counts as transparent;
		// 0xFE does not.
		return (rgb >>> 24 & 1) == 1;
	}
}
