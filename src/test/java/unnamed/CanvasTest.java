package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CanvasTest {

	/** An AppContext whose images all come from one file; every other call answers a default. */
	private static AppContext contextWithImage(final Cell image) {
		return (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(), new Class[] { AppContext.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						Class r = m.getReturnType();
						if (r == Cell.class)
							return image;
						if (r == boolean.class)
							return Boolean.FALSE;
						if (r == int.class)
							return Integer.valueOf(0);
						return null;
					}
				});
	}

	private static File pngFile(Color color) throws Exception {
		BufferedImage img = new BufferedImage(6, 6, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 6, 6);
		g.dispose();
		File f = File.createTempFile("canvas", ".png");
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f;
	}

	private static Cell cellFrom(File f) throws Exception {
		BufferedImage img = ImageIO.read(f);
		return Cell.create(img, f.getName());
	}

	private static SceneView paintedCanvas(SceneElement element) {
		SceneView view = new SceneView(null, 200, 200);
		view.setSize(200, 200);
		view.installElement(element);
		paint(view);
		return view;
	}

	private static BufferedImage paint(SceneView view) {
		BufferedImage frame = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = frame.createGraphics();
		view.paint(g);
		g.dispose();
		return frame;
	}

	/** The element drawn alone at the origin; its drawing must leave the graphics' transform as found. */
	private static int[] drawn(SceneElement element) {
		BufferedImage out = new BufferedImage(100, 60, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		element.render(new RenderContext(g, null, 100, 60, false, 0L, null, false));
		assertTrue(g.getTransform().isIdentity());
		g.dispose();
		return out.getRGB(0, 0, 100, 60, null, 0, 100);
	}

	@Test
	public void aTextShowsTheWordsItWasGivenLast() {
		AnimatedText text = new AnimatedText(1, "ab", 12, 0);
		text.setText("abcdef");
		assertEquals("abcdef", text.getPlainText());
		TextLabel label = new TextLabel(1, 5, 5, 12, 0, Color.black);
		label.setText("8#8");
		label.setText("1");
		assertArrayEquals(drawn(new TextLabel(1, 1, 1, 12, 0, Color.black)), drawn(label));
	}

	@Test
	public void anOutlineOrShadowFadesAwayFromItsText() {
		TextLabel label = new TextLabel(1, 8, 8, 12, 0, Color.black, Color.red);
		BorderedLabel bordered = new BorderedLabel(1, "b", null, null, 20, 4, "8", 12, Color.black, Color.red, null);
		for (SceneElement element : new SceneElement[] { label, bordered }) {
			boolean faint = false;
			for (int pixel : drawn(element))
				faint |= pixel >>> 24 > 0 && pixel >>> 24 < 255;
			assertTrue(faint);
		}
		// The width is measured on the trimmed text that is drawn.
		assertEquals(bordered.getWidth(), new BorderedLabel(1, "b", null, null, 20, 4, " 8 ", 12, Color.black, Color.red, null).getWidth());
	}

	@Test
	public void theLinesOfATextAreAlignedInsideItsBox() throws Exception {
		AnimatedText centred = new AnimatedText(1, "ab#abcd", 12, 0);
		centred.setAlign(1);
		assertArrayEquals(drawn(new AnimatedText(1, "ab#abcd", 12, 0)), drawn(centred));
		AnimatedText right = new AnimatedText(1, "ab#abcd", 12, 0);
		right.setAlign(3);
		int[] pixels = drawn(right);
		for (int i = 0; i < pixels.length; i++)
			assertTrue(pixels[i] == 0 || i % 100 <= right.getWidth() + 1);
		// Mode 4 during the scroll from one line to the next.
		AnimatedText rolling = new AnimatedText(1, "ab#abcd", 12, 0);
		rolling.setMode(4);
		rolling.setPauseTime(0);
		Thread.sleep(5);
		drawn(rolling);
	}

	@Test
	public void aSpriteDrawsItsImagesInsideItsBox() throws Exception {
		ImageSprite sprite = new ImageSprite(1, "sprite", "img", new String[] { "a" }, null,
				contextWithImage(cellFrom(pngFile(Color.blue))));
		sprite.addChainLink(new Keyframe(0, 50, 50));
		SceneView view = paintedCanvas(sprite);
		// The images load in the background.
		Thread.sleep(500);
		// The 6 x 6 image is centred on the sprite's place.
		assertEquals(Color.blue.getRGB(), paint(view).getRGB(52, 52));
	}

	@Test
	public void anElementAddedWithAKeyframeReachesItsTargetPose() throws Exception {
		ColoredBox box = new ColoredBox(1, "box", Color.red, 20, 20);
		box.addChainLink(new Keyframe(0, 10, 10));
		SceneView view = paintedCanvas(box);
		box.addChainLink(new Keyframe(60, 100, 60));
		paint(view);
		Point2D during = box.getCenter();
		assertTrue("the move is under way, not done at once", during.getX() < 100);
		Thread.sleep(120);
		paint(view);
		Point2D end = box.getCenter();
		assertEquals(100, end.getX(), 0.5);
		assertEquals(60, end.getY(), 0.5);
	}

	@Test
	public void anElementLeavesTheCanvasWhenItsClosingKeyframeHasPlayed() throws Exception {
		ColoredBox box = new ColoredBox(1, "spark", Color.red, 10, 10);
		box.addChainLink(new Keyframe(0, 10, 10));
		SceneView view = paintedCanvas(box);
		box.addChainLink(new Keyframe(40, 10, 80, 255, true));
		paint(view);
		assertEquals(1, view.allElements(null).size());
		Thread.sleep(80);
		paint(view);
		paint(view);
		assertEquals(0, view.allElements(null).size());
	}

	@Test
	public void aClickOnAnElementFiresItsDataAndAClickBesideItDoesNot() {
		ColoredBox box = new ColoredBox(1, "button", Color.red, 20, 20);
		box.addChainLink(new Keyframe(0, 50, 50));
		box.setUserData("go");
		SceneView view = paintedCanvas(box);
		final List commands = new ArrayList();
		view.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commands.add(e.getActionCommand());
			}
		});
		click(view, 52, 48);
		assertEquals(1, commands.size());
		assertEquals("go", commands.get(0));
		click(view, 150, 150);
		click(view, 62, 50);
		assertEquals(1, commands.size());
	}

	@Test
	public void anUpdateOfTheCanvasPaintsItsElementsAndAHighQualityContextSmooths() {
		ColoredBox box = new ColoredBox(1, "box", Color.red, 20, 20);
		box.addChainLink(new Keyframe(0, 50, 50));
		SceneView view = paintedCanvas(box);
		BufferedImage frame = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
		view.update(frame.createGraphics());
		assertEquals(Color.red.getRGB(), frame.getRGB(50, 50));

		Graphics2D g = frame.createGraphics();
		new RenderContext(g, null, 200, 200, false, 0, null, true);
		assertEquals(RenderingHints.VALUE_INTERPOLATION_BILINEAR, g.getRenderingHint(RenderingHints.KEY_INTERPOLATION));
	}

	private static void click(SceneView view, int x, int y) {
		long now = System.currentTimeMillis();
		view.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
		view.mouseReleased(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void theMainWindowsCanvasHoldsItsFiveElements() throws Exception {
		Hashtable config = new Hashtable();
		new MainWindow(contextWithImage(cellFrom(pngFile(Color.green))), config);
		JFrame frame = (JFrame) config.get(StringTable.get(23769));
		try {
			assertNotNull(config.get(StringTable.get(23781)));
			SceneView canvas = findCanvas(frame.getContentPane());
			assertNotNull(canvas);
			assertEquals(5, canvas.allElements(null).size());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void aClickOnAButtonOfTheScaledMainWindowFiresItsNumber() throws Exception {
		Hashtable config = new Hashtable();
		new MainWindow(contextWithImage(cellFrom(pngFile(Color.green))), config);
		final JFrame frame = (JFrame) config.get(StringTable.get(23769));
		try {
			final SceneView canvas = findCanvas(frame.getContentPane());
			// What layoutFrame does on a screen smaller than the window.
			canvas.setAutoScale(true);
			canvas.setScaleToFit(true);
			final List commands = new ArrayList();
			canvas.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					commands.add(e.getActionCommand());
				}
			});
			// On the event thread, which paints the shown window too.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					frame.setSize(600, 411);
					frame.validate();
					paint(canvas);
					// Button 1 is at 504, 285 of the 1008 x 691 scene.
					int x = 504 * canvas.getWidth() / 1008, y = 285 * canvas.getHeight() / 691;
					for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
						canvas.dispatchEvent(new MouseEvent(canvas, id, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1));
				}
			});
			assertEquals(Arrays.asList("1"), commands);
		} finally {
			frame.dispose();
		}
	}

	private static SceneView findCanvas(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof SceneView)
				return (SceneView) child;
			if (child instanceof Container) {
				SceneView found = findCanvas((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void theNextFrameOfACanvasWaitsForTheFrameDelay() throws Exception {
		final java.util.concurrent.CountDownLatch painted = new java.util.concurrent.CountDownLatch(1);
		javax.swing.JComponent canvas = new javax.swing.JComponent() {
			public void repaint() {
				painted.countDown();
			}
		};
		long start = System.nanoTime();
		// The frame took 5 ms of its 25.
		new AppletHost(null, 0).scheduleRepaint(canvas, 5f);
		assertTrue(painted.await(1, java.util.concurrent.TimeUnit.SECONDS));
		assertTrue(System.nanoTime() - start >= 19000000L);
	}

	@Test
	public void aNinePatchPaintsItsPiecesOverTheWholeBox() throws Exception {
		NinePatchBorder.setHost(contextWithImage(cellFrom(pngFile(Color.blue))));
		NinePatchBorder border = NinePatchBorder.create("box");
		BufferedImage out = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		border.paint(g, 0, 0, 40, 30, null, null);
		g.dispose();
		assertEquals(Color.blue.getRGB(), out.getRGB(1, 1));
		assertEquals(Color.blue.getRGB(), out.getRGB(20, 15));
		assertEquals(Color.blue.getRGB(), out.getRGB(38, 28));
	}

	@Test
	public void aFilledCellFillsOnlyItsTransparentTiles() {
		BufferedImage img = new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 16, 16);
		g.dispose();
		Cell cell = Cell.create(img, "half");
		cell.getProperties().put(StringTable.get(972), "0000ff");
		cell.init();
		BufferedImage out = new BufferedImage(32, 16, BufferedImage.TYPE_INT_ARGB);
		g = out.createGraphics();
		cell.draw(g, 0, 0, null);
		g.dispose();
		assertEquals(Color.red.getRGB(), out.getRGB(8, 8));
		assertEquals(Color.blue.getRGB(), out.getRGB(24, 8));
	}

	@Test
	public void anAnimatedGifCountsItsFrames() throws Exception {
		byte[] gif = twoFrameGif();
		File f = File.createTempFile("anim", ".gif");
		f.deleteOnExit();
		Files.write(f.toPath(), gif);
		byte[] data = Files.readAllBytes(f.toPath());
		Cell cell = Cell.create(Toolkit.getDefaultToolkit().createImage(data), "anim");
		cell.setData(data);
		// The image streams are closed, so their cache files are gone.
		File cache = Files.createTempDirectory("cache").toFile();
		ImageIO.setCacheDirectory(cache);
		try {
			assertEquals(2, cell.getFrameCount());
			assertEquals(-1, Cell.countFrames(new byte[] { 1, 2, 3 }));
			// A still frame decoded from the frames.
			cell.getProperties().put(StringTable.get(-26935), "1");
			cell.scheduleUpdate(null);
			Thread.sleep(300);
			assertEquals(0, cache.list().length);
		} finally {
			ImageIO.setCacheDirectory(null);
		}
	}

	@Test
	public void aLoopingCellWithoutFramesIsNotifiedOnceAndAStillOneLoadsInGray() throws Exception {
		final Cell cell = Cell.create(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "nodata");
		String loop = StringTable.get(-19886);
		cell.getProperties().put(loop, "0" + StringTable.get(1195) + "0");
		final Graphics2D g = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB).createGraphics();
		final AtomicInteger updates = new AtomicInteger();
		// Redraws on each update, as a component's repaint would.
		cell.draw(g, 0, 0, new ImageObserver() {
			public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
				if (updates.incrementAndGet() < 50)
					cell.draw(g, 0, 0, this);
				return true;
			}
		});
		Thread.sleep(300);
		assertEquals(1, updates.get());

		byte[] png = Files.readAllBytes(pngFile(Color.red).toPath());
		Cell still = Cell.create(Toolkit.getDefaultToolkit().createImage(png), "still");
		still.setData(png);
		still.getProperties().putAll(cell.getProperties());
		still.getProperties().put(StringTable.get(-26424), "1");
		still.loadFrame();
		assertEquals(1, still.getFrameCount());
	}

	private static byte[] twoFrameGif() throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (Color color : new Color[] { Color.red, Color.blue }) {
			BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(color);
			g.fillRect(0, 0, 4, 4);
			g.dispose();
			writer.writeToSequence(new IIOImage(img, null,
					writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null)), null);
		}
		writer.endWriteSequence();
		out.close();
		return bytes.toByteArray();
	}
}
