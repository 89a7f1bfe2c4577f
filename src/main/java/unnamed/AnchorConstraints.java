package unnamed;

/**
 * A keyframe that sets only some fields; the others stay unset and are taken from the keyframe
 * before it (Keyframe.mergeFrom).
 */
public class AnchorConstraints extends Keyframe {

	/** Holds the pose for the given time. */
	public AnchorConstraints(int durationMs) {
		super(durationMs, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, Float.NaN, Float.NaN, Integer.MAX_VALUE, false, NO_SHAPE);
	}

	/** Fades to alpha only. */
	public AnchorConstraints(int durationMs, int alpha, boolean looping) {
		super(durationMs, Integer.MAX_VALUE, Integer.MAX_VALUE, Float.NaN, Float.NaN, Float.NaN, alpha, looping, NO_SHAPE);
	}

	/** Moves only; Integer.MAX_VALUE leaves a coordinate unset. */
	public AnchorConstraints(int durationMs, int posX, int posY) {
		super(durationMs, posX, posY, Float.NaN, Float.NaN, Float.NaN, Integer.MAX_VALUE, false, NO_SHAPE);
	}

	/** Moves at once; Integer.MAX_VALUE leaves a coordinate unset. */
	public AnchorConstraints(int posX, int posY) {
		this(0, posX, posY);
	}
}
