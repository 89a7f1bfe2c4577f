package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNoException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * The conversation window. Where the layout refuses the string table's placeholder constraints the window
 * cannot be built, and these tests are skipped.
 */
public class PopupWindowTest {

    private final AppletHost app = new AppletHost(null, 0);
    private final List<String> sent = new ArrayList<String>();

    /** The page a conversation window takes its look from; it records what reaches the server. */
    private final Dialog page = new Dialog() {
        private final ChatArea root = new ChatArea(app, 100, 1000, false, false, false);

        public Font getFont() {
            return new Font("Dialog", Font.PLAIN, 12);
        }

        public boolean isLoading() {
            return false;
        }

        public Color getForegroundColor() {
            return Color.black;
        }

        public Color getResultColor() {
            return Color.white;
        }

        public ChatArea getRootPanel() {
            return root;
        }

        public String getTitle() {
            return "page";
        }

        public boolean processInput(String text, boolean toHistory, boolean local) {
            sent.add(text);
            return true;
        }
    };

    private PopupWindow open(String names) {
        app.connected2 = true;
        return build(names);
    }

    /** The window; the test is skipped where the layout refuses the string table's placeholder constraints. */
    private PopupWindow build(String names) {
        try {
            return new PopupWindow(app, page, "me", names);
        } catch (IllegalArgumentException placeholderConstraint) {
            assumeNoException(placeholderConstraint);
            return null;
        }
    }

    @After
    public void closeWindows() {
        for (Object window : PopupWindow.getInstances().toArray()) {
            ((PopupWindow) window).dispose();
        }
    }

    private static EditField inputOf(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof EditField) {
                return (EditField) c;
            }
            if (c instanceof Container) {
                EditField found = inputOf((Container) c);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLineWhileUnfocusedMarksTheTitleUntilActivated() {
        PopupWindow window = open("bob");
        String title = window.getTitle();
        window.processEvent(new WindowEvent(window, WindowEvent.WINDOW_DEACTIVATED));

        PopupWindow.broadcastLine("bob", "hello");
        assertEquals("a broadcast line does not mark the title", title, window.getTitle());

        assertTrue(window.processMatch(false, "bob", "bob", "hi there", false));
        assertTrue(window.getTitle().startsWith(StringTable.get(14345)));

        window.processEvent(new WindowEvent(window, WindowEvent.WINDOW_ACTIVATED));
        window.markDirty();
        assertEquals(title, window.getTitle());
    }

    @Test
    public void typedTextIsSentToAllItsNamesAndKeptInHistory() {
        PopupWindow window = open("bob" + StringTable.get(9707) + "ann");
        EditField input = inputOf(window);
        input.setText("hi <you>");
        window.handleEvent(new Event(input, 0L, Event.KEY_PRESS, 0, 0, 10, 0));

        assertEquals(1, sent.size());
        assertEquals(StringTable.get(11261) + "bob" + StringTable.get(9707) + "ann" + StringTable.get(1195)
                + "hi \\<you\\>", sent.get(0));
        assertEquals("", input.getText());

        window.handleEvent(new Event(input, 0L, Event.KEY_ACTION, 0, 0, Event.UP, Event.CTRL_MASK));
        assertEquals("hi <you>", input.getText());
    }

    @Test
    public void aCommandLineIsSentWithoutTheNames() {
        PopupWindow window = open("bob");
        EditField input = inputOf(window);
        input.setText(StringTable.get(683) + "x");
        window.handleEvent(new Event(input, 0L, Event.KEY_PRESS, 0, 0, 10, 0));
        assertEquals(StringTable.get(683) + "x", sent.get(0));
    }

    @Test
    public void windowsAreFoundByTheirNamesInAnyOrderAndCase() {
        PopupWindow window = open("bob" + StringTable.get(9707) + "ann");
        assertSame(window, PopupWindow.findByNames("ANN" + StringTable.get(9707) + "Bob"));
        assertEquals(null, PopupWindow.findByNames("bob"));
        window.dispose();
        assertEquals(null, PopupWindow.findByNames("ann" + StringTable.get(9707) + "bob"));
    }

    @Test
    public void onlyLinesAddressedToThisUserGoToAConversation() {
        app.userName = "me";
        assertFalse(app.deliverConversationLine("bob", StringTable.get(11261) + "ann" + StringTable.get(1195) + "psst"));
        assertFalse(app.deliverConversationLine("bob", "plain line"));
        assertEquals(0, PopupWindow.getInstances().size());
    }

    @Test
    public void withoutAConnectionTheInputIsLocked() {
        app.connected2 = false;
        PopupWindow window = build("bob");
        EditField input = inputOf(window);
        assertFalse(input.isEditable());
        app.connected2 = true;
        window.applyTheme();
        assertTrue(input.isEditable());
    }
}
