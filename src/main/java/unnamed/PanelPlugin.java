/*
 * Places a ChatArea, wrapped in a BorderLayout panel, into the host frame's centre panel. When
 * another view already sits there, the wrappers are nested by depth: a view at a given depth wraps
 * every view of equal or lower depth inside its 1945 slot. onEvent either reloads the view's
 * content from a message or removes the view. dispose unlinks the wrapper and moves any nested
 * wrapper up into its place.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
    /**
     * Decides where this view goes in the nested chain: the larger the depth, the further out it
     * sits.
     */
    private int depth = 0;

    public boolean init(String name, AppContext context, ViewWindow host, Message args, Hashtable params) {
        this.host = host;
        this.environment = context;
        this.name = name;
        // The gravity parameter is required; a missing or non-numeric value throws
        // NumberFormatException.
        int gravity = Integer.parseInt((String) params.get(StringTable.get(7476)));

        if (params.containsKey(StringTable.get(1281))) {
            background = ChatArea.decodeColor((String) params.get(StringTable.get(1281)));
        }

        if (params.containsKey(StringTable.get(105400))) {
            // Concatenating with an empty string lets any stored object type be parsed from its
            // text.
            depth = Integer.parseInt("" + params.get(StringTable.get(105400)));
        }

        // The host must be a BrowserFrame. validate runs after attaching so that the new layout
        // takes effect.
        BrowserFrame realHost = (BrowserFrame) host;
        attachView(gravity);
        realHost.validate();

        return true;
    }

    private final void attachView(int gravity) {
        BrowserFrame realHost = (BrowserFrame) host;
        view = new ChatArea((AppletClient) environment, 1000, 1000, true, true, false);
        view.setDepth(depth);
        view.setBackground(background);
        view.setFillColor(background);
        view.setParentFrame(realHost);
        view.setMode(1, gravity);
        // Created inactive, with a 1000 by 1000 size and a background that also sets the fill
        // colour.
        view.setActive(false);
        view.refresh();
        wrapper = new Panel(new BorderLayout());
        wrapper.add(view, StringTable.get(1963));

        // Assumes the centre panel uses a BorderLayout; the cast throws otherwise.
        Component center = ((BorderLayout) realHost.getCenterPanel().getLayout()).getLayoutComponent(StringTable.get(1963));

        // With an empty slot, or a panel whose own centre is not a ChatArea, the wrapper goes
        // straight into the slot. A slot holding a non-panel component gets nothing added, so the
        // view is never shown.
        if (center != null) {
            if (center instanceof Panel) {
                LayoutManager layout = ((Panel) center).getLayout();
                if (layout instanceof BorderLayout
                        && ((BorderLayout) layout).getLayoutComponent(StringTable.get(1963)) instanceof ChatArea) {
                    nestView(wrapper, (Panel) center);
                } else {
                    realHost.getCenterPanel().add(wrapper, StringTable.get(1963));
                }
            }
        } else {
            realHost.getCenterPanel().add(wrapper, StringTable.get(1963));
        }
    }

    /**
     * Walks down the chain of wrappers. With outer-to-inner depths 5 then 2 and a new depth of 3,
     * the walk skips 5 and places the new wrapper around 2.
     */
    private final void nestView(Panel newWrapper, Panel existing) {
        BrowserFrame realHost = (BrowserFrame) host;
        BorderLayout layout = (BorderLayout) existing.getLayout();

        if (layout.getLayoutComponent(StringTable.get(1963)) instanceof ChatArea) {
            ChatArea existingView = (ChatArea) layout.getLayoutComponent(StringTable.get(1963));

            System.out.println(existingView.getDepth());
            // Found the place: the new wrapper takes the existing wrapper's slot, and the existing
            // wrapper moves inside the new wrapper's 1945 slot.
            if (existingView.getDepth() <= depth) {
                if (existing.getParent() == realHost.getCenterPanel()) {
                    realHost.getCenterPanel().add(newWrapper, StringTable.get(1963));
                } else if (existing.getParent() != null) {
                    existing.getParent().add(newWrapper, StringTable.get(1945));
                }
                // Adding to the new wrapper also detaches the existing wrapper from its old
                // parent.
                newWrapper.add(existing, StringTable.get(1945));
            } else {
                // Otherwise the walk descends into the inner wrapper; at the bottom of the chain,
                // the new wrapper is attached there.
                Component inner = layout.getLayoutComponent(StringTable.get(1945));

                if (inner instanceof Panel) {
                    nestView(newWrapper, (Panel) inner);
                } else {
                    existing.add(newWrapper, StringTable.get(1945));
                }
            }
        }
    }

    public void onEvent(Message msg) {
        // After dispose, every event is ignored.
        if (!active) {
            return;
        }

        if (msg.isType(StringTable.get(105348))) {
            // The old content is cleared before the new content is loaded from the message.
            view.clearContent();
            view.load(msg.getString(StringTable.get(105366)));
        } else if (msg.isType(StringTable.get(105382))) {
            dispose();
        }
    }

    public void dispose() {
        BrowserFrame realHost = (BrowserFrame) host;

        if (wrapper != null) {
            wrapper.remove(view);

            // An inner nested wrapper is promoted into this wrapper's place, so views deeper in
            // the chain stay attached.
            Component inner = ((BorderLayout) wrapper.getLayout()).getLayoutComponent(StringTable.get(1945));

            if (inner == null) {
                if (wrapper.getParent() != null) {
                    wrapper.getParent().remove(wrapper);
                }
            } else {
                // Which slot the inner wrapper moves into depends on the parent: the centre
                // panel's 1963 slot or a parent wrapper's 1945 slot.
                if (wrapper.getParent() == realHost.getCenterPanel()) {
                    realHost.getCenterPanel().remove(wrapper);
                    realHost.getCenterPanel().add(inner, StringTable.get(1963));
                } else if (wrapper.getParent() != null) {
                    wrapper.getParent().add(inner, StringTable.get(1945));
                    wrapper.getParent().remove(wrapper);
                }
            }
        }

        realHost.validate();
        // Marked inactive even when there was no wrapper to remove.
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
