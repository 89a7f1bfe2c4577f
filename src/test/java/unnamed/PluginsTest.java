package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class PluginsTest {

    /** A plug-in that records what the host does with it. */
    public static class Probe implements Child {
        static final Vector<Probe> made = new Vector<Probe>();
        String name;
        ViewWindow window;
        final Vector<Message> events = new Vector<Message>();
        boolean disposed;

        public Probe() {
            made.add(this);
        }

        public String getName() {
            return name;
        }

        public boolean init(String name, AppContext context, ViewWindow window, Message args, Hashtable params) {
            this.name = name;
            this.window = window;
            return true;
        }

        public void dispose() {
            disposed = true;
        }

        public void onEvent(Message message) {
            events.add(message);
        }

        public boolean isCacheable() {
            return true;
        }

        public boolean isLazy() {
            return false;
        }
    }

    private final Hashtable<String, String> params = new Hashtable<String, String>();
    private final AppletHost host = new AppletHost(null, 0);
    private final Vector<BrowserFrame> windows = new Vector<BrowserFrame>();

    {
        host.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return getCodeBase();
            }

            public URL getCodeBase() {
                try {
                    return new URL("file:/nonexistent/");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            public String getParameter(String name) {
                return params.get(name);
            }

            public AppletContext getAppletContext() {
                return new host.AppletRunner();
            }

            public void appletResize(int width, int height) {
            }
        });
    }

    @After
    public void closeWindows() {
        for (BrowserFrame w : windows) {
            w.dispose();
        }
        Probe.made.clear();
    }

    /**
     * A channel window. Its layout is refused under the placeholders before its document pane is
     * made, so the window gets one here and the plug-ins are attached directly.
     */
    private BrowserFrame open(String channel) throws Exception {
        BrowserFrame w = new BrowserFrame(channel, host, 0, 640, 480, 50, 50) {
            private final ChatPane document = new ChatPane(host, this, 10, Color.white, false, false, false);

            public ChatPane getDocument() {
                return document;
            }
        };
        host.bindScene(w, channel, null);
        windows.add(w);
        host.attachPlugins(w);
        flushWorker();
        return w;
    }

    private static void flushWorker() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        AppletClient.runOnWorker(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void pluginsNamedInParametersAreAttachedToEachWindowAndDieWithIt() throws Exception {
        ClassRegistry.register("probe", new Probe());
        Probe.made.clear();
        params.put("plugins", "probe, NoSuchPlugin,,PluginsTest$Probe");
        BrowserFrame w = open("lobby");

        // The unknown name and the empty one are skipped.
        assertEquals(2, Probe.made.size());
        List<Child> children = Arrays.asList(w.getChildren());
        for (Probe p : Probe.made) {
            assertSame(w, p.window);
            assertTrue(children.contains(p));
        }
        assertSame(Probe.made.get(1), host.getComponent("PluginsTest$Probe"));

        // A message from the server reaches every plug-in.
        Message m = host.schema.create(StringTable.get(105146));
        host.deliver(m);
        assertEquals(1, Probe.made.get(0).events.size());
        assertSame(m, Probe.made.get(1).events.get(0));

        w.dispose();
        windows.remove(w);
        assertTrue(Probe.made.get(0).disposed);
        assertEquals(null, host.getComponent("probe"));
        host.deliver(m);
        assertEquals(1, Probe.made.get(0).events.size());
    }

    private TabManager startTracker(String plugins) throws Exception {
        params.put("plugins", plugins);
        params.put(StringTable.get(105264), "label");
        params.put(StringTable.get(85769), StringTable.get(12391));
        host.login("me", "pw", null, false);
        BrowserFrame w = open("lobby");
        TabManager tm = (TabManager) host.getComponent("TabManager");
        assertNotNull(tm);
        assertNotNull(tm.findMenu(w));
        return tm;
    }

    @Test
    public void trackerCountsARelayedMessageAndResetsOnSelection() throws Exception {
        TabManager tm = startTracker("TabManager");

        host.trackConversation("bob", "bob", "hello", "lobby");
        host.trackConversation("bob", "bob", "again", "lobby");
        ListEntry e = tm.pages.get(ListEntry.keyOf("bob"));
        assertEquals(2, e.count);
        assertEquals("again", e.lastResult);
        assertEquals(ListEntry.keyOf("bob"), tm.recentKeys.get(0));

        // The user's own message in that conversation selects it.
        tm.handleSelection("me", "bob", "reply", "lobby", true);
        assertEquals(0, e.count);
        assertEquals(null, e.lastResult);
    }

    @Test
    public void dismissedConversationsAreCountedButLeaveTheList() throws Exception {
        TabManager tm = startTracker("TabManager");
        host.trackConversation("bob", "bob", "hello", "lobby");
        host.trackConversation("ann", "ann", "hi", "lobby");
        assertTrue(tm.handleInput(StringTable.get(81809), "ann", null, null));
        assertTrue(tm.pages.get(ListEntry.keyOf("ann")).dismissed);
        assertFalse(tm.pages.get(ListEntry.keyOf("bob")).dismissed);
        // The command is reached as a typed command through the host too.
        assertTrue(host.runInputHandler(StringTable.get(683) + StringTable.get(81841) + " ann", null));
        assertFalse(tm.pages.get(ListEntry.keyOf("ann")).dismissed);
    }

    @Test
    public void menuColumnStates() throws Exception {
        TabManager tm = startTracker("TabManager");
        MenuPanel menu = tm.findMenu(windows.get(0));

        // The first column's title is in the saved tokens, so it starts open.
        assertEquals(ColumnState.EXPANDED, menu.firstButton.getState());

        assertTrue(menu.activateButton(menu.thirdButton, false));
        assertEquals(ColumnState.EXPANDED, menu.thirdButton.getState());
        assertEquals(ColumnState.COLLAPSED, menu.firstButton.getState());
        assertEquals(Arrays.asList(menu.thirdButton.getTitle()), tm.tokens);

        // A second click on the only open column closes it, and with none open every column
        // becomes a square: they are not selectable, so none becomes a narrow tab.
        assertFalse(menu.activateButton(menu.thirdButton, false));
        for (ColumnController c : (List<ColumnController>) menu.getButtons()) {
            assertEquals(ColumnState.MINIMIZED, c.getState());
        }
    }

    @Test
    public void theSideMenuLiesOverTheViewOnceBuilt() throws Exception {
        TabManager tm = startTracker("TabManager");
        final ChatArea view = windows.get(0).getRootPanel();
        MenuPanel menu = tm.findMenu(windows.get(0));
        java.awt.EventQueue.invokeAndWait(() -> {
            view.setSize(640, 300);
            view.doLayout();
        });
        assertSame(view, menu.root.getParent());
        assertEquals(260, menu.root.getWidth());
        // The transcript keeps its room: it starts at the view's left edge, under the menu.
        assertEquals(0, view.view.getX());
        assertEquals(640 - view.scroller.getComponent().getWidth(), view.view.getWidth());
    }

    @Test
    public void switchingToTheSidePanelTakesOnlyTheMenuFromTheView() throws Exception {
        // The corner button is the view's first element; the menu, built on the worker, comes after it.
        TabManager tm = startTracker("TabManager,ComponentPlugin");
        List elements = windows.get(0).getRootPanel().getElements();
        LabelButton button = ((ComponentPlugin) host.getComponent(StringTable.get(105175))).button;
        assertTrue(tm.handleInput(StringTable.get(81794), "", null, null));
        flushWorker();
        assertEquals(Arrays.asList(button), elements);
    }

    @Test
    public void cornerButtonRunsItsCommandOnClick() throws Exception {
        final Vector<String> ran = new Vector<String>();
        host.registerCommand("go", new InputHandler() {
            public boolean handleInput(String command, String args, String text, Frame frame) {
                ran.add(command + "|" + args);
                return true;
            }
        });
        params.put("plugins", "ComponentPlugin");
        params.put(StringTable.get(105264), "label");
        BrowserFrame w = open("lobby");
        ComponentPlugin plugin = (ComponentPlugin) host.getComponent(StringTable.get(105175));
        LabelButton button = plugin.button;
        assertFalse(button.options.visible);

        Message m = host.schema.create(StringTable.get(105146));
        m.put(StringTable.get(24094), Integer.valueOf(1));
        m.put(StringTable.get(-12017), Integer.valueOf(0));
        m.setString(StringTable.get(2068), "Go");
        m.setString(StringTable.get(105155), "go now");
        m.setBoolean(StringTable.get(105159), false);
        host.deliver(m);
        assertTrue(button.options.visible);
        assertEquals("go now", button.options.command);

        Graphics2D g = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).createGraphics();
        button.paintFrame(g, 0, 0, 800, 600, null);
        // The label sits at the bottom right corner of the 800 x 600 view.
        int x = 800 - button.options.width / 2;
        int y = 600 - button.options.height / 2;
        MouseEvent click = new MouseEvent(w, MouseEvent.MOUSE_RELEASED, 0L, 0, x, y, 1, false);
        assertTrue(button.accept(click));
        button.dispatchEvent(click);
        assertEquals(Arrays.asList("go|now"), ran);
    }
}
