/*
 * Shows a dashboard holding a single city tile for the city saved in default shared preferences,
 * with an ad banner once the tutorial has been shown. onCreateView inflates the layout and links
 * the dashboard to its scroll view. onResume then clears and rebuilds the tile each time, so a
 * city saved elsewhere appears when the fragment returns. The AppSettings object from the
 * ServiceLocator supplies the activity, the tutorial flag and the ad request.
 */
package com.apps.graphs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.apps.articles.ArticlesApplication;
import com.apps.mainpage.TableauDeBordView;
import com.apps.mainpage.TileType;
import com.apps.mainpage.TileWidgetView;
import com.apps.mainpage.WidgetConfig;
import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.google.android.gms.ads.AdView;
import com.seltevex.weather.romania.R;

public class GraphsFragment extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    View rootView;
    /**
     * Volley image loader, taken from the application singleton when the fragment is constructed.
     */
    com.android.volley.toolbox.ImageLoader imageLoader = ArticlesApplication.getInstance().getImageLoader();
    private ScrollView scrollView;
    private TableauDeBordView dashboard;

    public GraphsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.graphs_layout, container, false);
        getActivity().setProgressBarIndeterminateVisibility(true);
        rootView = root;

        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);

        dashboard = (TableauDeBordView) rootView.findViewById(R.id.vgv);
        // loadDashboard uses the dashboard set here, and the fragment lifecycle runs onCreateView
        // before onResume.
        dashboard.setScrollView(scrollView);

        AdView articleAd = (AdView) rootView.findViewById(R.id.adarticle);
        final AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherController.class.getName());

        // Until the tutorial has been shown, the banner is hidden and no ad request is made.
        if (!appSettings.isTutorialShown())
            articleAd.setVisibility(View.GONE);
        else
            articleAd.loadAd(appSettings.getAdRequest());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDashboard();
    }

    private void loadDashboard() {
        final AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherController.class.getName());
        // Clearing first keeps repeated resumes from stacking one more tile each time.
        dashboard.clearWidgets();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appSettings.getMainActivity());
        // When the preferences hold no saved values, city id 1040 and the name "Bucharest" are
        // used.
        int cityID = sharedPref.getInt("romaniacityid",
                1040);
        String cityname = sharedPref.getString("romaniadisplayedfavoriscity", "Bucharest");
        WidgetConfig config = new WidgetConfig();
        config.setShowTitle(true);
        config.setType(TileType.CITY_IMAGE.getKey());
        // The tile's widget id is the city id, and the saved city name becomes its subtitle.
        config.setWidgetId(cityID);
        config.setSubtitle(cityname);
        TileWidgetView tileWidgetView = new TileWidgetView(appSettings.getMainActivity(), config);
        dashboard.addWidget(tileWidgetView);

        dashboard.invalidate();

    }

    /**
     * Left empty: preference values are read again on the next onResume through loadDashboard.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

}
