package server;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import unnamed.AppletClient;
import unnamed.Message;
import unnamed.StringTable;

/**
 * Stand-in for the chat service's server, which can't be had here. It speaks the client's protocol:
 * frames with ConnectionThread's length prefix, holding records of the schema the client ships
 * (src/main/resources/unnamed/messages.schema), encoded and decoded with the client's own Message.
 * It takes the handshake and gives each session an id, answers the keep-alive, logs clients in
 * (the first login of a name sets its password), keeps channels and tells everyone in a channel who
 * is in it on each join and leave, relays each chat line to everyone in its channel (the sender
 * too), and answers the login helpers' channel request with the login status and the session's
 * stored login. Everything else the clients send is logged.
 * What the real service sends on its own is sent by its operator: each line on standard input,
 * "channel type field=value field="a text" ...", sends a message of that type with those fields to
 * every client in the channel ("*" for all clients).
 * A login that asks to join without naming a channel joins the default channel.
 * Usage: java -cp target/classes server.ChatServer [port (default 7777)] [default channel (default lobby)]
 */
public class ChatServer {

    static final String HANDSHAKE = StringTable.get(-30043);
    static final String HANDSHAKE_ID = StringTable.get(-30021);
    static final String PING = StringTable.get(342);
    static final String SESSION = StringTable.get(361);
    static final String SESSION_ID = StringTable.get(377);
    static final String CHANNEL_REQUEST = StringTable.get(-31382);
    static final String CHANNEL = StringTable.get(-31277);
    static final String STATUS = StringTable.get(-31443);
    static final String STATUS_CODE = StringTable.get(-31332);
    static final String STORED_USER = StringTable.get(-31231);
    static final String STORED_PASSWORD = StringTable.get(-31225);
    static final String STORED_CHANNEL = StringTable.get(-31215);

    /** Login status codes: a stored login is offered, logged in, no login yet, login refused. */
    static final short OFFERED = 0, LOGGED_IN = 1, NO_LOGIN = 2, REFUSED = 3;

