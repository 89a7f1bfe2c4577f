/*
 * Plays an 18-second full-screen effect in two layers. A white veil fades in to 0.4 opacity,
 * holds, and fades out. Two wheel images slide in along an arc, rest, and slide out along another
 * arc, spinning in opposite directions. paintFrame draws both layers each frame and returns true
 * once the end time has passed.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.Hashtable;

public class LoadingSpinner extends TimedOverlay {

	public String getTitle() {
		return StringTable.get(-22043);
	}

	private static long nanosPerSecond = 1000000000L;
	final long totalDuration;
	final long slideDuration;
	private long startTime;
	private long endTime;
	String backWheelName;
	String frontWheelName;
	private long midTime;
	Cell backWheel;
	Cell frontWheel;
	/**
	 * Last drawn position and arc offset; the resting phase reuses them unchanged.
	 */
	int wheelX = 0;
	int wheelY = 0;
	ConsolePanel.Vector2 offset = null;
	int baseY = 0;

	public LoadingSpinner(BrowserFrame frame, AppContext context, ChatArea view,
			Hashtable params) {
		super(context, params, 0);
		backWheelName = StringTable.get(-22032);
		frontWheelName = StringTable.get(-21998);
		totalDuration = 18 * nanosPerSecond;
		slideDuration = 8 * nanosPerSecond;
		long now = currentTime();
		startTime = now;
		endTime = now + totalDuration;
		// midTime falls 9 s - 4 s = 5 s after the start. The wheels slide in until then, rest for
		// the 8-second slideDuration, and slide out over the final 5 s.
		midTime = now + (totalDuration / 2 - slideDuration / 2);
		backWheel = loadImage(backWheelName);
		frontWheel = loadImage(frontWheelName);
	}

	@Override
	protected boolean paintFrame(Graphics g, int x, int y, int width, int height,
			ImageObserver observer) {
		drawFlash(g, width, height);
		drawWheels(g, width, height, observer);
		return currentTime() > endTime;
	}

	private final void drawWheels(Graphics g, int width, int height,
			ImageObserver observer) {
		Graphics2D g2d = (Graphics2D) g;
		AffineTransform savedTransform = g2d.getTransform();
		long now = currentTime();
		double topFraction = 0.15;

		float renderRotation = progress(startTime,
				(int) (totalDuration / 1000000));
		int left = wheelX;
		int top = wheelY;
		ConsolePanel.Vector2 arc = offset;

		double centerX = width / 2.0;

		if (now < midTime) {
			float slide = progress(startTime, (int) ((midTime - startTime) / 1000000));

			left = -300 + (int) (slide * (centerX + 80));

			top = (int) (height * topFraction);

			arc = ConsolePanel.computeOffset((int) centerX,
					250, 180, slide, null);
		} else if (now > midTime + slideDuration) {

			// Captured once from the resting position, so the exit arc starts where the wheels
			// stopped; 0 means not yet captured.
			if (baseY == 0) {
				baseY = (int) (wheelY + offset.y);
			}
			long start = midTime + slideDuration;
			// 18 - (9 + 4) = 5 s, the time left after the rest.
			long duration = totalDuration
					- (totalDuration / 2 + slideDuration / 2);
			float slide = progress(start,
					(int) (duration / 1000000));
			left = -300 + (int) (centerX + 80)
					+ (int) (slide * (centerX + 150));
			top = baseY;
			arc = ConsolePanel.computeOffset(
					(int) centerX + 150, -250, -62, slide, null);
		}

		wheelX = left;
		wheelY = top;
		offset = arc;
		g2d.translate(left, (int) (top + arc.y));
		g2d.rotate(renderRotation * 2 * Math.PI, 204, 204);
		trackImage(backWheel.getDisplayImage());
		backWheel.draw(g, 0, 0, observer);
		trackImage(frontWheel.getDisplayImage());
		// Rotating back by twice the angle about the same point leaves a net rotation of
		// -renderRotation turns, so the front wheel spins the opposite way at the same rate.
		g2d.rotate(renderRotation * -2 * 2 * Math.PI, 204, 204);
		frontWheel.draw(g, 0, 0, observer);
		g2d.setTransform(savedTransform);
	}

	/**
	 * The veil alpha rises from 0 to 0.4 over the first 6 s, holds at 0.4 until 12 s, and falls to
	 * 0 by 18 s. The colour and alpha are restored afterwards, so later drawing is unaffected.
	 */
	private final void drawFlash(Graphics g, int width, int height) {
		float fadeIn = progress(startTime, (int) (totalDuration / 3 / 1000000));
		float fadeOut = progress(startTime + 2 * totalDuration / 3,
				(int) (totalDuration / 3 / 1000000));
		Color color = g.getColor();
		float savedAlpha = AppletClient.getGraphicsAlpha(g);
		if (currentTime() > startTime + 2 * totalDuration / 3) {
			AppletClient.setGraphicsAlpha(g, (float) (0.4 * (1.0f - fadeOut)));
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
		} else if (currentTime() > startTime + totalDuration / 3) {
			AppletClient.setGraphicsAlpha(g, 0.4f);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
		} else {
			AppletClient.setGraphicsAlpha(g, (float) (0.4 * fadeIn));
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, width, height);
		}
		g.setColor(color);
		AppletClient.setGraphicsAlpha(g, savedAlpha);
	}

	@Override
	protected void paintOverlay(Graphics g, int width, int height,
			ImageObserver observer) {
	}

	public int getPreferredWidth() {
		return 0;
	}

	public int getPreferredHeight() {
		return 0;
	}

	public boolean blocksInput() {
		return true;
	}

	public void delayHide() {
	}
}
