/*
 * An ImageView that tints its drawable with the colour a ColorStateList gives for the view's
 * current drawable state. It re-applies the tint whenever that state changes. The list comes from
 * the iconColor styleable attribute in XML or from setColorFilter(ColorStateList).
 */
package com.apps.drawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seltevex.R;

public class DrawerIconView extends ImageView {

    private ColorStateList tintColors;

    /**
     * Reads no attributes, so tintColors stays null until setColorFilter(ColorStateList) is
     * called.
     */
    public DrawerIconView(Context context) {
        super(context);
    }

    public DrawerIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DrawerIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawerIconView);
        tintColors = a.getColorStateList(R.styleable.DrawerIconView_iconColor);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful list can change colour between states, so a null or single-colour list
        // skips the update.
        if (tintColors != null && tintColors.isStateful())
            updateTint();
    }

    public void setColorFilter(ColorStateList colors) {
        tintColors = colors;
        // 0 is the fallback colour when no state in the list matches.
        super.setColorFilter(colors.getColorForState(getDrawableState(), 0));
    }

    private void updateTint() {
        setColorFilter(tintColors.getColorForState(getDrawableState(), 0));
    }
}
