package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.Test;

public class DialogsTest {

    private final AppletHost app = new AppletHost(null, 0);

    private Message message(int type, String target, String text) {
        Message m = app.schema.create(StringTable.get(type));
        if (target != null) {
            m.setString(StringTable.get(-30341), target);
        }
        m.setString(StringTable.get(8612), text);
        m.setString(StringTable.get(8560), "scope");
        m.setBoolean(StringTable.get(8606), false);
        return m;
    }

    @Test
    public void routerConsumesItsTypesByTheirRules() {
        MessageRouter router = new MessageRouter(app);
        assertTrue("the second type is consumed with no window open",
                router.handle(message(-30367, "pane", "text")));
        String marked = "a" + StringTable.get(-30326) + "b" + StringTable.get(-30303);
        assertFalse("the first type needs a window", router.handle(message(-30390, "pane", marked)));
        assertFalse("a closing marker before the opening one", router.handle(message(-30390, "pane", StringTable.get(-30303) + marked)));
        assertFalse("no target, nothing routed", router.handle(message(-30367, null, "text")));
    }

    @Test
    public void switchHandlerShowsADialogModalOnlyForTheFirstType() throws Exception {
        SwitchMessageHandler handler = new SwitchMessageHandler(app);
        int before = MessageDialog.openDialogs.size();
        assertFalse(handler.handle(message(-30367, "pane", "hello")));
        MessageDialog shown = (MessageDialog) MessageDialog.openDialogs.lastElement();
        assertEquals(before + 1, MessageDialog.openDialogs.size());
        assertFalse(shown.isModal());
        assertEquals("hello", ((TextArea) shown.getComponent("pane")).getText());
        shown.dispose();
        assertEquals(before, MessageDialog.openDialogs.size());

        assertFalse("a modal dialog does not hold up the caller", handler.handle(message(-30390, "pane", "again")));
        MessageDialog modal = (MessageDialog) MessageDialog.openDialogs.lastElement();
        assertTrue(modal.isModal());
        java.awt.EventQueue.invokeAndWait(modal::dispose);
        assertEquals(before, MessageDialog.openDialogs.size());
    }

    @Test
    public void characterCounterShowsNearTheLimitAndTurnsRedCloser() {
        MessageDialog dialog = new MessageDialog("d", null);
        CellButton label = new CellButton("");
        label.setName("count");
        dialog.add(label);
        TextArea area = new TextArea();
        CharacterCounter counter = new CharacterCounter(app, area, dialog, "count", 1000);
        char[] text = new char[1001];
        Arrays.fill(text, 'x');

        area.setText(new String(text, 0, 900));
        counter.keyTyped(null);
        assertFalse(label.isVisible());

        area.setText(new String(text, 0, 901));
        counter.keyTyped(null);
        assertTrue(label.isVisible());
        assertEquals(Color.BLACK, label.getForeground());
        assertEquals(app.getLabel(123).replace(StringTable.get(9157), "99"), label.getText());

        area.setText(new String(text, 0, 951));
        counter.keyTyped(null);
        assertEquals(Color.RED, label.getForeground());

        area.setText(new String(text, 0, 1001));
        counter.keyTyped(null);
        assertEquals(app.getLabel(124).replace(StringTable.get(9157), "1"), label.getText());

        area.setText(new String(text, 0, 899) + StringTable.get(562) + StringTable.get(8725));
        assertEquals(899, counter.countChars());
        dialog.dispose();
    }

    @Test
    public void choicePopupListClosesOnAPressOutside() throws Exception {
        Frame frame = new Frame();
        final Panel room = new Panel(null);
        ChatArea anchor = new ChatArea(app, 10, 100, false, false, true);
        anchor.setBounds(10, 10, 100, 20);
        room.add(anchor);
        frame.add(room);
        frame.setSize(300, 300);
        frame.setVisible(true);
        try {
            anchor.attachOwner(new ComponentHost() {
                public void removeComponents(Component[] items) {
                    ComponentUtil.removeAll(room, items);
                }

                public void addComponents(Component[] items) {
                    ComponentUtil.addAll(room, items, 0);
                }

                public Dimension getViewSize() {
                    return room.getSize();
                }

                public Container getContainer() {
                    return room;
                }

                public Dialog getDialog() {
                    return null;
                }
            });
            Hashtable params = new Hashtable();
            params.put(StringTable.get(31800), "a;b;c");
            Font font = new Font("Dialog", Font.PLAIN, 12);
            ChoicePopup choice = ChoicePopup.create(0, params, anchor, font);
            choice.paint(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics(), 0, 20, 12, font);

            choice.show(0, 0, 0, 20, false, false, false, false, anchor);
            assertEquals(2, room.getComponentCount());
            assertEquals(1, room.getMouseListeners().length);

            room.dispatchEvent(new MouseEvent(room, MouseEvent.MOUSE_PRESSED, 0L, 0, 250, 250, 1, false));
            assertEquals(1, room.getComponentCount());
            assertEquals(0, room.getMouseListeners().length);

            choice.show(0, 0, 0, 20, false, false, false, false, anchor);
            assertEquals("a later show opens the list again", 2, room.getComponentCount());
        } finally {
            frame.dispose();
        }
    }
}
