package unnamed;

import java.awt.Image;
import java.awt.image.PixelGrabber;

/**
 * Splits an image into a grid of TILE x TILE cells and marks the cells whose pixels are all
 * transparent, as the subclass's isTransparentPixel tells.
 */
public abstract class AlphaMask {
	public static final int TILE = 16;

	private int columns;
	private int rows;
	private boolean[] transparent = new boolean[0];

	public AlphaMask(Image img) {
		if (img == null)
			return;
		PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			if (!grabber.grabPixels())
				return;
		} catch (InterruptedException e) {
			return;
		}
		int w = grabber.getWidth();
		int h = grabber.getHeight();
		if (w <= 0 || h <= 0)
			return;
		int[] pixels = (int[]) grabber.getPixels();
		columns = (w + TILE - 1) / TILE;
		rows = (h + TILE - 1) / TILE;
		transparent = new boolean[columns * rows];
		for (int cell = 0; cell < transparent.length; cell++) {
			int x0 = (cell % columns) * TILE;
			int y0 = (cell / columns) * TILE;
			boolean all = true;
			for (int y = y0; all && y < Math.min(h, y0 + TILE); y++)
				for (int x = x0; all && x < Math.min(w, x0 + TILE); x++)
					all = isTransparentPixel(pixels[y * w + x]);
			transparent[cell] = all;
		}
	}

	protected abstract boolean isTransparentPixel(int rgb);

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}

	public int getCount() {
		return transparent.length;
	}

	public boolean isTransparentCell(int cell) {
		return transparent[cell];
	}
}
