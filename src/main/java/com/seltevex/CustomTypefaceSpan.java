package com.seltevex;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that draws text in a typeface loaded from the assets. Loaded typefaces are shared across
 * every span through a static cache of up to 12 entries.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    /** An <code>LruCache</code> for previously loaded typefaces. */
    private static LruCache<String, Typeface> typefaceCache =
            new LruCache<String, Typeface>(12);

    private Typeface typeface;

    /**
     * Loads the {@link Typeface} from the assets, or takes it from the cache.
     */
    public CustomTypefaceSpan(Context context, String typefaceName) {
        // The cache key is the asset path exactly as passed, so one file under two spellings is
        // loaded twice.
        typeface = typefaceCache.get(typefaceName);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context
                    .getApplicationContext().getAssets(), typefaceName);

            // Cache the loaded Typeface
            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        // Measure and draw apply the same typeface and flag, so the measured width matches the
        // drawn text.
        p.setTypeface(typeface);

        // Enable subpixel text positioning
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);

        // Enable subpixel text positioning
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

}
