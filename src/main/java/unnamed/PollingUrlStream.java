/*
 * Carries a two-way byte stream over repeated HTTP GET requests built relative to a base URL.
 * connect fetches an init URL carrying a random position, reads the session key and the server
 * counter, and starts the worker thread. read takes bytes from the current response and reconnects
 * when the response ends. enqueue queues outgoing byte arrays; the worker sends them hex-encoded
 * in chunks of up to 2048 bytes and also queues empty sends when position runs too far ahead.
 * streamLock guards the input and session state, and clearing running stops both directions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class PollingUrlStream extends InputStream implements Runnable {

	private volatile int maxLag;
	private volatile long position;
	private volatile long sentPosition;
	private volatile long serverAck;
	private volatile long sessionKey;
	private volatile boolean running;
	private volatile long lastSendTime;
	private volatile long lastSentPosition;
	private volatile DataInputStream input;
	private Vector pending;
	private Thread worker;
	private URL url;
	private String host;
	private Object queueLock = new Object();
	private Object streamLock = new Object();

	public PollingUrlStream(final URL url, final String server) {
		this.url = url;
		host = server;
		// The starting position packs two random values below 10^9 into the high and low 32-bit
		// halves.
		position = ((long) (Math.random() * 1000000000D) << 32) | (long) (Math.random() * 1000000000D);
		sentPosition = position;
		worker = new Thread(this);
		pending = new Vector();
		running = false;
	}

	@Override
	public void close() throws IOException {
		new RuntimeException().printStackTrace();
		running = false;
		if (input != null)
			input.close();
	}

	private final boolean startSession(final long sessionKey) {
		synchronized (streamLock) {
			// A session key of zero means no session yet; a later reconnect must return the same
			// key, otherwise running is cleared and the stream ends.
			if (this.sessionKey == 0 || sessionKey == this.sessionKey) {
				this.sessionKey = sessionKey;
				running = true;
				// The worker is started only while NEW, because a second Thread.start would throw.
				if (worker.getState() == Thread.State.NEW)
					worker.start();
				return true;
			} else {
				running = false;
				return false;
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	private final StringBuffer newUrlBuffer(String resource) {
		StringBuffer url = new StringBuffer(host).append(StringTable.get(683));
		url.append(resource);
		url.append(StringTable.get(20602));
		return url;
	}

	private final String buildInitUrl() {
		StringBuffer url = newUrlBuffer(StringTable.get(-32458));
		appendHexByte(url, (byte) (0));
		appendHexLong(url, position);
		return url.toString();
	}

	private final String buildDataUrl(short length, byte[] data) {
		long pos = position;
		lastSentPosition = pos;

		StringBuffer url = newUrlBuffer(StringTable.get(-32468));
		appendHexLong(url, sessionKey);
		appendHexLong(url, pos);
		appendHexLong(url, sentPosition);
		appendHexShort(url, length);

		for (int i = 0; i < length; i++) {
			appendHexByte(url, data[i]);
		}

		return url.toString();
	}

	private final void appendHexByte(StringBuffer url, byte data) {
		// Each nibble maps to a letter from 'A' to 'P', so byte 0x3F becomes "DP".
		url.append((char) (65 + ((data >> 4) & 15)));
		url.append((char) (65 + (data & 15)));
	}

	private final void appendHexShort(StringBuffer url, short data) {
		appendHexByte(url, (byte) (data >> 8));
		appendHexByte(url, (byte) (data));
	}

	private final void appendHexLong(StringBuffer url, long data) {
		// Emits the most significant byte first, giving 16 letters per long.
		for (int i = 56; i >= 0; i -= 8)
			appendHexByte(url, (byte) (data >>> i));
	}

	public boolean connect() {
		return reconnect(true);
	}

	private final boolean reconnect(boolean init) {
		synchronized (streamLock) {
			try {
				URL conUrl = new URL(url, buildInitUrl());
				DataInputStream previous = input;
				input = new DataInputStream(conUrl.openStream());
				if (previous != null)
					previous.close();
	
				// Status byte 1 means success. Only the first connect reads maxLag and skips one
				// byte before the session key.
				if (input.read() == 1) {
					if (init) {
						maxLag = input.readInt();
						input.read();
					}
	
					if (startSession(input.readLong())) {
						serverAck = input.readLong();
					}
				} else {
					running = false;
				}
			} catch (Exception e) {
				AppletHost.appendLog(StringTable.get(-32494) + e.toString());
				// A failed reconnect ends the stream, so read() does not reconnect again without end.
				running = false;
			}
	
			return isRunning();
		}
	}

	@Override
	public int read() throws IOException {
		synchronized (streamLock) {
			if (isRunning()) {
				int read = input.read();
	
				// A byte is returned only when the server counter equals position; other bytes are
				// counted and dropped, so after a reconnect the caller resumes at the same offset.
				while (read >= 0) {
					if (serverAck == position) {
						serverAck++;
						position++;
						return read;
					}
	
					serverAck++;

					if (!isRunning())
						return -1;

					read = input.read();
				}
	
				// When the response ends, read reconnects and recurses; if the reconnect fails,
				// running is false and the recursive call returns -1.
				reconnect(false);
				return read();
			} else {
				return -1;
			}
		}
	}

	private final void sendPending() throws IOException, MalformedURLException {
		byte[] data = (byte[]) pending.elementAt(0);
		pending.removeElementAt(0);

		int left = data.length;

		do {
			// 5000 bytes go as 2048, 2048 and 904. The remainder is shifted to the front because
			// buildDataUrl always encodes from index 0. An empty array still sends one request
			// with length 0, which flush relies on.
			int size = Math.min(left, 2048);
			String req = buildDataUrl((short) (size), data);
			System.arraycopy(data, size, data, 0, left - size);
			left -= size;

			URL conUrl = new URL(url, req);
			DataInputStream reply = new DataInputStream(conUrl.openStream());
			int read;
			try {
				read = reply.read();
			} catch (IOException e) {
				reply.close();
				throw e;
			}

			// Reply 1 advances sentPosition by the chunk size; any other value closes the stream
			// and drops the remaining chunks.
			if (read == 1) {
				lastSendTime = System.currentTimeMillis();
				sentPosition += size;
				reply.close();
			} else {
				System.out.println(StringTable.get(-32503) + read);
				close();
				reply.close();
				left = 0;
			}
		} while (left > 0);
	}

	private final void sleepMillis(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public void run() {
		try {
			while (isRunning()) {
				// With nothing queued the worker sleeps one second; enqueue interrupts it to cut
				// that sleep short.
				if (pending.size() == 0) {
					sleepMillis(1000);
				} else {
					sendPending();
				}

				if (needsSync())
					flush();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Every exit from the loop, including a failed send, closes the stream, which also
			// stops read.
			try { close(); } catch (IOException e1) { e1.printStackTrace(); }
		}
	}

	private final boolean hasNewData() {
		return position > lastSentPosition;
	}

	private final boolean isStale() {
		return System.currentTimeMillis() - lastSendTime > 240000L;
	}

	private final boolean needsSync() {
		// Sync is needed when position is more than maxLag past the last sent position, or when
		// unsent data exists and no send has succeeded for 240 seconds.
		return (position - lastSentPosition > maxLag) || (hasNewData() && isStale());
	}

	private final void flush() {
		enqueue(new byte[0]);
	}

	public void enqueue(byte[] data) {
		synchronized (queueLock) {
			pending.addElement(data);
			worker.interrupt();
		}
	}
}
