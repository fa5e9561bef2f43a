package com.apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Line chart of one or two series of values, one point per list cell (STEP_DP wide, the width of
 * the cells below it), each point labelled with its text. Values are placed between min (bottom)
 * and min + range (top); the drawing is shifted by the list's scroll offset.
 */
public class HourlyChartView extends View {

    private static final int STEP_DP = 64;

    private float[] data;
    private float[] data2;
    private String[] labels;
    private String[] labels2;
    private float range;
    private float min;
    private boolean drawFirst;
    private boolean drawSecond;
    private int drawTranslateX = 0;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float step;
    private final float radius;

    public HourlyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        step = dp(STEP_DP);
        radius = dp(3);
        linePaint.setStrokeWidth(dp(2));
        pointStrokePaint.setStyle(Paint.Style.STROKE);
        pointStrokePaint.setStrokeWidth(dp(2));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        setLineColors(Color.rgb(255, 141, 0), Color.rgb(255, 141, 0), Color.WHITE);
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * drawFirst and drawSecond say which of the two series are drawn.
     */
    public void setData(float[] data, float[] data2, String[] labels, String[] labels2, float range, float min, boolean drawFirst, boolean drawSecond) {
        this.data = data;
        this.data2 = data2;
        this.labels = labels;
        this.labels2 = labels2;
        this.range = range;
        this.min = min;
        this.drawFirst = drawFirst;
        this.drawSecond = drawSecond;
    }

    /**
     * The colour of the lines, of the points' outline and of the points' inside.
     */
    public void setLineColors(int lineColor, int pointColor, int pointFillColor) {
        linePaint.setColor(lineColor);
        pointStrokePaint.setColor(pointColor);
        pointFillPaint.setColor(pointFillColor);
    }

    public void draw() {
        invalidate();
    }

    public void setDrawTranslateX(int drawTranslateX) {
        this.drawTranslateX = drawTranslateX;
        invalidate();
    }

    /**
     * Centre of the list cell at this position, after the scroll shift.
     */
    protected float positionX(int position) {
        return drawTranslateX + (position + 0.5f) * step;
    }

    /**
     * Where the value of this index is drawn; one cell per value.
     */
    protected float pointX(int index) {
        return positionX(index);
    }

    private float pointY(float value) {
        float top = textPaint.getTextSize() + radius * 2;
        float height = getHeight() - top - radius * 2;
        float share = range > 0 ? (value - min) / range : 0.5f;
        return top + (1 - share) * height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        if (drawFirst) {
            drawSeries(canvas, data, labels);
        }
        if (drawSecond) {
            drawSeries(canvas, data2, labels2);
        }
    }

    private void drawSeries(Canvas canvas, float[] values, String[] texts) {
        for (int i = 1; i < values.length; i++) {
            canvas.drawLine(pointX(i - 1), pointY(values[i - 1]), pointX(i), pointY(values[i]), linePaint);
        }
        for (int i = 0; i < values.length; i++) {
            float x = pointX(i);
            float y = pointY(values[i]);
            canvas.drawCircle(x, y, radius, pointFillPaint);
            canvas.drawCircle(x, y, radius, pointStrokePaint);
            canvas.drawText(texts[i], x, y - radius * 2, textPaint);
        }
    }
}
