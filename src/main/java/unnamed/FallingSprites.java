/*
 * Each frame of the overlay draws a black fade, at most one flash image and every falling item
 * spawned so far. Times come from currentTime and are compared with offsets built from SECOND.
 * Durations are converted to milliseconds before being passed to progress. Items are only ever
 * added to the list, and each one draws only inside its own time window.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

/**
 * A fifteen-second overlay: a darkening fade, three brief flashes mid-cycle, and falling sprites.
 * paintFrame returns true once endTime has passed.
 */
public class FallingSprites extends TimedOverlay {
	/**
	 * The number of nanoseconds in one second. The 15-second cycle and every delay are built from
	 * it.
	 */
	private static long SECOND = 1000000000L;
	final long cycle = 15 * SECOND;
	private long earlyDelay = (long) (0.5 * SECOND);
	private long midDelay = 1 * SECOND;
	private long lateDelay = (long) (1.3 * SECOND);
	/**
	 * Field initializers run in order, so this array must follow the three delay fields it copies.
	 */
	private final long[] delays = new long[] { earlyDelay, midDelay, lateDelay };
	private final String[] spriteNames = new String[] { StringTable.get(-21952), StringTable.get(-21920), StringTable.get(-21888) };
	private long endTime;
	private Random random;
	private ArrayList items;
	private long timeA;
	private long timeB;
	private long timeC;
	double xFractionA = 0.0;
	double xFractionB = 0.0;
	double xFractionC = 0.0;
	Cell flashA;
	Cell flashB;
	Cell flashC;
	private long startTime;

	public FallingSprites(BrowserFrame frame, AppContext context, ChatArea view, Hashtable params) {
		super(context, params, 0);
		long now = currentTime();
		this.startTime = now;
		this.endTime = now + cycle;
		// Flashes start 7.5 s, 7.9 s and 8.1 s after construction, and each lasts 0.1 s.
		this.timeA = now + cycle / 2;
		this.timeB = now + cycle / 2 + (long) (0.4 * SECOND);
		this.timeC = now + cycle / 2 + (long) (0.6 * SECOND);
		this.random = new Random();
		this.items = new ArrayList();
		flashA = loadImage(StringTable.get(-21856));
		flashB = loadImage(StringTable.get(-21825));
		flashC = loadImage(StringTable.get(-21794));
	}

	@Override
	protected boolean paintFrame(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
		drawFade(g, width, height);
		drawFlashes(g, width, height, observer);
		spawnAndDrawItems(g, x, y, width, height, observer);
		return currentTime() > endTime;
	}

	private final void drawFlashes(Graphics g, int width, int height, ImageObserver observer) {
		long now = currentTime();
		Cell flash = null;
		double xFraction = 0.0;
		if (now <= timeA + (long) (0.1 * SECOND) && now > timeA) {
			// 0.0 means "not chosen yet". This is safe because randomOffset never returns 0, so
			// each flash keeps one position for its whole window.
			xFractionA = xFractionA == 0.0 ? randomOffset(random) : xFractionA;
			flash = this.flashA;
			xFraction = xFractionA;
		}
		if (now <= timeB + (long) (0.1 * SECOND) && now > timeB) {
			xFractionB = xFractionB == 0.0 ? randomOffset(random) : xFractionB;
			flash = this.flashB;
			xFraction = xFractionB;
		}
		if (now <= timeC + (long) (0.1 * SECOND) && now > timeC) {
			xFractionC = xFractionC == 0.0 ? randomOffset(random) : xFractionC;
			flash = this.flashC;
			xFraction = xFractionC;
		}
		if (flash != null) {
			trackImage(flash.getDisplayImage());
			// The flash is stretched to the full overlay height at its natural width.
			flash.draw(g, (int) (width * xFraction), 0, flash.getWidth(observer), height, observer);
		}
	}

