/*
 * Represents one dashboard tile as a FrameLayout that takes its cell spans from the tile type and
 * inflates a holder layout. On the first setVisibleOnScreen call it creates the matching
 * BaseWidgetFragment, passes the WidgetConfig as an arguments bundle, and commits the fragment
 * into that holder. Width and height come from the public cellWidth, cellHeight and gridGap
 * fields, which start at 0, plus the fragment's inset and edge offset; every onLayout reapplies
 * them as layout params. Detaching from the window removes the fragment through the activity's
 * fragment manager.
 */
package com.apps.mainpage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.apps.mainpage.fragments.AddWidgetFragment;
import com.apps.mainpage.fragments.AdsFragment;
import com.apps.mainpage.fragments.AlertFragment;
import com.apps.mainpage.fragments.ArticlesFragment;
import com.apps.mainpage.fragments.EphemerideFragment;
import com.apps.mainpage.fragments.HourlyForecastFragment;
import com.apps.mainpage.fragments.MapFragment;
import com.apps.mainpage.fragments.OneDayForecastFragment;
import com.apps.mainpage.fragments.PeriodFragment;
import com.apps.mainpage.fragments.RadarFragment;
import com.apps.mainpage.fragments.SatelliteFragment;
import com.apps.mainpage.fragments.SatelliteFragment2;
import com.apps.mainpage.fragments.SevenDaysWidgetFragment;
import com.apps.mainpage.fragments.WeatherMapFragment;
import com.apps.mainpage.fragments.WeatherMapFragment2;
import com.seltevex.weather.romania.R;

import java.util.Iterator;

@SuppressWarnings("ConstantConditions")
public class TileWidgetView extends FrameLayout {
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Pixel width of one grid cell; cellHeight and gridGap below are a cell's height and the gap
     * between cells. All three start at 0, so a tile sized before they are set comes out 0 wide.
     */
    public int cellWidth = 0;
    public int cellHeight = 0;
    private int widgetwidth = 1;
    private int widgetHeight = 1;
    private int widgetid = 0;
    public int gridGap = 0;
    private boolean enabled = true;
    DisplayMetrics metrics;
    private BaseWidgetFragment fragment;
    private FragmentActivity context;
    private LayoutInflater inflater;
    private RelativeLayout itemLayout;
    private RelativeLayout tileFragmentHolder;
    private WidgetConfig tile;
    private int offset = 0;
    private boolean visibleOnScreen = false;
    /**
     * Set once loadFragment has run, so each view creates its fragment at most once.
     */
    private boolean fragmentloaded = false;

    public TileWidgetView(FragmentActivity context, WidgetConfig tile) {
        super(context);
        metrics = getContext().getResources().getDisplayMetrics();
        this.tile = tile;
        // The spans fix the tile's size in cells; for example, CITY gives 2 wide by 3 high.
        setWidgetwidth(this.tile.resolveType().getWidthSpan());
        setWidgetHeight(this.tile.resolveType().getHeightSpan());
        initViews(context);
    }

    private void initViews(FragmentActivity context) {
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            // Inflated without a parent, then added below as this view's only child.
            itemLayout = (RelativeLayout) inflater.inflate(R.layout.item_home_widget_fragment, null);
            tileFragmentHolder = (RelativeLayout) itemLayout.findViewById(R.id.tile_fragment_holder);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        addView(itemLayout);
    }

