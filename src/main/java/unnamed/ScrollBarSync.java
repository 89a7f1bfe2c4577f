package unnamed;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Repaints the canvas whenever the embedded scroll bar it listens to moves, so the text and the bar
 * stay in step.
 */
public class ScrollBarSync implements AdjustmentListener {
	private final SceneView scene;

	public ScrollBarSync(JScrollBar scrollBar, SceneView scene) {
		this.scene = scene;
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		scene.repaint();
	}
}
