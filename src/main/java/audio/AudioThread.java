package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Either plays the server's audio frames taken from frameQueue, or (no-arg constructor) records
 * the microphone into frames offered to frameQueue. Both stop on interrupt and release the device.
 */
public final class AudioThread extends Thread {
    // Switched by the microphone toggle of the player
    public static final AtomicBoolean microphoneOn = new AtomicBoolean(false);
    // KSDATAFORMAT_SUBTYPE_PCM
    private static final UUID SUBTYPE_PCM = UUID.fromString("00000001-0000-0010-8000-00aa00389b71");
    private static final int RATE = 48000;

    public BlockingQueue frameQueue;
    private final boolean player;

    /** The microphone recorder; the caller sets frameQueue. */
    public AudioThread() {
        player = false;
    }

    /** The player of the frames in the queue. */
    public AudioThread(BlockingQueue queue) {
        frameQueue = queue;
        player = true;
    }

    @Override
    public void run() {
        try {
            if (player) {
                play();
            } else {
                record();
            }
        } catch (InterruptedException ignored) {
        }
    }

    private void play() throws InterruptedException {
        AudioTrack track = null;
        int rate = 0, channels = 0, encoding = 0;
        try {
            while (true) {
                AudioFrame frame = (AudioFrame) frameQueue.take();
                CursorInfo info = frame.format.format;
                // 32-bit and IEEE float (tag 3) samples are floats, everything else 16-bit PCM
                int enc = (info.bitsPerSample == 32 || info.formatTag == 3)
                        ? AudioFormat.ENCODING_PCM_FLOAT : AudioFormat.ENCODING_PCM_16BIT;
                if (track == null || info.samplesPerSec != rate || info.channels != channels || enc != encoding) {
                    if (track != null) {
                        track.release();
                    }
                    rate = info.samplesPerSec;
                    channels = info.channels;
                    encoding = enc;
                    // The Windows speaker mask shifted by 2 is Android's output channel mask
                    int mask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO
                            : channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : frame.format.channelMask << 2;
                    int size = Math.max(AudioTrack.getMinBufferSize(rate, mask, encoding), frame.length * 4);
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, mask, encoding, size, AudioTrack.MODE_STREAM);
                    track.play();
                }
                track.write(ByteBuffer.wrap(frame.data, 0, frame.length), frame.length, AudioTrack.WRITE_BLOCKING);
            }
        } finally {
            if (track != null) {
                track.release();
            }
        }
    }

    private void record() throws InterruptedException {
        AudioRecord recorder = null;
        int sequence = 0;
        try {
            while (!isInterrupted()) {
                if (!microphoneOn.get()) {
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                    sleep(100L);
                    continue;
                }
                if (recorder == null) {
                    recorder = open(AudioFormat.CHANNEL_IN_STEREO);
                    if (recorder == null) {
                        recorder = open(AudioFormat.CHANNEL_IN_MONO);
                    }
                    if (recorder == null) {
                        sleep(100L);
                        continue;
                    }
                    recorder.startRecording();
                }
                int channels = recorder.getChannelCount();
                // 20 ms of 16-bit samples
                byte[] buffer = new byte[RATE / 50 * channels * 2];
                int n = recorder.read(buffer, 0, buffer.length);
                if (n <= 0) {
                    continue;
                }
                CursorInfo info = new CursorInfo();
                info.formatTag = 0xFFFE;
                info.channels = channels;
                info.samplesPerSec = RATE;
                info.blockAlign = channels * 2;
                info.avgBytesPerSec = RATE * info.blockAlign;
                info.bitsPerSample = 16;
                info.extraSize = 22;
                CursorData format = new CursorData();
                format.format = info;
                format.validBitsPerSample = 16;
                // Front left and right, or front centre
                format.channelMask = channels == 2 ? 3 : 4;
                format.subFormat = SUBTYPE_PCM;
                AudioFrame frame = new AudioFrame();
                frame.sequence = sequence++;
                frame.length = n;
                frame.format = format;
                frame.timestamp = System.nanoTime() / 1000L;
                frame.data = buffer;
                frameQueue.offer(frame);
            }
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    // Returns null when the microphone cannot be opened with this channel layout (or, without the
    // RECORD_AUDIO permission, at all)
    private static AudioRecord open(int channelMask) {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, channelMask, AudioFormat.ENCODING_PCM_16BIT), RATE / 5 * 2);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, channelMask, AudioFormat.ENCODING_PCM_16BIT, size);
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            return null;
        }
        return recorder;
    }
}
