// Stand-in for the streaming server (not available here): per game server six loopback TCP ports
// B..B+5. B answers probes 'h' and the 's' handshake; B+1..B+5 check the greeting
// (prefix "EATE", session token in GUID layout, 256 zero bytes), then B+1 sends cursors, B+2 H.264
// frames, B+3 audio, B+4 pings and records control packets, B+5 records input commands. Answers come
// from what the client sends and from the REST stand-in's sessions (through Directory).
package standin.stream;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class StreamStandIn {
    public static final byte[] PREFIX = {'E', 'A', 'T', 'E'};
    public static final int TOKEN_LEN = 16, SUFFIX_LEN = 256;
    public static final int GREETING_LEN = PREFIX.length + TOKEN_LEN + SUFFIX_LEN;
    public static final int CURSOR = 1, VIDEO = 2, AUDIO = 3, CONTROL = 4, INPUT = 5;

    /** What the stream side asks the session side (the REST stand-in implements it). */
    public interface Directory {
        /** The 's' handshake: true (and the session marked TCP-handshaken) iff it may start on this server. */
        boolean handshake(UUID serverId, UUID sessionId);

        /** The session whose registered token this is, if it may stream from this server now; else null. */
        UUID sessionForToken(UUID serverId, UUID token);
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    private volatile Directory directory;
    private volatile boolean logging = true;
    private final Map<UUID, Listener> listeners = new ConcurrentHashMap<>();
    private final Map<UUID, Live> live = new ConcurrentHashMap<>();
    private final Map<UUID, List<Map<String, Object>>> records = new ConcurrentHashMap<>();
    private final Map<UUID, Map<String, AtomicLong>> counters = new ConcurrentHashMap<>();

    public void setDirectory(Directory directory) {
        this.directory = directory;
    }

    /** Log one line per record on System.out (default on). */
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /** Opens the six ports of a server (a random free base in 20000..59990) and returns the base port. */
    public synchronized int open(UUID serverId) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        for (int attempt = 0; attempt < 200; attempt++) {
            int base = ThreadLocalRandom.current().nextInt(20000, 59990);
            ServerSocket[] sockets = new ServerSocket[6];
            try {
                for (int k = 0; k < 6; k++) {
                    sockets[k] = new ServerSocket();
                    sockets[k].bind(new InetSocketAddress(loopback, base + k), 50);
                }
            } catch (IOException busy) {
                Arrays.asList(sockets).forEach(StreamStandIn::quietClose);
                continue;
            }
            Listener listener = new Listener(serverId, base, sockets);
            listeners.put(serverId, listener);
            for (int k = 0; k < 6; k++) {
                int channel = k;
                daemon("stream-accept-" + (base + k), () -> accept(listener, channel));
            }
            return base;
        }
        throw new IOException("no six free consecutive ports");
    }

    /** Closes a server's ports. */
    public void close(UUID serverId) {
        Listener listener = listeners.remove(serverId);
        if (listener != null) {
            Arrays.asList(listener.sockets).forEach(StreamStandIn::quietClose);
        }
    }

    /** Closes every connection of a session (probe connection included); called on stop and abort. */
    public void closeSession(UUID sessionId) {
        Live session = live.remove(sessionId);
        if (session != null) {
            session.closeAll();
            record(sessionId, map("ch", "session", "event", "closed"));
        }
    }

    /** Whether a channel (1..5) of the session is connected right now. */
    public boolean isConnected(UUID sessionId, int channel) {
        Live session = live.get(sessionId);
        Socket socket = session == null ? null : session.channels[channel];
        return socket != null && !socket.isClosed();
    }

    /** Recorded (decoded) traffic of a session, or of a server for connections not tied to a session. */
    public List<Map<String, Object>> records(UUID key) {
        List<Map<String, Object>> list = records.get(key);
        if (list == null) {
            return List.of();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** Counted events of a session or server: "probe", "control.6", "control.13", "input", "ping", ... */
    public Map<String, Long> counters(UUID key) {
        Map<String, Long> out = new LinkedHashMap<>();
        counters.getOrDefault(key, Map.of()).forEach((k, v) -> out.put(k, v.get()));
        return out;
    }

    public void stop() {
        for (UUID serverId : new ArrayList<>(listeners.keySet())) {
            close(serverId);
        }
        for (UUID sessionId : new ArrayList<>(live.keySet())) {
            closeSession(sessionId);
        }
    }

    // ---- connections ----

    private void accept(Listener listener, int channel) {
        ServerSocket server = listener.sockets[channel];
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                daemon("stream-" + (listener.base + channel), () -> serve(listener, channel, socket));
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Listener listener, int channel, Socket socket) {
        try (socket) {
            if (channel == 0) {
                probe(listener, socket);
                return;
            }
            UUID sessionId = greet(listener, channel, socket);
            if (sessionId == null) {
                return;
            }
            Live session = live.computeIfAbsent(sessionId, id -> new Live());
            session.attach(channel, socket);
            switch (channel) {
                case CURSOR -> cursor(session, socket.getOutputStream());
                case VIDEO -> video(session, socket.getOutputStream());
                case AUDIO -> audio(session, socket.getOutputStream());
                case CONTROL -> control(sessionId, session, socket);
                default -> input(sessionId, session, socket.getInputStream());
            }
        } catch (IOException | InterruptedException gone) {
            // the client went away, or the session was closed
        }
    }

    /** Port B: one 'h' for each 'h' at once; 's' + 36-char session id + 1 byte -> 0x01 or 0x00. */
    private void probe(Listener listener, Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        UUID sessionId = null;
        for (int b; (b = in.read()) >= 0; ) {
            if (b == 'h') {
                out.write('h');
                count(sessionId != null ? sessionId : listener.serverId, "probe");
            } else if (b == 's') {
                byte[] rest = in.readNBytes(37);
                if (rest.length < 37) {
                    return;
                }
                String text = new String(rest, 0, 36, StandardCharsets.US_ASCII);
                UUID id = parseUuid(text);
                Directory dir = directory;
                boolean accepted = id != null && dir != null && dir.handshake(listener.serverId, id);
                out.write(accepted ? 1 : 0);
                record(id != null ? id : listener.serverId, map("ch", "handshake", "server", listener.serverId,
                        "sessionId", text, "trailer", rest[36] & 0xFF, "accepted", accepted));
                if (accepted) {
                    sessionId = id;
                    live.computeIfAbsent(id, k -> new Live()).others.add(socket);
                }
            } else {
                count(sessionId != null ? sessionId : listener.serverId, "probe.other");
            }
        }
    }

    /** B+1..B+5: read and check the 276-byte greeting; the session id if accepted, else null. */
    private UUID greet(Listener listener, int channel, Socket socket) throws IOException {
        socket.setSoTimeout(10000);
        byte[] g = socket.getInputStream().readNBytes(GREETING_LEN);
        socket.setSoTimeout(0);
        if (g.length < GREETING_LEN) {
            return null;
        }
        boolean prefixOk = true, suffixZero = true;
        for (int i = 0; i < PREFIX.length; i++) {
            prefixOk &= g[i] == PREFIX[i];
        }
        for (int i = PREFIX.length + TOKEN_LEN; i < GREETING_LEN; i++) {
            suffixZero &= g[i] == 0;
        }
        ByteBuffer t = ByteBuffer.wrap(g, PREFIX.length, TOKEN_LEN);
        long d1 = Integer.toUnsignedLong(t.order(ByteOrder.LITTLE_ENDIAN).getInt());
        long d2 = Short.toUnsignedLong(t.getShort()), d3 = Short.toUnsignedLong(t.getShort());
        UUID guid = new UUID(d1 << 32 | d2 << 16 | d3, t.order(ByteOrder.BIG_ENDIAN).getLong());
        t.position(PREFIX.length);
        UUID plain = new UUID(t.getLong(), t.getLong());
        Directory dir = directory;
        UUID sessionId = dir == null ? null : dir.sessionForToken(listener.serverId, guid);
        String layout = "guid";
        if (sessionId == null && dir != null) {
            sessionId = dir.sessionForToken(listener.serverId, plain);
            layout = "big-endian";
        }
        if (sessionId == null) {
            record(listener.serverId, map("ch", "greeting", "channel", channel, "token", guid.toString(),
                    "prefixOk", prefixOk, "suffixZero", suffixZero, "accepted", false));
            return null;
        }
        record(sessionId, map("ch", "greeting", "channel", channel, "prefixOk", prefixOk,
                "suffixZero", suffixZero, "layout", layout, "accepted", true));
        return sessionId;
    }

    /** B+1: a cursor at once, another colour after each mouse button change, keep-alive every second. */
    private void cursor(Live session, OutputStream out) throws IOException, InterruptedException {
        int shown = session.buttonChanges.get();
        out.write(Media.cursorPacket(shown));
        long lastKeepAlive = System.nanoTime();
        while (true) {
            Thread.sleep(50);
            int changes = session.buttonChanges.get();
            if (changes != shown) {
                shown = changes;
                out.write(Media.cursorPacket(shown));
            }
            lastKeepAlive = keepAlive(out, lastKeepAlive);
        }
    }

    /** B+2: SPS/PPS (flags 2) and an IDR frame (flags 1) at once, then a frame every second and after input. */
    private void video(Live session, OutputStream out) throws IOException, InterruptedException {
        long start = System.nanoTime();
        int frames = 0;
        int inputs = session.inputs.get();
        out.write(Media.videoPacket(Media.FLAG_CODEC_CONFIG, 0, Media.h264Config()));
        out.write(Media.videoPacket(Media.FLAG_KEY_FRAME, 0, Media.h264Idr(frames++, inputs)));
        long lastFrame = System.nanoTime(), lastKeepAlive = lastFrame;
        while (true) {
            Thread.sleep(50);
            long now = System.nanoTime();
            int seen = session.inputs.get();
            if (seen != inputs || now - lastFrame >= 1_000_000_000L) {
                inputs = seen;
                lastFrame = now;
                out.write(Media.videoPacket(Media.FLAG_KEY_FRAME, (now - start) / 1000, Media.h264Idr(frames++, inputs)));
            }
            lastKeepAlive = keepAlive(out, lastKeepAlive);
        }
    }

    /** B+3: one 20 ms frame per 20 ms (a tone of 220 Hz + 4 x last key), keep-alive every second. */
    private void audio(Live session, OutputStream out) throws IOException, InterruptedException {
        double[] phase = {0};
        int sequence = 0;
        long next = System.nanoTime(), lastKeepAlive = next;
        while (true) {
            out.write(Media.audioPacket(sequence++, 220 + 4 * session.lastVk, phase));
            lastKeepAlive = keepAlive(out, lastKeepAlive);
            next += 20_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } else if (wait < -200_000_000L) {
                next = System.nanoTime(); // fell behind (client not reading): resume real time, no burst
            }
        }
    }

    private static long keepAlive(OutputStream out, long last) throws IOException {
        long now = System.nanoTime();
        if (now - last < 1_000_000_000L) {
            return last;
        }
        out.write(0);
        return now;
    }

    /** B+4: ping (26 + big-endian timestamp) every second from a side thread; parse client packets. */
    private void control(UUID sessionId, Live session, Socket socket) throws IOException {
        Map<Long, Long> pings = new ConcurrentHashMap<>();
        OutputStream out = socket.getOutputStream();
        Thread pinger = daemon("stream-ping", () -> {
            try {
                while (!socket.isClosed()) {
                    long stamp = System.nanoTime() / 1000;
                    pings.put(stamp, System.nanoTime());
                    if (pings.size() > 64) {
                        pings.keySet().removeIf(k -> k < stamp - 60_000_000L);
                    }
                    byte[] ping = ByteBuffer.allocate(9).put((byte) 26).putLong(stamp).array();
                    synchronized (out) {
                        out.write(ping);
                    }
                    count(sessionId, "ping");
                    Thread.sleep(1000);
                }
            } catch (IOException | InterruptedException gone) {
                // socket closed
            }
        });
        DataInputStream in = new DataInputStream(socket.getInputStream());
        try {
            while (true) {
                int type = in.readUnsignedByte();
                int length = switch (type) {
                    case 21, 22 -> 4;
                    case 5, 27, 28, 8 -> 8;
                    case 6 -> 16;
                    case 17 -> 516;
                    case 13 -> 60;
                    default -> -1;
                };
                if (length < 0) {
                    record(sessionId, map("ch", "control", "type", type, "unknown", true));
                    return; // cannot be skipped: close, the client reconnects
                }
                ByteBuffer p = ByteBuffer.wrap(in.readNBytes(length)).order(ByteOrder.LITTLE_ENDIAN);
                if (p.remaining() < length) {
                    throw new EOFException();
                }
                count(sessionId, "control." + type);
                switch (type) {
                    case 21, 22 -> record(sessionId, map("ch", "control", "type", type, "value", p.getInt()));
                    case 5 -> record(sessionId, map("ch", "control", "type", 5, "a", p.getInt(), "b", p.getInt()));
                    case 6 -> { } // client keep-alive: counted only
                    case 28 -> record(sessionId, map("ch", "control", "type", 28, "value", p.getLong()));
                    case 27 -> {
                        long stamp = p.getLong();
                        Long sent = pings.remove(stamp);
                        record(sessionId, map("ch", "control", "type", 27, "timestamp", stamp, "matched", sent != null,
                                "rttMicros", sent == null ? null : (System.nanoTime() - sent) / 1000));
                    }
                    case 8 -> record(sessionId, map("ch", "control", "type", 8, "id", p.getInt(),
                            "width", p.getShort() & 0xFFFF, "height", p.getShort() & 0xFFFF));
                    case 17 -> record(sessionId, map("ch", "control", "type", 17, "text", clipboard(p)));
                    default -> { // 13: microphone frame; the first is recorded, the rest counted
                        int seq = p.getInt(), flags = p.getInt(), len = p.getInt();
                        int tag = p.getShort() & 0xFFFF, ch = p.getShort() & 0xFFFF, rate = p.getInt();
                        p.getInt();
                        p.getShort();
                        int bits = p.getShort() & 0xFFFF;
                        long stamp = p.getLong(p.limit() - 8);
                        if (len < 0 || in.readNBytes(len).length < len) {
                            throw new EOFException();
                        }
                        if (session.micFrames.getAndIncrement() == 0) {
                            record(sessionId, map("ch", "control", "type", 13, "seq", seq, "flags", flags,
                                    "length", len, "formatTag", tag, "channels", ch, "rate", rate, "bits", bits,
                                    "timestamp", stamp));
                        }
                    }
                }
            }
        } finally {
            pinger.interrupt();
        }
    }

    /** Clipboard packet 17: 128 + 128 masked u16, XOR them, rotate each char right by 5 bits. */
    private static String clipboard(ByteBuffer p) {
        char[] a = new char[128];
        for (int k = 0; k < 128; k++) {
            a[k] = p.getChar();
        }
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < 128; k++) {
            int c = a[k] ^ p.getChar();
            if (c == 0) {
                break;
            }
            text.append((char) (((c >>> 5) | (c << 11)) & 0xFFFF));
        }
        return text.toString();
    }

    /** B+5: input commands 10 (key), 9 (mouse), 18 (gamepad), little-endian, decoded and recorded. */
    private void input(UUID sessionId, Live session, InputStream raw) throws IOException {
        DataInputStream in = new DataInputStream(raw);
        while (true) {
            int type = in.readUnsignedByte();
            int length = type == 10 || type == 9 ? 35 : type == 18 ? 16 : -1;
            if (length < 0) {
                record(sessionId, map("ch", "input", "type", type, "unknown", true));
                return;
            }
            byte[] body = in.readNBytes(length);
            if (body.length < length) {
                throw new EOFException();
            }
            ByteBuffer p = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            count(sessionId, "input");
            if (type == 10) {
                int vk = p.getInt(5), flags = p.getInt(9);
                session.lastVk = vk;
                record(sessionId, map("ch", "input", "type", 10, "vk", vk, "up", (flags & 1) != 0,
                        "extended", (flags & 2) != 0));
            } else if (type == 9) {
                int buttons = p.getInt(4);
                if ((buttons & 0x3FF) != 0) {
                    session.buttonChanges.incrementAndGet();
                }
                record(sessionId, map("ch", "input", "type", 9, "buttons", buttons, "wheel", (int) p.getShort(8),
                        "x", p.getDouble(14), "y", p.getDouble(22), "absolute", body[30] != 0));
            } else {
                record(sessionId, map("ch", "input", "type", 18, "buttons", p.getShort(4) & 0xFFFF,
                        "lt", body[6] & 0xFF, "rt", body[7] & 0xFF, "lx", (int) p.getShort(8), "ly", (int) p.getShort(10),
                        "rx", (int) p.getShort(12), "ry", (int) p.getShort(14)));
            }
            session.inputs.incrementAndGet();
        }
    }

    // ---- state and records ----

    private static final class Listener {
        final UUID serverId;
        final int base;
        final ServerSocket[] sockets;

        Listener(UUID serverId, int base, ServerSocket[] sockets) {
            this.serverId = serverId;
            this.base = base;
            this.sockets = sockets;
        }
    }

    /** A session's open connections and what its input changed. */
    private static final class Live {
        final Socket[] channels = new Socket[6];
        final Set<Socket> others = ConcurrentHashMap.newKeySet();
        final AtomicInteger inputs = new AtomicInteger(), buttonChanges = new AtomicInteger(), micFrames = new AtomicInteger();
        volatile int lastVk;

        /** The newest connection per channel replaces an older one. */
        synchronized void attach(int channel, Socket socket) {
            Socket old = channels[channel];
            channels[channel] = socket;
            quietClose(old);
        }

        synchronized void closeAll() {
            for (Socket socket : channels) {
                quietClose(socket);
            }
            others.forEach(StreamStandIn::quietClose);
        }
    }

    private void record(UUID key, Map<String, Object> record) {
        List<Map<String, Object>> list = records.computeIfAbsent(key, k -> new ArrayList<>());
        synchronized (list) {
            list.add(record);
        }
        if (logging) {
            try {
                System.out.println("[stand-in stream] " + key + " " + JSON.writeValueAsString(record));
            } catch (IOException ignored) {
                // not loggable: still recorded
            }
        }
    }

    private void count(UUID key, String what) {
        counters.computeIfAbsent(key, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(what, k -> new AtomicLong()).incrementAndGet();
    }

    /** key, value, ... as a map (UUIDs as text): records here, JSON replies of the REST stand-in. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            map.put((String) pairs[i], value instanceof UUID ? value.toString() : value);
        }
        return map;
    }

    private static UUID parseUuid(String text) {
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Thread daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    static void quietClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
