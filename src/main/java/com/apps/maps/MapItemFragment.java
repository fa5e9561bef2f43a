/*
 * Shows one day's forecast map page: a map image loaded with Picasso, city markers placed on a
 * MapFrame, a calendar header, and four labels for morning, noon, evening and night. The selected
 * part of the day is stored per day in the shared AppSettings, and label clicks write it there.
 * The fragment is registered as an UpdateCallback, and onUpdate highlights the matching label,
 * recolours the page and passes the period to the MapFrame. Markers come from the MapData
 * forecasts when present, otherwise from the repository cities marked current. Posted tasks then
 * copy the image view's matrix into the MapFrame.
 */
package com.apps.maps;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.mainpage.fragments.MapFrame;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.views.CalendarDayView;
import com.apps.weather.AppSettings;
import com.apps.weather.CityForecast;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.UpdateCallback;
import com.apps.weather.WeatherController;
import com.apps.weather.map.MapEntry;
import com.apps.weather.map.MapData2;
import com.google.gson.Gson;
import com.seltevex.MainActivity;
import com.seltevex.weather.romania.R;

public class MapItemFragment extends Fragment implements View.OnClickListener, UpdateCallback {
    /**
     * Map description for this page. When it is null, markers come from the ForecastRepository and
     * no image is requested.
     */
    private MapData mapData;
    private CalendarDayView calendarView;
    private DayPart dayPart;
    private DayIndex day;
    /**
     * Created in onViewCreated. refreshMap posts to it, and onDestroy empties its queue.
     */
    private Handler handler;
    private Runnable redrawTask;
    private View rootView;
    private AppSettings appSettings;
    private TextView morningLabel;
    private TextView dayLabel;
    private TextView eveningLabel;
    private TextView nightLabel;
    private Bitmap bitmap;
    /**
     * Hour from the map data, or the settings hour when there is no data. isPeriodDisabled
     * classifies it into a part of the day.
     */
    private int hour;
    private ImageView mapImage;
    private MapData2 mapDataSet;
    private MapFrame mapFrame;
    private LinearLayout periodContainer;

