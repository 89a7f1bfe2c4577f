package unnamed;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.Set;

/**
 * A scene element showing one image, or its active image while hovered, centred on its position.
 * Its command is its user data, which the scene fires as the action command when it is clicked.
 */
public class Sprite extends SceneElement {
	private Cell image;
	private Cell activeImage;

	public Sprite(int layer, String label, Cell image, Cell activeImage, Object tooltip, String command) {
		super(layer, label);
		this.image = image;
		this.activeImage = activeImage;
		setUserData(command);
	}

	public void setImage(Cell image) {
		this.image = image;
		requestRepaint();
	}

	public void setActiveImage(Cell activeImage) {
		this.activeImage = activeImage;
		requestRepaint();
	}

	private Cell shown() {
		return isHovered() && activeImage != null ? activeImage : image;
	}

	protected void render(RenderContext context) {
		Cell shown = shown();
		if (shown != null) {
			Graphics2D g = context.getGraphics();
			ImageObserver observer = context.getImageObserver(shown);
			shown.draw(g, -shown.getWidth(observer) / 2, -shown.getHeight(observer) / 2, observer);
		}
	}

	public int getWidth() {
		Cell shown = shown();
		return shown == null ? 0 : shown.getWidth(null);
	}

	public int getHeight() {
		Cell shown = shown();
		return shown == null ? 0 : shown.getHeight(null);
	}

	public void collect(Set found) {
		collectOne(found, image);
		collectOne(found, activeImage);
	}
}
