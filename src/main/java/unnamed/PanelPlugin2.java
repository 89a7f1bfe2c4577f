package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Panel;
import java.util.Hashtable;

/**
 * Embeds a ChatArea view in the host's top panel and reloads it when a matching message arrives.
 */
public class PanelPlugin2 implements Child {
    private String name;
    private ChatArea view;
    private String channel;
    private ViewWindow host;

    public String getName() {
        return name;
    }

    /**
     * The window must be a BrowserFrame or the casts fail. The channel is the window title at
     * attach time, and the method always returns true.
     */
    public boolean init(String name, AppContext client, ViewWindow window, Message message, Hashtable options) {
        host = window;
        channel = window.getTitle();
        this.name = name;
        view = createView(client, options, window);
        ((BrowserFrame) host).getTopPanel().add(view, StringTable.get(1963));
        // The south panel is detached from any parent before the frame is laid out again with
        // BorderLayout.
        Panel panel = ((BrowserFrame) host).getSouthPanel();
        if (panel.getParent() != null)
            panel.getParent().remove(panel);
        ((BrowserFrame) host).setLayout(new BorderLayout());
        ((BrowserFrame) host).add(((BrowserFrame) host).getTopPanel(), StringTable.get(1945));
        ((BrowserFrame) host).getTopPanel().add(((BrowserFrame) host).getContentRoot(), StringTable.get(1945));
        ((BrowserFrame) host).setVisible(true);
        AppletClient.showFrame((BrowserFrame) host);
        // The option value is split on ';' and each entry is passed to addIgnored.
        if (options.containsKey(StringTable.get(105336))) {
            String[] entries = AppletClient.splitString(options.get(StringTable.get(105336)).toString(), ';');
            for (int index = 0; index < entries.length; index++)
                ((BrowserFrame) host).addIgnored(entries[index]);
        }
        return true;
    }

    private final ChatArea createView(AppContext client, Hashtable options, ViewWindow window) {
        // Size defaults to 300 by 200. A non-numeric value throws NumberFormatException out of
        // init.
        int width = readIntOption(options, StringTable.get(7470), 300);
        int height = readIntOption(options, StringTable.get(7476), 200);
        // Reuses the view when one already exists; otherwise builds a new one.
        ChatArea panelView = (view == null) ? new ChatArea((AppletClient)client, 10000, 10000, false, false, false, null, null, null, true) : view;
        // The colour option is wrapped in StringTable.get(1082) and StringTable.get(1084) before parsing. It sets
        // both the background and the colour.
        if (options.containsKey(StringTable.get(1281))) {
            Color color = ChatArea.decodeColor(StringTable.get(1082) + options.get(StringTable.get(1281)) + StringTable.get(1084));
            panelView.setBackground(color);
            panelView.setAreaBackground(color);
        }
        panelView.setParentFrame((BrowserFrame)window);
        panelView.setSize(width, height);
        panelView.setPreferredSize(new Dimension(width, height));
        panelView.setResizable(false);
        panelView.pack();
        return panelView;
    }

    /**
     * The value is trimmed before parsing, so " 250 " reads as 250.
     */
    private final int readIntOption(Hashtable options, String key, int defaultValue) {
        if (options.containsKey(key))
            return Integer.parseInt(options.get(key).toString().trim());
        return defaultValue;
    }

    public void dispose() {
        ((BrowserFrame)host).getTopPanel().remove(view);
    }

    /**
     * Acts only on messages carrying StringTable.get(105320) whose StringTable.get(3226) field equals this
     * channel. The view is reset, refreshed, opened and shown in that order.
     */
    public synchronized void onEvent(Message message) {
        if (message.isType(StringTable.get(105320)) &&
                channel.equals(message.getString(StringTable.get(3226)))) {
            view.clearContent();
            view.refresh();
            view.open(message.getString(StringTable.get(2068)), true, true);
            view.show();
        }
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isLazy() {
        return false;
    }
}
