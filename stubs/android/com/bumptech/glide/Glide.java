// Stand-in for Glide (not served by the reachable registries): HttpURLConnection fetch on daemon threads, small memory cache, no disk cache.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads run in three steps: {@code into} (main thread) cancels the view's earlier load and clears the
 * view; a daemon thread fetches and decodes the image; the main looper applies the transformation at the
 * view's current size and sets the drawable, unless a newer load for the same view has started. A null
 * URL or any failure leaves the view empty and logs a line under the tag "Glide".
 */
public final class Glide {
    private static final String TAG = "Glide";
    /** Characters Glide leaves unescaped when it turns a string model into a URL. */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%;$";

    /** The current load of each view; touched on the main thread only. */
    private static final Map<ImageView, Load> CURRENT = new WeakHashMap<>();

    private static final ExecutorService FETCHERS = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "glide-fetch");
        thread.setDaemon(true);
        return thread;
    });

    /** Decoded source images by URL, up to 16 MB. */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }

    private static final class Load {
        volatile boolean cancelled;
    }

    static void load(Context context, ImageView view, String url, Transformation<Bitmap> transformation) {
        Load load = new Load();
        Load previous = CURRENT.put(view, load);
        if (previous != null) {
            previous.cancelled = true;
        }
        view.setImageDrawable(null);
        if (url == null) {
            CURRENT.remove(view);
            Log.w(TAG, "Load failed: model is null");
            return;
        }
        FETCHERS.execute(() -> {
            if (load.cancelled) {
                return;
            }
            Bitmap bitmap = null;
            Exception error = null;
            try {
                bitmap = fetch(url);
            } catch (IOException | RuntimeException e) {
                error = e;
            }
            Bitmap source = bitmap;
            Exception failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (load.cancelled || CURRENT.get(view) != load) {
                    return;
                }
                CURRENT.remove(view);
                if (source == null) {
                    Log.w(TAG, "Load failed for " + url, failure);
                    view.setImageDrawable(null);
                    return;
                }
                Bitmap result = source;
                int width = view.getWidth();
                int height = view.getHeight();
                if (transformation != null && width > 0 && height > 0) {
                    result = transformation.transform(context, source, width, height);
                }
                view.setImageDrawable(new BitmapDrawable(view.getResources(), result));
            });
        });
    }

    private static Bitmap fetch(String url) throws IOException {
        Bitmap cached = MEMORY.get(url);
        if (cached != null) {
            return cached;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Uri.encode(url, ALLOWED_URI_CHARS)).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            Bitmap bitmap;
            try (InputStream in = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode image");
            }
            MEMORY.put(url, bitmap);
            return bitmap;
        } finally {
            connection.disconnect();
        }
    }
}
