/*
 * Hosts a seven-page ViewPager of MapItemFragment pages, one per forecast day, all sharing one
 * MapData, with a row of four mode icons and an ad banner. Selecting a page writes its day to the
 * shared AppSettings. The fragment's own onUpdate recolours the background from the part of the
 * day stored for the selected day. Each mode icon sets the current forecast view in settings and
 * shows its selected image after all four are reset. onCreateView builds the seven pages, and the
 * adapter returns them by position.
 */
package com.apps.maps;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.managers.MapData;
import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.views.ForecastView;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.UpdateCallback;
import com.apps.weather.WeatherController;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.seltevex.weather.romania.R;

import java.util.Locale;

public class MapPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, UpdateCallback {
    private LinearLayout background;
    private AdView adView;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private AppSettings appSettings;
    private ImageView popIcon, windIcon, ephemerisIcon, weatherIcon;
    /**
     * Built anew in every onCreateView. The adapter returns these exact instances for positions 0
     * to 6.
     */
    private MapItemFragment pageFirst, pageSecond, pageThird, pageFourth, pageFifth, pageSixth, pageSeventh;
    private MapData mapData;

    public MapPagerFragment() {

    }

    /**
     * mapData is kept only when the argument is a MapData. It is also kept in the arguments, from
     * which a fragment the system recreates through the empty constructor reads it back.
     */
    public MapPagerFragment(Object object) {
        if (object instanceof MapData) {
            mapData = (MapData) object;
            Bundle args = new Bundle();
            args.putString("mapData", new Gson().toJson(mapData));
            setArguments(args);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_pager, container, false);
        adView = (AdView) rootView.findViewById(R.id.admainmap);
        background = (LinearLayout) rootView.findViewById(R.id.fragment_map_pager);

        ServiceLocator locator = ServiceLocator.INSTANCE;
        appSettings = ((AppSettings) ServiceLocator.get(WeatherController.class.getName()));

        Locale.getDefault().getLanguage();
        // A recreated fragment reads mapData back from the JSON in its arguments. Each page is
        // then given the same map data and its own page index.
        if (mapData == null && getArguments() != null)
            mapData = new Gson().fromJson(getArguments().getString("mapData"), MapData.class);
        pageFirst = new MapItemFragment(0, mapData);
        pageSecond = new MapItemFragment(1, mapData);
        pageThird = new MapItemFragment(2, mapData);
        pageFourth = new MapItemFragment(3, mapData);
        pageFifth = new MapItemFragment(4, mapData);
        pageSixth = new MapItemFragment(5, mapData);
        pageSeventh = new MapItemFragment(6, mapData);
        // Until the tutorial has been shown, the banner is hidden and no ad request is made.
        if (!appSettings.isTutorialShown())
            adView.setVisibility(View.GONE);
        else {
            adView.loadAd(appSettings.getAdRequest());
        }
        pager = (ViewPager) rootView.findViewById(R.id.mappager);
        // The child fragment manager ties the pages' lifecycles to this fragment.
        // FragmentStatePagerAdapter may destroy pages that are off screen and keep only their
        // saved state.
        pagerAdapter = new MapPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // From here until onDestroyView, every settings update calls onUpdate to recolour the
        // background.
        appSettings.addCallback(this);

        popIcon = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
        windIcon = (ImageView) rootView.findViewById(R.id.weather_mode_wind_menu);
        ephemerisIcon = (ImageView) rootView.findViewById(R.id.weather_mode_ephemeris_menu);
        weatherIcon = (ImageView) rootView.findViewById(R.id.weather_mode_weather_menu);
        // The weather mode starts as the highlighted icon.
        weatherIcon.setImageResource(R.drawable.weathericon50_selected);
        // Each icon click resets all four icons, passes AdEvent.MAP_MODE_SELECTION to getOrder,
        // switches the current view in settings and highlights the clicked icon.
        weatherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenuIcons();
                appSettings.getOrder(AdEvent.MAP_MODE_SELECTION);
                appSettings.setCurrentView(ForecastView.WEATHER_CONDITION);
                weatherIcon.setImageResource(R.drawable.weathericon50_selected);
            }
        });

        // This lookup returns the same view as windIcon, and the same holds for the ephemeris and
        // pop buttons below.
        ImageView windButton = (ImageView) rootView.findViewById(R.id.weather_mode_wind_menu);
        windButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenuIcons();
                appSettings.getOrder(AdEvent.MAP_MODE_SELECTION);
                appSettings.setCurrentView(ForecastView.WIND);
                windIcon.setImageResource(R.drawable.windicon50_selected);
            }
        });

        ImageView ephemerisButton = (ImageView) rootView.findViewById(R.id.weather_mode_ephemeris_menu);
        ephemerisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenuIcons();
                appSettings.getOrder(AdEvent.MAP_MODE_SELECTION);
                appSettings.setCurrentView(ForecastView.EPHEMERIS);
                ephemerisIcon.setImageResource(R.drawable.epemerisicon45_selected);

            }
        });
        ImageView popButton = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
        popButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenuIcons();
                appSettings.getOrder(AdEvent.MAP_MODE_SELECTION);
                appSettings.setCurrentView(ForecastView.POP);
                popIcon.setImageResource(R.drawable.popicon45_selected);
            }
        });

        return rootView;
    }

    private void resetMenuIcons() {
        weatherIcon.setImageResource(R.drawable.weathericon50);
        popIcon.setImageResource(R.drawable.popicon45);
        windIcon.setImageResource(R.drawable.windicon50);
        ephemerisIcon.setImageResource(R.drawable.epemerisicon45);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position p selects PeriodUtils.dayAt(p), the same conversion each page applies to its
        // index, so settings and the pages agree on the day for each position.
        appSettings.setSelectedDay(PeriodUtils.dayAt(position));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view resets the selected day to the first day, matching position 0, where a new
        // pager starts.
        appSettings.setSelectedDay(DayIndex.DAY_ONE);
    }

    @Override
    public void onDestroyView() {
        // Paired with addCallback in onCreateView, so each created view registers one callback and
        // removes it again.
        appSettings.removeCallback(this);
        super.onDestroyView();
    }

    @Override
    public void onUpdate() {
        DayIndex selectedDay = appSettings.getSelectedDay();
        DayPart dayPartFor = appSettings.getDayPartFor(selectedDay);
        // A null part or a missing background leaves the colour unchanged.
        if (dayPartFor != null && background != null) {
            Drawable morningDrawable = appSettings.getMainActivity().getDrawableCompat(R.color.period_morning);
            Drawable noonDrawable = appSettings.getMainActivity().getDrawableCompat(R.color.period_afternoon);
            Drawable eveningDrawable = appSettings.getMainActivity().getDrawableCompat(R.color.period_evening);
            Drawable nightDrawable = appSettings.getMainActivity().getDrawableCompat(R.color.period_night);

            // Any part other than NOON, EVENING or NIGHT keeps the morning colour.
            Drawable drawable = morningDrawable;
            switch (dayPartFor) {
                case NOON:
                    drawable = noonDrawable;
                    break;
                case EVENING:
                    drawable = eveningDrawable;
                    break;
                case NIGHT:
                    drawable = nightDrawable;
                    break;
            }

            background.setBackgroundDrawable(drawable);
        }

    }

    private class MapPagerAdapter extends FragmentStatePagerAdapter {


        public MapPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 6 return null. getCount limits the pager to that range.
            switch (position) {
                case 0:
                    return pageFirst;
                case 1:
                    return pageSecond;
                case 2:
                    return pageThird;
                case 3:
                    return pageFourth;
                case 4:
                    return pageFifth;
                case 5:
                    return pageSixth;
                case 6:
                    return pageSeventh;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 7;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // The title is the first three letters of the day name, upper-cased and then
            // localized, followed by two spaces, the date from getDateFor and trailing spaces. For
            // a name such as Monday, localizeDay receives MON. substring(0, 3) needs a day name of
            // at least three characters.
            String tempTitle = WeatherUtils.localizeDay(WeatherUtils.getDayName(PeriodUtils.dayAt(position), appSettings.getDate()).substring(0, 3).toUpperCase(), getResources());
            return tempTitle + "  " + WeatherUtils.getDateFor(PeriodUtils.dayAt(position), appSettings) + "           ";
        }
    }

}
