/*
 * A plugin that puts a LabelButton into its host window's root panel and registers that button
 * with the panel's mouse router. It also registers itself as the owner's paint handler. onEvent
 * copies visible, highlighted, text, command and icon settings from a message into the button's
 * options, then repaints every window the owner lists. A window that already holds a child named
 * by entry 80422 blocks init. In such a window, handle hides every LabelButton. dispose undoes the
 * registrations made by init.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ComponentPlugin implements Child, PaintHandler {
    /**
     * Holds the same table entry that getName returns.
     */
    final String pluginName = StringTable.get(105175);
    LabelButton button;
    private MouseRouter mouseRouter;
    private AppletClient owner;

    public String getName() {
        return StringTable.get(105175);
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean init(String name, AppContext context, ViewWindow host, Message args, Hashtable params) {
        // The context must be an AppletClient, or this cast throws. The paint handler is
        // registered before the blocking check below.
        this.owner = (AppletClient) context;
        owner.addPaintHandler(this);

        if (host != null) {
            // Stops the plugin from attaching to a window that already holds the excluding child.
            if (!isUnblocked(host)) {
                return false;
            }
        }
        // The button, once built, is reused. When a plugin under this name already has a button,
        // that button's options are passed in.
        if (button == null) {
            Child existing = ((AppletClient) context).getComponent(getName());

            // Without a host, the button is built with a null parent.
            ChatArea parent = host == null ? null : host.getRootPanel();
            // Sharing the existing button's options object means that option changes made by
            // either plugin show in both buttons.
            if (existing == null || ((ComponentPlugin) existing).button == null) {
                button = new LabelButton(context, params, null, parent);
            } else {
                button = new LabelButton(context, params, ((ComponentPlugin) existing).button.options, parent);
            }
        }

        // The button is only placed and routed when there is a host; mouseRouter stays null
        // otherwise, which is the case dispose checks for.
        if (host != null) {
            host.getRootPanel().addElement(button);
            mouseRouter = host.getRootPanel().getMouseRouter();
            mouseRouter.addHandler(button);
        }

        return true;
    }

    // false when the window already holds a child that excludes this plugin
    private final boolean isUnblocked(ViewWindow host) {
        Child[] children = host.getChildren();

        for (int i = 0; i < children.length; i++) {
            String childName = children[i].getName();
            if (StringTable.get(80422).equals(childName)) {
                return false;
            }
        }

        return true;
    }

    public void dispose() {
        owner.removePaintHandler(this);
        // The button is hidden and unrouted, then cleared, so the next init builds a fresh one.
        button.delayHide();

        if (mouseRouter != null) {
            mouseRouter.removeHandler(button);
        }

        button = null;
    }

    /**
     * Every window the owner lists is cast to BrowserFrame and repainted. A failure on one is logged
     * and the rest still repaint.
     */
    public void onEvent(Message message) {
        if (message.isType(StringTable.get(105146))) {
            // Both numeric fields are treated as flags: any nonzero value means true.
            button.options.visible = message.getNumber(StringTable.get(24094)).intValue() != 0;
            button.options.highlighted = message.getNumber(StringTable.get(-12017)).intValue() != 0;
            button.options.text = message.getString(StringTable.get(2068));

            // The command is replaced only when the message carries a non-null value; otherwise
            // the previous command is kept.
            if (message.hasValue(StringTable.get(105155)) && message.getString(StringTable.get(105155)) != null) {
                button.options.command = message.getString(StringTable.get(105155));
            }

            // showIcons defaults to true when the message lacks the value.
            button.options.showIcons = message.getBooleanOr(StringTable.get(105159), true);

            if (owner != null) {
                Enumeration views = owner.listWindows();

                while (views.hasMoreElements()) {
                    // The cast assumes every listed window is a BrowserFrame; a failure is caught
                    // per window.
                    try {
                        ((BrowserFrame) views.nextElement()).getRootPanel().repaint();
                    } catch (Exception e) {
                        owner.logError(StringTable.get(105170), e, "");
                    }
                }
            }
        }
    }

    public boolean isLazy() {
        return false;
    }

    public void handle(ViewWindow host, Child extra) {
        // Returns unless there is a host and that host is blocked, so hiding only happens in
        // windows that hold the excluding child.
        if (host == null || isUnblocked(host)) {
            return;
        }

        List<Element> elements = (List<Element>) host.getRootPanel().getElements();

        // Every LabelButton in the root panel is hidden, including buttons from other plugins.
        for (Element e : elements) {
            if (e instanceof LabelButton) {
                e.delayHide();
            }
        }
    }
}
