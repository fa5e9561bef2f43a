/*
 * Shows today's sunrise, sunset, moonrise and moonset for one city, and sets the level of a sun
 * drawable and a moon drawable to mark how far each body has moved through its arc at the current
 * hour. onCreateView reads the city id from the fragment arguments and uses the city held by
 * ForecastRepository. If none is stored, it downloads the city's data with Ion, adds each forecast
 * to the repository and shows it. showEphemeride drives the work: computeTimes fills the four time
 * arrays, updateIcons reads them with the current hour, and then the texts are written. When the
 * tile's animation ends it opens the forecast map screen.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.util.Ephemeris;
import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.CityForecast;
import com.apps.weather.ForecastRepository;
import com.apps.weather.WeatherController;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * View that supports the sunrise-sunset/moonrise-moonset time information on mainpage
 */
public class EphemerideFragment extends BaseWidgetFragment {

    private View rootView;
    private ImageView sunIcon , moonIcon;
    private TextView sunBeginText, sunEndText;
    private TextView moonBeginText, moonEndText;
    /**
     * Time fields from Ephemeris.toTimeFields, already shifted by the city's GMT lag. Element 3 is
     * used as the hour and element 4 as the minutes.
     */
    private int[] sunBegin, sunEnd;
    private int[] moonBegin, moonEnd;
    private int cityId;
    private String cityName;

    public EphemerideFragment() {

    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.view_ephemeride, container, false);

        sunIcon = (ImageView) rootView.findViewById(R.id.sun_ephemeride);
        sunIcon.setImageDrawable(ContextCompat.getDrawable(
                MeteoMaroc.getAppContext(),
                R.drawable.ephemeride_sun_postitions));
        // Level 5 is shown until times are computed; updateIcons later sets levels from 0 to 6.
        sunIcon.getDrawable().setLevel(5);

        sunBeginText = (TextView) rootView.findViewById(R.id.sun_begin_time);
        sunEndText = (TextView) rootView.findViewById(R.id.sun_end_time);

        moonIcon = (ImageView) rootView.findViewById(R.id.moon_ephemeride);
        moonIcon.setImageDrawable(ContextCompat.getDrawable(
                MeteoMaroc.getAppContext(),
                R.drawable.ephemeride_moon_positions));
        moonIcon.getDrawable().setLevel(5);

        moonBeginText = (TextView) rootView.findViewById(R.id.moon_begin_time);
        moonEndText = (TextView) rootView.findViewById(R.id.moon_end_time);

        // The fragment must be created with an arguments bundle holding these keys; without one,
        // getArguments returns null and this line throws.
        cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId = getArguments().getInt("KEY_CITY_ID");

        ServiceLocator serviceLocator = ServiceLocator.instance;
        CityForecast cityForecast = null;
        ForecastRepository fc = serviceLocator.getService(ForecastRepository.class.getName());
        cityForecast=fc.getCity(cityId);


        // A city already in the repository is shown at once, and no request is made.
        if(cityForecast!=null){
            showEphemeride(cityForecast);
            return rootView;
        }

        WeatherController weatherController = serviceLocator.getService(WeatherController.class.getName());

        String url = weatherController.weatherDataUrl + cityId + "&encrypt=no";


        Ion.with(MeteoMaroc.getAppContext()).load(url)
                .as(new com.google.gson.reflect.TypeToken<MapData>() {

                })
                .setCallback(new com.koushikdutta.async.future.FutureCallback<MapData>() {
                                   @Override
                                   public void onCompleted(Exception e, MapData result) {
                                       if (e != null) {
                                           return;
                                       }

                                       // Each returned forecast is stored through addDailyForecast
                                       // and shown in turn, so the tile ends up showing the last
                                       // one. A failed download (e not null) leaves the level 5
                                       // icons and the layout's texts.
                                       for(Forecast forecast : result.getForecasts()){

                                           ServiceLocator serviceLocator = ServiceLocator.instance;
                                           ForecastRepository forecastSource = serviceLocator.getService(ForecastRepository.class.getName());
                                           CityForecast cityForecast = forecastSource.addDailyForecast(forecast);

                                           showEphemeride(cityForecast);
                                       }
                                   }
                               });






