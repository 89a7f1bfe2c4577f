/*
 * Keeps every frame's layout in line with app settings and decides whether the client should stay
 * up. The property listener adds or removes options rows. checkState either opens a page in the
 * first frame or restores by running a script, disposing every window and showing a document.
 * isEnabledFor is the test between those two paths, and disposeAll does the teardown.
 */
package unnamed;

import java.awt.TextArea;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * Adds or removes each frame's options row whenever property StringTable.get(14916) changes.
 * app.settings.options.enabled chooses which.
 */
public class LayoutListener implements PropertyChangeListener {
    final AppletClient app;

    public LayoutListener(AppletClient app) {
        this.app = app;
        // The listener registers itself in the constructor, so creating one is enough to receive
        // that property's changes.
        AppletClient.changeSupport.addPropertyChangeListener(StringTable.get(14916), this);
    }

    public void addOptionsRows() {
        Enumeration frames = app.listWindows();

        while(frames.hasMoreElements()) {
            final BrowserFrame frame = (BrowserFrame) frames.nextElement();
            // The button is invalidated on the calling thread, while the panel change and relayout
            // are queued to the event thread.
            AppletClient.invalidateComponent(frame.optionsButton);
            AppletClient.invokeOnEventThread(new Runnable() {
                public void run() {
                    // The same options row component is added under the StringTable.get(1963)
                    // constraint, and invalidate then validate lays the frame out again.
                    frame.bottomPanel.add(StringTable.get(1963), frame.optionsRow);
                    AppletClient.invalidateComponent(frame);
                    AppletClient.validateComponent(frame);
                }
            });
        }
    }

    public void removeOptionsRows() {
        Enumeration frames = app.listWindows();

        while(frames.hasMoreElements()) {
            final BrowserFrame frame = (BrowserFrame) frames.nextElement();
            AppletClient.invalidateComponent(frame.optionsButton);
            AppletClient.invokeOnEventThread(new Runnable() {
                public void run() {
                    // This mirrors addOptionsRows but removes the row.
                    frame.bottomPanel.remove(frame.optionsRow);
                    AppletClient.invalidateComponent(frame);
                    AppletClient.validateComponent(frame);
                }
            });
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        // The event's own values are ignored, and the current setting alone decides whether rows
        // are added or removed.
        if (app.settings.options.enabled) {
            addOptionsRows();
        } else {
            removeOptionsRows();
        }

    }

    /**
     * When isEnabledFor is true the first frame is refreshed. Otherwise restore runs, and it does
     * something only when options are enabled.
     */
    public void checkState() {
        if (isEnabledFor(app)) {
            refreshFirst();
        } else {
            restore();
        }

    }

    /**
     * True when chat windows and chat frames together exceed one, a theme or action listener is present,
     * or any open dialog holds a TextArea or JTextArea. Any exception is printed and yields false.
     */
    public static boolean isEnabledFor(AppletClient client) {
        boolean enabled = false;

        try {
            int windowCount = client.countWindows();
            Vector chatFrames = PopupWindow.getInstances();
            EditorUtil theme = client.navHandler == null ? null : client.navHandler.getTheme();
            Vector dialogs = MessageDialog.openDialogs;
            // Counts are summed: one window plus one chat frame already makes 2, which is enough.
            if (windowCount + chatFrames.size() > 1 || theme != null || client.actionListener != null) {
                enabled = true;
            } else if (dialogs != null) {
                Iterator dialogIterator = dialogs.iterator();

                nextDialog:
                while(dialogIterator.hasNext()) {
                    MessageDialog dialog = (MessageDialog) dialogIterator.next();
                    Vector children = dialog.getChildren();
                    if (children != null) {
                        Iterator childIterator = children.iterator();

                        // The inner loop ends either by continuing to the next dialog once the
                        // children run out or by a break after a match. The outer scan then goes
                        // on, and enabled stays true.
                        while(true) {
                            if (!childIterator.hasNext()) {
                                continue nextDialog;
                            }

                            Object child = childIterator.next();
                            if (child instanceof TextArea || child instanceof JTextArea) {
                                enabled = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enabled;
    }

    private final void refreshFirst() {
        Enumeration frames = app.listWindows();
        // Only the first window the enumeration yields is used. With no windows, nothing happens.
        if (frames.hasMoreElements()) {
            BrowserFrame frame = (BrowserFrame) frames.nextElement();
            frame.tryOpen(StringTable.get(14896), false, false);
        }

    }

    public void restore() {
        // The script runs before any window is disposed. The document is shown only after
        // teardown, with target StringTable.get(14890).
        if (app.settings.options.enabled) {
            String script = app.settings.options.script;
            String document = app.settings.options.document;
            app.evalScript(script);
            disposeAll(app);
            app.showDocument(document, StringTable.get(14890));
        }

    }

    /**
     * Disposes frames, other windows, chat frames and dialogs in that order. Each dispose has
     * its own try, so one failure does not stop the rest.
     */
    public static void disposeAll(AppletClient client) {
        try {
            Enumeration frames = client.listWindows();

            BrowserFrame frame;
            while(frames.hasMoreElements()) {
                // An element that is not a BrowserFrame throws ClassCastException here. The outer
                // catch takes it, which ends this group, and the later groups still run.
                frame = (BrowserFrame) frames.nextElement();

                try {
                    frame.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BrowserFrame otherFrame;
        try {
            Enumeration otherWindows = client.getOtherWindows();

            while(otherWindows.hasMoreElements()) {
                // The same cast rule applies here: a failed cast stops only the other-windows
                // group.
                otherFrame = (BrowserFrame) otherWindows.nextElement();

                try {
                    otherFrame.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // copy, since disposing a window removes it from the shared list
            Enumeration chatFrames = new Vector(PopupWindow.getInstances()).elements();

            while(chatFrames.hasMoreElements()) {
                PopupWindow chatFrame = (PopupWindow) chatFrames.nextElement();

                try {
                    chatFrame.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // copy, since disposing a dialog may change the shared list
            Vector dialogs = new Vector(MessageDialog.openDialogs);
            Iterator dialogIterator = dialogs.iterator();

            while(true) {
                if (!dialogIterator.hasNext()) {
                    break;
                }

                MessageDialog dialog = (MessageDialog) dialogIterator.next();

                try {
                    dialog.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This fires once every group is done. Because old and new values differ, listeners are
        // always notified.
        AppletClient.changeSupport.firePropertyChange(StringTable.get(3239), false, true);
    }
}