    private final Message schema;
    private final Map<String, Integer> codes = new HashMap<String, Integer>();
    private final ServerSocket serverSocket;
    private final List<Client> clients = new ArrayList<Client>();
    private final Map<String, Set<Client>> channels = new HashMap<String, Set<Client>>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** The last login of each session: name, password, channel. */
    private final Map<Long, String[]> storedLogins = new HashMap<Long, String[]>();
    private long lastSessionId = 1000;
    private String defaultChannel = "lobby";

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 7777);
        if (args.length > 1) {
            server.defaultChannel = args[1];
        }
        server.start();
        server.readOperator(System.in);
    }

    /** Listens on the port (0: any free one). */
    public ChatServer(int port) throws IOException {
        schema = Message.load("/unnamed/messages.schema");
        readCodes(Message.class.getResourceAsStream("/unnamed/messages.schema"));
        serverSocket = new ServerSocket(port);
    }

    /** Reads the first code of each name's row, to turn the operator's values into the field's type. */
    private void readCodes(InputStream in) throws IOException {
        BufferedReader lines = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        List<String> entries = new ArrayList<String>();
        for (String line; (line = lines.readLine()) != null;) {
            if (!line.startsWith("#")) {
                entries.add(line);
            }
        }
        List<String> names = new ArrayList<String>();
        int i = 2;
        while (!entries.get(i).isEmpty()) {
            names.add(entries.get(i++));
        }
        i++;
        for (String name : names) {
            if (!entries.get(i).isEmpty()) {
                codes.put(name, Integer.valueOf(entries.get(i)));
            }
            while (!entries.get(i++).isEmpty()) {
            }
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        Thread acceptor = new Thread("accept") {
            public void run() {
                try {
                    while (true) {
                        Socket socket = serverSocket.accept();
                        Client client = new Client(socket);
                        synchronized (ChatServer.this) {
                            clients.add(client);
                        }
                        log(client + " connected");
                        client.start();
                    }
                } catch (IOException e) {
                    log("stopped accepting: " + e);
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on port " + getPort());
    }

    public void close() throws IOException {
        serverSocket.close();
        List<Client> all;
        synchronized (this) {
            all = new ArrayList<Client>(clients);
        }
        for (Client client : all) {
            client.close();
        }
    }

    static void log(String line) {
        System.out.println("server: " + line);
    }

    /** Reads one frame as the client writes it: AppletClient.encodeLength's prefix, then the record. */
    static byte[] readFrame(DataInputStream in) throws IOException {
        int first = in.readUnsignedByte();
        int length;
        if (first < 128) {
            length = first + 1;
        } else {
            length = (first & 31) + 1;
            int extra = (first & 96) >>> 5;
            for (int i = 0; i < extra; i++) {
                length += in.readUnsignedByte() << ((i << 3) + 5);
            }
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    private synchronized void handle(Client client, Message message) {
        String type = message.getName();
        if (type.equals(HANDSHAKE)) {
            String id = String.valueOf(message.getLong(HANDSHAKE_ID));
            Long known = storedLogins.containsKey(Long.valueOf(parseId(id))) ? Long.valueOf(parseId(id)) : null;
            if (known == null && !id.equals(schema.getRootName())) {
                log(client + " handshake with unknown id " + id + ", closing");
                client.close();
                return;
            }
            client.sessionId = known != null ? known.longValue() : ++lastSessionId;
            if (known == null) {
                storedLogins.put(Long.valueOf(client.sessionId), null);
            }
            log(client + " handshake " + id + ", session " + client.sessionId);
            client.send(schema.create(SESSION).setLong(SESSION_ID, client.sessionId));
        } else if (type.equals(PING)) {
            client.send(schema.create(PING));
        } else if (type.equals(CHANNEL_REQUEST)) {
            client.requestedChannel = message.getString(CHANNEL);
            String[] stored = storedLogins.get(Long.valueOf(client.sessionId));
            short status = client.name != null ? LOGGED_IN : stored != null ? OFFERED : NO_LOGIN;
            log(client + " channel request " + client.requestedChannel + ": status " + status);
            client.send(status(status, client.name != null ? storedLogins.get(Long.valueOf(client.sessionId)) : stored));
        } else if (type.equals("login")) {
            String name = message.getString("name");
            String password = message.getString("password");
            String channel = message.getString("channel") != null ? message.getString("channel") : defaultChannel;
            String known = passwords.get(name);
            if (name == null || known != null && !known.equals(password)) {
                log(client + " login " + name + " refused");
                client.send(status(REFUSED, null));
                return;
            }
            passwords.put(name, password);
            client.name = name;
            String[] login = {name, password, channel};
            storedLogins.put(Long.valueOf(client.sessionId), login);
            log(client + " logged in as " + name);
            client.send(status(LOGGED_IN, login));
            if (message.getBooleanOr("join", false)) {
                join(client, channel);
            }
        } else if (type.equals("chat")) {
            String channel = message.getString("channel");
            Set<Client> members = channels.get(channel);
            if (members == null || !members.contains(client)) {
                log(client + " chat to " + channel + " ignored: not in that channel");
                return;
            }
            Message line = schema.create("chat").setString("channel", channel).setString("from", client.name)
                .setString("text", message.getString("text"));
            for (Client member : members) {
                member.send(line);
            }
            String text = message.getString("text");
            log(client + " chat in " + channel + " relayed to " + members.size() + ": "
                + (text != null && text.length() > 80 ? text.substring(0, 80) + "... (" + text.length() + " chars)" : text));
        } else if (type.equals("leave")) {
            leave(client, message.getString("channel"));
        } else {
            log(client + " sent " + type + " " + describe(message));
        }
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Message status(short code, String[] login) {
        Message status = schema.create(STATUS).setShort(STATUS_CODE, code);
        if (login != null) {
            status.setString(STORED_USER, login[0]).setString(STORED_PASSWORD, login[1]).setString(STORED_CHANNEL, login[2]);
        }
        return status;
    }

    private void join(Client client, String channel) {
        Set<Client> members = channels.get(channel);
        if (members == null) {
            channels.put(channel, members = new LinkedHashSet<Client>());
        }
        members.add(client);
        client.channels.add(channel);
        log(client + " joined " + channel + " (" + members.size() + " in it)");
        client.send(schema.create("joined").setString("channel", channel).setString("from", client.name));
        sendMembers(channel);
    }

    /** Tells everyone in the channel who is in it. */
    private void sendMembers(String channel) {
        Set<Client> members = channels.get(channel);
        if (members == null) {
            return;
        }
        Message list = schema.create("members").setString("channel", channel);
        for (Client member : members) {
            list.addValue("name", member.name);
        }
        for (Client member : members) {
            member.send(list);
        }
    }

    private void leave(Client client, String channel) {
        Set<Client> members = channels.get(channel);
        if (members != null && members.remove(client)) {
            log(client + " left " + channel);
            if (members.isEmpty()) {
                channels.remove(channel);
            }
            sendMembers(channel);
        }
        client.channels.remove(channel);
    }

    private synchronized void dropped(Client client) {
        for (String channel : new ArrayList<String>(client.channels)) {
            leave(client, channel);
        }
        clients.remove(client);
    }

    private static String describe(Message message) {
        StringBuilder text = new StringBuilder();
        for (Object name : message.names) {
            if (name != null && message.hasValue(name)) {
                text.append(name).append('=').append(message.getRaw(name)).append(' ');
            }
        }
        return text.toString().trim();
    }

    private static final Pattern FIELD = Pattern.compile("(\\S+?)=(\"([^\"]*)\"|\\S*)");

    /** Sends each line's message ("channel type field=value ...") to the clients in the channel. */
    public void readOperator(InputStream input) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(input, "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            String[] words = line.trim().split("\\s+", 3);
            if (words.length < 2) {
                if (!words[0].isEmpty()) {
                    log("operator: a line is: channel type field=value ...");
                }
                continue;
            }
            try {
                if (!(schema.fieldIndex.get(words[1]) instanceof Integer)) {
                    throw new IllegalArgumentException("no type " + words[1] + " in the schema");
                }
                Message message = schema.create(words[1]);
                Matcher field = FIELD.matcher(words.length > 2 ? words[2] : "");
                while (field.find()) {
                    String value = field.group(3) != null ? field.group(3) : field.group(2);
                    setField(message, field.group(1), value);
                }
                log("operator: sent " + words[1] + " to " + send(words[0], message) + " in " + words[0]);
            } catch (RuntimeException e) {
                log("operator: " + e);
            }
        }
    }

    /** Sends a message to every client in the channel ("*": every client); returns how many. */
    public synchronized int send(String channel, Message message) {
        List<Client> targets = new ArrayList<Client>();
        if (channel.equals("*")) {
            targets.addAll(clients);
        } else if (channels.containsKey(channel)) {
            targets.addAll(channels.get(channel));
        }
        for (Client client : targets) {
            client.send(message);
        }
        return targets.size();
    }

    private void setField(Message message, String name, String value) {
        Integer code = codes.get(name);
        if (code == null) {
            throw new IllegalArgumentException("no field " + name + " in the schema");
        }
        switch (code.intValue()) {
            case 0: message.setEnumValue(name, value); break;
            case 1: message.setBoolean(name, Boolean.parseBoolean(value)); break;
            case 2: message.setByte(name, Byte.parseByte(value)); break;
            case 3: message.setShort(name, Short.parseShort(value)); break;
            case 4: message.setInt(name, Integer.parseInt(value)); break;
            case 5: message.setLong(name, Long.parseLong(value)); break;
            case 6: message.put(name, Float.valueOf(value)); break;
            case 7: message.put(name, Double.valueOf(value)); break;
            case 8: message.put(name, Character.valueOf(value.charAt(0))); break;
            case 9: case 13: message.setString(name, value); break;
            default: throw new IllegalArgumentException(name + " is a record or list, not a value");
        }
    }

    private class Client extends Thread {
        private final Socket socket;
        private final OutputStream out;
        long sessionId;
        String name;
        String requestedChannel;
        final Set<String> channels = new LinkedHashSet<String>();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            setDaemon(true);
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    Message message = schema.parse(readFrame(in));
                    if (message == null) {
                        log(this + " sent a record that does not parse");
                        continue;
                    }
                    handle(this, message);
                }
            } catch (IOException e) {
                log(this + " disconnected");
            } finally {
                close();
                dropped(this);
            }
        }

        void send(Message message) {
            byte[] data = schema.serialize(message);
            byte[] prefix = AppletClient.encodeLength(data.length);
            try {
                synchronized (out) {
                    out.write(prefix);
                    out.write(data);
                    out.flush();
                }
            } catch (IOException e) {
                log(this + " send failed: " + e);
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public String toString() {
            return "client " + socket.getPort() + (name != null ? " (" + name + ")" : "");
        }
    }
}
