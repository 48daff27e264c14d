package packets;

/**
 * Sent as type 28 followed by a zero long.
 */
public final class KeepAlive implements Packet {
}
