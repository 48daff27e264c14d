package packets;

/**
 * Sent as type 8 followed by the id and the size.
 */
public final class ImageRequest implements Packet {
    public int id;
    public short width, height;
}
