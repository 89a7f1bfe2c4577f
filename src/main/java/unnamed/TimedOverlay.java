package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.Hashtable;

/**
 * Base of the timed overlays drawn over a view. Times are nanoseconds from {@link #currentTime()};
 * durations handed to {@link #progress(long, int)} are milliseconds.
 */
public abstract class TimedOverlay extends Element {
	protected final AppContext context;
	protected final Hashtable params;
	private final long startTime;

	public TimedOverlay(AppContext context, Hashtable params, int order) {
		super(order);
		this.context = context;
		this.params = params;
		this.startTime = currentTime();
	}

	public static long currentTime() {
		return AppletClient.getNanoTime();
	}

	/**
	 * The fraction of durationMs elapsed since startNanos, clamped to 0..1.
	 */
	public static float progress(long startNanos, int durationMs) {
		if (durationMs <= 0) {
			return currentTime() >= startNanos ? 1.0F : 0.0F;
		}
		float fraction = (float) ((currentTime() - startNanos) / (durationMs * 1000000.0));
		return fraction < 0.0F ? 0.0F : (fraction > 1.0F ? 1.0F : fraction);
	}

	public long startTime() {
		return startTime;
	}

	protected Cell loadImage(String name) {
		return context.loadImage(name);
	}

	/**
	 * Keeps the image about to be drawn loading, so its frames stay current.
	 */
	protected void trackImage(Image image) {
		if (image != null) {
			Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, null);
		}
	}

	protected String getParam(String key, String defaultValue) {
		Object value = params == null ? null : params.get(key);
		return value == null ? defaultValue : String.valueOf(value);
	}

	protected int getIntParam(String key, int defaultValue) {
		Object value = params == null ? null : params.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void setInteractive(boolean interactive) {
	}

	public void setFramed(boolean framed) {
	}
}
