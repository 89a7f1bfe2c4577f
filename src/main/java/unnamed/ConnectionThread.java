package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;

/**
 * A multi-threaded client-side connection socket.
 */
public class ConnectionThread implements Runnable {
    /** Defines the thread for this worker. */
    private Thread worker;
    /** Whether or not the thread is running. */
    private volatile boolean running;
    /** Defines the time that we connected. */
    private long connectTime;
    /** Defines the time that an action was last taken. */
    private long lastActivity;
    /** Defines when the last ping was sent. */
    private long pingTime;
    /** Whether or not writes are suspended. */
    private boolean suspended;
    /** Defines the current socket. */
    private Socket socket;
    /** Defines the current input stream. */
    private InputStream input;
    /** Defines the current output stream. */
    private OutputStream output;
    /** Defines the local port. */
    private int localPort;
    /** Defines the local address. */
    private String localAddress;

    /** Defines the message schema, which also makes the messages. */
    private final Message schema;
    /** Defines the host. */
    private final String host;
    /** Defines the ports. */
    private final int[] ports;
    /** Defines the connection listener. */
    private final ConnectionListener listener;

    /**
     * Defines the interval between each iteration. It is given
     * in milliseconds, and it corresponds to the interval between
     * reads.
     */
    private long intervalMillis = 60;

    /**
     * Constructs a new connection with the given parameters.
     *
     * @param schema the message schema
     * @param host the host name
     * @param ports the ports
     * @param listener the connection listener
     */
    public ConnectionThread(Message schema, String host, int[] ports,
                            ConnectionListener listener) {
        this.schema = schema;
        this.host = host;
        this.ports = ports;
        this.listener = listener;
    }

    /**
     * Sets the interval in milliseconds.
     *
     * @param millis the interval in milliseconds
     */
    public void setInterval(long millis) {
        this.intervalMillis = millis;
    }

    /**
     * Starts reading from the socket.
     */
    public synchronized void start() {
        // Start the thread
        if (worker == null) {
            // Together with the null check under the lock, repeated calls start only one worker.
            worker = new Thread(this);
            worker.start();
        }
    }

    /**
     * Opens the connection.
     *
     * @return true if successful, false otherwise
     */
    public synchronized boolean connect() {
        int state = -1;
        // Connect the client first
        if (!running) {
            // State codes: -1 no attempt, 0 connected, 1 no route, 2 refused, 3 any other failure.
            pingTime = 0;
            lastActivity = 0;
            connectTime = 0;
            suspended = false;
            localPort = 0;

            // NoRouteToHostException and ConnectException are IOExceptions, so their handlers must
            // stay before the IOException one.
            try {
                // Only the first port is tried.
                socket = new Socket(host, ports[0]);
                input = socket.getInputStream();
                output = socket.getOutputStream();

                // Get the local socket information
                localPort = socket.getLocalPort();
                localAddress = socket.getLocalAddress().getHostAddress();
                state = 0;
            } catch (NoRouteToHostException e) {
                AppletClient.appendLog(StringTable.get(-17288) + e);
                state = 1;
            } catch (ConnectException e) {
                AppletClient.appendLog(StringTable.get(-17273) + e);
                state = 2;
            } catch (IOException e) {
                e.printStackTrace();
                // An IO error occurred
                AppletClient.appendLog(StringTable.get(-17255) + e);
                state = 3;
            } catch (SecurityException e) {
                e.printStackTrace();
                // The connection was not permitted
                AppletClient.appendLog(StringTable.get(-17242) + e);
                state = 3;
            }

            if (state == 0) {
                // Record the connection time
                connectTime = lastActivity = System.currentTimeMillis();

                running = true;
            }
        }

        // Already connected, or no attempt was made
        if (state < 0) {
            // A call while already connected reports success and sends the handshake again.
            if (running) {
                state = 0;
            } else {
                state = 3;
            }
        }

        if (state == 0) {
            // Send the handshake message
            sendHandshake();
        } else {
            // disconnect tolerates a socket that was never opened, but the listener then gets
            // onDisconnect before onConnectFailed.
            disconnect();
            listener.onConnectFailed();
        }
        return state == 0;
    }

    /**
     * Sends the handshake message.
     */
    private final void sendHandshake() {
        Message handshake = schema.create(StringTable.get(-30043));
        // schema.getId() must parse as a long; otherwise a NumberFormatException leaves connect.
        handshake.setLong(StringTable.get(-30021),
            Long.parseLong(schema.getId()));
        send(handshake);
    }

