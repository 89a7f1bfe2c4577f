package unnamed;

import java.awt.Cursor;
import java.util.Set;

/**
 * A scene button drawn from up to three images (idle, hover, pressed), centred on its keyframe
 * position. Its user data is the command the canvas fires when it is clicked: the given command,
 * or its number when none is given.
 */
public class SpriteButton extends SceneElement {
	private final Cell image;
	private final Cell hoverImage;
	private final Cell pressedImage;

	public SpriteButton(int number, Cell image, Cell hoverImage, Cell pressedImage, String command) {
		super(number);
		this.image = image;
		this.hoverImage = hoverImage;
		this.pressedImage = pressedImage;
		setUserData(command != null ? command : String.valueOf(number));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	private Cell shown(RenderContext context) {
		if (pressedImage != null && isHovered())
			return pressedImage;
		if (hoverImage != null && isUnderMouse(context))
			return hoverImage;
		return image;
	}

	protected void render(RenderContext context) {
		Cell shown = shown(context);
		if (shown != null)
			shown.draw(context.getGraphics(), 0, 0, context.getImageObserver(shown));
	}

	public int getWidth() {
		return image == null ? 0 : image.getWidth(null);
	}

	public int getHeight() {
		return image == null ? 0 : image.getHeight(null);
	}

	public void collect(Set found) {
		collectOne(found, image);
		collectOne(found, hoverImage);
		collectOne(found, pressedImage);
	}
}
