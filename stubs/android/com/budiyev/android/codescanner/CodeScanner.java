// Stand-in for CodeScanner (not served by the reachable registries): legacy Camera preview, ZXing core decoding, single-scan mode.
package com.budiyev.android.codescanner;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the back camera, decodes NV21 preview frames with ZXing on one decoder thread (frames that
 * arrive while a decode runs are dropped) and, on the first code found, stops the preview and calls the
 * decode callback on the decoder thread. Camera failures never throw: the preview stays off and a
 * line is logged.
 */
public final class CodeScanner {
    private static final String TAG = "CodeScanner";

    private final Context context;
    private final CodeScannerView view;
    private final Object lock = new Object();
    private volatile DecodeCallback decodeCallback;

    // Guarded by lock.
    private Camera camera;
    private int frameWidth;
    private int frameHeight;
    private boolean previewActive;
    private boolean decoding;
    private ExecutorService decoder;
    private MultiFormatReader reader;

    public CodeScanner(Context context, CodeScannerView view) {
        this.context = context;
        this.view = view;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public boolean isPreviewActive() {
        synchronized (lock) {
            return previewActive;
        }
    }

    public void startPreview() {
        synchronized (lock) {
            if (previewActive) {
                return;
            }
            try {
                if (camera == null) {
                    openCamera();
                }
                if (decoder == null) {
                    decoder = Executors.newSingleThreadExecutor(runnable -> {
                        Thread thread = new Thread(runnable, "cs-decoder");
                        thread.setDaemon(true);
                        return thread;
                    });
                }
                camera.setPreviewCallback(this::onPreviewFrame);
                camera.startPreview();
                previewActive = true;
            } catch (IOException | RuntimeException e) {
                releaseLocked();
                Log.w(TAG, "Camera preview not started", e);
            }
        }
    }

    public void releaseResources() {
        synchronized (lock) {
            releaseLocked();
        }
    }

    private void openCamera() throws IOException {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Camera permission is not granted");
        }
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
            }
        }
        if (id < 0) {
            throw new IllegalStateException("No back-facing camera");
        }
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        if (parameters.getSupportedPreviewSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                // The largest size up to 1920x1080 keeps the decoder fast enough.
                if (size.width * size.height <= 1920 * 1080
                        && (best == null || size.width * size.height > best.width * best.height)) {
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        camera.setPreviewDisplay(view.previewView.getHolder());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    private void onPreviewFrame(byte[] data, Camera frameCamera) {
        synchronized (lock) {
            if (!previewActive || decoding || frameCamera != camera || data == null
                    || data.length < frameWidth * frameHeight) {
                return;
            }
            decoding = true;
            int width = frameWidth;
            int height = frameHeight;
            MultiFormatReader frameReader = reader;
            decoder.execute(() -> decode(frameCamera, frameReader, data, width, height));
        }
    }

    private void decode(Camera frameCamera, MultiFormatReader frameReader, byte[] data, int width, int height) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = frameReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Nothing readable in this frame; wait for the next one.
        } catch (RuntimeException e) {
            Log.w(TAG, "Frame not decoded", e);
        } finally {
            frameReader.reset();
        }
        synchronized (lock) {
            if (frameCamera != camera) {
                return;
            }
            decoding = false;
            if (result == null || !previewActive) {
                return;
            }
            stopLocked();
        }
        DecodeCallback callback = decodeCallback;
        if (callback != null) {
            callback.onDecoded(result);
        }
    }

    private void stopLocked() {
        if (previewActive) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewActive = false;
        }
    }

    private void releaseLocked() {
        stopLocked();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (decoder != null) {
            decoder.shutdownNow();
            decoder = null;
        }
        decoding = false;
        reader = null;
    }
}
