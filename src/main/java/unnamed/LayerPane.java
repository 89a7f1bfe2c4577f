package unnamed;

import javax.swing.JPanel;

/**
 * A transparent pane laid over a ScopedState canvas, at the canvas's bounds.
 */
public class LayerPane extends JPanel {
	private final ScopedState owner;

	public LayerPane(ScopedState owner) {
		super(null);
		this.owner = owner;
		setOpaque(false);
	}

	public ScopedState getOwner() {
		return owner;
	}
}
