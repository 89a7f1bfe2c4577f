package unnamed;

/** Another name of {@link AppletClient}, the applet host, which {@link Start} extends. */
public class AppletHost extends AppletClient {

    public AppletHost(Object owner, int mode) {
        super(owner, mode);
    }
}