    public void loadFragment()
    {
        BaseWidgetFragment homeFragment = null;
        if (tileFragmentHolder != null) {
            // Each holder gets a fresh id because every tile inflates the same layout and a
            // fragment transaction finds its container by id. With the shared id, a fragment could
            // land in another tile's holder.
            tileFragmentHolder.setId(IdGenerator.nextId());
            // Every TileType constant has a case here. CITY_IMAGE and CITY_HIGH_LOW_TEMPERATURE
            // share SevenDaysWidgetFragment, and ALERT_IMAGE uses SatelliteFragment.
            switch (this.tile.resolveType()) {
                case ADD_WIDGET:
                    homeFragment = new AddWidgetFragment();
                    break;
                case MAP_ADDITIONAL:
                    homeFragment = new WeatherMapFragment2();
                    break;
                case CITY:
                    homeFragment = new LocalityForecastFragment();
                    break;
                case NEWS:
                    homeFragment = new ArticlesFragment();
                    break;
                case MAP:
                    homeFragment = new MapFragment();
                    break;
                case EPHEMERIS:
                    homeFragment = new EphemerideFragment();
                    break;
                case CITY_IMAGE:
                    homeFragment = new SevenDaysWidgetFragment();
                    break;
                case CITY_HIGH_LOW_TEMPERATURE:
                    homeFragment = new SevenDaysWidgetFragment();
                    break;
                case HOURLY:
                    homeFragment = new HourlyForecastFragment();
                    break;
                case SATELITE:
                    homeFragment = new SatelliteFragment2();
                    break;
                case RADAR:
                    homeFragment = new RadarFragment();
                    break;
                case CITY_ONE_DAY:
                    homeFragment = new OneDayForecastFragment();
                    break;
                case CITY_ONE_PERIOD:
                    homeFragment = new PeriodFragment();
                    break;
                case ALERT:
                    homeFragment = new AlertFragment();
                    break;
                case ALERT_IMAGE:
                    homeFragment = new SatelliteFragment();
                    break;
                case NATIVE_ADD:
                    homeFragment = new AdsFragment();
                    break;
                case GOOGLE_MAP:
                    homeFragment = new WeatherMapFragment();
                    break;
            }
            if (homeFragment != null) {
                // Keys map from config fields as follows: label to KEY_CITY_NAME, widget id to
                // KEY_CITY_ID, subtitle to KEY_CITY_DISPLAYED_NAME, update interval to
                // KEY_WIDGET_ID, showTitle to KEY_WIDGET_IS_DEFAULT, showPrecipitation to
                // KEY_WIDGET_IS_MODIFIABLE, showWind to KEY_WIDGET_IS_CLICABLE, and
                // showTemperature to KEY_WIDGET_IS_CITY.
                Bundle args = new Bundle();
                args.putString("KEY_CITY_NAME", this.tile.getLabel());
                args.putInt("KEY_CITY_ID", this.tile.getWidgetId());
                args.putString("KEY_CITY_DISPLAYED_NAME", this.tile.getSubtitle());
                args.putInt("KEY_WIDGET_ID", this.tile.getUpdateInterval());
                args.putBoolean("KEY_WIDGET_IS_DEFAULT", this.tile.isShowTitle());
                args.putBoolean("KEY_WIDGET_IS_MODIFIABLE", this.tile.isShowPrecipitation());
                args.putBoolean("KEY_WIDGET_IS_CLICABLE", this.tile.isShowWind());
                args.putBoolean("KEY_WIDGET_IS_CITY", this.tile.isShowTemperature());
                args.putString("KEY_WIDGET_TYPE", this.tile.getType());
                // Extras are put after the fixed keys, so an extra with the same name as one of
                // them replaces that value.
                Iterator<String> it = this.tile.getExtras().keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    args.putString(key, this.tile.getExtras().get(key));
                }
                homeFragment.setArguments(args);
                // commit() only schedules the transaction, so the fragment's view appears later.
                // The field below is set at once, so the sizes already include the fragment's edge
                // offset and extra height.
                this.context.getSupportFragmentManager().beginTransaction().replace(tileFragmentHolder.getId(), homeFragment).commit();
            }
            this.fragment = homeFragment;
        }
        // Runs even when the holder is missing, in which case the size is the bare grid size.
        updateLayoutParams();
    }

    public boolean hasFragment() {
        return this.fragment != null;
    }

    private void updateLayoutParams() {
        layoutParams = new FrameLayout.LayoutParams(getRealWidth(), getRealHeight());
        setLayoutParams(layoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child is placed at the tile's full computed size, whatever bounds are passed in.
        // The layout params are refreshed so that size changes from the fragment take effect.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, getRealWidth(), getRealHeight());
        }
        updateLayoutParams();
        invalidate();
    }

    public int getRealWidth() {
        // Three cases apply. A clickable fragment with no offset takes the expanded width plus the
        // fragment's inset. A negative offset is added to the expanded width, shrinking it.
        // Anything else is the grid width plus the offset.
        if (this.fragment != null && this.fragment.isClickable() && this.offset == 0) {
            return getExpandedWidth() + this.fragment.getInset();
        }
        if (this.offset < 0) {
            return getExpandedWidth() + this.offset;
        }
        // Example: cell width 100, gap 10, width span 2 gives 100*2 + 10*1 = 210, plus the offset.
        return (this.cellWidth * this.widgetwidth) + (this.gridGap * (getWidgetwidth() - 1)) + this.offset;
    }

    /**
     * Equals getRealWidth's last case without the offset; with cell 100, gap 10 and span 2 it
     * gives 210.
     */
    public int getCollapsedWidth() {
        return (this.cellWidth * this.widgetwidth) + (this.gridGap * (getWidgetwidth() - 1));
    }

    /**
     * Doubles the cell width. With the same numbers: 100*2*2 + 10 = 410.
     */
    public int getExpandedWidth() {
        return (this.cellWidth * this.widgetwidth * 2) + (this.gridGap * (getWidgetwidth() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is laid out at the computed size, then measured exactly at this view's
        // measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(0, 0, getRealWidth(), getRealHeight());
            child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    public int getRealHeight() {
        // 23 dp converted to pixels; at a density of 2 it is 46.
        int extraHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23.0f, this.metrics);
        // With no fragment the height is the bare grid size. For example, cell height 100, gap 10
        // and span 1 gives 100.
        if (this.fragment == null) {
            return (this.cellHeight * this.widgetHeight) + (this.gridGap * (getWidgetHeight() - 1));
        } else if (this.fragment instanceof AdsFragment) {
            // An ad tile ignores its cell span: with edge offset 0 and density 2 it is 46 px high.
            return extraHeight + this.fragment.getEdgeOffset();
        } else {
            // Example: cell height 100, gap 10, span 1, edge offset 0 and density 2 give 100 + 0 +
            // 46 = 146.
            return (((this.cellHeight * this.widgetHeight) + (this.gridGap * (getWidgetHeight() - 1))) + this.fragment.getEdgeOffset()) + extraHeight;
        }
    }

    public int getWidgetwidth() {
        return this.widgetwidth;
    }

    public void setWidgetwidth(int widgetwidth) {
        this.widgetwidth = widgetwidth;
    }

    public int getWidgetHeight() {
        return this.widgetHeight;
    }

    public void setWidgetHeight(int widgetHeight) {
        this.widgetHeight = widgetHeight;
    }

    public int getWidgetid() {
        return this.widgetid;
    }

    public void setWidgetid(int widgetid) {
        if (widgetid != this.widgetid) {
            this.widgetid = widgetid;
        }
    }

    public void setEnable(boolean value) {
        if (value != this.enabled) {
            this.enabled = value;
        }
    }

    public WidgetConfig getTile() {
        return this.tile;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Exceptions from the removal are swallowed; for instance, committing after the activity
        // has saved its state throws IllegalStateException. The field keeps its reference, so
        // hasFragment still reports true afterwards.
        if (this.fragment != null) {
            try {
                this.context.getSupportFragmentManager().beginTransaction().remove(this.fragment).commit();
            } catch (Exception e) {
            }
        }
    }

    public void setVisibleOnScreen(boolean b)
    {
        // create the corresponding fragment
        this.visibleOnScreen = b;
        // The fragment is loaded only on the first call. Later calls only update visibleOnScreen.
        if (!this.fragmentloaded) {
            // The flag is set whether or not a fragment was created, for example when the holder
            // is missing.
            this.loadFragment();
            this.fragmentloaded = true;
        }
    }
}
