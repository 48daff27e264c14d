package packets;

/**
 * One coded video frame from the video channel. Only the data section is kept.
 */
public final class Header {
    public long headerLength, extraLength, dataLength;
    // Unsigned short: 2 = codec config, 1 = key frame
    public int flags;
    public byte[] data;
}
