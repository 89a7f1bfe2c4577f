package unnamed;

import java.util.Enumeration;

/**
 * The texts of the frame column: the titles of the host's open windows.
 */
public class FrameHandler extends TooltipBase {
    private volatile String cachedText = null;
    private final TabManager manager;

    public FrameHandler(TabManager manager) {
        this.manager = manager;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getText() {
        String text = cachedText;
        if (text == null) {
            cachedText = text = buildText();
        }
        return text;
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void invalidate() {
        cachedText = null;
    }

    private final String buildText() {
        StringBuilder sb = new StringBuilder();
        if (manager.host == null) {
            return "";
        }
        Enumeration views = manager.host.listWindows();
        while (views.hasMoreElements()) {
            ViewWindow v = (ViewWindow) views.nextElement();
            if (sb.length() > 0) {
                sb.append(StringTable.get(10074));
            }
            sb.append(TextUtils.escapeSpecial(String.valueOf(v.getTitle())));
        }
        return sb.toString();
    }
}
