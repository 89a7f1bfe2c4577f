package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AudioClip;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

public class OverlaysTest {

    /** The host: records what is posted; the images named in sized are 40 x 40, the others empty; sounds are silent. */
    static class Host extends AppletHost {
        final Vector<Message> posted = new Vector<Message>();
        final Set<String> sized = new HashSet<String>();

        Host(String... sizedImages) {
            super(null, 0);
            sized.addAll(Arrays.asList(sizedImages));
        }

        public synchronized boolean postEvent(Message event) {
            posted.add(event);
            return true;
        }

        public Cell loadImage(String name) {
            return sized.contains(name) ? new Cell(new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB), name) : Cell.EMPTY;
        }

        public AudioClip loadMusic(String name) {
            return new AudioClip() {
                public void play() {
                }

                public void loop() {
                }

                public void stop() {
                }
            };
        }

        synchronized Vector<Message> posted(int type) {
            Vector<Message> found = new Vector<Message>();
            for (Message m : posted) {
                if (m.isType(StringTable.get(type))) {
                    found.add(m);
                }
            }
            return found;
        }
    }

    private static Graphics canvas() {
        return new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB).getGraphics();
    }

    private static MouseEvent press(int x, int y) {
        return new MouseEvent(new Canvas(), MouseEvent.MOUSE_PRESSED, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }

    /** Presses on a 10-px grid over the canvas until a press is answered with a posted message; its point, or null. */
    private static int[] pressUntilPosted(Host host, EventFilter overlay) {
        int before = host.posted.size();
        for (int y = 0; y < 600; y += 10) {
            for (int x = 0; x < 800; x += 10) {
                MouseEvent e = press(x, y);
                if (overlay.accept(e)) {
                    overlay.dispatchEvent(e);
                    if (host.posted.size() > before) {
                        return new int[] {x, y};
                    }
                }
            }
        }
        return null;
    }

    /** The first point of a 10-px grid whose press the overlay claims, or null. */
    private static int[] firstClaimed(EventFilter overlay) {
        for (int y = 0; y < 600; y += 10) {
            for (int x = 0; x < 800; x += 10) {
                if (overlay.accept(press(x, y))) {
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    private static TargetRound round(Host host, int seconds) {
        Hashtable params = new Hashtable();
        params.put(StringTable.get(3226), "round 7");
        params.put(StringTable.get(1977), Integer.valueOf(seconds));
        params.put(StringTable.get(1545), "plain");
        params.put(StringTable.get(24019), Integer.valueOf(25));
        return new TargetRound(host, params, new ChatArea(host, 10, 100, true, true, false));
    }

    @Test
    public void theServersMessageStartsTheOverlayOverItsChannelsView() {
        Host host = new Host();
        BrowserFrame frame = host.openWindow("#room");
        try {
            Message start = host.schema.create(StringTable.get(26245));
            start.setString("channel", "#room");
            start.setString(StringTable.get(3226), "round 1");
            start.setInt(StringTable.get(1977), 30);
            start.setString(StringTable.get(1545), "plain");
            start.setInt(StringTable.get(24019), 10);
            assertTrue(host.eventQueue.handle(start));
            assertTrue(frame.getRootPanel().getElements().get(0) instanceof TargetRound);
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void aHitOnTheTargetPairPostsASuccessWithThePoints() {
        // Only the pair's rings have a size, so only the pair can be hit.
        Host host = new Host(StringTable.get(26692));
        TargetRound round = round(host, 30);
        assertFalse(round.paintFrame(canvas(), 0, 0, 800, 600, null));
        assertNotNull(pressUntilPosted(host, round));
        Message result = host.posted(24036).firstElement();
        assertTrue(result.getBoolean(StringTable.get(26278)));
        assertEquals(25, result.getInt(StringTable.get(24028)));
        assertEquals("round 7", result.getString(StringTable.get(3226)));
        // Finished: later presses are no longer claimed.
        assertNull(pressUntilPosted(host, round));
    }

    @Test
    public void theRoundFinishesAfterItsTimeLimitAndPostsAFailure() throws InterruptedException {
        Host host = new Host(StringTable.get(26692));
        TargetRound round = round(host, 1);
        assertFalse(round.paintFrame(canvas(), 0, 0, 800, 600, null));
        assertTrue(host.posted.isEmpty());
        Thread.sleep(1100);
        assertTrue(round.paintFrame(canvas(), 0, 0, 800, 600, null));
        Message result = host.posted(24036).firstElement();
        assertFalse(result.getBoolean(StringTable.get(26278)));
        assertEquals(25, result.getInt(StringTable.get(24028)));
    }

    @Test
    public void decoyPressesPostOneMissASecond() throws InterruptedException {
        // Only the decoys have a size.
        Host host = new Host(StringTable.get(26366));
        TargetRound round = round(host, 30);
        round.paintFrame(canvas(), 0, 0, 800, 600, null);
        int[] decoy = pressUntilPosted(host, round);
        assertNotNull(decoy);
        for (int i = 0; i < 3; i++) {
            MouseEvent again = press(decoy[0], decoy[1]);
            assertTrue(round.accept(again));
            round.dispatchEvent(again);
        }
        assertEquals(1, host.posted(26258).size());
        Thread.sleep(1050);
        MouseEvent later = press(decoy[0], decoy[1]);
        round.accept(later);
        round.dispatchEvent(later);
        assertEquals(2, host.posted(26258).size());
        assertTrue(host.posted(24036).isEmpty());
    }

    @Test
    public void theSpinnersFrontWheelIsDrawnOnlyTurned() throws InterruptedException {
        // Each wheel is a red 10-px block at its top-left; an unturned wheel would show it at the wheel's position.
        Host host = new Host() {
            public Cell loadImage(String name) {
                BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
                Graphics g = img.getGraphics();
                g.setColor(Color.red);
                g.fillRect(0, 0, 10, 10);
                return new Cell(img, name);
            }
        };
        LoadingSpinner spinner = new LoadingSpinner(null, host, null, new Hashtable());
        Thread.sleep(500);
        BufferedImage frame = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
        Graphics g = frame.getGraphics();
        g.translate(400, 0);
        spinner.paintFrame(g, 0, 0, 800, 600, null);
        assertTrue(frame.getRGB(405 + spinner.wheelX, 5 + spinner.wheelY + (int) spinner.offset.y) != Color.red.getRGB());
    }

    @Test
    public void aSplashWithoutTextDrawsItsSceneAndLightTextLeavesItUndarkened() throws InterruptedException {
        Hashtable params = new Hashtable();
        params.put(StringTable.get(26931), "main");
        params.put(StringTable.get(27011), "16777215");
        SplashScreen splash = new SplashScreen(new Host("main"), params);
        Thread.sleep(450);
        BufferedImage frame = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
        Graphics g = frame.getGraphics();
        g.setColor(Color.black);
        splash.paintOverlay(g, 800, 600, null);
        assertEquals(new Color(236, 236, 236).getRGB(), frame.getRGB(400, 300));
    }

    private static ClickableEffect effect(Host host, long seed) {
        Hashtable data = new Hashtable();
        data.put(StringTable.get(3226), "effect");
        data.put(StringTable.get(24028), Long.valueOf(seed));
        data.put(StringTable.get(24080), Boolean.TRUE);
        data.put(StringTable.get(2344), "anchor");
        data.put(StringTable.get(23894), new ChatPane(host, null, 5, Color.WHITE, false, false, false));
        return new ClickableEffect(host, data, new ChatArea(host, 10, 100, true, true, false));
    }

    @Test
    public void aClickOnTheEffectWithinItsTimePostsItsSeedOnce() {
        Host host = new Host(StringTable.get(25979));
        ClickableEffect effect = effect(host, 7L);
        effect.paintFrame(canvas(), 0, 0, 800, 600, null);
        int[] at = pressUntilPosted(host, effect);
        assertNotNull(at);
        assertEquals(7L, host.posted(25967).firstElement().getLong(StringTable.get(24067)));
        MouseEvent again = press(at[0], at[1]);
        effect.accept(again);
        effect.dispatchEvent(again);
        assertEquals(1, host.posted.size());
    }

    @Test
    public void aClickAfterTheEffectsTimePostsNothing() {
        Host host = new Host(StringTable.get(25979));
        ClickableEffect effect = effect(host, 8L);
        effect.paintFrame(canvas(), 0, 0, 800, 600, null);
        effect.setActive(false);
        int[] at = firstClaimed(effect);
        assertNotNull(at);
        MouseEvent e = press(at[0], at[1]);
        effect.accept(e);
        effect.dispatchEvent(e);
        assertTrue(host.posted.isEmpty());
    }

    @Test
    public void everyOverlayTypeIsAMessageTheServerCanSend() {
        Message schema = Message.load(AppletClient.SCHEMA_RESOURCE);
        for (String type : AppletClient.OVERLAY_TYPES) {
            assertTrue(type, schema.fieldIndex.get(type) instanceof Integer);
        }
    }

    @Test
    public void spawnScenePostsThePressedTargetIdsInOneBatch() throws InterruptedException {
        Host host = new Host(StringTable.get(25020));
        BrowserFrame frame = new BrowserFrame("#room", host, 0, 300, 200, 0, 0);
        int seed = 5;
        // A duration shorter than the time kept for the last fall: every frame spawns the next target.
        // The view lies in a window, as in a channel window, before the view takes the screen's canvas.
        new java.awt.Frame().add(frame.getRootPanel());
        SpawnScene scene = new SpawnScene(frame, host, frame.getRootPanel(), seed, 1000, 3, 600);
        try {
            // Each frame of the canvas spawns the next target and places those spawned before.
            scene.root.setSize(800, 600);
            for (int i = 0; i < 4; i++) {
                scene.root.paint(canvas());
            }
            Random ids = new Random(seed + 42);
            Set<Integer> expected = new LinkedHashSet<Integer>();
            while (expected.size() < 3) {
                expected.add(Integer.valueOf(Math.abs(ids.nextInt())));
            }
            Vector<Integer> pressed = new Vector<Integer>();
            for (Integer id : expected) {
                if (pressed.size() == 2) {
                    break;
                }
                SceneElement target = scene.root.getElementByName(StringTable.get(24981) + id);
                assertNotNull(target);
                MouseEvent e = press(0, 0);
                e.setSource(target);
                scene.mousePressed(e);
                pressed.add(id);
            }
            long until = System.currentTimeMillis() + 5000;
            while (host.posted(25146).isEmpty() && System.currentTimeMillis() < until) {
                Thread.sleep(50);
            }
            assertEquals(1, host.posted(25146).size());
            assertEquals(pressed, host.posted(25146).firstElement().getVector(StringTable.get(25162)));
        } finally {
            scene.dispose();
            frame.dispose();
        }
    }
}
