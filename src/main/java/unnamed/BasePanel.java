package unnamed;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

/**
 * A screen that hosts a canvas, root, over the left of a window's view. The view holds the screen
 * among its elements and lays the canvas over itself once the screen is built. The canvas paints
 * the hooks around its own content, reports its size changes to onResize, and sends its action
 * events to actionPerformed. The view paints paintOverlay over its own content.
 */
public abstract class BasePanel extends Element implements ActionListener {
	protected final ViewWindow window;
	protected final AppContext context;
	protected final Container container;
	protected final SceneView root;

	private volatile boolean animating;
	private volatile boolean finished;
	private int lastWidth = -1;
	private int lastHeight = -1;

	public BasePanel(ViewWindow window, AppContext context, Container container, Hashtable settings, int order) {
		super(order);
		this.window = window;
		this.context = context;
		this.container = container;
		root = new SceneView(context, 1, 1) {
			@Override
			public Dimension getPreferredSize() {
				return new Dimension(getPreferredWidth(), getPreferredHeight());
			}

			@Override
			public void paint(Graphics g) {
				paintBackground(g, getWidth(), getHeight(), this);
				// Elements the screen added since the last frame join the canvas now.
				installPendingElements();
				super.paint(g);
				paintForeground(g, getWidth(), getHeight(), this);
				if (animating) {
					context.scheduleRepaint(this, 0f);
				}
			}
		};
		root.addActionListener(this);
		root.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				int w = root.getWidth();
				int h = root.getHeight();
				if (w > 0 && h > 0 && (w != lastWidth || h != lastHeight)) {
					int oldWidth = lastWidth;
					int oldHeight = lastHeight;
					lastWidth = w;
					lastHeight = h;
					root.setDesignSize(w, h);
					onResize(oldWidth, oldHeight, w, h);
				}
			}
		});
	}

	public ViewWindow getWindow() {
		return window;
	}

	/**
	 * The height of the canvas's bars, which is the spacing between its rows.
	 */
	public int getBarHeight() {
		return 30;
	}

	public void show() {
		finished = false;
		root.setVisible(true);
		if (container != null) {
			container.validate();
		}
	}

	public void setActive(boolean active) {
		root.setEnabled(active);
	}

	public void setAnimating(boolean animating) {
		this.animating = animating;
		if (animating) {
			root.repaint();
		}
	}

	/**
	 * The name of the canvas's default group.
	 */
	public String defaultGroupName() {
		return getTitle();
	}

	public Cursor defaultCursor() {
		return Cursor.getDefaultCursor();
	}

	/**
	 * True until the screen has finished or been disposed of.
	 */
	protected boolean shouldContinue() {
		return !finished;
	}

	protected void onFinished() {
		dispose();
	}

	public void dispose() {
		finished = true;
		root.setVisible(false);
		if (container != null) {
			container.remove(root);
			container.validate();
		}
	}

	public void actionPerformed(ActionEvent e) {
	}

	protected boolean paintFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
		return finished;
	}

	public void delayHide() {
		dispose();
	}

	/**
	 * Called when the canvas changes size, with the size before (-1 at first) and after.
	 */
	protected void onResize(int oldWidth, int oldHeight, int width, int height) {
	}

	protected void paintBackground(Graphics g, int width, int height, ImageObserver observer) {
	}

	protected void paintForeground(Graphics g, int width, int height, ImageObserver observer) {
	}

	protected void paintOverlay(Graphics g, int width, int height, ImageObserver observer) {
	}

	public int getPreferredWidth() {
		return container == null ? 0 : container.getWidth();
	}

	public int getPreferredHeight() {
		return container == null ? 0 : container.getHeight();
	}

	public abstract String getTitle();
}