        return rootView;
    }

    private void computeTimes(double longitude, double latitude, int timeZone)
    {
        // Clearing first lets a failure part way through be seen afterwards, because arrays that
        // were not reached stay null.
        sunBegin = sunEnd = moonBegin = moonEnd = null;

        try {
            // Times are computed for today's date at midnight; Calendar's month is zero-based,
            // hence the plus one.
            Calendar day = Calendar.getInstance();

            // coordinates are converted from degrees to radians
            Ephemeris ephem = new Ephemeris(
                    day.get(Calendar.YEAR),
                    day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH), 0, 0, 0,
                    longitude * 0.017453292519943295, latitude * 0.017453292519943295);

            ephem.setHorizon(Ephemeris.Horizon.HORIZON_34arcmin);
            ephem.compute();

            sunBegin = Ephemeris.toTimeFields(ephem.sunRise);
            // Sun hours only go through adjustHour here; values of 24 or more are brought back
            // below 24 later, in showEphemeride.
            sunBegin[3] = adjustHour(timeZone, sunBegin[3]);

            sunEnd =  Ephemeris.toTimeFields(ephem.sunSet);
            sunEnd[3] = adjustHour(timeZone,  sunEnd[3]);

            moonBegin = Ephemeris.toTimeFields(ephem.moonRise);
            // Moon hours are wrapped here: a moonrise at 23 with a lag of 2 gives 25 from
            // adjustHour and is stored as 1.
            int hour = adjustHour(timeZone, moonBegin[3]);
            if(hour >= 24) {
                moonBegin[3] = hour - 24;
            } else {
                moonBegin[3] = hour;
            }

            moonEnd = Ephemeris.toTimeFields(ephem.moonSet);
            hour = adjustHour(timeZone, moonEnd[3]);
            moonEnd[3] = hour >= 24 ? hour - 24 : hour;
        } catch (Exception ex) {
            return;
        }
    }

    private void updateIcons()
    {
        int sunToUseLevel, moonToUseLevel;

        Calendar day = Calendar.getInstance();
        int currentDayHour = day.get(Calendar.HOUR_OF_DAY);

        // Fraction of the body's visible span that has passed at the current hour. When begin is
        // later than end the span wraps past midnight: moonrise 20 and moonset 4 give 24 - 20 + 4
        // = 8 hours, so at 22 the fraction is 2 / 8 = 0.25.
        float sunPositionPercent =
                (currentDayHour - sunBegin[3]) /
                        (sunBegin[3] > sunEnd[3] ?
                                (float) ((24 - sunBegin[3]) + sunEnd[3]) : (float) (-sunBegin[3] + sunEnd[3]));

        // The fraction is scaled to drawable levels 0 to 6. With sunrise 6 and sunset 18, the hour
        // 12 gives 0.5 and level 3. The hour 20 gives about 1.17, which rounds to 7 and so falls
        // back to 6.
        int sunL = Math.round(sunPositionPercent * 6);
        if(sunL >= 0 && sunL <= 6) {
            sunToUseLevel = Math.round(sunPositionPercent * 6);
        } else {
            sunToUseLevel = 6;
        }

        // Out-of-range results land on 6 above, so this test tells a body that has just set
        // (fraction up to 1.2) from one set long ago or not yet risen, which gets level 0; for
        // example, 21 gives 1.25 and level 0.
        if(sunToUseLevel == 6) {
            if (sunPositionPercent > 1.2 || sunPositionPercent < 0) {
                sunToUseLevel = 0;
            }
        }

        float moonPositionPercent =
                (currentDayHour - moonBegin[3]) /
                        (moonBegin[3] > moonEnd[3] ?
                                (float) ((24 - moonBegin[3]) + moonEnd[3]) : (float) (-moonBegin[3] + moonEnd[3]));

        // The moon uses the same scaling and the same limits as the sun.
        int moonL = Math.round(moonPositionPercent * 6);
        if(moonL >= 0 && moonL <= 6) {
            moonToUseLevel = Math.round(moonPositionPercent * 6);
        } else {
            moonToUseLevel = 6;
        }

        if(moonToUseLevel==6) {

            if (moonPositionPercent > 1.2 || moonPositionPercent < 0) {
                moonToUseLevel = 0;
            }
        }

        sunIcon.getDrawable().setLevel(sunToUseLevel);
        moonIcon.getDrawable().setLevel(moonToUseLevel);
    }

    private void showEphemeride(CityForecast cityForecast) {

        computeTimes(cityForecast.getLongitude(), cityForecast.getLatitude(),cityForecast.getGmtLag());
        // A failed computation leaves moonEnd, the last time set, null; the tile keeps its texts.
        if (moonEnd == null) {
            return;
        }

        // updateIcons reads the arrays as computeTimes left them; the reductions below only affect
        // the texts shown.
        updateIcons();

        if(sunBegin[3]>=24){
            sunBegin[3]=sunBegin[3]-24;
        }

        if(sunEnd[3]>=24){
            sunEnd[3]=sunEnd[3]-24;
        }

        // Each text reads hour, the letter h, then two-digit minutes; for example, 7 and 5 give
        // 7h05.
        sunBeginText.setText(sunBegin[3] + "h" + String.format(Locale.FRANCE, "%02d", sunBegin[4]));
        sunEndText.setText(sunEnd[3] + "h" + String.format(Locale.FRANCE, "%02d", sunEnd[4]));
        moonBeginText.setText(moonBegin[3] + "h" + String.format(Locale.FRANCE, "%02d", moonBegin[4]));
        moonEndText.setText(moonEnd[3] + "h" + String.format(Locale.FRANCE, "%02d", moonEnd[4]));
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ServiceLocator serviceLocator = ServiceLocator.instance;
        AppSettings appSettings = serviceLocator.getService(WeatherController.class.getName());

        // Ending the tile's animation opens the forecast map screen, found by its drawer title.
        MainActivity mainActivity = appSettings.getMainActivity();
        String title = mainActivity.getString(R.string.drawer_weather_forecast_map_title);
        mainActivity.showFragmentForTitle(title, null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Adds the GMT lag to an hour. A sum of exactly 24 becomes 0, as with 22 and a lag of 2; any
     * other sum is returned as is, so 23 with a lag of 2 gives 25 and the caller must wrap it.
     */
    private int adjustHour(int correctionDiff, int hour){
        int originalHour = hour;
        if(originalHour + correctionDiff == 24){
            hour = 0;

        } else {
            hour+=correctionDiff;
        }
        return hour;
    }
}
