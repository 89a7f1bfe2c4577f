package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ComponentPlugin implements Child, PaintHandler {
    final String pluginName = StringTable.get(105175);
    LabelButton engine;
    private MouseRouter parentSlot;
    private AppletClient owner;

    public String getName() {
        return StringTable.get(105175);
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean init(String name, AppContext p, ViewWindow host, Message args, Hashtable prop) {
        this.owner = (AppletClient) p;
        owner.addPaintHandler((PaintHandler) this);

        if (host != null) {
            if (!isUnblocked(host)) {
                return false;
            }
        }
        // The engine, once built, is reused. When a plugin under this name already has an engine,
        // that engine's options are passed in.
        if (engine == null) {
            Child cp = ((AppletClient) p).getComponent(getName());

            ChatArea parent = host == null ? null : host.getRootPanel();
            if (cp == null || ((ComponentPlugin) cp).engine == null) {
                engine = new LabelButton(p, prop, null, parent);
            } else {
                engine = new LabelButton(p, prop, ((ComponentPlugin) cp).engine.options, parent);
            }
        }

        if (host != null) {
            host.getRootPanel().addElement(engine);
            parentSlot = host.getRootPanel().getMouseRouter();
            parentSlot.addHandler(engine);
        }

        return true;
    }

    // false when the window already holds a child that excludes this plugin
    private final boolean isUnblocked(ViewWindow host) {
        Child[] cp = host.getChildren();

        for (int i = 0; i < cp.length; i++) {
            String childName = cp[i].getName();
            if (StringTable.get(80422).equals(childName)) {
                return false;
            }
        }

        return true;
    }

    public void dispose() {
        owner.removePaintHandler(this);
        engine.delayHide();

        if (parentSlot != null) {
            parentSlot.removeHandler(engine);
        }

        engine = null;
    }

    /**
     * Every key from the owner is cast to BrowserFrame and repainted. A failure on one is logged
     * and the rest still repaint.
     */
    public void onEvent(Message ps) {
        if (ps.isType(StringTable.get(105146))) {
            engine.options.visible = ps.getNumber(StringTable.get(24094)).intValue() != 0;
            engine.options.highlighted = ps.getNumber(StringTable.get(-12017)).intValue() != 0;
            engine.options.text = ps.getString(StringTable.get(2068));

            if (ps.hasValue((Object) StringTable.get(105155)) && ps.getString(StringTable.get(105155)) != null) {
                engine.options.command = ps.getString(StringTable.get(105155));
            }

            engine.options.showIcons = ps.getBooleanOr(StringTable.get(105159), true);

            if (owner != null) {
                Enumeration f = owner.listWindows();

                while (f.hasMoreElements()) {
                    try {
                        ((BrowserFrame) f.nextElement()).getRootPanel().repaint();
                    } catch (Exception er) {
                        owner.logError(StringTable.get(105170), er, "");
                    }
                }
            }
        }
    }

    public boolean isLazy() {
        return false;
    }

    /**
     * Acts only on a window that holds a blocking child. There, every LabelButton on its root
     * panel is hidden.
     */
    public void handle(ViewWindow host, Child extra) {
        if (host == null || isUnblocked(host)) {
            return;
        }

        List<Element> p = (List<Element>) host.getRootPanel().getElements();

        for (Element e : p) {
            if (e instanceof LabelButton) {
                e.delayHide();
            }
        }
    }
}
