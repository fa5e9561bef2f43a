/*
 * A FrameLayout that arranges TileWidgetView children into columns. The column count, column width
 * and gap are computed once from the first layout width, and each tile is then placed relative to
 * the one before it. childOrder holds one entry per child, and addWidget, removeViewAt and
 * clearWidgets keep it in step with the children. Each touch-down position is stored, so a later
 * click on the container can be passed to an outer click listener and to an item listener for the
 * tile under the finger. When a ScrollView is attached, it is used to tell each tile whether it is
 * on screen.
 */
package com.apps.mainpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

@SuppressLint("WrongCall")
public class TableauDeBordView extends FrameLayout implements
		View.OnClickListener {

	/**
	 * Columns take 96% of their share of the width. The remaining 4% is divided into gaps.
	 */
	public static float scaleFactor = .96f;

	protected int columnWidth;
	protected int cellWidth;
	protected int columnCount;
	private int totalHeight = 0;
	private int numOfColumns = 1;
	protected int gap;
	
	protected Handler handler;

	protected View.OnClickListener clickListener;
	private AdapterView.OnItemClickListener itemClickListener;

	protected int lastX = -1;
	protected int lastY = -1;
	protected boolean clickEnabled = true;

	private ScrollView scrollView;
	
	protected ArrayList<Integer> childOrder;

	protected int screenDensity;
	
	private boolean layoutDone = false;
	
	/**
	 * The context must be an Activity, because the cast below reads the display metrics from its
	 * window manager.
	 */
	public TableauDeBordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		childOrder = new ArrayList<Integer>();
		initListeners();
		// This enables the getChildDrawingOrder override, which keeps children drawn in index
		// order.
		this.setChildrenDrawingOrderEnabled(true);
		DisplayMetrics metrics = new DisplayMetrics();
	    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    screenDensity = metrics.densityDpi;
	}

	protected void initListeners() {
		// Registering through super matters here. The override below stores outside listeners in
		// clickListener instead of replacing this view as the listener.
		super.setOnClickListener(this);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	/**
	 * Before the first layout, columnWidth is 0. layoutChildren assigns the cell sizes again on
	 * every pass.
	 */
	public void addWidget(TileWidgetView c) {
		totalHeight += c.getWidgetHeight();
		c.cellWidth = columnWidth;
		c.cellHeight = cellWidth;
		super.addView(c);
		// The -1 placeholder keeps childOrder the same length as the child list.
		childOrder.add(-1);
		c.invalidate();
		c.requestLayout();
	}

	public void clearWidgets() {
		this.removeAllViews();
		childOrder.clear();
	}
	
	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		childOrder.remove(index);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(changed, l, t, r, b);
	}
	
	protected void layoutChildren(boolean changed, int l, int t, int r, int b) {
		
		// Sizes are computed only on the first layout pass. A later change of width keeps the old
		// columns.
		if(!layoutDone) {
			int containerWidth = r - l;
			
			// This converts pixels to dp. For example, 1080 px at 480 dpi gives 1080 / (480 / 160)
			// = 360 dp.
			float containerDensityWidth = (float)containerWidth / ((float)screenDensity/(float)DisplayMetrics.DENSITY_DEFAULT);
			
			columnCount = getNumOfCol();
			int increaseFactor = 240;
			// Tracing 360 dp: 360 - 280 = 80 is positive, so the count goes to 2 and 80 - 240 ends
			// the loop. For 720 dp: 440 gives 3 columns, then 200 - 280 stops the loop.
			containerDensityWidth = containerDensityWidth - 280;
			// Each extra column needs 40dp more width than the previous one
			while (containerDensityWidth > 0) {
				columnCount++;				

				containerDensityWidth = containerDensityWidth - increaseFactor;
				increaseFactor += 40;
			}
		
			// For 1080 px and 2 columns: 540 × 0.96 rounds to 518. That uses 1036 px, and the 44
			// px left over are split into 3 gaps of 14 px.
			columnWidth = containerWidth / columnCount;
			columnWidth = Math.round(columnWidth * scaleFactor);
			cellWidth = columnWidth;
			
			
			int usedSpace = columnCount * columnWidth;
			int remainingSpace = containerWidth - usedSpace;
			gap = remainingSpace / (columnCount + 1);
			
			
			layoutDone = true;
		}
			
		
		for (int i = 0; i < getChildCount(); i++) {
			TileWidgetView child = (TileWidgetView) getChildAt(i);
			
			// getChildAt(-1) returns null, so the first child has no predecessor.
			TileWidgetView previous = (TileWidgetView) getChildAt(i-1);
			
			
			
			Point point = getChildPosition(i);
			child.cellWidth = columnWidth;
			child.cellHeight = cellWidth;
			child.gridGap = gap;
			
			
			// A tile with a fragment that sits beside its predecessor pulls that tile along. The
			// predecessor is moved so its right edge lies one gap left of the child's new left
			// edge.
			if (previous != null && child.hasFragment() && point.x > gap) {
				
				int currentLeft = point.x;
				
				int prevLeft = currentLeft - gap - previous.getRealWidth();
				int prevRight =prevLeft + previous.getRealWidth();
				
				previous.layout(prevLeft, point.y, prevRight, previous.getTop() + previous.getRealHeight());
			}
			
			// Each column the tile covers beyond the first adds one gap. For example, a tile two
			// columns wide is stretched by one gap.
			child.layout(point.x, point.y, point.x + child.getRealWidth() + (child.getWidgetwidth() - 1) * gap, point.y + child.getRealHeight());
		}
		
		updateVisibility();
	}
	
	
	
	private void updateVisibility() {
		if (scrollView == null) {
			return;
		}
		
		Rect scrollViewRect = new Rect();
		scrollView.getHitRect(scrollViewRect);
		
		for (int i = 0; i < getChildCount(); i++) {
			TileWidgetView child = (TileWidgetView) getChildAt(i);
			child.setVisibleOnScreen(child.getLocalVisibleRect(scrollViewRect));
		}
	}

	/**
	 * Find the view containing the passed coordinates
	 * 
	 * @return -1 if not found
	 */
	public int findChildIndexAt(int x, int y) {
		// The comparisons are strict, so a touch on a tile's edge or inside a gap returns -1. If
		// tiles overlap, the one earliest in child order wins.
		for (int i = 0; i < getChildCount(); i++) {
			TileWidgetView v = (TileWidgetView) getChildAt(i);
			if (x > v.getLeft() && x < v.getRight() && y > v.getTop()
					&& y < v.getBottom()) {
				return i;
			}
		}
		return -1;

	}

	/**
	 * Children are laid out in index order, so the predecessor's getLeft and getTop already
	 * reflect this pass. A tile is placed beside its predecessor only when that predecessor starts
	 * at the left gap and both collapsed widths fit. Otherwise the tile starts a new row one gap
	 * below the predecessor.
	 */
	protected Point getChildPosition(int i) {
		int x = gap, y = gap;
		TileWidgetView child = (TileWidgetView) getChildAt(i);
		TileWidgetView previous = (TileWidgetView) getChildAt(i - 1);
		
		int childRealWidth = child.getRealWidth();
		int childCollapsedWidth = child.getCollapsedWidth();
		boolean hasFragment = child.hasFragment();
		
		if (previous != null) {
			int prevX = previous.getLeft();
			int prevWidth = previous.getRealWidth();
			int prevCollapsedWidth = previous.getCollapsedWidth();
			int prevY = previous.getTop();
			int prevHeight = previous.getRealHeight();

			if (prevX + prevCollapsedWidth + childCollapsedWidth > getWidth()
					|| prevX != gap) {
				x = gap;
				y = prevY + prevHeight + gap;
			} else {
				if (hasFragment) {
					// The tile is right-aligned: its right edge falls where a collapsed tile's
					// would, at 2 × gap + prevCollapsed + childCollapsed. Any extra real width
					// therefore extends leftward.
					x = gap + prevCollapsedWidth + gap + childCollapsedWidth - childRealWidth;	
				} else {
					x = prevX + prevWidth + gap;
				}
				y = prevY;
			}
		}
		return new Point(x, y);
	}

	// Forwards the click to the click listener, and to the item listener for the child under the
	// last touch position
	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v);
		}
		if (clickEnabled && itemClickListener != null && getLastIndex() !=-1 ) {
			
			// The position argument is the child index, and the id argument is that index divided
			// by the column count. With 2 columns, index 5 gives 2. No parent AdapterView is
			// passed.
			itemClickListener.onItemClick(null,
			getChildAt(getLastIndex()),
					getLastIndex(),	(getLastIndex()/columnCount));
		}

	}

	protected int getMaxScroll() {
	
		TileWidgetView lastChild = (TileWidgetView) getChildAt(getChildCount()-1);
		if (lastChild != null) {
			// The result is negative when the last tile ends above this view's bottom.
			return lastChild.getTop() + lastChild.getRealHeight() - getHeight();
		} else {
			return 0;
		}
	}

	public int getLastIndex() {
		return findChildIndexAt(lastX, lastY);
	}

	// Keeps the position of each touch down, for the click that may follow
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is stored, in this view's own coordinates. getLastIndex later uses it
		// to find the clicked tile.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = (int) event.getX();
			lastY = (int) event.getY();
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		
		// Without a scroll view, 200 px is used as the minimum height.
		int scrollHeight = getScrollView() != null ? getScrollView().getHeight() : 200;
		
		int requestedHeight = 0;
		
		TileWidgetView lastChild = (TileWidgetView) getChildAt(getChildCount()-1);
		if (lastChild != null) {
		    // The view's height is extended to 20 px below the last tile, and is never shorter
		    // than the scroll view.
		    requestedHeight = lastChild.getTop() + lastChild.getRealHeight() + 20;
		} 
		
		setMeasuredDimension(getMeasuredWidth(), Math.max(scrollHeight, requestedHeight));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public int getNumOfCol() {
		return numOfColumns;
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
		this.scrollView.setDrawingCacheEnabled(true);
		// The listener returns false, so the scroll view still handles the touch. Visibility is
		// refreshed on each touch event.
		this.scrollView.setOnTouchListener(new ScrollTouchListener());
	}
	
	@Override
	protected int getChildDrawingOrder(int childCount, int index) {
		// This is the identity order: children are drawn in index order.
		return index;
	}
	
	class ScrollTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			updateVisibility();
			return false;
		}
		
	}

}
