package media;

import packets.Header;

import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import com.norvilix.eate.MyApplication;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Decodes the video frames of the task queue onto the player surface while that surface exists.
 * state: 0 = no codec, 1 = decoding.
 */
public final class CodecHolder implements SurfaceHolder.Callback {
    public volatile MediaCodec codec;
    public volatile int state;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Rect frame = holder.getSurfaceFrame();
        boolean sized = frame != null && frame.width() > 0 && frame.height() > 0;
        int width = sized ? frame.width() : 1280;
        int height = sized ? frame.height() : 720;
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        // The same low-latency keys the hardware report probes
        format.setInteger("low-latency", 1);
        format.setInteger("allow-frame-drop", 1);
        format.setInteger("priority", 0);
        MediaCodec decoder;
        try {
            decoder = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException | IllegalArgumentException e) {
            Log.e("CodecHolder", "no video decoder", e);
            return;
        }
        decoder.configure(format, holder.getSurface(), null, 0);
        decoder.start();
        codec = decoder;
        state = 1;
        new Thread(() -> feed(decoder), "codecFeeder").start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MediaCodec decoder = codec;
        codec = null;
        state = 0;
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (IllegalStateException ignored) {
            }
            decoder.release();
        }
    }

    // Runs until this decoder is no longer the current one; a release under its feet ends it too
    private void feed(MediaCodec decoder) {
        BlockingQueue queue = MyApplication.getTaskQueue();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (codec == decoder) {
                Header header = (Header) queue.poll(100L, TimeUnit.MILLISECONDS);
                if (header != null) {
                    int index;
                    while ((index = decoder.dequeueInputBuffer(10000L)) < 0) {
                        render(decoder, info);
                    }
                    decoder.getInputBuffer(index).put(header.data);
                    decoder.queueInputBuffer(index, 0, header.data.length, System.nanoTime() / 1000L,
                            ((header.flags & 2) != 0 ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0)
                                    | ((header.flags & 1) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0));
                }
                render(decoder, info);
            }
        } catch (InterruptedException | IllegalStateException ignored) {
        }
    }

    private static void render(MediaCodec decoder, MediaCodec.BufferInfo info) {
        int index;
        while ((index = decoder.dequeueOutputBuffer(info, 0L)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index >= 0) {
                decoder.releaseOutputBuffer(index, true);
            }
        }
    }
}
