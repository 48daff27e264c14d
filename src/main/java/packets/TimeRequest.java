package packets;

/**
 * Sent as type 22 followed by the value.
 */
public final class TimeRequest implements Packet {
    public int value;
}
