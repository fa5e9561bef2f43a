/*
 * Shows one city's forecast for today: the low and high temperatures, the evening temperature and
 * the next day's night temperature, each with a condition icon. The city id and name come from the
 * fragment arguments. If the repository already holds the city, the view fills at once; otherwise
 * an Ion request downloads it, and each returned forecast is added to the repository and shown as
 * it arrives. When the tap animation ends, the main activity opens the text forecast screen for
 * the same city.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.CityForecast;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.ForecastSource;
import com.apps.weather.MapLocation;
import com.apps.weather.WeatherController;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

public class OneDayForecastFragment extends BaseWidgetFragment {

    private View forecastView;
    /**
     * Read from the arguments in onCreateView and reused in onAnimationEnd to build the
     * destination location.
     */
    private int cityId;
    private String cityName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        forecastView = inflater.inflate(R.layout.widget_one_day_forecast, container, false);

        final ForecastSource forecastSource = ServiceLocator.getService(ForecastRepository.class.getName());
        AppSettings settings = ServiceLocator.getService(WeatherController.class.getName());

        // Arguments must be set before the view is created, since getArguments is read here
        // without a null check.
        cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");

        cityId = getArguments().getInt("KEY_CITY_ID");

        CityForecast forecast = forecastSource.getCity(cityId);

        if (forecast != null) {
            showForecast(forecast);
        } else {
            // The URL is the controller's weather data base URL followed by the city id and an
            // encrypt flag, e.g. id 12 gives the base plus "12&encrypt=no".
            String weatherUrl = ((WeatherController) settings).weatherDataUrl+cityId+"&encrypt=no";
            Builders.Any.B client = Ion.with(MeteoMaroc.getAppContext()).load(weatherUrl);
            // The anonymous TypeToken subclass keeps the generic type so Gson can deserialize the
            // response body into MapData.
            client.as(new com.google.gson.reflect.TypeToken<MapData>() {
            }).setCallback(new com.koushikdutta.async.future.FutureCallback<MapData>() {
                @Override
                public void onCompleted(Exception e, MapData result) {
                    // On a failed request the callback returns silently, and the view keeps its
                    // unfilled layout.
                    if (e != null) {
                        return;
                    }
                    // Every forecast in the response is stored and displayed in turn, so with
                    // several entries the last one shown stays on screen.
                    for (Forecast forecast : result.getForecasts()) {
                        ForecastRepository forecastRepository = ServiceLocator.getService(ForecastRepository.class.getName());
                        CityForecast cityForecast = forecastRepository.addDailyForecast(forecast);
                        showForecast(cityForecast);
                    }
                }
            });
        }
        return forecastView;
    }

    /**
     * Does nothing for a null forecast. Morning and day use day one's low and high, while the
     * night slot comes from day two. The boolean passed to getConditionIcon is true for the
     * morning and day icons and false for evening and night.
     */
    private void showForecast(CityForecast forecast) {
        if (forecast != null) {
            ((TextView)forecastView.findViewById(R.id.morningtemperature)).setText(String.valueOf(forecast.getLowTemperature(DayIndex.DAY_ONE)) + "°");
            ((TextView)forecastView.findViewById(R.id.daytemperature)).setText(String.valueOf(forecast.getHighTemperature(DayIndex.DAY_ONE)) + "°");
            ((TextView)forecastView.findViewById(R.id.eveningtemperature)).setText(String.valueOf(forecast.getDaySchedule(DayIndex.DAY_ONE).getSlot(DayPart.EVENING).getTemperature()) + "°");
            ((TextView)forecastView.findViewById(R.id.nighttemperature)).setText(String.valueOf(forecast.getDaySchedule(DayIndex.DAY_TWO).getSlot(DayPart.NIGHT).getTemperature()) + "°");

            ((ImageView)forecastView.findViewById(R.id.morningcondition)).setImageResource(WeatherUtils.getConditionIcon(forecast.getDaySchedule(DayIndex.DAY_ONE).getSlot(DayPart.MORNING).getCondition(), true));
            ((ImageView)forecastView.findViewById(R.id.daycondition)).setImageResource(WeatherUtils.getConditionIcon(forecast.getDaySchedule(DayIndex.DAY_ONE).getSlot(DayPart.DAY).getCondition(), true));

            ((ImageView)forecastView.findViewById(R.id.eveningcondition)).setImageResource(WeatherUtils.getConditionIcon(forecast.getDaySchedule(DayIndex.DAY_ONE).getSlot(DayPart.EVENING).getCondition(), false));
            ((ImageView)forecastView.findViewById(R.id.nightcondition)).setImageResource(WeatherUtils.getConditionIcon(forecast.getDaySchedule(DayIndex.DAY_TWO).getSlot(DayPart.NIGHT).getCondition(), false));
        }
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppSettings settings = ServiceLocator.getService(WeatherController.class.getName());
        settings.getOrder(AdEvent.MAP_MODE_SELECTION);
        MainActivity activity = settings.getMainActivity();
        MapLocation mapLocation = new MapLocation();
        mapLocation.setName(cityName);
        mapLocation.setPosition(cityId);
        // Passes the city name and id as a MapLocation so the text forecast screen opens on this
        // city.
        activity.showFragmentForTitle(activity.getString(R.string.drawer_weather_forecast_text_title), mapLocation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
