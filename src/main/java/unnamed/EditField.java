package unnamed;

import java.awt.Component;
import java.awt.TextField;

/**
 * A chat window's input line. It uses the old event model only, so its keys and Enter reach the
 * owning window's handleEvent. The hint is what the window suggests to type.
 */
public class EditField extends TextField implements TextInput {
    private Object owner;
    private String hint;
    private boolean historyEnabled = true;

    public EditField(Window2 owner) {
        this.owner = owner;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public boolean isHistoryEnabled() {
        return historyEnabled;
    }

    public void setOwner(Window2 owner) {
        this.owner = owner;
    }

    public void setOwner(BrowserFrame owner) {
        this.owner = owner;
    }

    public Component asComponent() {
        return this;
    }
}
