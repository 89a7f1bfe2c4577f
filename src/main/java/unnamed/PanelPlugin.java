package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.util.Hashtable;

public class PanelPlugin implements Child {
    private ViewWindow host;
    private AppContext environment;
    private String name;

    private Color background = Color.WHITE;
    private ChatArea view;
    private boolean active = true;

    private Panel wrapper = null;
    private int depth = 0;

    /**
     * The gravity key is required; parseInt fails without it. The host must be a BrowserFrame.
     */
    public boolean init(String name, AppContext p, ViewWindow host, Message args, Hashtable prop) {
        this.host = host;
        this.environment = p;
        this.name = name;
        int gravity = Integer.parseInt((String) prop.get(StringTable.get(7476)));

        if (prop.containsKey(StringTable.get(1281))) {
            background = ChatArea.decodeColor((String) prop.get(StringTable.get(1281)));
        }

        if (prop.containsKey(StringTable.get(105400))) {
            depth = Integer.parseInt("" + prop.get(StringTable.get(105400)));
        }

        BrowserFrame realHost = (BrowserFrame) host;
        attachView(gravity);
        realHost.validate();

        return true;
    }

    /**
     * An empty center slot takes the wrapper directly. A center Panel holding a view triggers
     * nesting by depth. A center Panel without a view, or a non-Panel center component, leaves the
     * wrapper unattached.
     */
    private final void attachView(int gravity) {
        BrowserFrame realHost = (BrowserFrame) host;
        view = new ChatArea((AppletClient) environment, 1000, 1000, true, true, false);
        view.setDepth(depth);
        view.setBackground(background);
        view.setFillColor(background);
        view.setParentFrame((Frame) realHost);
        view.setMode(1, gravity);
        view.setActive(false);
        view.refresh();
        wrapper = new Panel(new BorderLayout());
        wrapper.add(view, StringTable.get(1963));

        Component cen = ((BorderLayout) realHost.getCenterPanel().getLayout()).getLayoutComponent(StringTable.get(1963));

        if (cen != null) {
            if (cen instanceof Panel) {
                LayoutManager lm = ((Panel) cen).getLayout();
                if (lm instanceof BorderLayout
                        && ((BorderLayout) lm).getLayoutComponent(StringTable.get(1963)) instanceof ChatArea) {
                    nestView(wrapper, (Panel) cen);
                } else {
                    realHost.getCenterPanel().add(wrapper, StringTable.get(1963));
                }
            }
        } else {
            realHost.getCenterPanel().add(wrapper, StringTable.get(1963));
        }
    }

    /**
     * Walks down the chain of wrappers linked through the inner slot. The wrapper is inserted
     * above the first view whose depth is at most this one, and that panel moves into the
     * wrapper's inner slot. Depth therefore never increases going inward, and on equal depth the
     * newer wrapper sits outside.
     */
    private final void nestView(Panel me, Panel es) {
        BrowserFrame realHost = (BrowserFrame) host;
        BorderLayout el = (BorderLayout) es.getLayout();

        if (el.getLayoutComponent(StringTable.get(1963)) instanceof ChatArea) {
            ChatArea com = (ChatArea) el.getLayoutComponent(StringTable.get(1963));

            System.out.println(com.getDepth());
            if (com.getDepth() <= depth) {
                if (es.getParent() == realHost.getCenterPanel()) {
                    realHost.getCenterPanel().add(me, StringTable.get(1963));
                } else if (es.getParent() != null) {
                    es.getParent().add(me, StringTable.get(1945));
                }
                me.add(es, StringTable.get(1945));
            } else {
                Component tm = el.getLayoutComponent(StringTable.get(1945));

                if (tm instanceof Panel) {
                    nestView(me, (Panel) tm);
                } else {
                    es.add(me, StringTable.get(1945));
                }
            }
        }
    }

    /**
     * Ignored after dispose.
     */
    public void onEvent(Message msg) {
        if (!active) {
            return;
        }

        if (msg.isType(StringTable.get(105348))) {
            view.clearContent();
            view.load(msg.getString(StringTable.get(105366)));
        } else if (msg.isType(StringTable.get(105382))) {
            dispose();
        }
    }

    /**
     * Puts the wrapper's inner panel where the wrapper was, so the rest of the chain stays
     * attached.
     */
    public void dispose() {
        BrowserFrame realHost = (BrowserFrame) host;

        if (wrapper != null) {
            wrapper.remove(view);

            Component tm = ((BorderLayout) wrapper.getLayout()).getLayoutComponent(StringTable.get(1945));

            if (tm == null) {
                if (wrapper.getParent() != null) {
                    wrapper.getParent().remove(wrapper);
                }
            } else {
                if (wrapper.getParent() == realHost.getCenterPanel()) {
                    realHost.getCenterPanel().remove(wrapper);
                    realHost.getCenterPanel().add(tm, StringTable.get(1963));
                } else if (wrapper.getParent() != null) {
                    wrapper.getParent().add(tm, StringTable.get(1945));
                    wrapper.getParent().remove(wrapper);
                }
            }
        }

        realHost.validate();
        active = false;
    }

    public String getName() {
        return name;
    }

    public boolean isCacheable() {
        return false;
    }

    public boolean isLazy() {
        return false;
    }
}
