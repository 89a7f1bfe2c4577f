/*
 * Holds one animation state: position, per-axis scale, rotation in turns, alpha and an optional
 * clip, plus a duration in nanoseconds and a start time. paint draws with its own values.
 * paintBetween blends from an earlier keyframe by elapsed time, and interpolate builds a new
 * blended keyframe. Both paths end in paintWith, which transforms a RenderContext and then calls
 * the optional ShapeRenderer. Integer.MAX_VALUE, NaN and NO_SHAPE mark unset values, which
 * mergeFrom fills in from another keyframe.
 */
package unnamed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;

public class Keyframe {
	public interface Easing {
		float ease(float progress, long duration);
	}

	/**
	 * Marks an unset shape for mergeFrom. Because Rectangle.equals compares bounds, any rectangle
	 * at -1, -1 sized -1 by -1 also counts as unset, while null does not.
	 */
	public static final Shape NO_SHAPE = new Rectangle(-1, -1, -1, -1);

	public final boolean looping;
	protected final long durationNanos;
	public int x;
	public int y;
	public float scaleY;
	public float scaleX;
	public float turns;
	public int alpha;
	public Shape shape;
	protected long startTime;
	protected StartHandler startHandler;
	protected Completion endHandler;
	protected ShapeRenderer painter;
	protected Easing easing;

	public Keyframe(int posX, int posY) {
		this(0, posX, posY);
	}

	public Keyframe(int durationMs, int posX, int posY,
			Shape clipRect) {
		this(durationMs, posX, posY, 1, 0, 255, false, clipRect);
	}

	public Keyframe(int posX, int posY, Shape clipRect) {
		this(0, posX, posY, 1, 0, 255, false, clipRect);
	}

	public Keyframe(int durationMs, int posX, int posY, int alpha) {
		this(durationMs, posX, posY, 1, 0, alpha, false, null);
	}

	public Keyframe(int durationMs, int posX, int posY, int alpha,
			boolean looping) {
		this(durationMs, posX, posY, 1, 0, alpha, looping, null);
	}

	public Keyframe(int durationMs, int posX, int posY) {
		this(durationMs, posX, posY, 1, 0, 255, false);
	}

	public Keyframe(int durationMs, int posX, int posY, float scale, float rotation,
			int alpha, boolean looping) {
		this(durationMs, posX, posY, scale, rotation, alpha, looping, null);
	}

	public Keyframe(int durationMs, int posX, int posY, float scale, float rotation,
			int alpha, boolean looping, Shape clipRect) {
		this(durationMs, posX, posY, scale, scale, rotation, alpha, looping, clipRect);
	}

	/**
	 * rotation is stored in turns, where 1 is a full turn: paintWith turns by turns * 2 * PI.
	 */
	public Keyframe(int durationMs, int posX, int posY, float scaleX, float scaleY,
			float rotation, int alpha, boolean looping, Shape clipRect) {
		this.looping = looping;
		// Multiplying by a long keeps 3000 ms from overflowing an int: it becomes 3,000,000,000
		// ns.
		durationNanos = durationMs * 1000000L;
		x = posX;
		y = posY;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		turns = rotation;
		// Integer.MAX_VALUE survives as the unset marker. Any other value is masked to 0..255, so
		// 256 becomes 0 and -1 becomes 255.
		this.alpha = alpha == Integer.MAX_VALUE ? Integer.MAX_VALUE : alpha & 255;
		shape = clipRect;
	}

	public Keyframe setEasing(Easing e) {
		easing = e;
		return this;
	}

	public void paint(RenderContext target, boolean immediate,
			SceneElement source) {
		paintWith(target, immediate, source, x, y, scaleX, scaleY, turns,
				alpha, shape);
	}

	/**
	 * Progress runs from this keyframe's startTime to the target's start time and, unlike
	 * progress(), is not clamped. The easing receives it together with the duration in
	 * milliseconds. A null clip on either side uses the other side's clip.
	 */
	public void paintBetween(Keyframe from, RenderContext target,
			boolean immediate, SceneElement source) {
		float t = (float) (target.getStartTime() - startTime)
				/ durationNanos;

		if (easing != null) {
			t = easing.ease(t, durationNanos / 1000000);
		}

		Shape clip;

		if (from.shape == null)
			clip = shape;
		else if (shape == null)
			clip = from.shape;
		else {
			clip = interpolateShape(from.shape, shape, t);
		}

		paintWith(target, immediate, source,
				interpolateInt(from.x, x, t), interpolateInt(from.y, y, t),
				interpolateFloat(from.scaleX, scaleX, t),
				interpolateFloat(from.scaleY, scaleY, t),
				interpolateFloat(from.turns, turns, t),
				interpolateInt(from.alpha, alpha, t), clip);
	}

