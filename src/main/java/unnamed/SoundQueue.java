package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Plays queued clips when their deadline comes, on its own daemon thread. stop(tag) drops the
 * waiting clips with that tag and stops those already started.
 */
public class SoundQueue implements Runnable {
	private final List waiting = new ArrayList();
	private final List started = new ArrayList();
	private Thread worker;

	public synchronized void add(TimedAudioClip clip) {
		waiting.add(clip);
		if (worker == null) {
			worker = new Thread(this, "SoundQueue");
			worker.setDaemon(true);
			worker.start();
		}
		notifyAll();
	}

	public synchronized void stop(String tag) {
		for (Iterator it = waiting.iterator(); it.hasNext();) {
			TimedAudioClip clip = (TimedAudioClip) it.next();
			if (tag == null ? clip.getTag() == null : tag.equals(clip.getTag()))
				it.remove();
		}
		for (Iterator it = started.iterator(); it.hasNext();) {
			TimedAudioClip clip = (TimedAudioClip) it.next();
			if (tag == null ? clip.getTag() == null : tag.equals(clip.getTag())) {
				clip.stop();
				it.remove();
			}
		}
	}

	public synchronized void clear() {
		waiting.clear();
		for (Iterator it = started.iterator(); it.hasNext();)
			((TimedAudioClip) it.next()).stop();
		started.clear();
	}

	public void run() {
		while (true) {
			TimedAudioClip due = null;
			synchronized (this) {
				long now = System.nanoTime();
				long next = Long.MAX_VALUE;
				for (Iterator it = waiting.iterator(); it.hasNext();) {
					TimedAudioClip clip = (TimedAudioClip) it.next();
					if (clip.getDueNanos() <= now) {
						due = clip;
						it.remove();
						break;
					}
					next = Math.min(next, clip.getDueNanos());
				}
				if (due == null) {
					try {
						if (next == Long.MAX_VALUE)
							wait();
						else
							wait(Math.max(1L, (next - now) / 1000000L));
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				started.add(due);
				if (started.size() > 32)
					started.remove(0);
			}
			due.play();
		}
	}
}
