package unnamed;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * Drive the JS cache implementation
 */
public class JsImageCache {

	private Image fallbackImage;
	private final JSObject window;
	private static final long waitTimeout;
	private static final long shortTimeout;
	private static final Boolean trueValue;

	private final Map entries = Collections.synchronizedMap(new HashMap());
	private final Lock lock = new ReentrantLock();

	private long lastPoll = System.currentTimeMillis();
	private boolean optionLogged = false;
	private boolean ready = true;

	/**
	 * Wait for the page script to become ready, then load the cache against the given location.
	 * This constructor blocks until the script reports that the cache is loaded, or until it times out.
	 */
	public JsImageCache(AppletContext context, Applet app, URL location, Image replaceImage) throws NotJsAppletException, IllegalArgumentException, AppletStateException, JSException {
		fallbackImage = null;

		if (context == null || location == null || app == null)
			throw new IllegalArgumentException(StringTable.get(78589));

		if (!(app instanceof JsCapableApplet))
			throw new NotJsAppletException(StringTable.get(78623));

		window = JSObject.getWindow(app);

		// poll until the page reports ready, injecting the script once after the short timeout
		final long startTime = System.currentTimeMillis();
		boolean scriptInjected = false;
		Object o;
		do {
			// by sleeping at the start, we might catch it being ready immediately
			pause(100);
			o = window.eval(StringTable.get(78667));
			if (!scriptInjected) {
				if (System.currentTimeMillis() > startTime + shortTimeout) {
					scriptInjected = true;

					final String abs = location.toString() + StringTable.get(78697);
					window.eval(StringTable.get(78710) +
							abs + StringTable.get(78767) + StringTable.get(-26738));
				}
			}
		} while ((!(o instanceof Boolean) || ((Boolean)o).equals(Boolean.TRUE)) && System.currentTimeMillis() < startTime + waitTimeout);

		if (o instanceof Boolean && !((Boolean)o).equals(Boolean.TRUE)) {
			System.out.println(StringTable.get(78798) + (System.currentTimeMillis() - startTime));
			AppletClient.appendLog(StringTable.get(78798) + (System.currentTimeMillis() - startTime));
		}
		else
			throw new AppletStateException(StringTable.get(78770));

		final long secondStart = System.currentTimeMillis();
		Object res;

		boolean scriptRun = false;
		do {
			// by sleeping at the start, we might catch it being ready immediately
			pause(100);
			res = window.eval(StringTable.get(78832));

			if (!scriptRun) {
				if (System.currentTimeMillis() > secondStart + shortTimeout) {
					scriptRun = true;
					window.eval(StringTable.get(78880));
				}
			}
		} while ((!(res instanceof Boolean) || ((Boolean)res).equals(Boolean.TRUE)) && System.currentTimeMillis() < secondStart + waitTimeout);

		if (res instanceof Boolean && !((Boolean)res).equals(Boolean.TRUE)) {
			System.out.println(StringTable.get(79005) + (System.currentTimeMillis() - secondStart));
			AppletClient.appendLog(StringTable.get(79005) + (System.currentTimeMillis() - secondStart));
		}
		else
			throw new AppletStateException(StringTable.get(78979));

		final String abs = location.toString() + StringTable.get(79041);
		window.eval(StringTable.getChars("", 91).replace(StringTable.get(79060), StringTable.get(79069)).replace(StringTable.get(79087), abs));
		window.eval(StringTable.getChars("", 68).replace(StringTable.get(79060), StringTable.get(79069)).replace(StringTable.get(79095), "").replace(StringTable.get(79087), abs).replace(StringTable.get(31738), ""));

		final long loadStart = System.currentTimeMillis();

		int status = -1;
		do {
			pause(100);
			try {
				final Object state = window.call(StringTable.get(79107), new Object[]{ trueValue });
				if (state instanceof Number)
					status = ((Number)state).intValue();
			}
			catch (final JSException ex) {
				System.out.println(StringTable.get(79119) + (System.currentTimeMillis() - loadStart) + StringTable.get(1082) + status + StringTable.get(1084));
				AppletClient.appendLog(StringTable.get(79119) + (System.currentTimeMillis() - loadStart) + StringTable.get(1082) + status + StringTable.get(1084));
			}
			if (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - loadStart) % 3 == 0) {
				System.out.println(StringTable.get(79173) + (System.currentTimeMillis() - loadStart) + StringTable.get(1082) + status + StringTable.get(1084));
				AppletClient.appendLog(StringTable.get(79173) + (System.currentTimeMillis() - loadStart) + StringTable.get(1082) + status + StringTable.get(1084));
			}
		} while (1 != status && 401 != status && 402 != status && System.currentTimeMillis() < loadStart + waitTimeout); // exit on completion, failure or timeout

