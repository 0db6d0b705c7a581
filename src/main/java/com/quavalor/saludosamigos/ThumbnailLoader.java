/*
 * Process-wide loader that turns asset paths into drawables and serves repeats from an in-memory
 * LRU cache. A miss queues the decode on one background thread, caches the result there and hands
 * it to the caller's ThumbnailLoadCallback on the main thread. Callers must handle both a direct
 * return and a later callback.
 */
package com.quavalor.saludosamigos;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes asset images off the main thread and keeps them in a memory cache.
 */
public class ThumbnailLoader {

    private static ThumbnailLoader instance;

    private final Resources resources;
    private final LruCache<String, BitmapDrawable> cache;
    /**
     * One worker thread, so decodes run one after another in request order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThumbnailLoader(Context context) {
        // The application context is kept so the singleton does not hold on to whichever screen
        // created it.
        resources = context.getApplicationContext().getResources();
        // An eighth of the heap, counted in kilobytes
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // Sizes are in kilobytes to match the limit: a 1000x1000 ARGB_8888 bitmap has
                // 4000000 bytes and costs 3906.
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    /**
     * Synchronized so two first calls cannot build two loaders; the context of any later call is
     * ignored.
     */
    public static synchronized ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable, or null after starting to decode it; the callback gets it then
     * on the main thread.
     */
    public BitmapDrawable loadDrawable(final String assetFile, final ThumbnailLoadCallback callback) {
        BitmapDrawable cached = cache.get(assetFile);
        if (cached != null) {
            return cached;
        }
        // A second miss for a path whose decode is still queued queues another decode, and each
        // decode calls back its own callback.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = resources.getAssets().open(assetFile)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A missing asset or an undecodable stream ends here: nothing is cached and the
                // callback never runs, so the view keeps its pending tag.
                if (bitmap == null) {
                    return;
                }
                final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                cache.put(assetFile, drawable);
                // The callback changes views, so it is posted to the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDrawableLoaded(drawable);
                    }
                });
            }
        });
        return null;
    }
}
