package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;

/**
 * The page view a server fills above a chat window's transcript: a heading, a body, a status line
 * and a list of entries with one current entry. Its colours come from the window's ColorTheme.
 */
public class PageModel extends Panel {
    private final ColorTheme theme;
    private final Label heading = new Label();
    private final TextArea body = new TextArea("", 4, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
    private final Label status = new Label();
    private final List entries = new List(4);

    public PageModel(AppletHost host, BrowserFrame frame, Message page, ColorTheme theme) {
        super(new BorderLayout());
        this.theme = theme;
        body.setEditable(false);
        Panel center = new Panel(new BorderLayout());
        center.add(body, BorderLayout.CENTER);
        center.add(entries, BorderLayout.EAST);
        add(heading, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        updateStyle();
        BrowserFrame.fillPageModel(page, this);
    }

    public void setIndex(int index) {
        if (index >= 0 && index < entries.getItemCount())
            entries.select(index);
    }

    public void setHeading(String s) {
        heading.setText(s);
    }

    public void setStatus(String s) {
        status.setText(s);
    }

    public void setPosition(int position) {
        body.setCaretPosition(Math.max(0, Math.min(position, body.getText().length())));
    }

    public void setBody(String s) {
        body.setText(s);
    }

    /**
     * Puts text at index in the entry list, growing the list as needed; true when the list
     * changed, so the caller lays the view out again.
     */
    public boolean addEntry(String text, int index) {
        if (index >= 0 && index < entries.getItemCount()) {
            if (entries.getItem(index).equals(text))
                return false;
            entries.replaceItem(text, index);
            return true;
        }
        entries.add(text);
        return true;
    }

    public void refresh() {
        validate();
        repaint();
    }

    public void updateStyle() {
        Color[] palette = theme.getPalette();
        setBackground(palette[9]);
        body.setBackground(palette[0]);
        entries.setBackground(palette[0]);
        repaint();
    }
}
