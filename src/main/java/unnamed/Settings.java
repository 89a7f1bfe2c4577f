package unnamed;

/**
 * The host's settings (AppletClient.settings), one field per section. The chat window reads commands,
 * search and options.
 */
public class Settings {
    public final Commands commands = new Commands();
    public final Search search = new Search();
    public final Options options = new Options();
    /** enabled: sounds play (GuardedAudioClip); on until turned off. */
    public final Sound sound = new Sound();
    /** The image servers: pickRandom() is the base URL, path the path after it (UrlCommandHandler, ResourceLoader). */
    public final RandomStringPicker urls = new RandomStringPicker();
    /** The notifications' size and margin (Notification). */
    public final SettingsHolder display = new SettingsHolder();

    /** extended: a name-list command carries the extended suffix. */
    public static class Commands {
        public boolean extended;
    }

    /** alternate: the search button shows the alternate image. */
    public static class Search {
        public boolean alternate;
    }

    public static class Sound {
        public boolean enabled = true;
    }

    /** enabled: the windows show their options row. */
    public static class Options {
        public boolean enabled;
        public boolean firstChecked;
        public boolean secondChecked;
        public String script;
        public String document;
    }
}
