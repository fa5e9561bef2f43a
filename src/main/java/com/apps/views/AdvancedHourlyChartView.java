package com.apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The hourly chart of a list that has two extra cells, one at sunriseIndex and one at sunsetIndex:
 * the values skip those cells, which are marked with a vertical line.
 */
public class AdvancedHourlyChartView extends HourlyChartView {

    private int sunsetIndex = -1;
    private int sunriseIndex = -1;
    private final Paint sunrisePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sunsetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdvancedHourlyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sunrisePaint.setColor(Color.rgb(255, 193, 7));
        sunrisePaint.setStrokeWidth(dp(2));
        sunsetPaint.setColor(Color.rgb(230, 81, 0));
        sunsetPaint.setStrokeWidth(dp(2));
    }

    public void setData(float[] data, float[] data2, String[] labels, String[] labels2, float range, float min, boolean drawFirst, boolean drawSecond, int sunsetIndex, int sunriseIndex) {
        this.sunsetIndex = sunsetIndex;
        this.sunriseIndex = sunriseIndex;
        setData(data, data2, labels, labels2, range, min, drawFirst, drawSecond);
    }

    public void redraw() {
        invalidate();
    }

    /**
     * Value index to list position: one cell further after the first sun cell, two after the
     * second.
     */
    @Override
    protected float pointX(int index) {
        int first = Math.min(sunriseIndex, sunsetIndex);
        int second = Math.max(sunriseIndex, sunsetIndex);
        if (index < first) {
            return positionX(index);
        }
        return positionX(index + 1 < second ? index + 1 : index + 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sunriseIndex >= 0) {
            canvas.drawLine(positionX(sunriseIndex), 0, positionX(sunriseIndex), getHeight(), sunrisePaint);
            canvas.drawLine(positionX(sunsetIndex), 0, positionX(sunsetIndex), getHeight(), sunsetPaint);
        }
        super.onDraw(canvas);
    }
}