		switch (status) {
			case 401:
				throw new LoadFailedException(StringTable.get(79254));
			case 402:
				throw new LoadFailedException(StringTable.get(79303));
			case 1:
				System.out.println(StringTable.get(79355) + (System.currentTimeMillis() - loadStart));
				AppletClient.appendLog(StringTable.get(79355) + (System.currentTimeMillis() - loadStart));
				// capture timing
				ReportQueue.enqueue(StringTable.get(79392), String.valueOf(System.currentTimeMillis() - loadStart));
				break;

			default: // timeout: no answer, or still loading
				throw new LoadFailedException(StringTable.get(79214));
		}

		fallbackImage = replaceImage;
	}

	private final void pause(final int ms) {
		try {
			Thread.sleep(ms);
		}
		catch (final InterruptedException ex) {
			Thread.currentThread().interrupt(); // keep the interrupt for the caller and stop waiting
			throw new AppletStateException(ex.toString());
		}
	}

	/**
	 * Get the image for the given URL, with the constructor-provided fallback image (can be null)
	 */
	public Image getImage(final URL location, final ImageObserver observer) {
		return getImageWithFallback(location, fallbackImage, observer);
	}

	/**
	 * Get the image for the given URL, requesting it from the JS cache on a miss
	 */
	public Image getImageWithFallback(final URL location, final Image replaceImage, final ImageObserver observer) {
		pollReady();

		// Even a miss should drive the load, but still provide the backup image
		final String path = location.toString();

		ImageEntry entry = (ImageEntry)entries.get(path);

		if (entry == null) {
			entry = new ImageEntry(new ByteImageProducer(replaceImage, observer));
			entries.put(path, entry);

			AppletClient.appendLog(StringTable.get(78535) + location);
			window.call(StringTable.get(78556), new Object[]{ path, trueValue });
		}

		final Image newImage = Toolkit.getDefaultToolkit().createImage(entry.producer);
		entry.producer.attachImage(newImage); // register the created image with the producer
		return newImage;
	}

	/**
	 * Send the disabling key to the JS cache function on the current page
	 */
	public void disable() {
		window.call(StringTable.get(78556), new Object[]{ StringTable.get(78334), trueValue });
	}

	/**
	 * Get the image already cached for the given URL, requesting it again from the JS cache; null if there is no entry.
	 */
	public Image getCachedImage(final URL location) {
		pollReady();

		final String path = location.toString();

		final ImageEntry entry = (ImageEntry)entries.get(path);
		if (entry != null) {
			AppletClient.appendLog(StringTable.get(78569) + location);
			window.call(StringTable.get(78556), new Object[]{ path, trueValue });

			return entry.producer.getImage();
		}
		return null;
	}

	/**
	 * Put our own entry for the given URL and request it from the JS cache.
	 */
	public void putEntry(final URL location, final CacheEntry entry) {
		pollReady();

		final String path = location.toString();

		entries.put(path, entry);
		AppletClient.appendLog(StringTable.get(78535) + location);
		window.call(StringTable.get(78556), new Object[]{ path, trueValue });
	}

	/**
	 * Empty the image cache.
	 */
	public void clearEntries() {
		entries.clear();
	}

	/**
	 * Handle a value delivered for the given key and pass it to the matching entry.
	 * Failures are logged, not thrown.
	 */
	public void setOption(final String option, final Object value) {
		AppletClient.appendLog(StringTable.get(78312) + option);

		try {
			if (StringTable.get(78334).equalsIgnoreCase(option)) {
				applyOptionPair(value);
				return;
			}

			int code = -1;

			if (value instanceof Number)
				code = ((Number)value).intValue();
			else if (value instanceof String && ((String)value).length() < 1)
				code = 406;

			final CacheEntry entry = (CacheEntry)entries.get(option);
			if (entry != null) {
				long age = -1;
				if (entry instanceof TimedEntry) {
					age = System.currentTimeMillis() - ((TimedEntry)entry).getTimestamp();
				}

				if (code != -1) {
					entry.setInt(option, code);
					final String msg = StringTable.get(78342) + value + StringTable.get(78349) + option + StringTable.get(1082) + age + StringTable.get(78374);
					System.out.println(msg);
					AppletClient.appendLog(msg);
					if (!optionLogged) {
						optionLogged = true;
						ReportQueue.enqueue(StringTable.get(78378), String.valueOf(value));
					}
				}
				else {
					// decode the string value into bytes
					try {
						entry.setBytes(option, ByteCodec.decode((String)value));
						final String msg = StringTable.get(78397) + option + StringTable.get(1082) + ((String)value).length() + StringTable.get(78428) + age + StringTable.get(78374);
						System.out.println(msg);
						AppletClient.appendLog(msg);
						if (!optionLogged) {
							optionLogged = true;
							ReportQueue.enqueue(StringTable.get(78432), StringTable.get(8738));
						}
					}
					catch (final Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			else {
				System.out.println(StringTable.get(78456) + option + StringTable.get(1084));
			}
		}
		catch (final Exception ex) {
			System.err.println(StringTable.get(78499) + option + StringTable.get(1084));
			ex.printStackTrace();
		}
	}

	/**
	 * Split the value into a key/value pair and report it.
	 */
	private final void applyOptionPair(final Object value) {
		if (value instanceof String) {
			final String[] optionPair = ((String)value).split(StringTable.get(9051));
			if (optionPair.length == 2) {
				ReportQueue.enqueue(StringTable.get(78249) + optionPair[0], optionPair[1]);
				if (optionPair[0].startsWith(StringTable.get(78258)) || optionPair[0].startsWith(StringTable.get(78266))
					|| optionPair[0].startsWith(StringTable.get(78279))) {
					final String msg = StringTable.get(78282) + optionPair[0] + StringTable.get(-11047) + optionPair[1];
					System.out.println(msg);
					AppletClient.appendLog(msg);
				}
			}
		}
	}

	/**
	 * Ask the page whether the cache is disabled and update the ready flag accordingly.
	 * Skipped within 3 seconds of the last poll, or if another thread holds the lock.
	 */
	public void pollReady() {
		if (System.currentTimeMillis() > lastPoll + TimeUnit.SECONDS.toMillis(3) && lock.tryLock()) {
			try {
				final Object disabled = window.call(StringTable.get(78142), new Object[]{ trueValue });
				if (disabled instanceof Boolean) {
					if (Boolean.TRUE.equals(disabled)) {
						System.out.println(StringTable.get(78155));
						AppletClient.appendLog(StringTable.get(78155));
						ready = false;
					}
					else {
						ready = true;
					}
				}
				else {
					System.out.println(StringTable.get(78194) + disabled + StringTable.get(1084));
					AppletClient.appendLog(StringTable.get(78194) + disabled + StringTable.get(1084));
					ready = false;
				}
			}
			catch (final JSException ex) {
				System.out.println(StringTable.get(78227));
				AppletClient.appendLog(StringTable.get(78227));
				ex.printStackTrace();
				ready = false;
			}
			finally {
				lastPoll = System.currentTimeMillis();
				lock.unlock();
			}
		}
	}

	/**
	 * Whether the last poll found the cache usable
	 */
	public boolean isReady() {
		return ready;
	}

	public static interface JsCapableApplet
	{
	}

	public static class AppletStateException extends IllegalArgumentException
	{
		private static final long serialVersionUID = -3873370316093590217l;

		public AppletStateException(final String msg) {
			super(msg);
		}
	}

	public static class NotJsAppletException extends IllegalArgumentException
	{
		private static final long serialVersionUID = -3873370316093590217l;

		public NotJsAppletException(final String msg) {
			super(msg);
		}
	}

	public static class LoadFailedException extends IllegalArgumentException
	{
		private static final long serialVersionUID = -3873370316093590217l;

		public LoadFailedException(final String msg) {
			super(msg);
		}
	}

	/**
	 * Cache entry that records its creation time
	 */
	public static abstract class TimedEntry implements CacheEntry
	{
		private long timestamp = -1;

		public TimedEntry() {
			setTimestamp(null, System.currentTimeMillis());
		}

		private final void setTimestamp(final String abs, final long currentTimeMillis) {
			timestamp = currentTimeMillis;
		}

		public long getTimestamp() {
			return timestamp;
		}
	}

	/**
	 * Cache entry passing incoming image bytes to its image producer
	 */
	public static class ImageEntry extends TimedEntry
	{

		private final ByteImageProducer producer;

		public ImageEntry(final ByteImageProducer imageProducer) {
			super();

			producer = imageProducer;
		}

		public void setInt(final String unused, final int value) {
			// only values above 128 are passed on to the observer
			if (producer.getObserver() != null && value > 128)
				producer.getObserver().imageUpdate(producer.getImage(), value, 0, 0, 0, 0);
		}

		public void setBytes(final String key, final byte[] bytes) {
			producer.setData(bytes);
		}
	}

	/**
	 * Receiver of values delivered for a cache key
	 */
	public static interface CacheEntry
	{
		void setInt(String key, int value);

		void setBytes(String key, byte[] bytes);
	}

	static {
		shortTimeout = TimeUnit.SECONDS.toMillis(2);
		waitTimeout = TimeUnit.SECONDS.toMillis(15);
		trueValue = Boolean.TRUE;
	}
}
