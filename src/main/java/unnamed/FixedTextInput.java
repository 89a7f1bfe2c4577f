package unnamed;

import java.awt.Font;

/**
 * A scene text field in a fixed-width font of the requested size.
 */
public class FixedTextInput extends PlainTextInput {

	public FixedTextInput(String text, SceneView scene) {
		super(text, scene);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font == null ? null : new Font(Font.MONOSPACED, font.getStyle(), font.getSize()));
	}
}
