package unnamed;

import java.awt.Image;

public class AlphaImage extends AlphaMask {

	public AlphaImage(Image img) {
		super(img);
	}

	@Override
	protected boolean isTransparentPixel(int rgb) {
		// Only a pixel whose alpha is 0 is transparent.
		return (rgb >>> 24) == 0;
	}
}
