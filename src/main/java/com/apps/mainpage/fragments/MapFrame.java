/*
 * Overlays forecast markers on a map. For each map entry it adds a weather icon and a
 * DataPointView label as child views, and places both at the entry's position scaled to the
 * frame's size. Callers set the map data, icon type, matrix, day and period through set methods,
 * which only store the value, or through apply methods, which can also request a layout. Every
 * layout pass removes all children and rebuilds them from the current state. Taps on icons are
 * reported to a weakly held MapEventListener with the tapped child's index.
 */
package com.apps.mainpage.fragments;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.apps.util.ServiceLocator;
import com.apps.util.WeatherIconMap;
import com.apps.util.WeatherUtils;
import com.apps.views.DataPointView;
import com.apps.views.ForecastView;
import com.apps.views.WeatherMapIcon;
import com.apps.weather.AppSettings;
import com.apps.weather.CityForecast;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.ForecastSource;
import com.apps.weather.HourlyForecast;
import com.apps.weather.WeatherController;
import com.apps.weather.map.MapData2;
import com.apps.weather.map.MapEntry;
import com.seltevex.weather.romania.R;

import java.lang.ref.WeakReference;

public class MapFrame extends ViewGroup implements View.OnClickListener
{
    /**
     * Receives the child index of the tapped view. Icons sit at even indices, so the map entry is
     * markerIndex / 2.
     */
    public interface MapEventListener
    {
        void onMarkerClick(int markerIndex);
    }

    private MapData2 mapData;
    private Context context;
    /**
     * Held weakly so the frame does not keep its listener alive; once the listener is collected,
     * taps are ignored.
     */
    private WeakReference<MapEventListener> mapEventListener;
    /**
     * Base icon size in dp, multiplied by the screen density in the constructors. With density 1.5
     * the value 15 becomes 22, because the compound assignment truncates to int.
     */
    private int iconSize = 10;
    private ForecastView iconType = ForecastView.WEATHER_CONDITION;
    private ForecastView currentIconType = ForecastView.WEATHER_CONDITION;
    private Matrix mapMatrix;

    private DayIndex currentDay = DayIndex.DAY_ONE;
    private DayPart period = DayPart.MORNING;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private boolean compact = false;
    private boolean dirty = false;

    public MapFrame(Context context)
    {
        super(context);
        this.context = context;
        iconSize *= WeatherUtils.getDensity(context);
    }

    public MapFrame(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        iconSize = 15;
        this.context = context;
        iconSize *= WeatherUtils.getDensity(context);
    }

    public MapData2 getMapData() {
        return mapData;
    }

    public void setMapData(MapData2 mapData){
        applyMapData(mapData,false);
    }

    /**
     * New data is drawn only on the next layout pass, and this method requests one only when asked
     * to.
     */
    public void applyMapData(MapData2 mapData, boolean requestLayout)
    {
        this.mapData = mapData;

        if(requestLayout) {
            requestLayout();
        }
    }

    public ForecastView getIconType() {
        return iconType;
    }

    public void setIconType(ForecastView iconType) {
        applyIconType(iconType,false);
    }

    public void applyIconType(ForecastView iconType, boolean requestLayout) {
        this.iconType = iconType;
        this.currentIconType = this.iconType;

        if(requestLayout) {
            requestLayout();
        }
    }

    public Matrix getMapMatrix() {
        return mapMatrix;
    }

    public void setMapMatrix(Matrix mapMatrix) {
        applyMapMatrix(mapMatrix,false);
    }

    /**
     * Copies the scale and translation out of the matrix into the fields checked by isPositioned.
     * Outside compact mode the vertical offset also includes the header height dimension, so
     * compact must be set through configure before the matrix is applied. A null matrix is stored,
     * but the earlier offsets and scales are kept and no layout is requested.
     */
    public void applyMapMatrix(Matrix mapMatrix, boolean requestLayout) {
        this.mapMatrix = mapMatrix;
        if(this.mapMatrix != null) {

            float[] floats = new float[9];
            this.mapMatrix.getValues(floats);

            this.scaleX = floats[Matrix.MSCALE_X];
            this.scaleY = floats[Matrix.MSCALE_Y];

            this.offsetX = (int)floats[Matrix.MTRANS_X];

            if(isCompact()) {
                offsetY = (int)floats[Matrix.MTRANS_Y];
            } else {
                offsetY = (int)context.getResources().getDimension(R.dimen.echeance_header_height);
                offsetY += (int)floats[Matrix.MTRANS_Y];
            }

            if(requestLayout) {
                requestLayout();
            }
        }
    }

    public DayIndex getCurrentDay() {
        return currentDay;
    }

    public void applyCurrentDay(DayIndex currentDay, boolean requestLayout) {
        this.currentDay = currentDay;

        if(requestLayout) {
            requestLayout();
        }
    }
    
    public void setCurrentDay(DayIndex currentDay) {
       applyCurrentDay(currentDay,false);
    }

    public DayPart getPeriod() {
        return period;
    }

    public void setPeriod(DayPart period)
    {
        applyPeriod(period,false);
    }

    private boolean isNight = false;