    /**
     * Sends a message directly to the server.
     *
     * @param message the message to send
     * @return true if the message was sent, false otherwise
     */
    public boolean send(Message message) {
        if (!running) {
            return false;
        }
        
        try {
            lastActivity = System.currentTimeMillis();
            byte[] data = schema.serialize(message);
            // Each frame is the encoded payload length followed by the payload, written in one
            // call.
            byte[] sizeData = AppletClient.encodeLength(data.length);
            byte[] total = new byte[sizeData.length + data.length];
            System.arraycopy(sizeData, 0, total, 0, sizeData.length);
            System.arraycopy(data, 0, total, sizeData.length, data.length);

            // While suspended, the message is still serialized and counted as activity but not
            // written, and send still returns true.
            if (!suspended) {
                output.write(total);
            }
            return true;
        } catch (IOException e) {
            AppletClient.appendLog(StringTable.get(409) + e);
            disconnect();
            return false;
        }
    }

    /**
     * Disconnects the client.
     */
    public void disconnect() {
        // Clearing running first ends the reader loop and makes later sends return false. Each
        // call notifies the listener, even when already disconnected.
        running = false;

        // Close the socket
        try {
            socket.close();
        } catch (Exception e) {
        }

        try {
            listener.onDisconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads a new packet from the stream.
     *
     * @param stream the input stream
     * @return the packet bytes
     * @throws IOException if an IO error occurs
     */
    private static byte[] readPacketBytes(InputStream stream) throws IOException {
        int length = 0;
        // End of stream ends the reader; the cast keeps the sign of the first byte, so a set
        // high bit takes the multi-byte branch.
        int first = stream.read();
        if (first < 0) {
            throw new EOFException();
        }
        first = (byte)first;

        // Read the length of the array
        if (first >= 0) {
            // The first bit is cleared, so the length is in there
            length = first + 1;
        } else {
            // The low bits hold the length, bits 5-6 the count of length bytes
            int lowBits = first & 31;
            int extraBytes = (first & 96) >>> (5);
            int lengthBytes = extraBytes + 1;
            // Example: first byte 0xA3 gives 3 + 1 = 4 and one extra byte; an extra byte of 2 adds
            // 2 << 5, giving length 68. A single byte 0x05 gives length 6.
            length = lowBits + 1;

            // Read the remaining length bytes
            for (int i = 1; i < lengthBytes; i++) {
                length += stream.read() << (((i - 1) << 3) + 5);
            }
        }

        // Now read the array
        byte[] result = new byte[0];
        if (length > 0) {
            // Grow the buffer only as the bytes actually arrive
            byte[] chunk = new byte[Math.min(length, 8192)];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
            int remaining = length;
            while (remaining > 0) {
                // read may return fewer bytes than asked, so the loop runs until the declared
                // length is met. End of stream before that throws EOFException.
                int n = stream.read(chunk, 0, Math.min(remaining, chunk.length));
                if (n < 0) {
                    throw new EOFException();
                }
                buffer.write(chunk, 0, n);
                remaining -= n;
            }
            result = buffer.toByteArray();
        }

        return result;
    }

    public void run() {
        // Connecting happens on the worker thread; if it fails, the thread ends at once.
        if (connect()) {
            while (running) {
                try {
                    // Read a single message
                    byte[] data = readPacketBytes(input);
                    Message message = schema.parse(data);
                    // System messages are consumed here and never reach the listener.
                    if (!handleMessage(message)) {
                        listener.onMessage(message);
                    }
                    if (intervalMillis > 0) {
                        // The pause limits reading to at most one message per interval.
                        Thread.sleep(intervalMillis);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any failure, including a parse error or an interrupted sleep, drops the
                    // connection. disconnect clears running, which ends the loop.
                    disconnect();
                }
            }
        }
    }

    /**
     * Handles a system message.
     *
     * @param message the message to handle
     * @return true if the message was handled, false otherwise
     */
    private final boolean handleMessage(Message message) {
        if (message.isType(StringTable.get(342))) {
            listener.onPong();
            return true;
        } else if (message.isType(StringTable.get(361))) {
            // The session id is replaced before the listener is notified, and the new id is
            // logged.
            schema.setSessionId(message.getRaw(StringTable.get(377)));
            System.out.println(StringTable.get(391) + schema.getId());

            listener.onPong();
            return true;
        }

        return false;
    }

    /**
     * Determines whether the worker was started and is no longer running.
     *
     * @return true if the worker exists and the connection is not running
     */
    public boolean hasStopped() {
        // This is also true after a failed connect, since the worker field stays set.
        return worker != null && !running;
    }
}
