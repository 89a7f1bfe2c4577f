package unnamed;

/**
 * A scene element whose text the view keeps raw: SceneView does not strip marker characters while
 * it has the focus.
 */
public abstract class RawTextPanel extends SceneElement {

	public RawTextPanel(int value, String label) {
		super(value, label);
	}
}
