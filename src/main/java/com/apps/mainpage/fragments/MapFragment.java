/*
 * Renders the home-page map tile: a square-cropped map bitmap on a day-part background color, an
 * overlay frame placing the current cities by pixel position, and an alert banner driven by the
 * settings' alert level. onCreateView sets up the alert panel and loader, and onViewCreated
 * creates the handler, image view and frame. onResume then builds the city entries and calls
 * applyMapData, which chains reloadMap, updateBackground and loadMapBitmap. refreshMap copies the
 * image matrix into the frame after queued layout, once at once and again 100 ms later. A tap
 * plays a click animation whose end opens the full forecast map screen.
 */
package com.apps.mainpage.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.mainpage.CustomLoader;
import com.apps.managers.BitmapManager;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.CityForecast;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.WeatherController;
import com.apps.weather.map.MapData2;
import com.apps.weather.map.MapEntry;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

public class MapFragment extends BaseWidgetFragment implements View.OnClickListener {

    LinearLayout alertPanel;
    private View rootView;
    private ImageView mapImage;
    private MapFrame mapFrame;
    /**
     * Created in onViewCreated and used by reloadMap for the delayed redraw; onDestroy clears what
     * is still queued on it.
     */
    private Handler handler;
    /**
     * Set once to a MapRedrawer; reloadMap removes it before reposting, so at most one delayed
     * redraw is pending.
     */
    private Runnable mapRunnable;
    private int retryCount = 0;
    private boolean loaded = false;
    /**
     * Replaced on each loadMapBitmap call and recycled in onDestroy.
     */
    private Bitmap mapBitmap;
    private int selectedDayIndex = -1;
    private int lastDayIndex = -1;
    private String statusMessage = null;
    private MapData2 mapData = null;
    /**
     * Day part computed from the settings hour in updateBackground; it picks the map background
     * color and is passed to the frame.
     */
    private DayPart period = DayPart.MORNING;
    private CustomLoader mapLoader;
    private String[] dayLabels = new String[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_fragment_mappager, container, false);

        alertPanel = (LinearLayout)view.findViewById(R.id.alertpanel);

        this.rootView = view;
        Resources resources = MeteoMaroc.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // An alert level of zero or less hides the alert panel with no edge offset. Otherwise
        // the offset is 60 dp in pixels, e.g. 120 px at density 2.0.
        AppSettings settings = ServiceLocator.getService(WeatherController.class.getName());
        if (settings.getAlertLevel() <= 0) {
            alertPanel.setVisibility(View.GONE);
            setEdgeOffset(0);
        } else {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
            setEdgeOffset((int)px);
        }
        mapLoader = (CustomLoader) view.findViewById(R.id.maploader);
        mapLoader.setVisibility(View.VISIBLE);

