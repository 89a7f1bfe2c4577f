package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The big button a locked chat window shows in place of its page: a press opens the window's
 * target again, in the given frame, or in a new one when the frame is null (an idle frame).
 */
public class LinkListener implements ActionListener {

    private final AppletHost host;
    private final String target;
    private final BrowserFrame frame;
    private final Object source;

    public LinkListener(AppletHost host, String target, BrowserFrame frame, Object source) {
        this.host = host;
        this.target = target;
        this.frame = frame;
        this.source = source;
    }

    public void actionPerformed(ActionEvent e) {
        AppletHost.openTarget(host, frame, source, e.getSource(), target, false);
    }
}
