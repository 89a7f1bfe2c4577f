package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Event;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

/**
 * The chat window as the host joins it: lines relayed by the session, typed text and commands going
 * out, name completion and input history. The layout refuses the string table's placeholder
 * constraints, so the window is only partly built: its transcript and input field exist, its panels
 * and input handler do not.
 */
public class ChatWindowTest {

    /** A host that keeps what goes to the server instead of needing a connection. */
    static class Host extends AppletHost {
        final Vector sent = new Vector();
        final Vector commands = new Vector();

        Host() {
            super(null, 0);
        }

        public boolean postEvent(Message event) {
            sent.addElement(event);
            return true;
        }

        public void sendCommand(String windowName, String text) {
            commands.addElement(windowName + "|" + text);
            super.sendCommand(windowName, text);
        }
    }

    private final Host host = new Host();

    @After
    public void closeWindows() {
        Object[] frames = host.openWindows.values().toArray();
        for (int i = 0; i < frames.length; i++)
            ((BrowserFrame) frames[i]).dispose();
    }

    private static EditField inputOf(BrowserFrame frame) {
        EditField field = new EditField(frame);
        try {
            frame.addInputField(field);
        } catch (IllegalArgumentException placeholderConstraint) {
            // The field is the frame's input even when the layout refused its place.
        }
        return field;
    }

    private static void press(BrowserFrame frame, EditField field, int key, int modifiers) {
        frame.handleEvent(new Event(field, 0L, Event.KEY_PRESS, 0, 0, key, modifiers));
    }

    @Test
    public void relayedLineLandsInTheChannelsTranscript() {
        Message chat = host.schema.create("chat");
        chat.setString("channel", "#room");
        chat.setString("from", "bob");
        chat.setString("text", "hi there");
        host.deliver(chat);
        BrowserFrame frame = host.findScene("#room");
        assertEquals("#room", frame.getWindowName());
        // The window takes the host's names its transcript marks as it is shown, which the layout refuses.
        frame.shortHost = frame.lowerHost = "";
        host.deliver(chat);
        assertTrue(frame.getRootPanel().getText().contains("bob: hi there"));
    }

    @Test
    public void typedTextGoesOutAsTheChannelsChatMessage() {
        host.sendCommand("#room", "hello");
        Message out = (Message) host.sent.lastElement();
        assertTrue(out.isType("chat"));
        assertEquals("#room", out.getString("channel"));
        assertEquals("hello", out.getString("text"));
        // A command goes out as a command.
        host.sendCommand("#room", StringTable.get(683) + "topic");
        assertTrue(((Message) host.sent.lastElement()).isType("command"));
    }

    @Test
    public void tooLongALineIsNotSentAndGoesBackIntoTheField() {
        BrowserFrame frame = host.openWindow("#room");
        EditField field = inputOf(frame);
        frame.setMaxLength(5);
        field.setText("far too long");
        press(frame, field, 10, 0);
        assertEquals(0, host.commands.size());
        assertEquals("far too long", field.getText());
    }

    @Test
    public void aButtonCommandWithNoHandlerGoesAsTheWindowsInput() {
        final Vector opened = new Vector();
        BrowserFrame frame = new BrowserFrame("#room", host, 0, 300, 200, 0, 0) {
            public boolean tryOpen(String s, boolean z, boolean z1) {
                opened.addElement(s);
                return true;
            }
        };
        host.runCommand("wave", frame);
        assertEquals("wave", opened.lastElement());
        frame.dispose();
    }

    @Test
    public void anUnchangedLineLimitFiresNoChange() {
        ChatArea view = new ChatArea(host, 100, 1000, false, true, false);
        final int[] changes = {0};
        view.changeSupport.addPropertyChangeListener(StringTable.get(-21275), e -> changes[0]++);
        view.setLineLimit(19);
        view.setLineLimit(19);
        assertEquals(1, changes[0]);
    }

    @Test
    public void nameCompletionRules() {
        String[] names = {"John", "Joanna", "Bob", "Mary Ann"};
        // One match is completed with a space after it.
        assertEquals("hi Bob ", BrowserFrame.completeLast(names, "hi bo"));
        // Several matches give their shared prefix, lowercased.
        assertEquals("hi jo", BrowserFrame.completeLast(names, "hi J"));
        // The start moves back a word so a name with a space still matches.
        assertEquals("hi Mary Ann ", BrowserFrame.completeLast(names, "hi mary a"));
        // Without spaces the word starts after the last other non-alphanumeric character.
        assertEquals("x,Bob ", BrowserFrame.completeLast(names, "x,bo"));
        // No match leaves the text as it is.
        assertEquals("hi zed", BrowserFrame.completeLast(names, "hi zed"));
    }

    @Test
    public void historyStepsBackAndForthAndKeepsTheDraft() {
        BrowserFrame frame = new BrowserFrame("#room", host, 0, 300, 200, 0, 0);
        EditField field = inputOf(frame);
        frame.pushHistory("one");
        frame.pushHistory("two");
        field.setText("draft");
        Event up = new Event(field, 0L, Event.KEY_ACTION, 0, 0, Event.UP, 0);
        Event down = new Event(field, 0L, Event.KEY_ACTION, 0, 0, Event.DOWN, 0);
        assertTrue(frame.handleHistoryKey(up));
        assertEquals("two", field.getText());
        frame.handleHistoryKey(up);
        assertEquals("one", field.getText());
        // The oldest entry is the end: Up does nothing more.
        assertEquals(false, frame.handleHistoryKey(up));
        assertEquals("one", field.getText());
        frame.handleHistoryKey(down);
        assertEquals("two", field.getText());
        frame.handleHistoryKey(down);
        assertEquals("draft", field.getText());
        // At most 21 entries stay, the editing slot included.
        for (int i = 0; i < 30; i++)
            frame.pushHistory("line" + i);
        assertEquals(21, frame.historyEntries.size());
        assertEquals("line29", frame.historyEntries.elementAt(19));
        frame.dispose();
    }
}
