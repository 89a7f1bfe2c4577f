/*
 * Mirrors app.settings.search.alternate onto every frame's search button whenever property
 * StringTable.get(24356) changes. Locking sets item 0 to one string. Unlocking sets it to another
 * and also stops all audio.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

public class ToggleListener implements PropertyChangeListener {
    final AppletClient app;
    /**
     * Null means no state has been applied yet, so the first call always acts.
     */
    Boolean locked = null;

    public ToggleListener(AppletClient client) {
        app = client;
        AppletClient.changeSupport.addPropertyChangeListener(StringTable.get(24356), this);
    }

    public void lockAll() {
        Enumeration frames = app.listWindows();
        while (frames.hasMoreElements()) {
            BrowserFrame frame = (BrowserFrame)frames.nextElement();
            frame.searchButton.setItem(0, StringTable.get(14790));
            frame.searchButton.repaint();
        }
    }

    public void unlockAll() {
        Enumeration frames = app.listWindows();
        while (frames.hasMoreElements()) {
            BrowserFrame frame = (BrowserFrame)frames.nextElement();
            frame.searchButton.setItem(0, StringTable.get(14823));
            frame.searchButton.repaint();
        }
        app.stopAllAudio();
    }

    public void propertyChange(PropertyChangeEvent event) {
        setLocked(app.settings.search.alternate);
    }

    public void setLocked(boolean lock) {
        // Only a change acts. Lock true from null or false locks. Lock false from null or true
        // unlocks. For example, false after false does nothing, so audio is not stopped twice.
        if (locked != null && locked.booleanValue() || !lock) {
            if ((locked == null || locked.booleanValue()) && !lock) {
                locked = Boolean.valueOf(lock);
                unlockAll();
            }
        } else {
            locked = Boolean.valueOf(lock);
            lockAll();
        }
    }
}
