package packets;

/**
 * Clipboard text, sent as type 17. Both arrays are 128 chars long: data holds the scrambled text
 * masked with key.
 */
public final class TextPacket implements Packet {
    public char[] data;
    public char[] key;
}
