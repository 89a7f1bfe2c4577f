package unnamed;

import java.applet.AudioClip;

/**
 * An audio clip due at a System.nanoTime deadline, with the tag that can cancel it.
 */
public class TimedAudioClip implements AudioClip {
	private final AudioClip clip;
	private final long dueNanos;
	private final String tag;

	public TimedAudioClip(AudioClip clip, long dueNanos, String tag) {
		this.clip = clip;
		this.dueNanos = dueNanos;
		this.tag = tag;
	}

	public long getDueNanos() {
		return dueNanos;
	}

	public String getTag() {
		return tag;
	}

	public void play() {
		if (clip != null)
			clip.play();
	}

	public void loop() {
		if (clip != null)
			clip.loop();
	}

	public void stop() {
		if (clip != null)
			clip.stop();
	}
}
