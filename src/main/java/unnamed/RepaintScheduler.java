package unnamed;

import java.awt.Component;

/**
 * Coalesces repaint requests: schedule() asks for one repaint of the component within the period,
 * however often it is called; flush() drops a pending request because a paint is under way.
 */
public class RepaintScheduler {
	private final Component component;
	private final long periodMs;
	private volatile boolean pending;
	private long lastRepaint;

	public RepaintScheduler(Component component, long periodMs) {
		this.component = component;
		this.periodMs = periodMs;
	}

	public synchronized void schedule() {
		if (pending)
			return;
		pending = true;
		long now = System.currentTimeMillis();
		long wait = Math.max(0L, lastRepaint + periodMs - now);
		component.repaint(wait);
	}

	public synchronized void flush() {
		pending = false;
		lastRepaint = System.currentTimeMillis();
	}
}
