package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

public class ToggleListener implements PropertyChangeListener {
    final AppletClient app;
    /**
     * Null until the first call, so the first setLocked always acts, whichever value it gets.
     */
    Boolean locked = null;

    public ToggleListener(AppletClient client) {
        app = client;
        AppletClient.changeSupport.addPropertyChangeListener(StringTable.get(24356), this);
    }

    public void lockAll() {
        Enumeration enumeration = app.listWindows();
        while (enumeration.hasMoreElements()) {
            BrowserFrame browserframe = (BrowserFrame)enumeration.nextElement();
            browserframe.searchButton.setItem(0, StringTable.get(14790));
            browserframe.searchButton.repaint();
        }
    }

    public void unlockAll() {
        Enumeration enumeration = app.listWindows();
        while (enumeration.hasMoreElements()) {
            BrowserFrame browserframe = (BrowserFrame)enumeration.nextElement();
            browserframe.searchButton.setItem(0, StringTable.get(14823));
            browserframe.searchButton.repaint();
        }
        // Unlocking also stops all audio.
        app.stopAllAudio();
    }

    public void propertyChange(PropertyChangeEvent propertychangeevent) {
        setLocked(app.settings.search.alternate);
    }

    /**
     * Acts only on a change. True locks unless already locked; false unlocks unless already
     * unlocked. Repeating a value does nothing.
     */
    public void setLocked(boolean flag) {
        if (locked != null && locked.booleanValue() || !flag) {
            if ((locked == null || locked.booleanValue()) && !flag) {
                locked = Boolean.valueOf(flag);
                unlockAll();
            }
        } else {
            locked = Boolean.valueOf(flag);
            lockAll();
        }
    }
}
