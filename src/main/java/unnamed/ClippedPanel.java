/*
 * Overlay that paints a ChatArea's view inside a rectangle read from parameters, clipped to its
 * intersection with the current clip. The constructor reads the size, an optional fixed position,
 * offsets and a blocking flag. It then sizes the inner ChatArea, attaches it to the host and fills
 * it with localized text. paintFrame only paints and does nothing else.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class ClippedPanel extends TimedOverlay {
	private ChatArea host;
	private int width;
	private int height;
	private int fitWidth;
	private int fitHeight;
	private int fixedX;
	private int fixedY;
	private int offsetX;
	private int offsetY;
	private boolean blocking;
	private ChatArea content;

	public ClippedPanel(AppContext context, ChatArea host, Hashtable params) {
		// readOrder runs before the superclass constructor, so it is static and reads only the
		// parameter table.
		super(context, params, readOrder(params));
		this.host = host;
		this.width = getIntParam(StringTable.get(7470), 100);
		this.height = getIntParam(StringTable.get(7476), 100);
		// The preferred size falls back to the drawn size when no fit value is given.
		this.fitWidth = getIntParam(StringTable.get(927), this.width);
		this.fitHeight = getIntParam(StringTable.get(21175), this.height);
		// Integer.MAX_VALUE marks an absent fixed coordinate, so paintFrame uses x plus offsetX
		// instead.
		this.fixedX = getIntParam(StringTable.get(8345), Integer.MAX_VALUE);
		this.fixedY = getIntParam(StringTable.get(6595), Integer.MAX_VALUE);
		this.offsetX = getIntParam(StringTable.get(906), 0);
		this.offsetY = getIntParam(StringTable.get(909), 0);
		this.blocking = getIntParam(StringTable.get(-21756), 0) == 1;
		this.content = new ChatArea((AppletHost) context, 10, 100, true, true, false, null, null, null, false);
		this.content.view.setSize(this.width, this.height);
		this.content.setOptions(true, false);
		this.content.view.attach(host);
		// StringBuilder.append turns a missing parameter into the text "null", which is what
		// localize then receives.
		String label = host.localize(new StringBuilder().append(params.get(StringTable.get(-21749))).toString());
		if (label != null) {
			this.content.setText(label);
		}
	}

	// Falls back to 1 when the parameter is missing or not an Integer.
	private static int readOrder(Hashtable params) {
		try {
			return ((Integer) params.get(StringTable.get(-21763))).intValue();
		} catch (Exception e) {
			return 1;
		}
	}

	@Override
	protected void paintOverlay(Graphics g, int w, int h, ImageObserver observer) {
	}

	@Override
	protected boolean paintFrame(Graphics g, int x, int y, int areaWidth, int areaHeight, ImageObserver observer) {
		Shape oldClip = g.getClip();
		int left = x + this.offsetX;
		int top = y + this.offsetY;
		if (this.fixedX != Integer.MAX_VALUE) {
			left = this.fixedX;
		}
		if (this.fixedY != Integer.MAX_VALUE) {
			top = this.fixedY;
		}
		Shape clip = GraphicsUtil.intersectShapes(oldClip, new Rectangle(left, top, this.width, this.height));
		// A null intersection is treated as drawable, and an empty one skips painting.
		boolean visible = clip == null || !clip.getBounds().isEmpty();
		if (visible) {
			g.setClip(clip);
			g.translate(left, top);
			// The finally block restores the translation and the clip even if the view's paint
			// throws.
			try {
				this.content.view.paint(g);
				if (this.host.isDebugMode()) {
					g.setColor(Color.MAGENTA);
					g.drawRect(0, 0, this.width - 1, this.height - 1);
				}
			} finally {
				g.translate(-left, -top);
				g.setClip(oldClip);
			}
		}
		// Returns false on every call.
		return false;
	}

	public int getPreferredHeight() {
		return this.fitHeight;
	}

	public int getPreferredWidth() {
		return this.fitWidth;
	}

	public boolean blocksInput() {
		return this.blocking;
	}

	public void delayHide() {
	}

	public String getTitle() {
		return StringTable.get(27825);
	}
}
