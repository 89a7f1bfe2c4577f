package unnamed;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A chat window's name list, its document: the members of the
 * channel one per row, with a status line. A click selects a name (Ctrl adds to the selection); a
 * double click reports 'r' + name to the owning window as an ActionEvent with the click's
 * modifiers. Overlays registered with addOverlay are painted over the rows, in document
 * coordinates, until they report that they have finished.
 */
public class ChatPane extends Panel implements AdjustmentListener {
    public Hashtable commands;
    public Object style;
    public Color listBackground;
    public Color highlight;
    public boolean highlightChanged;
    public Color normalColor;
    public Color fillColor = new Color(0xc0c0ff);
    public final Rows list = new Rows();
    public final NameList nameList = new NameList();
    public final Viewport viewport = new Viewport();

    private final AppletHost host;
    private BrowserFrame owner;
    private final Label status = new Label();
    private final Scrollbar scrollbar = new Scrollbar(Scrollbar.VERTICAL, 0, 1, 0, 1);
    private Dimension cellSize = new Dimension(200, 80);
    private final Vector selected = new Vector();
    private final Vector cells = new Vector();
    private final Vector flags = new Vector();
    private final Hashtable overlays = new Hashtable();
    private final Hashtable panels = new Hashtable();

    public ChatPane(AppletHost host, BrowserFrame owner, int columns, Color background, boolean a, boolean b, boolean c) {
        this(host, owner, columns, background, a, b, c, null);
    }

    public ChatPane(AppletHost host, BrowserFrame owner, int columns, Color background, boolean a, boolean b, boolean c, BrowserFrame listener) {
        super(new BorderLayout());
        this.host = host;
        this.owner = owner;
        listBackground = background;
        normalColor = background;
        list.setBackground(background);
        scrollbar.addAdjustmentListener(this);
        add(list, BorderLayout.CENTER);
        add(scrollbar, BorderLayout.EAST);
        add(status, BorderLayout.SOUTH);
    }

    /** The member names in names, separated by StringTable.get(9707), replace the list. */
    public void showText(String names) {
        clearItems();
        String sep = StringTable.get(9707);
        int from = 0;
        while (from <= names.length()) {
            int at = names.indexOf(sep, from);
            String name = (at < 0 ? names.substring(from) : names.substring(from, at)).trim();
            if (name.length() > 0)
                addName(name);
            if (at < 0)
                break;
            from = at + sep.length();
        }
        list.contentChanged();
    }

    private void addName(String name) {
        nameList.lookup.put(name, Integer.valueOf(nameList.items.size()));
        nameList.items.addElement(name);
        cells.addElement(null);
        flags.addElement(Boolean.FALSE);
    }

    public void clearItems() {
        nameList.items.removeAllElements();
        nameList.lookup.clear();
        cells.removeAllElements();
        flags.removeAllElements();
        selected.removeAllElements();
        list.contentChanged();
    }

    public int itemCount() {
        return nameList.items.size();
    }

    public String getItemKey(int i) {
        return (String) nameList.items.elementAt(i);
    }

    public void setItemCell(int i, Cell cell, Integer a, Integer b) {
        cells.setElementAt(cell, i);
        list.repaint();
    }

    public void setItemIcon(int i, Cell cell) {
        cells.setElementAt(cell, i);
        list.repaint();
    }

    public void setItemFlag(int i, boolean flag) {
        flags.setElementAt(Boolean.valueOf(flag), i);
        list.repaint();
    }

    public String[] getSelectedNames() {
        String[] names = new String[selected.size()];
        selected.copyInto(names);
        return names;
    }

    public boolean isSelectionLocked() {
        return false;
    }

    public String[] getNames() {
        String[] names = new String[nameList.items.size()];
        nameList.items.copyInto(names);
        return names;
    }

    public void setOwner(BrowserFrame owner) {
        this.owner = owner;
    }

    public void setCellSize(int w, int h) {
        cellSize = new Dimension(w, h);
        invalidate();
    }

    public Dimension getPreferredSize() {
        return new Dimension(cellSize.width, Math.max(cellSize.height, super.getPreferredSize().height));
    }

    public void setStatus(String s) {
        status.setText(s);
    }

