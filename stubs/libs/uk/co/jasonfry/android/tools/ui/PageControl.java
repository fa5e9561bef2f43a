// Stand-in for Jason Fry's android-tools PageControl: one dot per page, the current one drawn active.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PageControl extends LinearLayout {

    private int indicatorSize = LayoutParams.WRAP_CONTENT;
    private Drawable activeDrawable;
    private Drawable inactiveDrawable;
    private int pageCount;
    private int currentPage;

    public PageControl(Context context) {
        super(context);
    }

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
        updateDots();
    }

    public void setActiveDrawable(Drawable activeDrawable) {
        this.activeDrawable = activeDrawable;
        updateDots();
    }

    public void setInactiveDrawable(Drawable inactiveDrawable) {
        this.inactiveDrawable = inactiveDrawable;
        updateDots();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        updateDots();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        updateDots();
    }

    private void updateDots() {
        removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageDrawable(i == currentPage ? activeDrawable : inactiveDrawable);
            LayoutParams params = new LayoutParams(indicatorSize, indicatorSize);
            params.leftMargin = params.rightMargin = Math.max(0, indicatorSize / 2);
            addView(dot, params);
        }
    }
}
