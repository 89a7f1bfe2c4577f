package unnamed;

import java.awt.Component;
import java.awt.TextField;

/**
 * A chat window's input line. It uses the old event model only, so its keys and Enter reach the
 * owning window's handleEvent.
 */
public class EditField extends TextField implements TextInput {
    private boolean historyEnabled = true;

    public EditField(ChatWindow owner) {
    }

    public void setHint(String hint) {
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    public void setOwner(ChatWindow owner) {
    }

    public void setOwner(BrowserFrame owner) {
    }

    public Component asComponent() {
        return this;
    }
}