    public void applyPeriod(DayPart period, boolean requestLayout)
    {
        this.period = period;

        // EVENING and NIGHT count as night; every other period clears the flag.
        if(period == DayPart.EVENING || period == DayPart.NIGHT) {
            this.isNight = true;
        } else {
            this.isNight = false;
        }

        if(requestLayout) {
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are dropped and rebuilt on every pass, so changes to the data, day or period
        // appear only after a layout; the position arguments are not read.
        removeAllViews();
        populateMarkers();
        layoutMarkers();
    }

    /**
     * The fields start at -999, so markers are built only after a non-null matrix has been
     * applied.
     */
    private boolean isPositioned() {
        return  scaleX != -999 && scaleY != -999 && offsetX != -999 && offsetY != -999;
    }

    private int offsetX = -999;
    private int offsetY = -999;
    private float scaleX = -999;
    private float scaleY = -999;


    private void populateMarkers()
    {
        ServiceLocator serviceLocator = ServiceLocator.instance;
        ForecastSource source ;
        source = serviceLocator.getService(ForecastRepository.class.getName());

        AppSettings settings;
        settings = serviceLocator.getService(WeatherController.class.getName());

        String currentDate = WeatherUtils.getDateFor(getCurrentDay(), settings);

        if(mapData!=null && mapData.getEntries()!=null && isPositioned()) {
            // Loops over twice the entry count: odd indices add a DataPointView for entry i / 2,
            // even ones a WeatherMapIcon. Three entries give six children in the order icon 0,
            // label 0, icon 1, label 1, icon 2, label 2.
            for (int i = 0; i < mapData.getEntries().size() * 2; i++) {

                if ((i % 2) == 1) {
                    int j = i / 2;
                    MapEntry mapEntry = mapData.getEntries().get(j);

                    CityForecast cityForecast = source.getCity(mapEntry.getCityId());
                    DataPointView dayView = new DataPointView(getContext(), compact, cityForecast, this.currentDay, period);

                    addView(dayView, i);
                } else {
                    WeatherMapIcon markerView = new WeatherMapIcon(getContext(), compact);
                    // Only a registered listener makes the markers take taps from the map below.
                    if (mapEventListener != null) {
                        markerView.setOnClickListener(this);
                    }
                    addView(markerView, i);
                }

            }

            // The second pass looks up each entry's forecast slot for the chosen date and period.
            // Only icons use it, taking the image mapped to the slot's temperature; an icon whose
            // slot is missing keeps no image.
            for (int i = 0; i < getChildCount(); i++) {
                int j = i / 2;
                MapEntry mapEntry = mapData.getEntries().get(j);
                CityForecast cityForecast = source.getCity(mapEntry.getCityId());
                HourlyForecast hourlyForecast = cityForecast.getSlotByDate(currentDate, period);

                if ((i % 2) == 1) {
                    //  daca suntem pe un datepoint
                } else {
                    //  daca suntem pe un icon
                    if( hourlyForecast!=null) {
                        Integer resource;
                        resource = WeatherIconMap.iconsByTemperature.get(hourlyForecast.getTemperature());

                        ((WeatherMapIcon) getChildAt(i)).setImageResource(resource);
                    }
                }
            }
        }
    }

    private void layoutMarkers()
    {
        //  ordinea markerilor e un mix intre WeatherMapIcon-uri si DataPoint-uri:
        //  [icon,datapoint,icon,datapoint/...], deci conventia e nr par = icon, nr impar = datapoint label
        for (int i = 0; i < getChildCount(); i++)
        {
            // Each child is measured before it is placed, because placeMarker reads its measured
            // size.
            View view = getChildAt(i);
            measureView(view);
            placeMarker(view, i);
        }
    }

    private void placeMarker(View view, int markerIndex)
    {
        MapEntry mapEntry = mapData.getEntries().get(markerIndex/2);
        // Entry coordinates are fractions of the frame: an x of 0.5 on a frame 800 pixels wide
        // gives 400. Only compact mode adds offsetY here.
        int x = (int) ( mapEntry.getX()* getMeasuredWidth());
        int y = (int) ( mapEntry.getY()* getMeasuredHeight());

        if (isCompact()) {
            y += offsetY;
        }

        // Labels are centred on the point: a 60 by 20 label at (400, 300) spans 370 to 430 across
        // and 290 to 310 down. Icons span from two widths left of the point to one width right of
        // it, so a 30 pixel icon at x 400 covers 340 to 430.
        if ((markerIndex % 2) == 1) {
            //  mapam un data label
            view.layout(
                    x - (view.getMeasuredWidth() / 2),
                    y - (view.getMeasuredHeight() / 2),
                    (view.getMeasuredWidth() / 2) + x,
                    y + view.getMeasuredHeight() / 2);
        } else {
            //  mapam o iconita mapIcon
            view.layout(
                    x - (view.getMeasuredWidth() * 2),
                    y - (view.getMeasuredHeight() / 2),
                    view.getMeasuredWidth() + x,
                    y + view.getMeasuredHeight() / 2);
        }
    }

    private void measureView(View view)
    {
        // Both specs are UNSPECIFIED, so each child takes its own size with no limit from the
        // frame.
        view.measure(
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
    }

    public void setMapEventListener(MapEventListener mapEventListener) {
        this.mapEventListener = new WeakReference<MapEventListener>(mapEventListener);
    }


    public boolean isCompact()
    {
        return compact;
    }

    /**
     * Stores the compact flag and the paddings. Compact is read when markers are created and when
     * a matrix is applied, so call this before applyMapMatrix.
     */
    public void configure(boolean compact, int paddingLeft,
                   int paddingTop,
                   int paddingRight,
                   int paddingBottom){

        this.compact = compact;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public void onClick(View v)
    {
        // Searches the children for the tapped view and passes on its index, which is always even,
        // because only icons get this listener.
        if(mapEventListener!=null && mapEventListener.get()!=null) {
            for(int i = 0; i < getChildCount(); i++){
                if(getChildAt(i).equals(v)){
                    mapEventListener.get().onMarkerClick(i);
                    return;
                }
            }
        }
    }


}
