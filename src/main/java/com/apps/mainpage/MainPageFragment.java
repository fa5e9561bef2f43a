/*
 * Hosts the main dashboard. onCreateView inflates the page, links the dashboard view to its scroll
 * view, and loads the banner ad only once the tutorial has been shown. Every onResume rebuilds all
 * tiles from scratch in a fixed order. First comes the map tile, kept as JSON under preference
 * "widget0" and created and saved if absent. Then come five built-in tiles for the favourite city
 * and alerts, the user's saved tiles "widget1" up to "widget" + widgetnumber, and finally an
 * add-widget tile. Each tile is a TileWidgetView built from a WidgetConfig.
 */
package com.apps.mainpage;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.seltevex.weather.romania.R;

import java.util.HashMap;
import java.util.List;

/**
 * This is the main page
 *
 */
public class MainPageFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {

    //region Members
    private List<WidgetConfig> tiles;
    /**
     * Holds every TileWidgetView; loadTiles clears it before adding them again.
     */
    private TableauDeBordView dashboard;
    private ScrollView scrollView;
    private View rootView;
    //endregion


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_pageprincipale, container, false);

        scrollView = (ScrollView)rootView.findViewById(R.id.scroll_view);
        AdView mAdView = (AdView) rootView.findViewById(R.id.admainmap);
        dashboard = (TableauDeBordView) rootView.findViewById(R.id.vgv);
        dashboard.setScrollView(scrollView);

        ServiceLocator sl = ServiceLocator.instance;
        AppSettings settings = sl.<AppSettings>getService(WeatherController.class.getName());
        // The main activity's default preferences hold the tile configs and the favourite city,
        // and this fragment is registered for their changes.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings.getMainActivity());
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Until the tutorial has been shown, the ad view is hidden and no ad request is made.
        if (!settings.isTutorialShown())
        {
            mAdView.setVisibility(View.GONE);
        }
        else {
            mAdView.loadAd(settings.getAdRequest());

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume is what makes edits and deletions made from a tile's menu
        // appear when the page comes back.
        loadTiles();

    }

    // region Tiles management
    // Clean all tiles and initiate new tiles
    private void loadTiles()
    {
        // Clearing first keeps tiles from piling up across resumes.
        dashboard.clearWidgets();

        tiles = TileProvider.getInstance().getTiles();

        ServiceLocator sl = ServiceLocator.instance;
        AppSettings settings = sl.<AppSettings>getService(WeatherController.class.getName());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings.getMainActivity());

        // Favourite city id and name, with built-in defaults when none is stored; all city-based
        // tiles below share them.
        int cityId = preferences.getInt("romaniacityid", 1040);
        String cityName = preferences.getString("romaniadisplayedfavoriscity", "Bucharest");

        Gson gson = new Gson();

        // map tile, present if first run
        String mapConfig = preferences.getString("widget0", "");
        // An empty string means no stored map tile: either this is the first run, or the map tile
        // was deleted, since deleting it removes "widget0".
        if (!mapConfig.equals(""))
        {
            WidgetConfig conf = gson.fromJson(mapConfig, WidgetConfig.class);
            TileWidgetView tv = new TileWidgetView(settings.getMainActivity(), conf);
            tv.setOnClickListener(this);
            dashboard.addWidget(tv);
        }
        else
        {
            // create the widget and fill it with some values
            WidgetConfig createdWidgetConfig = new WidgetConfig();
            // TileWidgetView.loadFragment hands these fields to the fragment under other keys.
            // showTitle true becomes KEY_WIDGET_IS_DEFAULT, label "2" becomes KEY_CITY_NAME, and
            // update interval 0 becomes KEY_WIDGET_ID. So deleting this tile removes "widget0",
            // and the next load recreates it.
            createdWidgetConfig.setShowTitle(true);
            createdWidgetConfig.setType(TileType.MAP_ADDITIONAL.getKey());
            HashMap<String, String> extras = new HashMap<>();
            // Each extra is copied into the fragment's arguments under its own key, here
            // "country".
            extras.put("country", "Romania");
            createdWidgetConfig.setExtras(extras);
            // This flag becomes KEY_WIDGET_IS_MODIFIABLE. On a first run the map tile is
            // modifiable; otherwise it is default and unmodifiable, so BaseWidgetFragment hides
            // its edit button.
            createdWidgetConfig.setShowPrecipitation(settings.isFirstRun());
            createdWidgetConfig.setSubtitle("Romania");
            createdWidgetConfig.setLabel("2");
            createdWidgetConfig.setUpdateInterval(0);
            // create a widget tile view and show the widget oin the dashboard
            TileWidgetView wv = new TileWidgetView(settings.getMainActivity(), createdWidgetConfig);
            wv.setOnClickListener(this);
            dashboard.addWidget(wv);

            // save the map widget in preferences
            gson = new Gson();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("widget0", gson.toJson(createdWidgetConfig));
            // commit() writes synchronously, so the stored map tile is in place before later reads
            // of the preferences.
            editor.commit();
        }

        // city widget
        WidgetConfig cityWidgetConfig = new WidgetConfig();
        // showTitle true marks the built-in tiles as default, so their menus hide the entry at
        // index 1. Whether they are modifiable rests on WidgetConfig's own value for
        // showPrecipitation.
        cityWidgetConfig.setShowTitle(true);
        cityWidgetConfig.setType(TileType.CITY_IMAGE.getKey());
        cityWidgetConfig.setWidgetId(cityId);
        cityWidgetConfig.setSubtitle(cityName);
        TileWidgetView wv = new TileWidgetView(settings.getMainActivity(), cityWidgetConfig);
        wv.setOnClickListener(this);
        dashboard.addWidget(wv);

        // hourly
        WidgetConfig cityHourlyWidgetConfig = new WidgetConfig();
        cityHourlyWidgetConfig.setShowTitle(true);
        cityHourlyWidgetConfig.setType(TileType.HOURLY.getKey());
        cityHourlyWidgetConfig.setWidgetId(cityId);
        cityHourlyWidgetConfig.setSubtitle(cityName);
        wv = new TileWidgetView(settings.getMainActivity(), cityHourlyWidgetConfig);
        wv.setOnClickListener(this);
        dashboard.addWidget(wv);

        // alert widget
        WidgetConfig alertWidgetConfig = new WidgetConfig();
        alertWidgetConfig.setType(TileType.ALERT_IMAGE.getKey());
        // showPrecipitation false makes the alert tile unmodifiable; with showTitle true below,
        // its edit button is hidden.
        alertWidgetConfig.setShowPrecipitation(false);
        alertWidgetConfig.setSubtitle(settings.getMainActivity().getResources().getString(R.string.alert_widget_title));
        alertWidgetConfig.setShowTitle(true);
        wv = new TileWidgetView(settings.getMainActivity(), alertWidgetConfig);
        wv.setOnClickListener(this);
        dashboard.addWidget(wv);

        // city one period widget
        WidgetConfig cityWidgetOnePeriodConfig = new WidgetConfig();
        cityWidgetOnePeriodConfig.setType(TileType.CITY_ONE_PERIOD.getKey());
        cityWidgetOnePeriodConfig.setShowTitle(true);
        cityWidgetOnePeriodConfig.setWidgetId(cityId);
        cityWidgetOnePeriodConfig.setSubtitle(cityName);
        wv = new TileWidgetView(settings.getMainActivity(), cityWidgetOnePeriodConfig);
        wv.setOnClickListener(this);
        dashboard.addWidget(wv);

        // ephemerid widget
        WidgetConfig ephemerisWidgetConfig = new WidgetConfig();
        ephemerisWidgetConfig.setType(TileType.EPHEMERIS.getKey());
        // showWind false becomes KEY_WIDGET_IS_CLICABLE false, so BaseWidgetFragment gives the
        // ephemeris view no click listener.
        ephemerisWidgetConfig.setShowWind(false);
        ephemerisWidgetConfig.setShowTitle(true);
        ephemerisWidgetConfig.setWidgetId(cityId);
        ephemerisWidgetConfig.setSubtitle(cityName);
        wv = new TileWidgetView(settings.getMainActivity(), ephemerisWidgetConfig);
        wv.setOnClickListener(this);
        dashboard.addWidget(wv);

        // reload the saved widget
        int nb = preferences.getInt("widgetnumber", 0);
        // Slots run from 1 to widgetnumber, so a count of 0 adds nothing. Empty slots, such as a
        // deleted tile's, are skipped. A config that fails to parse or build is dropped without
        // any message.
        for (int i = 1; i <= nb; i++)
        {
            String storedConfig = preferences.getString("widget" + i, "");
            if (!storedConfig.equals(""))
            {
                try {
                    WidgetConfig conf = gson.fromJson(storedConfig, WidgetConfig.class);
                    wv = new TileWidgetView(settings.getMainActivity(), conf);
                    wv.setOnClickListener(this);
                    dashboard.addWidget(wv);
                } catch (Exception ignored) {
                }
            }
        }

        // add widget
        WidgetConfig addWidgetConfig = new WidgetConfig();
        // The add tile always comes last, after the saved tiles.
        addWidgetConfig.setType(TileType.ADD_WIDGET.getKey());
        wv = new TileWidgetView(settings.getMainActivity(), addWidgetConfig);
        wv.setOnClickListener(this);
        dashboard.addWidget(wv);

        // force a relayout of the dashboard on API 16 and below
        if (android.os.Build.VERSION.SDK_INT <= 16) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new LayoutRefresher(),200L);
            dashboard.measure(View.MeasureSpec.makeMeasureSpec(dashboard.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dashboard.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            dashboard.requestLayout();
            dashboard.invalidate();
        }
    }

    // endregion

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Every tile view gets this listener, but clicks that reach it take no action in this
     * fragment.
     */
    @Override
    public void onClick(View v)
    {
    }

    /**
     * Posted through a Handler in loadTiles. It reads the dashboard field when it runs and forces
     * an exact re-measure, layout and redraw at the current measured size.
     */
    class LayoutRefresher implements Runnable{
        @Override
        public void run()
        {
            dashboard.measure(View.MeasureSpec.makeMeasureSpec(dashboard.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dashboard.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            dashboard.requestLayout();
            dashboard.invalidate();
        }
    }
}
