package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * A window the server opens: shown from a server message (show), or opened and updated by id
 * from a window-config message (WindowHandler). Open dialogs are listed in openDialogs.
 */
public class MessageDialog extends java.awt.Dialog {

    /** The dialogs that are open, in the order they were opened. */
    public static final Vector openDialogs = new Vector();

    private final String id;

    public MessageDialog(String id, AppContext context) {
        this(id, context, false);
    }

    MessageDialog(String id, AppContext context, boolean modal) {
        super((Frame) null, modal);
        this.id = id;
        setLayout(new BorderLayout());
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        openDialogs.addElement(this);
    }

    /**
     * Shows the message's text in a new dialog. The text area is named by the message's target,
     * so later messages for that target can reach it (getComponent). It is shown on the event
     * thread, so a modal one does not hold up the caller (the session's reader).
     */
    public static MessageDialog show(Message message, AppletClient owner, boolean modal) {
        String target = message.getString(StringTable.get(-30341));
        final MessageDialog dialog = new MessageDialog(target, null, modal);
        TextArea text = new TextArea(message.getString(StringTable.get(8612)), 10, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
        text.setEditable(false);
        text.setName(target);
        dialog.add(text, BorderLayout.CENTER);
        dialog.pack();
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                if (openDialogs.contains(dialog)) {
                    dialog.setVisible(true);
                }
            }
        });
        return dialog;
    }

    public String getId() {
        return id;
    }

    /** Sets the title; the window takes the colour of the first style. */
    public void update(String title, StyleSpec state, StyleSpec min, StyleSpec max) {
        setTitle(title == null ? "" : title);
        if (state != null && state.color != null) {
            setBackground(state.color);
        }
        if (getComponentCount() == 0) {
            setSize(300, 200);
        }
    }

    /** The component with the given name anywhere in the dialog, or null. */
    public Component getComponent(String name) {
        return find(this, name);
    }

    private static Component find(Container container, String name) {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (name != null && name.equals(components[i].getName())) {
                return components[i];
            }
            if (components[i] instanceof Container) {
                Component found = find((Container) components[i], name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All components in the dialog, nested ones included. */
    public Vector getChildren() {
        Vector children = new Vector();
        collect(this, children);
        return children;
    }

    private static void collect(Container container, Vector children) {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++) {
            children.addElement(components[i]);
            if (components[i] instanceof Container) {
                collect((Container) components[i], children);
            }
        }
    }

    @Override
    public void dispose() {
        openDialogs.removeElement(this);
        super.dispose();
    }
}
