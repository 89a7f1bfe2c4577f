/*
 * Staggers image loads by key. register creates and queues one pending task per key, and a later
 * registration for a pending key only adds a component to repaint. onFire loads the image through
 * owner.getImage and removes the key from pending even if loading throws. It then repaints every
 * collected component.
 */
package unnamed;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

public class ScheduledTask extends TimedTask {
	private static TaskQueue scheduler = new TaskQueue();
	private static Hashtable pending = new Hashtable();
	private static long nextFireTime = 0;

	public static void enqueue(TimedTask task) {
		scheduler.schedule(new BackgroundTask(task));
	}

	private final String key;
	private final Vector components;
	private final AppletClient owner;

	public ScheduledTask(AppletClient owner, String key,
			Component component, long delayMs) {
		super(AppletClient.getNanoTime() + delayMs * 1000000, null);
		this.owner = owner;
		this.key = key;
		components = new Vector();
		addComponent(component);
	}

	private final void addComponent(Component c) {
		if (c != null && !components.contains(c))
			components.addElement(c);
	}

	private final void enqueueSelf() {
		enqueue(this);
	}

	@Override
	public void onFire() {
		try {
			owner.getImage(key);
		} finally {
			synchronized (pending) {
				pending.remove(key);
			}
		}
		AppletClient.repaintVector(components);
	}

	public static void register(AppletClient owner, String key,
			Component dependent) {
		ScheduledTask task = null;
		boolean firstTime = false;
		synchronized (pending) {
			task = (ScheduledTask) pending.get(key);
			if (task != null)
				task.addComponent(dependent);
			else {
				// Fire times are spaced 15 ms apart while fewer than 15 loads are pending and 70
				// ms apart after that, but never earlier than now. With nextFireTime 1000 and now
				// 990, the task waits 25 ms.
				int delayStep = pending.size() < 15 ? 15 : 70;
				long currentTime = System.currentTimeMillis();
				nextFireTime = Math.max(nextFireTime + delayStep, currentTime);
				long waitTime = nextFireTime - currentTime;
				task = new ScheduledTask(owner, key, dependent, waitTime);
				firstTime = true;
				pending.put(key, task);
			}
		}
		if (task != null && firstTime)
			task.enqueueSelf();
	}

	public static int pendingCount() {
		return pending.size();
	}
}
