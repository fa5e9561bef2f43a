package com.apps.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * It's a helper to manage all bitmap in application
 */
public class BitmapManager {
    /**
     * Resource bitmaps are cached by id and file bitmaps by path in two separate maps.
     */
    private String TAG = getClass().getSimpleName();


    /**
     * receive instance of the bitmap helper
     *
     * @return instance of the bitmap helper
     */
    public static BitmapManager getInstance() {
        // The single instance is created when the holder class is first loaded, on the first call
        // here.
        return BitmapHelperHolder.INSTANCE;
    }

    /**
     * Holder pattern
     */
    private static class BitmapHelperHolder {
        /**
         * bitmap helper instance
         */
        private static final BitmapManager INSTANCE = new BitmapManager();
    }

    /**
     * By default the manager is active
     */
    private boolean mActive = true;

    /**
     * all bitmaps that you queried throw the bitmap helper
     */
    private HashMap<Integer, Bitmap> mBitmaps = new HashMap<Integer, Bitmap>();

    /**
     * Bitmaps decoded from files, keyed by their path.
     */
    private HashMap<String, Bitmap> mFileBitmaps = new HashMap<String, Bitmap>();

    /**
     * Creates a manager that decodes purgeable bitmaps
     */
    public BitmapManager() {
        mOptions = new BitmapFactory.Options();
        mOptions.inPurgeable = true;
    }

    /**
     * options used to decode bitmaps
     */
    private BitmapFactory.Options mOptions;

    /**
     * retrieve the bitmap from the bitmap manager to avoid leak memory
     *
     * @param id      the id of the bitmap
     * @param context context used when we haven't found the bitmap in memory
     * @return the bitmap or null if the helper is not active
     */
    public Bitmap getBitmap(final int id, final Context context) {
        // While inactive, even cached bitmaps are withheld and nothing is decoded.
        if (!mActive) {
            return null;
        }
        // Decodes again when the id was never cached or its bitmap has been recycled.
        if (!mBitmaps.containsKey(id) || (mBitmaps.get(id) != null && mBitmaps.get(id).isRecycled())) {
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id, mOptions);
            if (bitmap == null) {
                // A failed decode caches nothing, so the next call tries again.
                return null;
            }
            mBitmaps.put(id, bitmap);
        }
        return mBitmaps.get(id);
    }

    /**
     * retrieve the bitmap from the bitmap manager to avoid leak memory
     *
     * @param id      the path of the bitmap file
     * @param context not used
     * @return the bitmap or null if the helper is not active
     */
    public Bitmap getBitmap(final String id, final Context context) {
        if (!mActive) {
            return null;
        }
        if (!mFileBitmaps.containsKey(id) || (mFileBitmaps.get(id) != null && mFileBitmaps.get(id).isRecycled())) {
            final Bitmap bitmap = BitmapFactory.decodeFile(id);
            if (bitmap == null) {
                return null;
            }
            mFileBitmaps.put(id, bitmap);
        }
        return mFileBitmaps.get(id);
    }

    /**
     * forget the cached resource bitmaps
     */
    public void recycleBitmaps() {
        for (final Map.Entry<Integer, Bitmap> entry : mBitmaps.entrySet()) {
        }
        // Only drops the references to resource bitmaps; bitmaps loaded from files stay in
        // mFileBitmaps.
        mBitmaps.clear();
    }

    /**
     * activate or deactivate bitmap helper
     *
     * @param active true if you want to activate the bitmap helper or false if you didn't
     * @return the instance of the bitmap helper
     */
    public BitmapManager setActive(final boolean active) {
        // Returns this so calls can be chained.
        this.mActive = active;
        return this;
    }

    /**
     * check if the bitmap is active
     *
     * @return true if the helper is active or false if it's not
     */
    public boolean isActive() {
        return mActive;
    }
}
