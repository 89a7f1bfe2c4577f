/*
 * Plays, loops and stops audio clips on one daemon thread, so callers never block on clip calls.
 * queuePlay, queueLoop and queueStop add non-null clips to three queues and notify the lock. run
 * then empties the play queue, then the loop queue, then the stop queue, and waits up to one
 * second when all three are empty. An exception from one clip is printed and does not keep later
 * clips in the same pass from running.
 */
package unnamed;

import java.applet.AudioClip;
import java.util.Vector;

public class AudioPlayer implements Runnable {

	public static AudioPlayer instance = new AudioPlayer();
	private final Thread thread;
	private Vector playQueue = new Vector();
	private Vector loopQueue = new Vector();
	private Vector stopQueue = new Vector();
	private Object lock = new Object();

	private AudioPlayer() {
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		while (true) {
			try {
				drainQueues();
				// The emptiness check runs under the lock, so a wakeUp that comes after the check
				// blocks until wait releases the lock and is not lost; the one-second timeout caps
				// any other delay.
				waitForWork();
			} catch (Exception e) {
				e.printStackTrace();

				try {
					// After an unexpected failure the loop pauses 50 ms before retrying, so an
					// error that keeps repeating does not spin the CPU.
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public void queueStop(AudioClip clip) {
		if (clip != null) {
			stopQueue.addElement(clip);
			wakeUp();
		}
	}

	public void queuePlay(AudioClip clip) {
		if (clip != null) {
			playQueue.addElement(clip);
			wakeUp();
		}
	}

	public void queueLoop(AudioClip clip) {
		if (clip != null) {
			loopQueue.addElement(clip);
			wakeUp();
		}
	}

	private final void wakeUp() {
		synchronized (lock) {
			lock.notify();
		}
	}

	private final void waitForWork() {
		synchronized (lock) {
			if (playQueue.size() == 0 && loopQueue.size() == 0 && stopQueue.size() == 0) {
				try {
					lock.wait(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private final void drainQueues() {
		// Within one pass every queued play runs before any loop or stop, so a clip queued for
		// play and then stop is played first and stopped in the same pass.
		while (!playQueue.isEmpty()) {
			try {
				((AudioClip) playQueue.remove(0)).play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		while (!loopQueue.isEmpty()) {
			try {
				((AudioClip) loopQueue.remove(0)).loop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		while (!stopQueue.isEmpty()) {
			try {
				((AudioClip) stopQueue.remove(0)).stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
