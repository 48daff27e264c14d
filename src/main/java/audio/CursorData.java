package audio;

import java.util.UUID;

/**
 * The WAVEFORMATEXTENSIBLE of an audio frame: the WAVEFORMATEX plus its extension.
 */
public final class CursorData {
    public CursorInfo format;
    public int validBitsPerSample;
    public int channelMask;
    public UUID subFormat;
}
