package unnamed;

import java.awt.Component;

/**
 * A scene item holding a component whose text is not the item's value (ComponentText skips it).
 */
public class HiddenItem extends ComponentItem {

	public HiddenItem(int value, SceneView scene, String name, int width, int height, Component component) {
		super(value, scene, name, width, height, component);
	}
}
