package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.AppletRunner;
import java.applet.AudioClip;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import netscape.javascript.JSObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import sun.applet.AppletAudioClip;

public class ResourcesTest {

    /** ResourceLoader's local folder is the prefix StringTable.get(4978) followed by the name. */
    private static final String PREFIX = StringTable.get(4978);
    private static final File FOLDER = new File(PREFIX + "res");
    private static final File FONT = new File(PREFIX + StringTable.get(4881));
    /** The third font; the second (4916) is missing. */
    private static final File THIRD_FONT = new File(PREFIX + StringTable.get(4955));

    @BeforeClass
    public static void makeFolder() throws Exception {
        FOLDER.mkdirs();
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), FONT.toPath());
        Files.copy(FONT.toPath(), THIRD_FONT.toPath());
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[800]), format, 800),
                AudioFileFormat.Type.WAVE, new File(FOLDER, "beep.wav"));
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File(FOLDER, "pic.png"));
    }

    @AfterClass
    public static void removeFolder() {
        for (File f : FOLDER.listFiles()) {
            f.delete();
        }
        FOLDER.delete();
        FONT.delete();
        THIRD_FONT.delete();
    }

    @Test
    public void resourceLoaderReadsTheLocalFolderFirst() throws Exception {
        ResourceLoader loader = new ResourceLoader();
        FontCache font = AppletClient.getFont(StringTable.get(4872));
        assertEquals(14, font.deriveFont(true, false, 14).getSize());
        assertTrue(font.deriveFont(true, false, 14).isBold());
        assertNotNull(AppletClient.getFont(StringTable.get(4942)));

        loader.loadSound(" res/beep.wav");
        assertTrue(loader.audioCache.get("res/beep.wav") instanceof AppletAudioClip);

        Cell image = loader.fetchImage("res/pic.png?v=2", false);
        assertArrayEquals(Files.readAllBytes(new File(FOLDER, "pic.png").toPath()), image.getData());
    }

    @Test
    public void missingLocalFilesFallBack() throws Exception {
        ResourceLoader loader = new ResourceLoader();
        assertNull(loader.downloadBytes("res/missing.txt"));
        assertArrayEquals(Files.readAllBytes(new File(FOLDER, "beep.wav").toPath()), loader.downloadBytes("res/beep.wav"));
        // No code base to fall back on: the network attempt fails, nothing is cached and the clip stays silent.
        AudioClip clip = loader.loadSound("res/missing.wav");
        clip.play();
        assertNull(loader.audioCache.get("res/missing.wav"));
        assertNull(loader.fetchImage("res/missing.png", false));
    }

    @Test
    public void guardedClipIsSilentWhenSoundIsOff() {
        AppletClient app = new AppletClient(null, 0);
        final int[] plays = new int[1];
        AudioClip counting = new AudioClip() {
            public void play() { plays[0]++; }
            public void loop() { }
            public void stop() { }
        };
        app.settings.sound.enabled = false;
        new GuardedAudioClip(app, counting, "beep").play();
        assertEquals(0, plays[0]);
        new GuardedAudioClip(app, counting, StringTable.get(705)).play();
        assertEquals(1, plays[0]);
        app.settings.sound.enabled = true;
        new GuardedAudioClip(app, counting, "beep").play();
        assertEquals(2, plays[0]);
        AudioClip none = new GuardedAudioClip(app, null, "beep");
        none.play();
        none.loop();
        none.stop();
    }

    @Test
    public void hostCarriesOnWhenThePageCacheTimesOut() throws Exception {
        // The runner hands the applet a page without the cache's script.
        AppletClient client = (AppletClient) new AppletRunner().start("unnamed.Start", 200, 100);
        long start = System.currentTimeMillis();
        Thread builder = client.startImageCache();
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertNull(client.getImageCache());
        builder.join(30000);
        assertTrue(System.currentTimeMillis() - start >= 15000);
        assertNull(client.getImageCache());
    }

    @Test(expected = JsImageCache.LoadFailedException.class)
    public void aPageCacheStillLoadingAtTheTimeoutFails() throws Exception {
        openPageCache(0);
    }

    @Test(timeout = 5000, expected = JsImageCache.LoadFailedException.class)
    public void aPageCacheReportingAFailureFailsWithoutWaitingForTheTimeout() throws Exception {
        openPageCache(401);
    }

    @Test(timeout = 5000, expected = JsImageCache.AppletStateException.class)
    public void anInterruptedWaitForThePageCacheStops() throws Exception {
        Thread.currentThread().interrupt();
        openPageCache(0);
    }

    @Test
    public void aLoadedPageCacheAsksThePageAtMostEveryThreeSeconds() throws Exception {
        JsImageCache cache = openPageCache(1);
        int calls = pageCalls;
        cache.pollReady();
        assertEquals(calls, pageCalls);
    }

    private static int pageCalls;

    /** Opens the page's image cache on a page whose cache always answers this status. */
    private static JsImageCache openPageCache(final int status) throws Exception {
        AppletClient app = new AppletClient(null, 0);
        ReportQueue.setHost(app);
        JSObject.setWindow(app, new JSObject() {
            public Object call(String name, Object[] args) { pageCalls++; return status; }
            public Object eval(String s) { return Boolean.FALSE; }
        });
        return new JsImageCache(new AppletRunner(), app, new URL("http://localhost/"), null);
    }

    @Test
    public void settingsSectionsTakeTheFieldsOfTheirGroup() {
        Message schema = new Message();
        String sep = StringTable.get(9705);
        StringBuilder names = new StringBuilder();
        for (int id : new int[] {2492, 2514, 2525, 2386, 2833, 2848}) {
            names.append(StringTable.get(id)).append(sep);
        }
        schema.parse("R" + sep + "0" + sep + names + sep + StringTable.get(1195) + sep);

        SettingsBlock block = new SettingsBlock();
        block.applyIntSetting(schema.create(StringTable.get(2492)), field(schema, 2514), 300);
        assertEquals(300, block.width);
        assertEquals(41, block.height);
        block.applyIntSetting(schema.create(StringTable.get(2386)), field(schema, 2525), 7);
        assertEquals(41, block.height);

        Message urls = schema.create(StringTable.get(2386));
        RandomStringPicker picker = new RandomStringPicker();
        picker.readConfig(urls, field(schema, 2833), "a" + StringTable.get(2846) + "b");
        picker.readConfig(urls, field(schema, 2848), "path");
        assertArrayEquals(new String[] {"a", "b"}, picker.choices);
        assertEquals("path", picker.path);
        assertTrue(picker.pickRandom().equals(picker.pickRandom()));
    }

    private static byte field(Message schema, int id) {
        return ((Integer) schema.fieldIndex.get(StringTable.get(id))).byteValue();
    }
}
