/*
 * Draws wave image strips behind text, and does nothing until its frames have been requested. The
 * constructor schedules one TimedTask per delay entry; each task loads the frame named by its
 * delay, and a task with the largest delay sets the shared static initialized flag. Until then
 * drawBefore returns true without drawing. Narrow text gets frame 0 tiled at full width steps;
 * wider text gets overlapping copies with per-copy vertical offsets and alpha pulsing on a sine of
 * elapsed time. All other hooks return false.
 */
package unnamed;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;

public class WaveTextRenderer implements FrameSource {

	AppletHost client;

	static volatile boolean initialized = false;
	/**
	 * startTime is set at class load and is the phase reference for the alpha pulse.
	 */
	static long startTime = System.currentTimeMillis();
	static int[] offsets = new int[] {};
	static int[] delays = new int[] {};

	public WaveTextRenderer(AppletHost client) {
		this.client = client;
		scheduleWaves(client);
	}

	public boolean isAnimated() {
		return false;
	}

	public boolean drawsBackground() {
		return true;
	}

	public boolean drawText(Graphics g, String id, String text, int start, int center, int width, Rectangle bounds, int arg, int arg2) {
		return false;
	}

	public boolean drawAfter(Graphics g, String id, String text, int start, int center, Rectangle bounds) {
		return false;
	}

	public boolean drawBefore(Graphics g, String id, String text, int start, int center, Rectangle bounds) {
		if (!initialized)
			return true;

		FontMetrics fm = (FontMetrics) ChatArea.getMetricsArray(g.getFont())[0];

		int lineHeight = fm.getHeight();
		Cell wave = getFrame(0);
		final Shape clip = g.getClip();
		int w = wave.getWidth(null);
		int h = wave.getHeight(null);
		Image image = wave.getDisplayImage();
		// Centres the image on the text line: centre, minus half the line height, minus half the
		// image height, plus the descent.
		int y = center - lineHeight / 2 - h / 2 + fm.getDescent(); 
		int x = start;
		int endX = bounds.width;
		int tw = fm.stringWidth(text);
		// The clip is limited to the text width, so tiles drawn out to bounds.width are cut off
		// past the text.
		Rectangle clipZone = new Rectangle(x, y, tw, h);

		g.setClip(clipZone);
		// Text narrower than 1.5 image widths gets a plain tiled strip.
		if (clipZone.width < (w * 1.5)) {
			while (x < endX) {
				g.drawImage(image, x, y, null);
				x += Math.max(1, w);
			}

			g.drawImage(image, x, y, null);
		} else {
			final long now = System.currentTimeMillis();
			int i = 0;

			while (x < endX) {
				// Because i is incremented first, index 1 is used first and index 0 ends each
				// cycle.
				i = (i + 1) % offsets.length;
				getFrame(delays[i]);
				// Alpha is min(1, |sin(t / 3000)| * 1.3), with t in ms since startTime plus the
				// delay; t = 0 gives 0, and t ≈ 4712 gives 1.3, capped at 1. The pulse repeats
				// about every 9425 ms.
				AppletHost.setGraphicsAlpha(g, Math.min(1f, Math.abs((float) Math.sin((float) ((now - startTime + delays[i]) / 3000.0))) * 1.3f));
				g.drawImage(image, x, y + offsets[i], null);
				// Stepping by two-thirds of the width makes copies overlap; max(1, ...) keeps the
				// loop moving when the width is 0.
				x += Math.max(1, (w << 1) / 3);
			}

			g.drawImage(image, x, y, null);
			// Alpha is reset to opaque so later drawing on g is unaffected.
			AppletHost.setGraphicsAlpha(g, 1f);
		}

		g.setClip(clip);
		return true;
	}

	final void scheduleWaves(AppletHost host) {
		// initialized is static, so once it is set, later instances schedule no tasks.
		if (initialized)
			return;

		int max = 0;
		for (int i = 0; i < offsets.length; i++)
			max = Math.max(max, delays[i]);
		for (int i = 0; i < offsets.length; i++)
			host.taskQueue.schedule(new WaveEvent(delays[i], delays[i] == max));
	}

	private final Cell getFrame(long frameIndex) {
		return findFrame(client, frameIndex);
	}

	private static Cell findFrame(AppletHost host, long frameIndex) {
		return host.getImage(StringTable.get(-18434) + frameIndex + StringTable.get(-18376));
	}

	public boolean drawSelected(Graphics g, String id, String text, int start, int center, Rectangle bounds, int arg) {
		return false;
	}

	public boolean replacesDefault() {
		return false;
	}

	public boolean drawFocused(Graphics g, String id, String text, int start, int center, Rectangle bounds, int arg) {
		return false;
	}

	private class WaveEvent extends TimedTask {

		boolean last = false;

		public WaveEvent(long delay, boolean last) {
			// Fires delay ms after now, measured in nanoseconds; the delay string doubles as the
			// task name, which onFire parses back.
			super(AppletHost.getNanoTime() + (delay * 1000000L), "" + delay);
			this.last = last;
		}

		@Override
		public void onFire() {
			getFrame(Long.parseLong(getName()));
			if (last) {
				initialized = true;
			}
		}
	}
}
