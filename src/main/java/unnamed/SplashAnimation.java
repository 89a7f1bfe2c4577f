/*
 * Plays a splash overlay of about ten seconds: an intro sprite held at the given position, four
 * sprites that each fly across the screen in turn, and a stream of small wobbling particles. Times
 * come from currentTime() and are spaced in units of secondNanos, counted as one second, and the
 * constructor fixes every phase start in advance. paintFrame draws the intro, the phase sprite and
 * then the particles, so new particles take the direction that drawPhase has just set, and it
 * returns true once the ten seconds are up.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

public class SplashAnimation extends TimedOverlay {

	private static long secondNanos = 1000000000L;
	final long introDuration = 10 * SplashAnimation.secondNanos;
	private Random random;
	private static String firstSpriteKey = StringTable.get(-23512);
	private static String secondSpriteKey = StringTable.get(-23473);
	private static String thirdSpriteKey = StringTable.get(-23434);
	private static String fourthSpriteKey = StringTable.get(-23395);
	Cell firstSprite;
	Cell secondSprite;
	Cell thirdSprite;
	Cell fourthSprite;

	private long introEndTime;

	private long phaseOneStart;

	private long phaseTwoStart;

	private long phaseThreeStart;

	private long phaseFourStart;

	String introSpriteKey = StringTable.get(-22090);
	Cell introSprite;
	private static String[] spriteKeys = new String[] { StringTable.get(-23356), StringTable.get(-23319), StringTable.get(-23282), StringTable.get(-23245), StringTable.get(-23208), StringTable.get(-23165), StringTable.get(-23122), StringTable.get(-23079), StringTable.get(-23036), StringTable.get(-22993), StringTable.get(-22950), StringTable.get(-22907), StringTable.get(-22864), StringTable.get(-22821), StringTable.get(-22778), StringTable.get(-22735), StringTable.get(-22692), StringTable.get(-22649), StringTable.get(-22610), StringTable.get(-22571), StringTable.get(-22532), StringTable.get(-22493), StringTable.get(-22454), StringTable.get(-22415), StringTable.get(-22376), StringTable.get(-22337), StringTable.get(-22298), StringTable.get(-22259), StringTable.get(-22220), StringTable.get(-22181), StringTable.get(-22142) };
	/**
	 * Shared by all instances; filled on the first construction and reused after that.
	 */
	private static Cell[] sprites = null;
	/**
	 * Particles drawn each frame by drawParticles; each carries its own spawn time and random
	 * seed.
	 */
	private ArrayList particles = new ArrayList();
	/**
	 * A sprite that crosses the width over 1.3 s from its spawn time, wobbling by an offset seeded
	 * per particle and, if spinning, turning one full turn.
	 */
	private class Particle {

		private long spawnTime;
		private int seed;
		private final Cell sprite;
		private double yFraction;
		private final int direction;
		private final boolean spinning;
		private int xOffset = 0;

		public Particle(Cell sprite, int direction, boolean spinning, double yFraction, int xOffset) {
			this.sprite = sprite;
			this.direction = direction;
			this.spinning = spinning;
			this.yFraction = yFraction;
			this.spawnTime = TimedOverlay.currentTime();
			this.seed = random.nextInt();
			this.xOffset = xOffset;
		}

		public Particle(Cell sprite, int direction, boolean spinning, boolean burst) {
			this.sprite = sprite;
			this.direction = direction;
			this.spinning = spinning;
			double roll = random.nextDouble();
			// A roll above 0.7 is replaced by 0.5, so yFraction lies between 0.1 and 0.8, and
			// every roll over 0.7 lands at 0.3.
			this.yFraction = 0.8 - (roll > 0.7 ? 0.5 : roll);
			// A burst particle starts now, since nextInt(1) is always 0; others start up to 799 ms
			// later, scaled by 10^6 to the time units.
			this.spawnTime = TimedOverlay.currentTime() + random.nextInt(burst ? 1 : 800) * 1000000L;
			this.seed = random.nextInt();
		}

		private final void draw(Graphics graphics, int width, int height, ImageObserver observer) {
			Graphics2D g2 = (Graphics2D)graphics;
			AffineTransform saved = g2.getTransform();
			float phase = TimedOverlay.progress(this.spawnTime, (int) (1.3 * SplashAnimation.secondNanos / 1000000L));
			ConsolePanel.Vector2 offset = new ConsolePanel.Vector2(0, 0);
			ConsolePanel.oscillate(-5, 5, seed % 100, 500 + (int) (phase * 2000), offset);
			float fraction;
			// Direction -1 runs right to left; any other value runs left to right.
			if (this.direction == -1) {
				fraction = 1 - phase;
			} else {
				fraction = phase;
			}
			int drawX = xOffset + (int) (width * fraction + offset.x * 50);
			int drawY = (int) (height * this.yFraction + offset.y * 50);
			// Particles with a positive xOffset, such as the converted intro sprite, are raised by
			// 30 pixels.
			if (xOffset > 0) drawY -= 30;
			trackImage(this.sprite.getDisplayImage());
			if (this.spinning) {
				g2.translate(drawX, drawY);
				// Rotates about point (20,100) of the sprite; the saved transform is restored
				// right after drawing.
				g2.rotate(phase * 2 * Math.PI, 20, 100);
				sprite.draw(graphics, 0, 0, observer);
				g2.setTransform(saved);
			} else {
				sprite.draw(graphics, drawX, drawY, observer);
			}
		}

	}
	boolean introSpawned = false;
	int direction = 0;
	long lastSpawnTime = 0;
	public SplashAnimation(BrowserFrame frame, AppContext context, ChatArea view, Hashtable params) {
		super(context, params, 0);
		long now = currentTime();
		this.introEndTime = now + this.introDuration;
		this.firstSprite = this.loadImage(SplashAnimation.firstSpriteKey);
		this.secondSprite = this.loadImage(SplashAnimation.secondSpriteKey);
		this.thirdSprite = this.loadImage(SplashAnimation.thirdSpriteKey);
		this.fourthSprite = this.loadImage(SplashAnimation.fourthSpriteKey);
		// Phases start at 2, 4, 6 and 8 seconds after construction.
		this.phaseOneStart = now + 2 * SplashAnimation.secondNanos;
		this.phaseTwoStart = this.phaseOneStart + 2 * SplashAnimation.secondNanos;
		this.phaseThreeStart = this.phaseTwoStart + 2 * SplashAnimation.secondNanos;
		this.phaseFourStart = this.phaseThreeStart + 2 * SplashAnimation.secondNanos;
		random = new Random();
		if (SplashAnimation.sprites == null) {
			SplashAnimation.sprites = new Cell[SplashAnimation.spriteKeys.length];
			for (int i = 0; i < SplashAnimation.spriteKeys.length; i++) {
				SplashAnimation.sprites[i] = this.loadImage(SplashAnimation.spriteKeys[i]);
			}
		}
		this.introSprite = this.loadImage(this.introSpriteKey);
	}

	@Override
	protected boolean paintFrame(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
		this.drawIntro(graphics, x, y, width, height, observer);
		this.drawPhase(graphics, width, height, observer);
		this.drawParticles(graphics, width, height, observer);
		return currentTime() > this.introEndTime;
	}

	private final void drawIntro(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
		long now = currentTime();
		if (!introSpawned && now > this.phaseOneStart + 1 * secondNanos) {
			// At 3 s the still intro sprite becomes one particle. yFraction = y/height puts it at row
			// y, and xOffset = x keeps its x.
			particles.add(new Particle(introSprite, direction, true, (double)y / height, x));
			introSpawned = true;
		} else if (now < this.phaseOneStart + 1 * secondNanos) {
			trackImage(this.introSprite.getDisplayImage());
			this.introSprite.draw(graphics, x, y - 2, observer);
		}
	}

	private final void drawPhase(Graphics graphics, int width, int height, ImageObserver observer) {
		long now = currentTime();
		float phase = 0.0F;
		Cell sprite = null;
		// Each phase sprite owns the window from its start to the next start, with the direction
		// alternating: left to right for phases one and three, right to left for two and four.
		// After phase four's 2-second window nothing is drawn, and direction keeps its last value.
		if (now > this.phaseFourStart + 2 * secondNanos) {
			return;
		} else if (now > this.phaseFourStart) {
			phase = progress(this.phaseFourStart, (int) (1.3 * secondNanos / 1000000));
			sprite = this.fourthSprite;
			direction = -1;
		} else if (now > this.phaseThreeStart) {
			phase = progress(this.phaseThreeStart, (int) (1.3 * secondNanos / 1000000));
			sprite = this.thirdSprite;
			direction = 0;
		} else if (now > this.phaseTwoStart) {
			phase = progress(this.phaseTwoStart, (int) (1.3 * secondNanos / 1000000));
			sprite = this.secondSprite;
			direction = -1;
		} else if (now > this.phaseOneStart) {
			phase = progress(this.phaseOneStart, (int) (1.3 * secondNanos / 1000000));
			sprite = this.firstSprite;
			direction = 0;
		}
		ConsolePanel.Vector2 offset = new ConsolePanel.Vector2(0, 0);
		ConsolePanel.oscillate(-5, 5, 40, 500 + (int) (phase * 2000), offset);
		if (sprite != null) {
			trackImage(sprite.getDisplayImage());
			float fraction;
			if (direction == -1) {
				fraction = 1 - phase;
			} else {
				fraction = phase;
			}
			// x runs from -spriteWidth at fraction 0 to width at 1, so the sprite enters and
			// leaves fully off screen: width 800 and sprite width 100 at fraction 0.5 give -100 +
			// 900*0.5 = 350. y sits at 30% of the height plus the wobble.
			sprite.draw(graphics, (int)(-1 * sprite.getWidth(observer) + (width + sprite.getWidth(observer))*fraction), (int)(height * 0.3 + offset.y * 50), observer);
		}
	}

	private final void drawParticles(Graphics graphics, int width, int height, ImageObserver observer) {
		long now = currentTime();
		// Normally one or two particles per spawn. From 0.2 s before to 0.5 s after each phase
		// start the count is fixed at 3, 4, 5 and 3 for phases one to four, and those particles
		// start without delay.
		int count = random.nextInt(2) + 1;
		boolean burst = false;
		if (now > this.phaseFourStart - 0.2*secondNanos && now < this.phaseFourStart + 0.5*secondNanos) {
			count = 3;
			burst = true;
		} else if (now > this.phaseThreeStart - 0.2*secondNanos && now < this.phaseThreeStart + 0.5*secondNanos) {
			count = 5;
			burst = true;
		} else if (now > this.phaseTwoStart - 0.2*secondNanos && now < this.phaseTwoStart + 0.5*secondNanos) {
			count = 4;
			burst = true;
		} else if (now > this.phaseOneStart - 0.2*secondNanos && now < this.phaseOneStart + 0.5*secondNanos) {
			count = 3;
			burst = true;
		}
		// Spawns at most once per second and stops one second before the splash ends.
		if (now < this.introEndTime - 1 * secondNanos && now > this.lastSpawnTime + 1*secondNanos) {
			for (int idx = 0; idx < count; idx++) {
				Particle particle = new Particle(sprites[random.nextInt(sprites.length)], direction, random.nextBoolean(), burst);
				particles.add(particle);
			}
			this.lastSpawnTime = now;
		}
		for (Iterator iter = particles.iterator(); iter.hasNext(); ) {
			Particle particle = (Particle) iter.next();
			particle.draw(graphics, width, height, observer);
		}
	}

	@Override
	protected void paintOverlay(Graphics graphics, int width, int height, ImageObserver observer) {
	}

	/**
	 * Reports no preferred size and never blocks input.
	 */
	public int getPreferredWidth() {
		return 0;
	}

	public int getPreferredHeight() {
		return 0;
	}

	public boolean blocksInput() {
		return false;
	}

	public void delayHide() {
	}

	public String getTitle() {
		return StringTable.get(-22102);
	}

}
