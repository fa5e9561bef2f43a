// Stand-in for Jason Fry's android-tools SwipeView: a horizontal pager whose pages, each as wide as the view, sit in an inner LinearLayout.
package uk.co.jasonfry.android.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class SwipeView extends HorizontalScrollView {

    /**
     * No listener of this type can be set or is ever called in this stub, unlike the library's
     * SwipeView, which reports each page change to a registered listener.
     */
    public interface OnPageChangedListener {
        void onPageChanged(int oldPage, int newPage);
    }

    private final LinearLayout pages = new LinearLayout(getContext());
    private PageControl pageControl;
    private int currentPage;

    public SwipeView(Context context) {
        super(context);
        addPages();
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addPages();
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addPages();
    }

    private void addPages() {
        super.addView(pages, -1, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);
    }

    // Views added to the SwipeView (also by inflation) are pages of the inner layout.
    @Override
    public void addView(View child) {
        pages.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        pages.addView(child, index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        pages.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        pages.addView(child, index, params);
    }

    @Override
    public void removeViews(int start, int count) {
        pages.removeViews(start, count);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // Keeps the current page in view when the size changes, and after a page chosen before layout.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        scrollTo(currentPage * getWidth(), 0);
    }

    // A swipe ends on the nearest page.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            smoothScrollToPage(Math.round((float) getScrollX() / getWidth()));
        }
        return handled;
    }

    public void smoothScrollToPage(int page) {
        setCurrentPage(page);
        smoothScrollTo(page * getWidth(), 0);
    }

    public int getPageCount() {
        return pages.getChildCount();
    }

    public void setPageControl(PageControl pageControl) {
        this.pageControl = pageControl;
        pageControl.setPageCount(pages.getChildCount());
        pageControl.setCurrentPage(currentPage);
    }

    private void setCurrentPage(int page) {
        currentPage = page;
        if (pageControl != null) {
            pageControl.setCurrentPage(page);
        }
    }
}
