package sun.applet;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

/**
 * Stand-in for the browser plug-in's sun.applet.AppletAudioClip, which this JDK lacks: the clip at the URL,
 * handed on to java.applet.Applet.newAudioClip.
 */
public class AppletAudioClip implements AudioClip {

    private final AudioClip clip;

    public AppletAudioClip(URL url) {
        clip = Applet.newAudioClip(url);
    }

    @Override
    public void play() {
        clip.play();
    }

    @Override
    public void loop() {
        clip.loop();
    }

    @Override
    public void stop() {
        clip.stop();
    }
}
