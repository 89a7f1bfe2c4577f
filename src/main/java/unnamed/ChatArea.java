package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The markup/chat view: a transcript of markup lines with a
 * scroll bar, the host of overlay elements and their mouse router, and the static font, colour
 * and text helpers the program draws with.
 */
public class ChatArea extends Panel implements AdjustmentListener {

    // ---- static helpers ----

    public static final Vector registeredIds = new Vector();

    private static final Hashtable fontCache = new Hashtable();
    private static final Graphics2D measureGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    public static Font createFont(boolean bold, boolean italic, int size) {
        int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
        String key = style + "/" + size;
        Font font = (Font) fontCache.get(key);
        if (font == null) {
            font = new Font(StringTable.get(9122), style, size);
            fontCache.put(key, font);
        }
        return font;
    }

    public static FontMetrics metrics(Font font) {
        synchronized (measureGraphics) {
            return measureGraphics.getFontMetrics(font);
        }
    }

    public static Object[] getMetricsArray(Font font) {
        return new Object[] {metrics(font)};
    }

    public static int stringWidth(String s, Font font) {
        return metrics(font).stringWidth(s);
    }

    /**
     * Cuts text to the given pixel width; a cut text ends with the ellipsis, and the whole result
     * stays within the width.
     */
    public static String fitText(String text, int width, Font font, String ellipsis) {
        FontMetrics fm = metrics(font);
        if (fm.stringWidth(text) <= width)
            return text;
        int room = width - fm.stringWidth(ellipsis);
        int end = text.length();
        while (end > 0 && fm.stringWidth(text.substring(0, end)) > room)
            end--;
        return text.substring(0, end) + ellipsis;
    }