	private final void spawnAndDrawItems(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
		long now = currentTime();
		float cycleProgress = progress(startTime, (int) (cycle / 1000000L));
		int spawn = 0;
		int spawnCount = 1;
		// Spawning stops 1.3 s before the end. In the first 30% of the cycle, the chance of one
		// item equals the progress. In the middle, 2 to 6 items spawn every frame. In the last
		// 30%, the chance is 1 minus the progress, so progress 0.8 gives 20%.
		if (now < endTime - lateDelay) {
			double roll = this.random.nextDouble();
			if (cycleProgress > 0.7) {
				if (roll > cycleProgress) {
					spawn = 1;
				}
			} else if (cycleProgress < 0.3) {
				if (roll < cycleProgress) {
					spawn = 1;
				}
			} else {
				spawn = 1;
				spawnCount = this.random.nextInt(5) + 2;
			}
		}
		if (spawn != 0) {
			for (int n = 0; n < spawnCount; n++) {
				double xFraction = randomOffset(random);
				// The sprite name and fall duration are picked by the clock value modulo 3.
				items.add(new FallingSprites.FallingItem(spriteNames[(int) (now % spriteNames.length)], now,
						delays[(int) (now % delays.length)], xFraction));
			}
		}
		for (Iterator it = items.iterator(); it.hasNext();) {
			FallingSprites.FallingItem item = (FallingSprites.FallingItem) it.next();
			item.draw(g, x, y, width, height, observer);
		}
	}

	private final double randomOffset(Random random) {
		// The result lies in [0.05, 1.05): a draw below 0.1 is replaced by a fresh draw, and then
		// 0.05 is added.
		double offset = random.nextDouble() - 0.1;
		if (offset < 0.0) {
			offset = random.nextDouble();
		}
		offset += 0.05;
		return offset;
	}

	private final void drawFade(Graphics g, int w, int h) {
		// The alpha rises from 0 to 0.4 over the first third (5000 ms), holds at 0.4, and falls
		// back to 0 over the last third. The graphics color and alpha are restored afterwards.
		float fadeIn = progress(startTime, (int) (cycle / 3L / 1000000L));
		float fadeOut = progress(startTime + cycle * 2L / 3L, (int) (cycle / 3L / 1000000L));
		Color color = g.getColor();
		float savedAlpha = AppletHost.getGraphicsAlpha(g);
		if (currentTime() > startTime + cycle * 2L / 3L) {
			AppletHost.setGraphicsAlpha(g, (float) (0.4 * (1.0F - fadeOut)));
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, w, h);
		} else if (currentTime() > startTime + cycle / 3L) {
			AppletHost.setGraphicsAlpha(g, 0.4F);
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, w, h);
		} else {
			AppletHost.setGraphicsAlpha(g, (float) (0.4 * fadeIn));
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, w, h);
		}
		g.setColor(color);
		AppletHost.setGraphicsAlpha(g, savedAlpha);
	}

	/**
	 * A sprite that falls from y = -10 over its duration, drifting right by a third of its depth.
	 * Its x wraps modulo width, so with width 400, xFraction 0.5 and top 90, x is (200 + 30) % 400
	 * = 230.
	 */
	private class FallingItem {
		private Cell sprite;
		private long start;
		private long end;
		private long duration;
		private double xFraction;
		private double baseY = -10.0;

		public FallingItem(String name, long time, long duration, double xFraction) {
			this.sprite = FallingSprites.this.loadImage(name);
			this.start = time;
			this.end = time + duration;
			this.duration = duration;
			this.xFraction = xFraction;
		}

		public void draw(Graphics g, int x, int y, int width, int height, ImageObserver observer) {
			long now = TimedOverlay.currentTime();
			// Drawn only after its start and until 2 s past its planned end.
			if (now <= end + 2 * SECOND && now > start) {
				float fallProgress = TimedOverlay.progress(start, (int) (duration / 1000000L));
				FallingSprites.this.trackImage(this.sprite.getDisplayImage());
				int top = (int) (baseY + fallProgress * (height - 15));
				this.sprite.draw(g, ((int) (xFraction * width) + top / 3) % width, top, this.sprite.getWidth(observer),
						this.sprite.getHeight(observer), observer);
			}
		}
	}

	@Override
	protected void paintOverlay(Graphics g, int w, int h, ImageObserver observer) {
	}

	/**
	 * A zero preferred size, and the overlay blocks input for its whole run.
	 */
	public int getPreferredHeight() {
		return 0;
	}

	public int getPreferredWidth() {
		return 0;
	}

	public boolean blocksInput() {
		return true;
	}

	public void delayHide() {
	}

	public String getTitle() {
		return StringTable.get(-21964);
	}
}
