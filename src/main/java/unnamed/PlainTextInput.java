package unnamed;

import java.awt.Component;

import javax.swing.JTextField;

/**
 * A text field shown inside the scene (SceneView.addTextInput).
 */
public class PlainTextInput extends JTextField implements TextInput {
	private final SceneView scene;

	public PlainTextInput(String text, SceneView scene) {
		super(text);
		this.scene = scene;
	}

	@Override
	public void repaint() {
		super.repaint();
		if (scene != null)
			scene.repaint();
	}

	public Component asComponent() {
		return this;
	}

	public void setOwner(BrowserFrame owner) {
	}
}