    /**
     * Breaks text into lines of at most width pixels, at spaces where possible. A word wider than
     * the width is broken inside.
     */
    public static String[] wrapLines(String text, int width, FontMetrics fm) {
        Vector lines = new Vector();
        String rest = text;
        while (rest.length() > 0) {
            if (fm.stringWidth(rest) <= width) {
                lines.addElement(rest);
                break;
            }
            int end = 1;
            while (end < rest.length() && fm.stringWidth(rest.substring(0, end + 1)) <= width)
                end++;
            int space = rest.lastIndexOf(' ', end);
            if (space > 0)
                end = space;
            lines.addElement(rest.substring(0, end));
            rest = rest.substring(end).trim();
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * Wraps like wrapLines and keeps at most maxLines lines; when lines are dropped the last kept
     * one is cut to end with the ellipsis.
     */
    public static String[] wrapText(String text, int width, Font font, FontMetrics fm, int maxLines, String ellipsis) {
        String[] lines = wrapLines(text, width, fm);
        if (lines.length <= maxLines)
            return lines;
        String[] result = new String[maxLines];
        System.arraycopy(lines, 0, result, 0, maxLines);
        String last = result[maxLines - 1];
        while (last.length() > 0 && fm.stringWidth(last + ellipsis) > width)
            last = last.substring(0, last.length() - 1);
        result[maxLines - 1] = last + ellipsis;
        return result;
    }

    /**
     * Reads a colour written as hex digits or as "r,g,b", in the StringTable.get(1082) and get(1084)
     * its callers put around it (GraphicsUtil adds whichever is missing). Returns null for anything else.
     */
    public static Color decodeColor(String s) {
        if (s == null)
            return null;
        String t = s.trim();
        if (t.startsWith(StringTable.get(1082)))
            t = t.substring(StringTable.get(1082).length());
        if (t.endsWith(StringTable.get(1084)))
            t = t.substring(0, t.length() - StringTable.get(1084).length());
        try {
            if (t.indexOf(',') >= 0) {
                String[] parts = t.split(",");
                return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
            return new Color((int) Long.parseLong(t, 16) & 0xffffff);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Color toColor(Object o) {
        if (o instanceof Message)
            return decodeColor(String.valueOf(((Message) o).getValue()));
        return o == null ? null : decodeColor(o.toString());
    }

    /** Mixes a and b channel by channel: weight percent of a for the colour, alphaWeight percent for the alpha. */
    public static Color blend(Color a, Color b, int weight, int alphaWeight) {
        return new Color((a.getRed() * weight + b.getRed() * (100 - weight)) / 100,
                (a.getGreen() * weight + b.getGreen() * (100 - weight)) / 100,
                (a.getBlue() * weight + b.getBlue() * (100 - weight)) / 100,
                (a.getAlpha() * alphaWeight + b.getAlpha() * (100 - alphaWeight)) / 100);
    }

    public static Color lighten(Color c) {
        return new Color((c.getRed() + 255) / 2, (c.getGreen() + 255) / 2, (c.getBlue() + 255) / 2, c.getAlpha());
    }

    public static boolean isDefault(Object theme) {
        return theme == null;
    }

    /** Moves current halfway to target; returns target once they are one pixel apart or less. */
    public static int easeToward(int target, int current) {
        int d = target - current;
        if (Math.abs(d) <= 1)
            return target;
        return current + d / 2;
    }

    public static String substitute(String s, String token, String repl) {
        if (token.length() == 0)
            return s;
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int at;
        while ((at = s.indexOf(token, from)) >= 0) {
            sb.append(s, from, at).append(repl);
            from = at + token.length();
        }
        return sb.append(s.substring(from)).toString();
    }

    public static String insertAt(String s, String token, int index) {
        return s.substring(0, index) + token + s.substring(index);
    }

    public static String urlKey(String url) {
        return url == null ? null : url.toLowerCase();
    }

    public static void paintBox(Graphics g, Color fill, Color border, int x, int y, int w, int h) {
        if (fill != null) {
            g.setColor(fill);
            g.fillRect(x, y, w, h);
        }
        if (border != null) {
            g.setColor(border);
            g.drawRect(x, y, w - 1, h - 1);
        }
    }

    public static void fillGradient(Graphics2D g, int x, int y, int w, int h, Color from, Color to) {
        g.setPaint(new GradientPaint(x, y, from, x, y + h, to));
        g.fillRect(x, y, w, h);
    }

    public static void drawGradient(Graphics2D g, int w, int h, Color from, Color to) {
        fillGradient(g, 0, 0, w, h, from, to);
    }

    public static void paintGradient(Graphics g, Color from, Color to, int x, int y, int w, int h, int alpha) {
        fillGradient((Graphics2D) g, x, y, w, h, withAlpha(from, alpha), withAlpha(to, alpha));
    }

    private static Color withAlpha(Color c, int alpha) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, alpha)));
    }

    /** Fills the box with horizontal bands running through the palette from top to bottom. */
    public static void fillPalette(Graphics g, int x, int y, int w, int h, Color[] palette) {
        if (palette == null || palette.length == 0)
            return;
        for (int row = 0; row < h; row++) {
            g.setColor(palette[Math.min(palette.length - 1, row * palette.length / Math.max(1, h))]);
            g.drawLine(x, y + row, x + w - 1, y + row);
        }
    }

    /** Fills the triangle of the three points with a gradient from the first point to the last. */
    public static void fillTriangle(Graphics2D g, int x1, int y1, int x2, int y2, int x3, int y3, Color from, Color to) {
        g.setPaint(new GradientPaint(x1, y1, from, x3, y3, to));
        g.fillPolygon(new Polygon(new int[] {x1, x2, x3}, new int[] {y1, y2, y3}, 3));
    }

    public static void drawOutlined(Graphics g, String s, int x, int y, int outline) {
        Color color = g.getColor();
        g.setColor(Color.black);
        for (int dx = -outline; dx <= outline; dx++) {
            for (int dy = -outline; dy <= outline; dy++) {
                if (dx != 0 || dy != 0)
                    g.drawString(s, x + dx, y + dy);
            }
        }
        g.setColor(color);
        g.drawString(s, x, y);
    }

    /** Draws the cell inside the box, pad pixels in from each side; a background fills the box first. */
    public static void drawImage(Graphics2D g, Cell cell, int pad, int w, int h, Color background, boolean keepRatio, ImageObserver observer) {
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, w, h);
        }
        int iw = w - 2 * pad;
        int ih = h - 2 * pad;
        if (keepRatio) {
            Image image = cell.getDisplayImage();
            int cw = image.getWidth(observer);
            int ch = image.getHeight(observer);
            if (cw > 0 && ch > 0) {
                float scale = Math.min((float) iw / cw, (float) ih / ch);
                int sw = (int) (cw * scale);
                int sh = (int) (ch * scale);
                cell.draw(g, pad + (iw - sw) / 2, pad + (ih - sh) / 2, sw, sh, observer);
                return;
            }
        }
        cell.draw(g, pad, pad, iw, ih, observer);
    }

    public static void drawSquareImage(Graphics g, Cell cell, int x, int y, int size, ImageObserver observer, Cell.DrawParams params) {
        cell.draw(g, x, y, size, size, observer);
    }

    // ---- the view ----

    /** The component that paints the transcript. */
    public final TextView view;
    public ScrollSource scroller;
    public ScrollBarAdapter scrollPane;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    public final ControllerHolder controller = new ControllerHolder();
    public Font font = createFont(false, false, 12);
    public int fontSize = 12;
    public boolean compact;
    public boolean blinkState;
    public boolean closing;
    public PropertyChangeListener changeListener;
    public final StyleSet styleSet = new StyleSet();

    protected final AppletClient host;
    protected final Vector lines = new Vector();
    private final Vector elements = new Vector();
    private MouseRouter mouseRouter;
    private int maxLines;
    private final boolean appletMode;
    private ActionListener listener;
    private Frame frame;
    private ComponentHost componentHost;
    private Dimension initialSize;
    private boolean autoScroll = true;
    private boolean framed;
    private String startMarker;
    private String endMarker;
    private String kind = "";
    private int viewState;
    private Color textColor = Color.black;
    private Color borderColor;
    private boolean wrap = true;
    private int lineLimit;
    private int depth;
    private int startOffset;
    private boolean active = true;
    private Object theme;
    private boolean[] options = new boolean[4];
    private final Hashtable parameters = new Hashtable();
    private Cell styleImage;

    public ChatArea(AppletClient host, int maxLines, int bufferSize, boolean scrollless, boolean wrap, boolean appletMode) {
        this(host, maxLines, bufferSize, scrollless, wrap, appletMode, null, null, null, false);
    }

    public ChatArea(AppletClient host, int maxLines, int bufferSize, boolean scrollless, boolean wrap, boolean appletMode, Object group) {
        this(host, maxLines, bufferSize, scrollless, wrap, appletMode, group, null, null, false);
    }

    public ChatArea(AppletClient host, int maxLines, int bufferSize, boolean scrollless, boolean wrap, boolean appletMode, Object group, Object owner, Object listener) {
        this(host, maxLines, bufferSize, scrollless, wrap, appletMode, group, owner, listener, false);
    }

    /**
     * owner may be the Frame the view sits in and the ComponentHost that holds it; listener gets
     * an ActionEvent with ' ' + word when a word of the transcript is clicked.
     */
    public ChatArea(AppletClient host, int maxLines, int bufferSize, boolean scrollless, boolean wrap, boolean appletMode, Object group, Object owner, Object listener, boolean forwardEvents) {
        super(new BorderLayout());
        this.host = host;
        this.maxLines = maxLines;
        this.wrap = wrap;
        this.appletMode = appletMode;
        if (owner instanceof Frame)
            frame = (Frame) owner;
        if (owner instanceof ComponentHost)
            componentHost = (ComponentHost) owner;
        if (listener instanceof ActionListener)
            this.listener = (ActionListener) listener;
        view = new TextView();
        add(view, BorderLayout.CENTER);
        if (appletMode) {
            scroller = new ScrollBarPanel();
        } else {
            scrollPane = new ScrollBarAdapter();
            scroller = scrollPane;
        }
        scroller.addListener(this);
        if (!scrollless)
            add(scroller.getComponent(), BorderLayout.EAST);
    }

    /** Painted into a scene (EditorComponent), where it has no window of its own, the transcript is drawn there. */
    public void paint(Graphics g) {
        if (isDisplayable()) {
            super.paint(g);
        } else {
            view.setSize(getSize());
            view.paint(g);
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        autoScroll = scroller.getValue() + scroller.getVisibleAmount() >= scroller.getMaximum();
        view.repaint();
    }

    // ---- transcript ----

    /**
     * Adds a line. A framed view puts the start and end markers around it; when scroll is set
     * the view jumps to the end. Lines beyond maxLines drop off the top.
     */
    public synchronized void append(String s, boolean scroll, boolean noPrefix) {
        String line = framed && startMarker != null ? startMarker + s + (endMarker == null ? "" : endMarker) : s;
        lines.addElement(line);
        while (maxLines > 0 && lines.size() > maxLines)
            lines.removeElementAt(0);
        if (scroll)
            autoScroll = true;
        contentChanged();
    }

    public void appendText(String s, boolean scroll) {
        append(s, scroll, true);
    }

    public void appendLine(String s) {
        append(s, true, true);
    }

    public void appendMessage(String s) {
        append(s, true, false);
    }

    public void showNotice(String s) {
        append(s, true, true);
    }

    public void showError(String s) {
        append(s, true, true);
    }

    /** Replaces the whole document with the text, one line per '\n'. */
    public synchronized void setText(String s) {
        lines.removeAllElements();
        if (s != null) {
            String[] parts = s.split("\n", -1);
            for (int i = 0; i < parts.length; i++)
                lines.addElement(parts[i]);
        }
        contentChanged();
    }

    public void setText(String s, boolean scroll) {
        setText(s);
        if (scroll)
            autoScroll = true;
    }

    public void showText(String s, boolean clear, boolean scroll) {
        if (clear)
            lines.removeAllElements();
        append(s, scroll, true);
    }

    public synchronized String getText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0)
                sb.append('\n');
            sb.append(lines.elementAt(i));
        }
        return sb.toString();
    }

    public synchronized Vector getLines() {
        return (Vector) lines.clone();
    }

    public synchronized void clearContent() {
        lines.removeAllElements();
        contentChanged();
    }

    public void scrollToEnd() {
        autoScroll = true;
        view.repaint();
    }

    public void refresh() {
        contentChanged();
    }

    public String localize(String s) {
        return BrowserFrame.stripMarkup(s);
    }

    /** The laid-out height of the text in pixels. */
    public int getTextLength() {
        return view.layoutLines().size() * metrics(font).getHeight();
    }

    private void contentChanged() {
        Vector laid = view.layoutLines();
        int rows = Math.max(1, view.visibleRows());
        if (autoScroll)
            scroller.setValues(Math.max(0, laid.size() - rows), rows, 0, Math.max(rows, laid.size()));
        else
            scroller.setValues(Math.min(scroller.getValue(), Math.max(0, laid.size() - rows)), rows, 0, Math.max(rows, laid.size()));
        changeSupport.firePropertyChange(StringTable.get(-21275), null, Integer.valueOf(laid.size()));
        view.repaint();
    }

    // ---- settings ----

    public void setFramed(boolean framed) { this.framed = framed; }
    public void setMarkers(String start, String end) { startMarker = start; endMarker = end; }
    public void setAutoScroll(boolean autoScroll) { this.autoScroll = autoScroll; }
    public void onFocusLost() { view.repaint(); }
    public void setInitialSize(int w, int h) { initialSize = new Dimension(w, h); setSize(w, h); }
    public Dimension getRequiredSize() { return initialSize != null ? new Dimension(initialSize) : getPreferredSize(); }
    public Dimension getPreferredSize() { return initialSize != null ? new Dimension(initialSize) : super.getPreferredSize(); }
    public void setBorderColor(Color c) { borderColor = c; repaint(); }
    public void setOptions(boolean a, boolean b) { options[0] = a; options[1] = b; }
    public void setOptions(boolean a, boolean b, boolean c, boolean d) { options = new boolean[] {a, b, c, d}; }
    public void setParentFrame(Frame frame) { this.frame = frame; }
    public Frame getParentFrame() { return frame; }
    public void attach(Frame frame, Object browser) { this.frame = frame; }
    public void attachOwner(ComponentHost host) { componentHost = host; }

    public ComponentHost getComponentHost() { return componentHost; }
    public void setKind(String kind) { this.kind = kind; }
    public String getKind() { return kind; }
    public void setViewState(int state) { viewState = state; }
    public int getViewState() { return viewState; }
    public Color getTextColor() { return textColor; }
    public void setTextColor(Color c) { textColor = c; view.repaint(); }
    public void setColors(Color fg, Color bg) { textColor = fg; setAreaBackground(bg); }
    public void setAreaBackground(Color c) { setBackground(c); view.setBackground(c); view.repaint(); }
    public void setFillColor(Color c) { }
    public void setAccentColor(Color c) { }
    public void setIndicators(boolean a, boolean b) { }
    public void setUrl(String url) { }
    public void setPageTitle(String title) { }
    public void setBaseUrl(String baseUrl) { }
    public void setUrlKey(String key) { }
    public void setTitle(String title) { if (frame != null) frame.setTitle(title); }
    public void setSource(ChatArea source) { }
    public void setWrap(boolean wrap) { this.wrap = wrap; contentChanged(); }
    public boolean getWrap() { return wrap; }
    public void setMaxLines(int maxLines) { this.maxLines = maxLines; }
    public int getMaxLines() { return maxLines; }
    public void setScroll(boolean scroll) { autoScroll = scroll; }
    public boolean getScroll() { return autoScroll; }
    public void setForwardEvents(boolean forward) { }
    /** A limit that does not change fires no change: the column lays itself out again on each one. */
    public void setLineLimit(int limit) { if (limit != lineLimit) { lineLimit = limit; contentChanged(); } }
    public void setLocator(Object locator) { }
    public void setDepth(int depth) { this.depth = depth; }
    public int getDepth() { return depth; }
    public void setMode(int a, int b) { }
    public void setActive(boolean active) { this.active = active; }
    public void setModel(Object model) { }
    public void applyLayout(java.awt.LayoutManager layout, Dialog dialog) { if (layout != null) setLayout(layout); if (dialog != null) { setFont(dialog.getFont()); setTextColor(dialog.getForegroundColor()); } }
    public void setStartOffset(int offset) { startOffset = offset; view.repaint(); }
    public void setShown(boolean shown) { }
    public void setResizable(boolean resizable) { }
    public void pack() { setSize(getPreferredSize()); validate(); }
    public boolean isAppletMode() { return appletMode; }
    public boolean isDebugMode() { return AppletHost.debugEnabled; }
    public Object getTheme() { return theme; }
    public Object getParameter(String name) { return parameters.get(name); }
    public String getNickname() { return host == null ? null : host.userName; }
    /** The style page's image becomes the view's background; the page names no colour here, so none is returned. */
    public Color loadStyle(String page, Cell cell, int colorIndex) {
        if (cell != null) {
            styleImage = cell;
            view.repaint();
        }
        return null;
    }
    public Object getStyleData() { return styleSet.data; }

    /** The style data a view shares with another; reset applies it again. */
    public class StyleSet {
        private Object data;

        public void setData(Object data) { this.data = data; }
        public void reset() { contentChanged(); }
    }

    /** Loads the page at url into the view as text; a failure is shown as an error line. */
    public void load(String url) {
        try {
            java.io.InputStream in = new java.net.URL(url).openStream();
            try {
                setText(new String(in.readAllBytes(), "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            showError(e.toString());
        }
    }

    public void open(String url, boolean a, boolean b) {
        load(url);
    }

    /** Shows a component (a dialog panel) in place of the transcript. */
    public void attach(Object o) {
        if (o instanceof Component) {
            add((Component) o, BorderLayout.NORTH);
            validate();
        }
    }

    /** Hands a command to the host as the window's input. */
    public void sendCommand(String command) {
        if (frame instanceof BrowserFrame)
            ((BrowserFrame) frame).tryOpen(command, false, true);
    }

    public CommandHandler getCommandHandler() {
        return new CommandHandler();
    }

    /** Runs a command for a view: it goes to the window the view sits in. */
    public class CommandHandler {
        public void execute(String command, Container container) {
            sendCommand(command);
        }
    }

    // ---- overlay elements ----

    /** A screen's canvas goes in on the event thread, outside the layout, so the view keeps its room. */
    public void addElement(final Object element) {
        elements.addElement(element);
        if (element instanceof BasePanel)
            java.awt.EventQueue.invokeLater(() -> {
                java.awt.LayoutManager layout = getLayout();
                setLayout(null);
                add(((BasePanel) element).root, 0);
                setLayout(layout);
                validate();
            });
        markDirty();
    }

    /** The screens' canvases lie over the view's left side, as wide as they prefer. */
    public void doLayout() {
        super.doLayout();
        for (Component c : getComponents())
            if (c instanceof SceneView)
                c.setBounds(0, 0, Math.min(c.getPreferredSize().width, view.getWidth()), view.getHeight());
    }

    public void removeChildAt(int index) {
        elements.removeElementAt(index);
        markDirty();
    }

    public List getElements() {
        return elements;
    }

    public synchronized MouseRouter getMouseRouter() {
        if (mouseRouter == null) {
            mouseRouter = new MouseRouter(controller);
            view.addMouseListener(mouseRouter);
            view.addMouseMotionListener(mouseRouter);
            view.addMouseWheelListener(mouseRouter);
        }
        return mouseRouter;
    }

    public void markDirty() {
        view.repaint();
    }

    /**
     * The component side of the view, handed to overlays and the mouse router: sizes, repaint
     * pacing and text drawing centred in the view.
     */
    public class ControllerHolder implements EventFilter {
        private int delay = 40;

        public ChatArea getChatArea() { return ChatArea.this; }
        public Component getComponent() { return view; }
        public void setDelay(int ms) { delay = ms; }
        public boolean isActive() { return active && isShowing(); }
        public void requestRepaint() { host.repaintAfter(view, delay); }
        public int getWidth() { return view.getWidth(); }
        public int getHeight() { return view.getHeight(); }
        public Dimension getSize() { return view.getSize(); }
        public Dimension getSize(Dimension d) { return view.getSize(d); }
        public boolean isVisible() { return view.isVisible(); }
        public boolean contains(int x, int y) { return view.contains(x, y); }
        public boolean contains(Point p) { return view.contains(p); }
        public boolean accept(AWTEvent event) { return true; }
        public void dispatchEvent(AWTEvent event) { view.dispatchEvent(event); }

        public void loadFont(AppletHost app, boolean bold, boolean italic, int size) {
            font = createFont(bold, italic, size);
            contentChanged();
        }

        /**
         * Draws s with its outline at the view's centre moved by dx, dy; align 0 starts the text
         * there, 1 ends it there and 2 centres it.
         */
        public void drawText(Graphics g, float alpha, int dx, int dy, int size, String s, Color color, byte align) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setFont(createFont(true, false, size));
            int w = g2.getFontMetrics().stringWidth(s);
            int x = view.getWidth() / 2 + dx - (align == 1 ? w : align == 2 ? w / 2 : 0);
            int y = view.getHeight() / 2 + dy + size / 2;
            java.awt.Composite composite = g2.getComposite();
            g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
            g2.setColor(color);
            drawOutlined(g2, s, x, y, 1);
            g2.setComposite(composite);
        }
    }

    /**
     * Paints the laid-out lines from the scroll position down, then the overlay elements, which
     * are dropped once they report that they have finished; a click on a word reports it.
     */
    public class TextView extends Canvas {
        private ChatArea paintedIn;

        TextView() {
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    String word = wordAt(e.getX(), e.getY());
                    if (word != null && listener != null)
                        listener.actionPerformed(new ActionEvent(ChatArea.this, ActionEvent.ACTION_PERFORMED, " " + word, e.getModifiers()));
                }
            });
        }

        public void configure(AppletHost host, boolean a, boolean b, int size) {
            font = createFont(false, false, size);
        }

        /** The view is painted inside another view (a clipped panel): that view repaints with it. */
        public void attach(ChatArea area) {
            paintedIn = area;
        }

        public void repaint() {
            super.repaint();
            if (paintedIn != null)
                paintedIn.view.repaint();
        }

        int visibleRows() {
            int h = getHeight() > 0 ? getHeight() : (initialSize != null ? initialSize.height : 0);
            return h / Math.max(1, metrics(font).getHeight());
        }

        Vector layoutLines() {
            Vector out = new Vector();
            FontMetrics fm = metrics(font);
            int width = getWidth() > 0 ? getWidth() - 4 - startOffset : 0;
            synchronized (ChatArea.this) {
                for (int i = 0; i < lines.size(); i++) {
                    String text = BrowserFrame.stripMarkup((String) lines.elementAt(i));
                    String[] parts = wrap && width > 0 ? wrapLines(text, width, fm) : new String[] {text};
                    if (parts.length == 0)
                        out.addElement("");
                    for (int k = 0; k < parts.length; k++)
                        out.addElement(parts[k]);
                }
            }
            if (lineLimit > 0)
                while (out.size() > lineLimit)
                    out.removeElementAt(0);
            return out;
        }

        String wordAt(int x, int y) {
            FontMetrics fm = metrics(font);
            Vector laid = layoutLines();
            int row = scroller.getValue() + y / fm.getHeight();
            if (row < 0 || row >= laid.size())
                return null;
            String line = (String) laid.elementAt(row);
            int pos = 0;
            while (pos < line.length() && fm.stringWidth(line.substring(0, pos + 1)) + 2 + startOffset < x)
                pos++;
            if (pos >= line.length() || line.charAt(pos) == ' ')
                return null;
            int start = line.lastIndexOf(' ', pos) + 1;
            int end = line.indexOf(' ', pos);
            return line.substring(start, end < 0 ? line.length() : end);
        }

        public void paint(Graphics g) {
            if (styleImage != null)
                styleImage.draw(g, 0, 0, getWidth(), getHeight(), this);
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            Vector laid = layoutLines();
            int rows = visibleRows();
            int first = autoScroll ? Math.max(0, laid.size() - rows) : Math.max(0, scroller.getValue());
            g.setColor(textColor);
            int y = fm.getAscent();
            for (int i = first; i < laid.size() && i < first + rows + 1; i++) {
                g.drawString((String) laid.elementAt(i), 2 + startOffset, y);
                y += fm.getHeight();
            }
            for (int i = 0; i < elements.size(); i++) {
                Object o = elements.elementAt(i);
                if (!(o instanceof Element))
                    continue;
                Element e = (Element) o;
                if (e.paintFrame(g, 0, 0, getWidth(), getHeight(), this)) {
                    elements.removeElementAt(i--);
                    e.delayHide();
                } else
                    e.paintOverlay(g, getWidth(), getHeight(), this);
            }
            if (!elements.isEmpty())
                controller.requestRepaint();
            if (borderColor != null) {
                g.setColor(borderColor);
                g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
        }

        public void update(Graphics g) {
            g.clearRect(0, 0, getWidth(), getHeight());
            paint(g);
        }
    }
}
