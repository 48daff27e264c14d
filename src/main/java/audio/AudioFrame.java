package audio;

import packets.Packet;

/**
 * One block of PCM samples: received as type 3 from the audio channel, sent as type 13 from the
 * microphone.
 */
public final class AudioFrame implements Packet {
    public int sequence, flags, length;
    public CursorData format;
    public long timestamp;
    public byte[] data;
}