    @Override
    public void onUpdate() {
        // Runs for settings updates. It needs the labels from onViewCreated and periodContainer
        // from onCreateView, so updates that arrive before those exist change nothing.
        MainActivity activity = appSettings.getMainActivity();
        DayPart selectedPart = appSettings.getDayPartFor(day);
        if (selectedPart != null && (morningLabel != null && dayLabel != null && eveningLabel != null && nightLabel != null)) {
            if (periodContainer != null) {
                Drawable strokeDrawable = activity.getDrawableCompat(R.drawable.colored_rectangle_orange_stroke);
                // The selected label gets the orange stroke, the other three lose their
                // background, and the container takes that period's colour.
                switch (selectedPart) {
                    case MORNING: {
                        morningLabel.setBackgroundDrawable(strokeDrawable);
                        dayLabel.setBackgroundDrawable(null);
                        eveningLabel.setBackgroundDrawable(null);
                        nightLabel.setBackgroundDrawable(null);
                        periodContainer.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_morning));
                        break;
                    }
                    case NOON: {
                        morningLabel.setBackgroundDrawable(null);
                        dayLabel.setBackgroundDrawable(strokeDrawable);
                        eveningLabel.setBackgroundDrawable(null);
                        nightLabel.setBackgroundDrawable(null);
                        periodContainer.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_afternoon));

                        break;
                    }
                    case EVENING: {
                        morningLabel.setBackgroundDrawable(null);
                        dayLabel.setBackgroundDrawable(null);
                        eveningLabel.setBackgroundDrawable(strokeDrawable);
                        nightLabel.setBackgroundDrawable(null);
                        periodContainer.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_evening));

                        break;
                    }
                    case NIGHT: {
                        morningLabel.setBackgroundDrawable(null);
                        dayLabel.setBackgroundDrawable(null);
                        eveningLabel.setBackgroundDrawable(null);
                        nightLabel.setBackgroundDrawable(strokeDrawable);
                        periodContainer.setBackgroundDrawable(activity.getDrawableCompat(R.color.period_night));

                        break;
                    }
                }

                // updateMapPeriod uses the dayPart field, which selectPeriod and onViewCreated
                // set, not selectedPart read above.
                updateMapPeriod();
            }

        }
    }

    /**
     * Registers with appSettings in onCreate, before any view exists; the null checks in onUpdate
     * cover that window. Defaults to the first day, with hour taken from getHour.
     */
    public MapItemFragment() {
        super();
        ServiceLocator locator = ServiceLocator.INSTANCE;
        this.appSettings = (AppSettings) ServiceLocator.get(WeatherController.class.getName());
        mapDataSet = null;
        this.dayPart = DayPart.MORNING;
        this.day = PeriodUtils.dayAt(0);
        hour = appSettings.getHour();
    }

    /**
     * day is a page index converted with PeriodUtils.dayAt. hour comes from the map data when it
     * is present. Both are kept in the arguments for a page the system recreates.
     */
    public MapItemFragment(int day, MapData data) {
        super();
        ServiceLocator locator = ServiceLocator.INSTANCE;
        this.appSettings = (AppSettings) ServiceLocator.get(WeatherController.class.getName());
        mapDataSet = null;
        mapData = data;
        if (mapData != null)
            hour = mapData.getHour();
        else
            hour = appSettings.getHour();

        this.dayPart = DayPart.MORNING;
        this.day = PeriodUtils.dayAt(day);
        Bundle args = new Bundle();
        args.putInt("day", day);
        // MapData is stored as a Gson JSON string, which onCreate parses back. Null data is
        // written as the JSON text null, which parses back to null.
        args.putString("mapData", new Gson().toJson(data));
        setArguments(args);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page recreated through the empty constructor reads its day and map data back.
        if (mapData == null && getArguments() != null) {
            day = PeriodUtils.dayAt(getArguments().getInt("day"));
            mapData = new Gson().fromJson(getArguments().getString("mapData"), MapData.class);
            if (mapData != null)
                hour = mapData.getHour();
        }
        appSettings.addCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_item, container, false);
        periodContainer = (LinearLayout) view.findViewById(R.id.fragment_map_pager_item);
        calendarView = (CalendarDayView) view.findViewById(R.id.calendarview);
        if (calendarView != null) {
            calendarView.setInWidget(false);
            calendarView.setDay(day);
            if (mapData != null) {
                // Hours below WeatherController.dayStartHour show the date passed through formatDate;
                // other hours show the date unchanged.
                if (mapData.getHour() < WeatherController.dayStartHour) {
                    calendarView.setDate(WeatherUtils.formatDate(mapData.getDate()), mapData.getHour());
                } else
                    calendarView.setDate(mapData.getDate(), mapData.getHour());
            }
            // The layout params depend on the map orientation in the data, so they are set only
            // when both the data and a context are available.
            if (getContext() != null && mapData != null)
                calendarView.setLayoutParams(WeatherUtils.getMapLayoutParams(mapData.getMaporientation(), getContext().getResources()));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        // Created on the main thread, where onViewCreated runs, so it takes that thread's looper.
        handler = new Handler();
        redrawTask = new RefreshTask();
        mapImage = (ImageView) rootView.findViewById(R.id.mapViewHolder);
        // The image fills its RelativeLayout parent and uses the MATRIX scale type. RedrawTask
        // copies its image matrix into the MapFrame.
        mapImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mapImage.setScaleType(ImageView.ScaleType.MATRIX);
        mapImage.setAdjustViewBounds(true);

        morningLabel = (TextView) rootView.findViewById(R.id.mainmap_morning);
        // Disabled labels are greyed, and their clicks are checked again.
        if (isPeriodDisabled(DayPart.MORNING)) {
            morningLabel.setTextColor(getResources()
                    .getColor(android.support.design.R.color.secondary_text_disabled_material_light));
        }
        morningLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPeriodDisabled(DayPart.MORNING)) {
                    selectPeriod(DayPart.MORNING);
                }
            }
        });
        dayLabel = (TextView) rootView.findViewById(R.id.mainmap_day);
        if (isPeriodDisabled(DayPart.NOON)) {
            dayLabel.setTextColor(getResources()
                    .getColor(android.support.design.R.color.secondary_text_disabled_material_light));
        }
        dayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPeriodDisabled(DayPart.NOON)) {
                    selectPeriod(DayPart.NOON);
                }
            }
        });
        eveningLabel = (TextView) rootView.findViewById(R.id.mainmap_evening);
        if (isPeriodDisabled(DayPart.EVENING)) {
            eveningLabel.setTextColor(getResources()
                    .getColor(android.support.design.R.color.secondary_text_disabled_material_light));
        }
        eveningLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPeriodDisabled(DayPart.EVENING)) {
                    selectPeriod(DayPart.EVENING);
                }
            }
        });
        nightLabel = (TextView) rootView.findViewById(R.id.mainmap_night);
        if (isPeriodDisabled(DayPart.NIGHT)) {
            nightLabel.setTextColor(getResources()
                    .getColor(android.support.design.R.color.secondary_text_disabled_material_light));
        }
        nightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPeriodDisabled(DayPart.NIGHT)) {
                    selectPeriod(DayPart.NIGHT);
                }
            }
        });


        mapFrame = (MapFrame) rootView.findViewById(R.id.mapLayout);
        mapFrame.configure(false, 50, 50, 0, 0);
        mapFrame.setOnClickListener(this);
        mapFrame.setCurrentDay(day);

        appSettings.setDayPartFor(day, appSettings.getDayPartFor(day));
        // dayPart starts from the part already stored in settings for this day.
        dayPart = appSettings.getDayPartFor(day);

        MapData2 dataSet = new MapData2();

        // Without map data, there is one marker per repository city marked current, placed at that
        // city's pixel coordinates. With data, there is one marker per forecast, and its x and y
        // strings are parsed with Float.parseFloat, which throws NumberFormatException on
        // non-numeric text.
        if (mapData == null) {

            ServiceLocator locator = ServiceLocator.INSTANCE;
            ForecastRepository manager = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());

            for (CityForecast city : manager.getCities()) {
                if (city.isCurrent()) {
                    MapEntry item = new MapEntry();
                    MapEntry point = new MapEntry();
                    point.setName(city.getName());
                    point.setCityId(city.getCityId());
                    point.setX(city.getPixelX());
                    point.setY(city.getPixelY());
                    dataSet.getEntries().add(point);
                }
            }
        } else {
            for (Forecast forecast : mapData.getForecasts()) {
                MapEntry item = new MapEntry();
                MapEntry point = new MapEntry();
                point.setName(forecast.getName());
                point.setCityId(forecast.getCityid());
                point.setX(Float.parseFloat(forecast.getX()));
                point.setY(Float.parseFloat(forecast.getY()));
                dataSet.getEntries().add(point);

            }

        }
        // The image load starts before the markers are applied. Picasso fills mapImage
        // asynchronously.
        loadMapImage();
        applyMapData(dataSet);

    }

    /**
     * Only the first day disables earlier parts, and only the last day disables night. The current
     * part comes from hour and the settings' morning, noon and evening hours. For example, on
     * DAY_ONE with hour in the evening part, MORNING and NOON are disabled while EVENING and NIGHT
     * stay enabled. On DAY_SEVEN only NIGHT is disabled, and on any other day nothing is.
     */
    private boolean isPeriodDisabled(DayPart part) {
        Boolean isFirstDay = day.equals(DayIndex.DAY_ONE);
        Boolean isLastDay = day.equals(DayIndex.DAY_SEVEN);
        DayPart partOfDay = PeriodUtils.getDayPart(hour, appSettings.getMorningHour(), appSettings.getNoonHour(), appSettings.getEveningHour());
        switch (part) {
            case MORNING:
                return (isFirstDay && partOfDay != DayPart.MORNING);

            case NOON:
                return (isFirstDay && partOfDay != DayPart.MORNING && partOfDay != DayPart.NOON);

            case EVENING:
                return (isFirstDay && partOfDay == DayPart.NIGHT);

            case NIGHT:
                return isLastDay;

            default:
                return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapFrame.removeAllViews();
    }

    @Override
    public void onDestroy() {
        // Dropping pending tasks keeps a delayed RefreshTask from running after destruction.
        // Removing the callback stops settings from calling onUpdate.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        appSettings.removeCallback(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Skipped when the fragment is detached or the set is null. Otherwise the frame gets the
     * markers before refreshMap applies the period and schedules redraws.
     */
    private void applyMapData(MapData2 dataSet) {
        if (getActivity() != null && dataSet != null) {
            mapFrame.setMapData(dataSet);
            refreshMap(0);
            postRedraw();
        }
    }

    private void postRedraw() {
        if (mapImage != null)
            mapImage.post(new RedrawTask());
    }

    /**
     * Passes the current dayPart to the MapFrame. It is called from refreshMap and, after a period
     * change, from onUpdate.
     */
    private void updateMapPeriod() {
        if (dayPart != DayPart.EVENING) {
            DayPart current = dayPart;
            DayPart night = DayPart.NIGHT;
        }
        mapFrame.applyPeriod(dayPart, true);
    }

    /**
     * With map data, Picasso fetches the image from its resource URL into mapImage. Without data,
     * no image is requested.
     */
    private void loadMapImage() {
        bitmap = null;
        if (mapData != null) {
            com.squareup.picasso.Picasso.with(getContext()).load(mapData.getResourceurl()).into(mapImage);
        }

    }

    private void requestMapLayout() {

        if (mapFrame != null)
            mapFrame.requestLayout();
    }

    /**
     * Applies the period, then schedules two redraws. One is a RedrawTask posted on mapImage right
     * away. The other is a RefreshTask run by the handler after 100 ms, which posts another
     * RedrawTask. Any earlier RefreshTask is removed first, so repeated calls leave one delayed
     * redraw pending.
     */
    private void refreshMap(int transition) {
        mapFrame.setCurrentDay(day);
        updateMapPeriod();
        handler.removeCallbacks(redrawTask);
        handler.postDelayed(redrawTask, 100L);
        postRedraw();
    }

    /**
     * Stores the choice in the field and in settings for this day. The label highlight is done in
     * onUpdate, not here.
     */
    private void selectPeriod(DayPart part) {
        dayPart = part;
        appSettings.setDayPartFor(day, part);
    }

    /**
     * Runs on the handler 100 ms after refreshMap and only queues a RedrawTask on the image view.
     */
    class RefreshTask implements Runnable {
        public RefreshTask() {
            super();
        }

        public void run() {
            postRedraw();
        }
    }

    /**
     * Copies the image view's current matrix into the MapFrame and asks it to lay out again, so
     * marker placement can follow how the image is displayed. Posted through mapImage, it runs on
     * the main thread.
     */
    class RedrawTask implements Runnable {
        public RedrawTask() {
            super();
        }

        public void run() {
            mapFrame.setMapMatrix(mapImage.getImageMatrix());
            requestMapLayout();
        }
    }
}
