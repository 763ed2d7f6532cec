/*
 * Everything is static: a three-thread pool, a main-thread Handler and an LRU cache keyed by URL.
 * loadImage tags the view with its URL, then either answers from the cache at once or queues a
 * download on the pool. A decoded result is cached and posted back, where the tag check drops it
 * if the view has since been given another URL.
 */
package lib.core.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture from a URL into an ImageView: the placeholder shows at once, the bitmap is
 * downloaded and decoded on a background thread and set on the main thread, unless the view has
 * been given another URL meanwhile. A failed load shows the error picture. Decoded bitmaps are
 * kept in a small memory cache.
 */
public class ImageLoader {

    /**
     * Three daemon threads, so at most three downloads run at once and the pool never keeps the
     * process alive.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The limit is 8 MiB counted in bitmap bytes, since sizeOf returns each bitmap's byte count;
     * past it, the least recently used entries are dropped.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private ImageLoader() {
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Zero placeholder and error ids mean the view keeps its current picture until the bitmap
        // arrives, and after a failure.
        loadImage(context, url, imageView, 0, 0);
    }

    /** placeholder and error are drawable ids; 0 leaves the view as it is. */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        if (imageView == null) {
            return;
        }
        // Tagging first, even for an empty URL, makes any earlier pending load for this view fail
        // the tag check.
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) {
            if (error != 0) {
                imageView.setImageResource(error);
            }
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            // A cache hit is set at once, with no placeholder shown first.
            imageView.setImageBitmap(cached);
            return;
        }
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        executor.execute(() -> {
            Bitmap bitmap = download(url);
            // Failures are not cached, so a later call for the same URL downloads again.
            if (bitmap != null) {
                cache.put(url, bitmap);
            }
            mainHandler.post(() -> {
                if (!url.equals(imageView.getTag())) {
                    return;
                }
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else if (error != 0) {
                    imageView.setImageResource(error);
                }
            });
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(15_000);
            connection.setInstanceFollowRedirects(true);
            // Any status but 200 counts as failure; decodeStream also gives null for data that is
            // not an image.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