        // Runs after the edge offset is set; it applies the alert colors and texts and makes the
        // global map layout visible.
        updateAlert();
        return view;
    }

    /**
     * Applies the same level-based background to the alert panel, the global map layout and the
     * root. The root gets 3 dp padding on every side, so its background shows around the content.
     */
    private void updateAlert() {
        AppSettings settings = ServiceLocator.getService(WeatherController.class.getName());
        if (settings.getAlertLevel() <= 0) {
            alertPanel.setVisibility(View.GONE);
        } else {
            int resourceId = WeatherUtils.getAlertBackground(settings.getAlertLevel());
            alertPanel.setVisibility(View.VISIBLE);
            alertPanel.setBackgroundResource(resourceId);
            rootView.findViewById(R.id.mapgloballayout).setBackgroundResource(resourceId);
            TextView alertText;
            int densityDependentSize  =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, settings.getMainActivity().getResources().getDisplayMetrics());
            rootView.setPadding(densityDependentSize, densityDependentSize, densityDependentSize, densityDependentSize);
            rootView.setBackgroundResource(resourceId);
            alertText = (TextView) rootView.findViewById(R.id.mapalertdescription);
            alertText.setText(settings.getAlertDescription());

            alertText = (TextView) rootView.findViewById(R.id.mapalerttitle);
            alertText.setText(settings.getAlertTitle());
            // On API level 16 and lower, a forced measure, layout and redraw pass is scheduled 400
            // ms later through LayoutRefresher.
            if (Build.VERSION.SDK_INT <= 16) {
                new Handler().postDelayed(new LayoutRefresher(), 400);
            }
        }
        // Runs in both branches, so the map layout shows even when there is no alert.
        rootView.findViewById(R.id.mapgloballayout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler must exist before onResume, since reloadMap posts to it.
        this.handler = new Handler();
        this.mapRunnable = new MapRedrawer();
        this.mapImage = (ImageView) rootView.findViewById(R.id.mapViewHolder);
        this.mapImage.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // MATRIX scale type keeps the image view's own matrix, which MapMatrixUpdater copies into
        // the frame so the overlay lines up with the bitmap.
        this.mapImage.setScaleType(ImageView.ScaleType.MATRIX);
        this.mapImage.setAdjustViewBounds(true);
        this.mapFrame = (MapFrame) rootView.findViewById(R.id.mapLayout);
        this.mapFrame.configure(true, 50, 50, 0, 0);

        // A click anywhere on the root starts the click animation in onClick.
        rootView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The entries are rebuilt on every resume; only cities flagged as current are added, each
        // with its name, id and pixel coordinates on the map image. An empty repository still
        // yields map data and triggers a reload.
        MapData2 mapData = new MapData2();
        MapEntry mapEntry;
        for (CityForecast city : ((ForecastRepository)ServiceLocator.getService(ForecastRepository.class.getName())).getCities()) {
            if (city.isCurrent()) {
                mapEntry = new MapEntry();
                mapEntry.setName(city.getName());
                mapEntry.setCityId(city.getCityId());
                mapEntry.setX(city.getPixelX());
                mapEntry.setY(city.getPixelY());
                mapData.getEntries().add(mapEntry);
            }
        }
        applyMapData(mapData);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The frame's child views are cleared on pause; onResume sets fresh map data afterwards.
        mapFrame.removeAllViews();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Drops every redraw still queued on this handler before the fragment goes away.
            handler.removeCallbacksAndMessages(null);
        }
        // The bitmap is recycled only if not already recycled, and the field is cleared so nothing
        // later touches it.
        if (mapBitmap != null && !mapBitmap.isRecycled()) {
            mapBitmap.recycle();
            mapBitmap = null;
            System.gc();
        }
        super.onDestroy();
    }

    private void applyMapData(MapData2 mapData) {
        Activity activity = getActivity();
        // Returns early when the fragment is detached or the data is null, leaving the previous
        // map in place.
        if (activity == null || mapData == null) {
            return;
        }
        this.mapFrame.setMapData(mapData);
        // Sets day one and reloads background and bitmap; reloadMap also schedules a second matrix
        // copy 100 ms later, while the next line copies it right away.
        reloadMap(0);
        refreshMap();
    }

    private void refreshMap() {
        if (mapImage != null) {
            // Posting to the image view runs the copy on the UI thread after work already queued
            // there, such as a pending layout, instead of synchronously.
            mapImage.post(new MapMatrixUpdater());
        }
    }

    private void updateBackground() {

        AppSettings settings = ServiceLocator.getService(WeatherController.class.getName());
        // The day part comes from the current hour and the three boundary hours, and is stored as
        // day one's part in settings before the bitmap loads.
        period = PeriodUtils.getDayPart(settings.getHour(),
                settings.getMorningHour(),
                settings.getNoonHour(),
                settings.getEveningHour());

        settings.setDayPartFor(DayIndex.DAY_ONE, period);
        loadMapBitmap();

        // The morning color is the default when no case below matches.
        Drawable drawable = settings.getMainActivity().getDrawableCompat(R.color.period_morning);
        switch (period) {
            case MORNING:
                drawable = settings.getMainActivity().getDrawableCompat(R.color.period_morning);
                break;
            case NIGHT:
                drawable = settings.getMainActivity().getDrawableCompat(R.color.period_night);
                mapImage.setBackground(drawable);
                break;
            case NOON:
                drawable = settings.getMainActivity().getDrawableCompat(R.color.period_afternoon);
                break;
            case EVENING:
                drawable = settings.getMainActivity().getDrawableCompat(R.color.period_evening);
                break;
        }
        // The frame receives the same period that chose the background.
        mapFrame.setPeriod(period);
        mapImage.setBackgroundDrawable(drawable);
    }

    private void loadMapBitmap() {
        int imageResource = R.drawable.map;
        mapBitmap = null;
        mapBitmap = BitmapManager.getInstance().getBitmap(imageResource, getActivity().getApplicationContext());
        // A null bitmap skips cropping and leaves the image view without a bitmap.
        if (mapBitmap != null) {
            // Example: an 800 by 1000 bitmap gives 200, so the fallback crop height 1000 - 200 is
            // 800, again a square of the width.
            int heightDifference = mapBitmap.getHeight() - mapBitmap.getWidth();
            try {
                // Crop the map to a square of its width.
                if (!mapBitmap.isRecycled()) {
                    mapBitmap = Bitmap.createBitmap(mapBitmap, 0, 0, mapBitmap.getWidth(), mapBitmap.getWidth());
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    mapBitmap = Bitmap.createBitmap(mapBitmap, 0, 0, mapBitmap.getWidth(), mapBitmap.getHeight() - heightDifference);
                } catch (OutOfMemoryError e2) {
                    // Fall back to the original bitmap when memory is exhausted.
                }
            }
        }
        mapImage.setImageBitmap(mapBitmap);
    }

    private void requestMapLayout() {
        if (mapFrame != null) {
            mapFrame.requestLayout();
        }
    }

    private void reloadMap(int scheduledDayNumber) {
        // The frame is set to day one before the background and bitmap reload.
        mapFrame.setCurrentDay(DayIndex.DAY_ONE);
        updateBackground();
        // Removing first keeps only one delayed redraw queued, so reloads within 100 ms of each
        // other do not pile up.
        this.handler.removeCallbacks(this.mapRunnable);
        handler.postDelayed(mapRunnable, 100);
        refreshMap();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void onClick(View v) {
        // The image_click animation plays on the tapped view, and this fragment, as its listener,
        // navigates in onAnimationEnd.
        Animation anim = AnimationUtils.loadAnimation(MeteoMaroc.getAppContext(), R.anim.image_click);

        anim.setAnimationListener(this);

        v.startAnimation(anim);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppSettings settings = ServiceLocator.getService(WeatherController.class.getName());
        settings.getOrder(AdEvent.MAP_MODE_SELECTION);
        MainActivity activity = settings.getMainActivity();
        activity.showFragmentForTitle(activity.getString(R.string.drawer_weather_forecast_map_title), null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Forces a measure, layout and redraw of the root view; only updateAlert posts it, on API 16
     * and lower.
     */
    class LayoutRefresher implements Runnable {

        @Override
        public void run() {
            rootView.measure(rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
            rootView.requestLayout();
            rootView.invalidate();
        }
    }

    /**
     * Copies the image view's current matrix into the frame and requests a new layout, keeping
     * overlay positions aligned with the scaled map.
     */
    class MapMatrixUpdater implements Runnable {

        @Override
        public void run() {
            mapFrame.setMapMatrix(mapImage.getImageMatrix());
            requestMapLayout();
        }
    }

    /**
     * Posted 100 ms after each reload, it repeats refreshMap after the first, immediate pass.
     */
    class MapRedrawer implements Runnable {

        @Override
        public void run() {
            refreshMap();
        }
    }
}
