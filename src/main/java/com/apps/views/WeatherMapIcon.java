package com.apps.views;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * A weather icon on the map, 16 dp square when compact and 24 dp otherwise.
 */
public class WeatherMapIcon extends ImageView {

    private final int size;

    public WeatherMapIcon(Context context, boolean compact) {
        super(context);
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compact ? 16 : 24, context.getResources().getDisplayMetrics());
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }
}
