/*
 * Wraps an AudioClip so that play follows the sound setting, while loop and stop pass straight
 * through. With a null clip, every call does nothing.
 */
package unnamed;

import java.applet.AudioClip;

public class GuardedAudioClip implements AudioClip {
    private final AppletClient app;
    private final AudioClip clip;
    private final String name;

    public GuardedAudioClip(AppletClient app, AudioClip clip, String name) {
        this.app = app;
        this.clip = clip;
        this.name = name;
    }

    public void play() {
        if (this.clip != null) {
            if (this.app.settings.sound.enabled) {
                this.clip.play();
            } else {
                // With sound disabled, only clips whose name matches one of these two strings
                // still play.
                if (this.name.equals(StringTable.get(6923)) || this.name.equals(StringTable.get(705))) {
                    this.clip.play();
                }
            }
        }
    }

    public void loop() {
        if (this.clip != null) {
            this.clip.loop();
        }
    }

    public void stop() {
        if (this.clip != null) {
            this.clip.stop();
        }
    }
}
