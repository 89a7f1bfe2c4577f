package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowEvent;
import org.junit.After;
import org.junit.Test;

/** The conversation window. */
public class PopupWindowTest {

    private final AppletHost app = new AppletHost(null, 0);

    /** The page a conversation window takes its look from. */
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
            return false;
        }
    };

    /**
     * The window as the host opens it. The layout refuses the string table's placeholder constraints before
     * the panels and the input field are placed, but the window is already registered, so it takes window
     * events, lines and matches.
     */
    private PopupWindow open(String names) {
        try {
            new PopupWindow(app, page, "me", names);
        } catch (IllegalArgumentException placeholderConstraint) {
        }
        return (PopupWindow) PopupWindow.getInstances().lastElement();
    }

    @After
    public void closeWindows() {
        for (Object window : PopupWindow.getInstances().toArray()) {
            ((PopupWindow) window).dispose();
        }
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
    public void windowsAreFoundByTheirNamesInAnyOrderAndCase() {
        PopupWindow window = open("bob" + StringTable.get(9707) + "ann");
        assertEquals(window, PopupWindow.findByNames("ANN" + StringTable.get(9707) + "Bob"));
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
}
