/*
 * Process-wide loader that turns asset paths into drawables. A cache hit comes back at once; a
 * miss is decoded on a background pool, then cached and handed to the caller's ImageLoadCallback
 * on the main thread. All screens share the single instance, and so the one byte-bounded LRU
 * cache.
 */
package com.quavitix.whiteandgoldwallpaper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from the assets off the main thread and keeps them in a memory cache.
 */
public class BitmapLoader {

    private static BitmapLoader instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Sized in bytes: an eighth of what the VM may use.
    private final LruCache<String, BitmapDrawable> cache =
        new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Weighs entries in the same unit as the limit. A 1080×1920 ARGB_8888 bitmap is
                // 8,294,400 bytes, so with a 256 MiB heap the 32 MiB cache keeps four before
                // evicting the least recently used.
                return value.getBitmap().getByteCount();
            }
        };

    private BitmapLoader(Context context) {
        this.context = context;
    }

    public static synchronized BitmapLoader getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the shared loader holds no screen alive.
            instance = new BitmapLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached image at once; else returns null and hands the image to the callback on
     * the main thread once it is decoded.
     */
    public BitmapDrawable loadBitmap(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Two requests for the same path made before the first decode finishes are both decoded,
        // and the later put replaces the earlier entry.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream stream = context.getAssets().open(assetPath)) {
                    final BitmapDrawable drawable =
                        new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(stream));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(assetPath, drawable);
                            callback.onImageLoaded(drawable);
                        }
                    });
                } catch (IOException e) {
                    // The view keeps what it shows
                }
            }
        });
        return null;
    }
}
