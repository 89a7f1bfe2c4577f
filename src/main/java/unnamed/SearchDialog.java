package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A panel a chat view shows on a command: Enter in its field lists the lines of that view that
 * contain the typed text, ignoring case.
 */
public class SearchDialog extends Panel implements ActionListener {

    private final TextField field = new TextField();
    private final List results = new List(5);

    public SearchDialog(AppletHost host, Hashtable params) {
        setLayout(new BorderLayout());
        add(field, BorderLayout.NORTH);
        add(results, BorderLayout.CENTER);
        field.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        results.removeAll();
        String wanted = field.getText().toLowerCase();
        Component view = getParent();
        if (!(view instanceof ChatArea) || wanted.length() == 0) {
            return;
        }
        Vector lines = ((ChatArea) view).getLines();
        for (int i = 0; i < lines.size(); i++) {
            String line = String.valueOf(lines.elementAt(i));
            if (line.toLowerCase().contains(wanted)) {
                results.add(line);
            }
        }
    }
}
