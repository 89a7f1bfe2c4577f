package unnamed;

import javax.swing.JPanel;

/**
 * A transparent pane laid over a ScopedState canvas, at the canvas's bounds.
 */
public class LayerPane extends JPanel {
	public LayerPane(ScopedState owner) {
		super(null);
		setOpaque(false);
	}
}
