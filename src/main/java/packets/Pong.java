package packets;

/**
 * Answer to a server ping, sent as type 27 with the timestamp of that ping.
 */
public final class Pong implements Packet {
    public long timestamp;
}