    /** The y of the name's row in document coordinates, or -1 when the name is not listed. */
    public int getOffset(String name) {
        Integer index = (Integer) nameList.lookup.get(name);
        return index == null ? -1 : index.intValue() * list.rowHeight();
    }

    public void addOverlay(String key, Element overlay) {
        overlays.put(key, overlay);
        list.repaint();
    }

    /** A panel shown above the names under a key; one under the same key is replaced. */
    public void addPanel(String key, Object panel) {
        Object old = panels.put(key, panel);
        if (old instanceof Component)
            remove((Component) old);
        if (panel instanceof Component)
            add((Component) panel, BorderLayout.NORTH);
        validate();
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        viewport.scrollY = e.getValue();
        list.repaint();
    }

    private void select(String name, boolean add) {
        if (!add)
            selected.removeAllElements();
        if (selected.contains(name))
            selected.removeElement(name);
        else
            selected.addElement(name);
        list.repaint();
        if (owner != null)
            owner.refreshLabels();
    }

    /** The scroll position of the rows. */
    public static class Viewport {
        int scrollY;

        public int getScrollX() {
            return 0;
        }

        public int getScrollY() {
            return scrollY;
        }
    }

    /** The names and the index of each; the current name is the one selected last. */
    public class NameList {
        public final Vector items = new Vector();
        public final Hashtable lookup = new Hashtable();

        public void setCurrent(String name) {
            select(name, false);
        }

        public void setCurrentIndex(int index) {
            int y = index * list.rowHeight();
            if (y < viewport.scrollY || y >= viewport.scrollY + list.getHeight())
                scrollbar.setValue(y);
            viewport.scrollY = scrollbar.getValue();
            list.repaint();
        }
    }

    /** The rows: painted names, the selection, the flag and the overlays. */
    public class Rows extends Canvas {
        Rows() {
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    int row = (e.getY() + viewport.scrollY) / rowHeight();
                    if (row < 0 || row >= nameList.items.size())
                        return;
                    String name = (String) nameList.items.elementAt(row);
                    if (e.getClickCount() >= 2) {
                        if (owner != null)
                            owner.actionPerformed(new ActionEvent(ChatPane.this, ActionEvent.ACTION_PERFORMED, "r" + name, e.getModifiers()));
                    } else {
                        select(name, (e.getModifiers() & InputEvent.CTRL_MASK) != 0);
                    }
                }
            });
        }

        int rowHeight() {
            Font font = getFont() != null ? getFont() : ChatArea.createFont(false, false, 12);
            return ChatArea.metrics(font).getHeight() + 2;
        }

        void contentChanged() {
            int total = nameList.items.size() * rowHeight();
            int visible = Math.max(1, getHeight());
            scrollbar.setValues(Math.min(viewport.scrollY, Math.max(0, total - visible)), visible, 0, Math.max(visible, total));
            viewport.scrollY = scrollbar.getValue();
            repaint();
        }

        public void paint(Graphics g) {
            Font font = getFont() != null ? getFont() : ChatArea.createFont(false, false, 12);
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            int h = rowHeight();
            for (int i = 0; i < nameList.items.size(); i++) {
                int y = i * h - viewport.scrollY;
                if (y + h < 0 || y > getHeight())
                    continue;
                String name = (String) nameList.items.elementAt(i);
                if (selected.contains(name)) {
                    g.setColor(fillColor);
                    g.fillRect(0, y, getWidth(), h);
                }
                Cell cell = (Cell) cells.elementAt(i);
                int x = 4;
                if (cell != null) {
                    cell.draw(g, x, y + 1, h - 2, h - 2, this);
                    x += h;
                }
                g.setColor(((Boolean) flags.elementAt(i)).booleanValue() && highlight != null ? highlight : Color.black);
                g.drawString(name, x, y + 1 + fm.getAscent());
            }
            for (Enumeration e = overlays.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                Element overlay = (Element) overlays.get(key);
                if (overlay.paintFrame(g, 0, -viewport.scrollY, getWidth(), getHeight(), this)) {
                    overlays.remove(key);
                    overlay.delayHide();
                } else
                    overlay.paintOverlay(g, getWidth(), getHeight(), this);
            }
            if (!overlays.isEmpty())
                host.repaintAfter(this, 40L);
        }

        public void update(Graphics g) {
            g.clearRect(0, 0, getWidth(), getHeight());
            paint(g);
        }
    }
}
