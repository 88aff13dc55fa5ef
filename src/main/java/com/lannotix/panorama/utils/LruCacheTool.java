package com.lannotix.panorama.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The app's cache of decoded thumbnails, keyed by file path. */
public class LruCacheTool {
    private static final int THUMBNAIL_WIDTH = 320;
    private static LruCacheTool instance;
    private LruCache<String, Bitmap> lruCache;

    public static synchronized LruCacheTool getInstance() {
        if (instance == null) {
            instance = new LruCacheTool();
        }
        return instance;
    }

    /** Sizes the cache to an eighth of the memory the app may use; a second call keeps the first cache. */
    public void initLruCache() {
        if (lruCache == null) {
            // maxMemory is in bytes and the cache counts kilobytes, so a 256 MB heap gives 262144
            // / 8 = 32768 KB.
            int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
            lruCache = new LruCache<String, Bitmap>(cacheKb) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Must use the same unit as the size passed to the constructor; a 320x160
                    // ARGB_8888 bitmap is 204800 bytes, which counts as 200.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }

    public void clearCache() {
        if (lruCache != null) {
            lruCache.evictAll();
        }
    }

    /** The thumbnail of an image file, decoded once and then taken from the cache. */
    public Bitmap getThumbnail(String path) {
        // Lets callers skip initLruCache; a second call leaves the existing cache in place.
        initLruCache();
        Bitmap bitmap = lruCache.get(path);
        if (bitmap == null) {
            bitmap = PanoramaTools.decodeSampledBitmap(path, THUMBNAIL_WIDTH);
            // A failed decode is not cached, so the next call for that path decodes it again.
            if (bitmap != null) {
                lruCache.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
