package unnamed;

import java.util.Random;

/**
 * Motion helpers of the overlays: points along paths and smooth pseudo-random wobble. Times t are
 * milliseconds; wobble values lie in -1..1.
 * As a panel (ResourceLoader's console command): a line to type local commands into, above the lines run.
 */
public class ConsolePanel extends java.awt.Panel {

	public ConsolePanel(final AppletHost host, ChatPane pane, java.util.Hashtable options) {
		super(new java.awt.BorderLayout());
		final ChatArea output = new ChatArea(host, 100, 10000, false, true, false);
		final java.awt.TextField input = new java.awt.TextField();
		input.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				output.appendLine(input.getText());
				host.runCommand(input.getText());
				input.setText("");
			}
		});
		add(input, java.awt.BorderLayout.NORTH);
		add(output, java.awt.BorderLayout.CENTER);
	}

	public static class Vector2 {
		public double x;
		public double y;

		public Vector2(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	private static Vector2 result(Vector2 out, double x, double y) {
		if (out == null) {
			return new Vector2(x, y);
		}
		out.x = x;
		out.y = y;
		return out;
	}

	/**
	 * A point at t (0..1) on the quadratic curve from (0, 0) through the control point
	 * (dx / 2, controlY) to (dx, endY).
	 */
	public static Vector2 computeOffset(int dx, int controlY, int endY, float t, Vector2 out) {
		double u = 1.0 - t;
		return result(out, 2 * u * t * (dx / 2.0) + t * t * dx, 2 * u * t * controlY + t * t * endY);
	}

	/**
	 * A point at t (0..1) on a parabolic arc from (0, 0) to (dx, dy) that rises by a quarter of the
	 * distance at its middle.
	 */
	public static Vector2 arcOffset(int dx, int dy, float t, Vector2 out) {
		double rise = Math.sqrt((double) dx * dx + (double) dy * dy) / 4.0;
		return result(out, dx * t, dy * t - rise * 4.0 * t * (1.0 - t));
	}

	/**
	 * The point at t (0..1) from (x0, y0) to target, swaying sideways by up to amplitude pixels.
	 */
	public static Vector2 interpolate(double x0, double y0, double amplitude, Vector2 target, float t) {
		double sway = amplitude * Math.sin(t * 2.0 * Math.PI);
		return result(null, x0 + (target.x - x0) * t + sway, y0 + (target.y - y0) * t);
	}

	/**
	 * Smooth wobble: each axis is the mean of two sines of the given frequencies (cycles per second),
	 * with phases drawn from the seed.
	 */
	public static void oscillate(double frequency1, double frequency2, long seed, int t, Vector2 out) {
		Random random = new Random(seed);
		double seconds = t / 1000.0;
		out.x = (Math.sin(2 * Math.PI * (frequency1 * seconds + random.nextDouble()))
				+ Math.sin(2 * Math.PI * (frequency2 * seconds + random.nextDouble()))) / 2.0;
		out.y = (Math.sin(2 * Math.PI * (frequency1 * seconds + random.nextDouble()))
				+ Math.sin(2 * Math.PI * (frequency2 * seconds + random.nextDouble()))) / 2.0;
	}

	/**
	 * Smooth wobble from three sines of the given frequencies (cycles per second).
	 */
	public static void fillVector(double frequency1, int frequency2, double frequency3, long t, Vector2 out) {
		double seconds = t / 1000.0;
		out.x = (Math.sin(2 * Math.PI * frequency1 * seconds) + Math.sin(2 * Math.PI * frequency2 * seconds + 1.0)
				+ Math.sin(2 * Math.PI * frequency3 * seconds + 2.0)) / 3.0;
		out.y = (Math.cos(2 * Math.PI * frequency1 * seconds + 0.5) + Math.cos(2 * Math.PI * frequency2 * seconds + 1.5)
				+ Math.cos(2 * Math.PI * frequency3 * seconds + 2.5)) / 3.0;
	}
}
