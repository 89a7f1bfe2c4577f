package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.KeyEvent;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import server.ChatServer;

public class SessionTest {

    private ChatServer server;
    private final Vector<Start> clients = new Vector<Start>();

    @Before
    public void startServer() throws Exception {
        server = new ChatServer(0);
        server.start();
    }

    @After
    public void stopAll() throws Exception {
        for (Start client : clients) {
            client.stop();
            client.destroy();
        }
        server.close();
    }

    /** The page's side of the applet: the server's host and port and a channel as its parameters. */
    static AppletStub page(int port) {
        final String[][] parameters = {{"host", "localhost"}, {"port", String.valueOf(port)}, {"channel", "lobby"}};
        return new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int w, int h) { }
            public String getParameter(String name) {
                for (String[] p : parameters) {
                    if (p[0].equals(name)) {
                        return p[1];
                    }
                }
                return null;
            }
        };
    }

    /** An applet as the page starts it. */
    private Start client(int port) {
        Start start = new Start();
        start.setStub(page(port));
        start.init();
        start.start();
        clients.add(start);
        return start;
    }

    /** A client that logged in and joined the channel. */
    private Start loggedIn(String name, String pass) throws InterruptedException {
        Start client = client(server.getPort());
        client.tryAutoLogin(name, pass);
        await(client);
        return client;
    }

    private static void await(Start client) throws InterruptedException {
        for (int i = 0; i < 100 && !client.hasActiveGroups(); i++) {
            Thread.sleep(50);
        }
        assertTrue(client.hasActiveGroups());
    }

    /** Listens on a client's event bus for chat lines; the test holds it, as the bus holds listeners weakly. */
    private static class ChatCatcher implements BusListener {
        final Vector<Message> lines = new Vector<Message>();
        final CountDownLatch received = new CountDownLatch(1);

        ChatCatcher(Start client) {
            client.eventQueue.register(new Object[] {"chat"}, this);
        }

        public boolean handle(BusEvent event) {
            lines.add((Message) event);
            received.countDown();
            return true;
        }
    }

    @Test
    public void loggedInClientsJoinAndTheChannelRelaysALineToEveryoneInIt() throws Exception {
        Start alice = loggedIn("alice", "secret");
        Start bob = loggedIn("bob", "pw");
        ChatCatcher atAlice = new ChatCatcher(alice);
        ChatCatcher atBob = new ChatCatcher(bob);

        alice.sendCommand("lobby", "hello");

        assertTrue(atBob.received.await(5, TimeUnit.SECONDS));
        assertEquals("hello", atBob.lines.get(0).getString("text"));
        assertEquals("alice", atBob.lines.get(0).getString("from"));
        // The sender sees its own line too.
        assertTrue(atAlice.received.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void theBusPassesOverAnEventKeyedByACollectedReference() {
        assertFalse(new WeakListenerRegistry().handle(() -> new java.lang.ref.WeakReference<Object>(null)));
    }

    private static void awaitNames(BrowserFrame window, String... names) throws InterruptedException {
        for (int i = 0; i < 100 && !java.util.Arrays.equals(names, window.getDocument().getNames()); i++) {
            Thread.sleep(50);
        }
        assertEquals(java.util.Arrays.asList(names), java.util.Arrays.asList(window.getDocument().getNames()));
    }

    @Test
    public void theChannelsWindowListsWhoIsInItOnEachJoinAndLeave() throws Exception {
        Start alice = loggedIn("alice", "secret");
        for (int i = 0; i < 100 && alice.findScene("lobby") == null; i++) {
            Thread.sleep(50);
        }
        BrowserFrame window = alice.findScene("lobby");
        // The layout refuses the placeholders before the window's name list is made, so it gets one here.
        window.panes[0] = new ChatPane(alice, window, 2, java.awt.Color.lightGray, false, false, false);
        Start bob = loggedIn("bob", "pw");
        awaitNames(window, "alice", "bob");
        bob.leaveChannel("lobby");
        awaitNames(window, "alice");
    }

    @Test
    public void framesLongerThanOneLengthByteArriveWhole() throws Exception {
        // The length takes one byte up to 128 bytes.
        assertEquals(1, AppletClient.encodeLength(128).length);
        assertEquals(2, AppletClient.encodeLength(129).length);
        Start alice = loggedIn("alice", "secret");
        Start bob = loggedIn("bob", "pw");
        ChatCatcher atBob = new ChatCatcher(bob);
        StringBuilder text = new StringBuilder();
        while (text.length() < 60000) {
            text.append("line ").append(text.length()).append(' ');
        }

        alice.sendCommand("lobby", text.toString());

        assertTrue(atBob.received.await(5, TimeUnit.SECONDS));
        assertEquals(text.toString(), atBob.lines.get(0).getString("text"));
    }

    @Test
    public void afterAReconnectTheStoredLoginReplyLogsInAgain() throws Exception {
        Start alice = loggedIn("alice", "secret");
        final Vector<Short> statuses = new Vector<Short>();
        BusListener statusCatcher = new BusListener() {
            public boolean handle(BusEvent event) {
                statuses.add(Short.valueOf(((Message) event).getShort(StringTable.get(-31332))));
                return false;
            }
        };
        alice.eventQueue.register(new Object[] {StringTable.get(-31443)}, statusCatcher);

        alice.connection.disconnect();
        alice.refresh();

        for (int i = 0; i < 100 && !statuses.contains((short) 1); i++) {
            Thread.sleep(50);
        }
        assertEquals(Short.valueOf((short) 0), statuses.get(0));
        assertTrue(statuses.contains((short) 1));
    }

    @Test
    public void statusPanelButtonIsEnabledOnceTheLoginStatusComes() throws Exception {
        Start alice = client(server.getPort());
        PushButton button = null;
        for (java.awt.Component c : alice.getComponents()) {
            if (c instanceof PushButton) {
                button = (PushButton) c;
            }
        }
        assertFalse(button.isEnabled());
        // Space on the disabled button fires nothing.
        final Vector<String> fired = new Vector<String>();
        button.addActionListener(e -> fired.add(e.getActionCommand()));
        button.keyPressed(new KeyEvent(button, KeyEvent.KEY_PRESSED, 0L, 0, KeyEvent.VK_SPACE, ' '));
        button.keyReleased(new KeyEvent(button, KeyEvent.KEY_RELEASED, 0L, 0, KeyEvent.VK_SPACE, ' '));
        assertTrue(fired.isEmpty());
        alice.tryAutoLogin("alice", "secret");
        await(alice);
        assertTrue(button.isEnabled());
    }

    @Test
    public void refusedConnectionReachesOnConnectFailed() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        final CountDownLatch failed = new CountDownLatch(1);
        ConnectionThread connection = new ConnectionThread(Message.load(AppletClient.SCHEMA_RESOURCE), "localhost",
            new int[] {port}, new ConnectionListener() {
                public void onConnectFailed() { failed.countDown(); }
                public void onDisconnect() { }
                public void onPong() { }
                public void onMessage(Message message) { }
            });
        connection.start();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void theServerClosingTheConnectionEndsTheReaderWithNoEmptyPacketParsed() throws Exception {
        final Vector<byte[]> packets = new Vector<byte[]>();
        Message schema = new Message() {
            public Message parse(byte[] data) {
                packets.add(data);
                return super.parse(data);
            }
        };
        Message.load(AppletClient.SCHEMA_RESOURCE).copyShared(schema);
        final CountDownLatch opened = new CountDownLatch(1);
        final CountDownLatch closed = new CountDownLatch(1);
        new ConnectionThread(schema, "localhost", new int[] {server.getPort()}, new ConnectionListener() {
            public void onConnectFailed() { }
            public void onDisconnect() { closed.countDown(); }
            public void onPong() { opened.countDown(); }
            public void onMessage(Message message) { }
        }).start();
        assertTrue(opened.await(5, TimeUnit.SECONDS));
        server.close();
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        assertEquals("only the handshake's answer", 1, packets.size());
    }

    /** A web server for PollingUrlStream: the first poll opens the session, later ones resume it while data is left; sends are acknowledged. */
    private static ServerSocket pollingServer(final String[] data) throws Exception {
        final ServerSocket http = new ServerSocket(0);
        Thread serve = new Thread() {
            public void run() {
                try {
                    for (int polls = 0; ; ) {
                        Socket socket = http.accept();
                        if (polls == data.length) {
                            // No more answers: the server closes, so this poll and the later ones fail.
                            socket.close();
                            http.close();
                            return;
                        }
                        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream()));
                        String path = in.readLine().split(" ")[1];
                        while (!in.readLine().isEmpty()) {
                        }
                        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
                        java.io.DataOutputStream out = new java.io.DataOutputStream(body);
                        out.write(1);
                        if (path.contains(StringTable.get(-32458))) {
                            long position = 0;
                            for (char c : path.substring(path.length() - 16).toCharArray()) {
                                position = position << 4 | (c - 'A');
                            }
                            if (polls == 0) {
                                out.writeInt(1 << 20);
                                out.write(0);
                            }
                            out.writeLong(77);
                            out.writeLong(position);
                            out.writeBytes(data[polls++]);
                        }
                        socket.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.size() + "\r\n\r\n").getBytes());
                        socket.getOutputStream().write(body.toByteArray());
                        socket.close();
                    }
                } catch (Exception e) {
                }
            }
        };
        serve.setDaemon(true);
        serve.start();
        return http;
    }

    @Test
    public void pollingStreamReadsOnAcrossAReconnect() throws Exception {
        ServerSocket http = pollingServer(new String[] {"AB", "CD"});
        String server = "http://localhost:" + http.getLocalPort() + "/poll";
        PollingUrlStream stream = new PollingUrlStream(new URL(server), server);
        assertTrue(stream.connect());
        StringBuilder read = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            read.append((char) stream.read());
        }
        assertEquals("ABCD", read.toString());
        // The server has no more answers, so the reconnect fails and the stream ends.
        assertEquals(-1, stream.read());
        stream.close();
        http.close();
    }
}
