package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Relays to a chat window what concerns it: a resize of its content re-fits the side view, and
 * the host's property changes about this window (shown, page changed) bring the window's hint
 * up to date. After detach it relays nothing.
 */
public class EventRelay implements PropertyChangeListener, ComponentListener {
    private BrowserFrame frame;
    private int relayed;

    public EventRelay(AppletHost host, BrowserFrame frame) {
        this.frame = frame;
    }

    public void reset() {
        relayed = 0;
    }

    public void detach() {
        frame = null;
    }

    public void propertyChange(PropertyChangeEvent e) {
        BrowserFrame f = frame;
        if (f != null && (e.getNewValue() == f || e.getSource() == f)) {
            relayed++;
            f.refreshLabels();
        }
    }

    public void componentResized(ComponentEvent e) {
        BrowserFrame f = frame;
        if (f != null)
            f.refreshLabelsAndSize();
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
        componentResized(e);
    }

    public void componentHidden(ComponentEvent e) {
    }
}