	/**
	 * The arguments are passed as (to, this), so t of 0 yields to's values and t of 1 yields this
	 * keyframe's. The result lasts 10 ms, stops looping when immediate is set, and has no start
	 * time, handlers, painter or easing.
	 */
	public Keyframe interpolate(Keyframe to, float t, boolean immediate) {
		Shape clip;

		if (to.shape == null)
			clip = shape;
		else if (shape == null)
			clip = to.shape;
		else {
			clip = interpolateShape(to.shape, shape, t);
		}
		int dur = 10;
		int newX = interpolateInt(to.x, x, t);
		int newY = interpolateInt(to.y, y, t);
		float newScaleX = interpolateFloat(to.scaleX, scaleX, t);
		float newScaleY = interpolateFloat(to.scaleY, scaleY, t);
		float newTurns = interpolateFloat(to.turns, turns, t);
		int newAlpha = interpolateInt(to.alpha, alpha, t);
		// The argument order matches the 9-argument constructor, so scaleX, scaleY and turns come
		// back into the same fields.
		return new Keyframe(dur, newX, newY, newScaleX, newScaleY, newTurns, newAlpha,
				immediate ? false : this.looping, clip);
	}

	/**
	 * Clamped to 0..1 against System.nanoTime(); halfway through the duration it returns 0.5.
	 */
	public float progress() {
		float progress = (float) (System.nanoTime() - startTime)
				/ durationNanos;
		if (progress < 0)
			progress = 0;
		else if (progress > 1)
			progress = 1;
		return progress;
	}

	/**
	 * Two ellipses or two arcs keep their type, and any other pair becomes a Rectangle blended
	 * from the two bounding rectangles. Arcs blend their start and end angles separately: start 0,
	 * extent 90 against start 90, extent 90 at 0.5 gives start 45, extent 90, using p2's arc type.
	 */
	protected Shape interpolateShape(Shape p1, Shape p2, float t) {
		RectangularShape clip;

		if (p1 instanceof Ellipse2D && p2 instanceof Ellipse2D) {
			Ellipse2D q1 = (Ellipse2D) p1;
			Ellipse2D q2 = (Ellipse2D) p2;
			Rectangle r = interpolateShape(q1.getBounds(), q2.getBounds(), t)
					.getBounds();
			clip = new Ellipse2D.Double(r.x, r.y, r.width, r.height);
		} else if (p1 instanceof Arc2D && p2 instanceof Arc2D) {
			Arc2D q1 = (Arc2D) p1;
			Arc2D q2 = (Arc2D) p2;
			float angleStart = interpolateFloat(q1.getAngleStart(),
					q2.getAngleStart(), t);
			float angleEnd = interpolateFloat(q1.getAngleStart()
					+ q1.getAngleExtent(),
					q2.getAngleStart() + q2.getAngleExtent(), t);
			clip = new Arc2D.Double(interpolateShape(q1.getBounds(),
					q2.getBounds(), t).getBounds(), angleStart, angleEnd
					- angleStart, q2.getArcType());
		} else {
			Rectangle r1 = p1.getBounds();
			Rectangle r2 = p2.getBounds();
			int x = interpolateInt(r1.x, r2.x, t);
			int y = interpolateInt(r1.y, r2.y, t);
			int width = interpolateInt(r1.width, r2.width, t);
			int height = interpolateInt(r1.height, r2.height, t);
			clip = new Rectangle(x, y, width, height);
		}
		return clip;
	}

	protected float interpolateFloat(double from, double to, float progress) {
		return (float) (from * (1.0f - progress) + to * progress);
	}

	/**
	 * Rounds to the nearest integer: 0 to 255 at 0.5 gives 127.5, which Math.round makes 128.
	 */
	protected int interpolateInt(int from, int to, float progress) {
		return Math.round(from * (1.0f - progress) + to * progress);
	}

