package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The options button of a chat window: a click opens the options dialog in the window's
 * transcript view, as the host's options command does (ResourceLoader).
 */
public class OptionsListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {
        Component c = (Component) e.getSource();
        while (c != null && !(c instanceof BrowserFrame))
            c = c.getParent();
        if (c != null) {
            BrowserFrame frame = (BrowserFrame) c;
            frame.mainView.attach(new PrefsDialog(frame.controller, new java.util.Hashtable()));
        }
    }
}
