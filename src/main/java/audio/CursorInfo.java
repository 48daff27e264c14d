package audio;

/**
 * WAVEFORMATEX, 18 bytes on the wire.
 */
public final class CursorInfo {
    public int formatTag, channels, samplesPerSec, avgBytesPerSec, blockAlign, bitsPerSample, extraSize;
}
