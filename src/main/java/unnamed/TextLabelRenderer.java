package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

/**
 * Draws label text with flag sprites. Every other hook declines or reports nothing drawn.
 */
public class TextLabelRenderer implements Renderer {

	final AppletClient host;

	public TextLabelRenderer(AppletClient host) {
		this.host = host;
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean isSelected() {
		return false;
	}

	public boolean drawFrame(Graphics g, RenderState state) {
		return false;
	}

	public boolean drawBackground(Graphics g, RenderState state) {

		try {
			// Any failure falls back to plain text, and the call still reports success.
			return drawLabel(g, state);
		} catch (Exception e) {
			g.drawString(state.text, state.x, state.y);
		}
		return true;
	}

	/**
	 * Draws the label text, including flag.
	 */
	public boolean drawLabel(Graphics g, RenderState state) {

		// A colour sum below 400 selects the dark sprite variants.
		boolean isDark = GraphicsUtil.colorSum(g.getColor()) < 400;
		String solidSuffix = isDark ? StringTable.get(-18734) : StringTable.get(-18711);

		Cell fadedFlag = host.createSprite(StringTable.get(-18686), null);
		String fadedSuffix = isDark ? StringTable.get(-18648) : StringTable.get(-18625);
		Cell fadedCorner = host.createSprite(StringTable.get(-18600) + fadedSuffix, null);
		Cell solidFlag = host.createSprite(StringTable.get(-18576), null);
		Cell solidCorner = host.createSprite(StringTable.get(-18600) + solidSuffix, null);

		// Get text details
		String buttonText = state.text.substring(0, state.tooltip.length());
		String keyText = state.text.substring(state.tooltip.length());
		int tipX = state.x + fadedFlag.getWidth(null) / 2;

		int tipWidth = g.getFontMetrics().stringWidth(buttonText);
		int keyWidth = fadedFlag.getWidth(null);
		int tipY = state.y - state.bounds.height / 2 - fadedFlag.getDisplayImage().getHeight(null) / 2;
		int offsetX = state.x - fadedFlag.getWidth(null) / 3;
		int flagOffset = tipX + tipWidth - fadedFlag.getWidth(null) / 6;
		int offset = -solidFlag.getWidth(null) + tipWidth;

		// Text narrower than the flag switches to narrower sprites and a fixed offset of -4.
		if (offset < 0) {
			String narrowFadedSuffix = isDark ? StringTable.get(-18538) : StringTable.get(-18509);
			fadedCorner = host.createSprite(StringTable.get(-18600) +
					narrowFadedSuffix, null);
			solidFlag = host.createSprite(StringTable.get(-18478), null);
			solidCorner = host.createSprite(StringTable.get(-18600) + solidSuffix, null);
			offset = -4;
		}

		int flagY = state.y - solidFlag.getHeight(null) / 2 - 5;
		int flagX = tipX + offset / 2;
		Cell buttonImg = tintImage(fadedFlag, g.getColor());
		Cell keyImg = flipImage(buttonImg);
		Cell tintedFlag = tintImage(solidFlag, g.getColor());
		Cell flippedCorner = flipImage(solidCorner);

		// Initial shadow
		Color c = g.getColor();


		// A 5x5 grid of offsets from -2 to 2 draws 25 faint copies in a contrasting colour,
		// forming a halo behind the text.
		for (int i = -2; i < 3; i++) {
			for (int j = -2; j < 3; j++) {
				int alpha = isDark ? 20 : 15;
				g.setColor(isDark ? new Color(255, 255, 255, alpha) : new Color(0, 0, 0, alpha));
				g.drawString(buttonText, tipX + i, state.y + j);
				g.drawString(keyText, state.x + tipWidth + keyWidth + i, state.y + j);
			}
		}

		g.setColor(c);

		g.drawString(buttonText, tipX, state.y);
		g.drawString(keyText, state.x + tipWidth + keyWidth, state.y);
		g.drawImage(tintedFlag.getDisplayImage(), flagX, flagY, null);
		g.drawImage(fadedCorner.getDisplayImage(), flagX, flagY, null);
		g.drawImage(buttonImg.getDisplayImage(), offsetX, tipY, null);
		g.drawImage(solidCorner.getDisplayImage(), offsetX, tipY, null);
		g.drawImage(keyImg.getDisplayImage(), flagOffset, tipY, null);
		g.drawImage(flippedCorner.getDisplayImage(), flagOffset, tipY, null);

		// Update bounds
		tipWidth = g.getFontMetrics().stringWidth(state.text) + keyWidth;

		// Returns true only when the measured width changed, so the caller can lay out again.
		if (state.bounds.width != tipWidth) {
			state.bounds.width = tipWidth;
			return true;
		} else {
			return false;
		}


	}

	public boolean drawText(Graphics g, RenderState state) {
		return false;
	}

	public boolean isHovered() {
		return false;
	}

	public boolean drawBorder(Graphics g, RenderState state) {
		return false;
	}

	public boolean drawIcon(Graphics g, RenderState state) {
		return true;
	}

	private final Cell flipImage(Cell img) {
		int w = img.getWidth(null), h = img.getHeight(null);
		BufferedImage flipped =
				new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = flipped.createGraphics();
		// Translating by w and then scaling x by -1 mirrors the image horizontally inside the same
		// bounds.
		g.translate(w, 0);
		g.drawImage(img.getDisplayImage(),
				AffineTransform.getScaleInstance(-1.0, 1.0), null);
		g.dispose();
		return new Cell(flipped, img.getName() + StringTable.get(-18751));
	}

	private final Cell tintImage(Cell img, Color tint) {
		int w = img.getWidth(null), h = img.getHeight(null);
		BufferedImage tinted =
				new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// Draw image to buffer using argb
		Graphics2D g = tinted.createGraphics();
		g.drawImage(img.getDisplayImage(), 0, 0, null);
		g.dispose();
		DataBuffer b = tinted.getRaster().getDataBuffer();
		// Derive RGB
		int rgb = tint.getRGB() & 0x00ffffff;

		// TYPE_INT_ARGB holds one int per pixel. Alpha is kept and RGB is replaced; for example,
		// 0x80123456 tinted with 0xFF00FF00 gives 0x8000FF00.
		for (int j = 0; j < b.getSize(); j++) {
			// Keep alpha, replace RGB
			b.setElem(j, (b.getElem(j) & 0xff000000) | rgb);
		}

		return new Cell(tinted, img.getName() + StringTable.get(-18768));
	}

}