	/**
	 * Translation, rotation and scaling are applied in that order, so rotation and scale pivot on
	 * (x, y). Unless immediate is set, it then shifts back by half the source size so the source's
	 * centre lands on (x, y). The clip is set in the rotated and scaled space.
	 */
	protected void paintWith(RenderContext target, boolean immediate,
			SceneElement source, int x, int y, float scaleX, float scaleY,
			float turns, int alpha, Shape clipRect) {
		int halfWidth = source.getWidth() / 2;
		int halfHeight = source.getHeight() / 2;

		target.translate(x, y);
		target.rotate((float) (turns * 2 * Math.PI), 0, 0);
		target.scale(scaleX, scaleY);

		if (clipRect != null)
			target.setClip(clipRect);

		if (!immediate) {
			target.translate(-halfWidth, -halfHeight);
		}

		// Only 0..254 fade the drawing; 255 and the MAX_VALUE marker draw fully opaque.
		if (alpha >= 0 && alpha < 255)
			target.multiplyAlpha(alpha / 255f);

		if (painter != null) {
			painter.render(this, source, target, x, y, scaleX, scaleY, turns,
					alpha, clipRect);
		}
	}

	public boolean isLooping() {
		return looping;
	}

	public boolean isExpired(long now) {
		return durationNanos <= 0 ? true
				: now >= this.startTime + durationNanos;
	}

	/**
	 * Only takes effect while startTime is still 0, so later calls keep the first start time.
	 */
	public void start(long startTime) {
		if (this.startTime == 0)
			this.startTime = startTime;
	}

	/**
	 * Shapes count as different when either one is non-null and this shape is null or unequal. Two
	 * null shapes therefore match, but a non-null shape against null differs.
	 */
	public boolean differsFrom(Keyframe other) {
		return x != other.x || y != other.y || alpha != other.alpha
				|| scaleY != other.scaleY || scaleX != other.scaleX
				|| turns != other.turns
				|| (shape != null || other.shape != null)
				&& (shape == null || !shape.equals(other.shape));
	}

	public Keyframe copyWith(int newDuration, Shape newShape) {
		return new Keyframe(newDuration, x, y, scaleX, scaleY, turns, alpha,
				looping, newShape);
	}

	public long getEndTime() {
		return startTime + durationNanos;
	}

	public Keyframe setStartHandler(StartHandler handler) {
		startHandler = handler;
		return this;
	}

	public Keyframe setEndHandler(Completion handler) {
		endHandler = handler;
		return this;
	}

	public void onEnd(SceneElement target) {
		if (endHandler != null)
			endHandler.complete(target);
	}

	public void onStart(SceneElement target) {
		if (startHandler != null)
			startHandler.handle(target);
	}

	/**
	 * Each field keeps its own value unless it holds its unset marker, in which case other's value
	 * is taken; a null other changes nothing.
	 */
	final void mergeFrom(Keyframe other) {
		if (other == null)
			return;
		x = pickInt(x, other.x);
		y = pickInt(y, other.y);
		scaleX = pickFloat(scaleX, other.scaleX);
		scaleY = pickFloat(scaleY, other.scaleY);
		turns = pickFloat(turns, other.turns);
		alpha = pickInt(alpha, other.alpha);
		shape = pickShape(shape, other.shape);
	}

	private final float pickFloat(float val1, float val2) {
		return Float.isNaN(val1) ? val2 : val1;
	}

	private final int pickInt(int val1, int val2) {
		return val1 == Integer.MAX_VALUE ? val2 : val1;
	}

	private final Shape pickShape(Shape val1, Shape val2) {
		return NO_SHAPE.equals(val1) ? val2 : val1;
	}

	/**
	 * Division binds before concatenation, so the duration prints in milliseconds.
	 */
	public String toString() {
		return getClass().getSimpleName()
				+ StringTable.get(10667) + durationNanos
				/ 1000000 + StringTable.get(10680) + alpha + StringTable.get(10692) + x
				+ StringTable.get(10698) + y + StringTable.get(10704) + scaleX + StringTable.get(10715) + scaleY
				+ StringTable.get(10726) + turns + StringTable.get(10744) + looping + StringTable.get(10755)
				+ shape;
	}

	public Keyframe setPainter(ShapeRenderer r) {
		painter = r;
		return this;
	}
}
