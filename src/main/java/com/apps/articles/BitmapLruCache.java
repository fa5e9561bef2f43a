package com.apps.articles;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmap Cache implementation using the {@link LruCache}
 * from the support-v4 package
 */
public class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> implements ImageLoader.ImageCache {
 
    /**
     * @return the size of the given bitmap in kilobytes
     */
     @Override
    protected int sizeOf(String key, Bitmap value) {
        // Sizes are in kilobytes, the same unit as maxSize from defaultCacheSize.
        return bitmapSize(key, value);
    }

    /**
     * Default max cache size in KBs.
     * @return Default max cache size in KBs.
     */
    public static int defaultCacheSize(){
        // Example: a 64 MB heap limit is 65536 KB, so the cache gets 8192 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        return maxMemory / 8;
    }
    
    public BitmapLruCache() {
        this(defaultCacheSize());
    }

    /**
     * 
     * @param maxSize for caches that do not override {@link #sizeOf}, this is the
     *     maximum number of entries in the cache and for caches that do override
     *     {@link #sizeOf}, this is the maximum sum of the sizes of the entries
     *     in this cache.
     */
    public BitmapLruCache(int maxSize) {
        super(maxSize);        
    }  
 
    /**
     * Measure item size in kilobytes rather than units, which is more practical for a bitmap
     * cache.
     */
    protected int bitmapSize(String key, Bitmap bitmap) {
        final int bitmapBytes = bitmap.getRowBytes() * bitmap.getHeight();
        // Integer division. A 100x100 ARGB_8888 bitmap has 400 row bytes × 100 rows = 40000 bytes,
        // which counts as 39 KB. Bitmaps under 1 KB count as 0.
        return bitmapBytes/1024;
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
