package unnamed;

import java.applet.AudioClip;

/**
 * Only play() is gated; the gate is checked at each call, and loop() and stop() go straight to the
 * wrapped clip.
 */
public class GatedAudioClip extends TimedAudioClip {
    private AudioGate gate;

    public GatedAudioClip(AudioClip audioClip, long dueNanos, String tag, AudioGate gate) {
        super(audioClip, dueNanos, tag);
        this.gate = gate;
    }

    @Override
    public void play() {
        if (gate.isOpen()) {
            super.play();
        }
    }
}
