package unnamed;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A panel a chat view shows on a command: one row per preference of the host (and per entry of
 * the given table, its default), whose field stores the preference on Enter.
 */
public class PrefsDialog extends Panel {

    public PrefsDialog(final AppletHost host, Hashtable defaults) {
        Hashtable shown = new Hashtable(defaults);
        shown.putAll(host.preferences);
        setLayout(new GridLayout(0, 2, 4, 2));
        for (Enumeration keys = shown.keys(); keys.hasMoreElements();) {
            final String key = String.valueOf(keys.nextElement());
            final TextField field = new TextField(String.valueOf(shown.get(key)));
            field.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    host.putPreference(key, field.getText());
                }
            });
            add(new Label(key));
            add(field);
        }
    }
}
