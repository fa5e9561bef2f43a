/*
 * Shows one city's forecast for the current part of the day: a condition icon, the period label
 * and the temperature. onCreateView reads the city id and display name from the fragment
 * arguments. It binds at once when ForecastRepository already holds that city; otherwise it queues
 * a Volley request whose forecasts are added to the repository and then bound. bindForecast picks
 * the day part from the hour settings and reads the matching slot. When the widget's animation
 * ends, the same city id and name are handed to the main activity to open the full forecast
 * screen.
 */
package com.apps.mainpage.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apps.articles.ArticlesApplication;
import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.managers.GsonRequest;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.CityForecast;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.HourlyForecast;
import com.apps.weather.MapLocation;
import com.apps.weather.WeatherController;
import com.seltevex.MainActivity;
import com.seltevex.weather.romania.R;

// display a period
public class PeriodFragment extends BaseWidgetFragment {
    /**
     * Set from the arguments in onCreateView and read again in onAnimationEnd, so the opened
     * forecast screen gets the same city as the widget.
     */
    private String cityName;

    private int cityId;

    private View rootView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        rootView  =   inflater.inflate(R.layout.widget_oneperiod_fragment,
                container, false);


        // The arguments must carry both keys; getArguments() returning null would throw here.
        ForecastRepository forecastRepository = ( ForecastRepository )ServiceLocator.instance.get(ForecastRepository.class.getName());
         cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
         cityId = getArguments().getInt("KEY_CITY_ID");

        // A city already in the repository is bound straight away, with no network call.
        CityForecast city = forecastRepository.getCity(cityId);
        if (city != null)

          this.  bindForecast(city);
         else
        {   WeatherController weatherController = (WeatherController) ServiceLocator.instance.get(WeatherController.class.getName());


        // The city id is appended directly to the controller's base URL, e.g. id 42 gives
        // weatherDataUrl + "42&encrypt=no".
        String weatherUrl = weatherController.weatherDataUrl+ cityId +"&encrypt=no";



        GsonRequest<MapData> weatherRequest =
                new GsonRequest<>( weatherUrl, MapData.class, null,
                        new Response.Listener<MapData>() {
                            @Override
                            public void onResponse( MapData response ) {
                                handleForecasts( response );
                            }

                            public void handleForecasts(MapData response) {
                                if (response != null && response.getForecasts() != null) {
                                    // Each returned forecast is added to the repository and bound
                                    // in turn, so when several arrive the last one is what the
                                    // view shows.
                                    for (Forecast forecast : response.getForecasts() )
                                    {
                                        ForecastRepository forecastRepository = ( ForecastRepository )ServiceLocator.instance.get(ForecastRepository.class.getName());

                                        CityForecast city = forecastRepository.addDailyForecast(forecast);



                                    bindForecast(city);}


                                }
                            }
                        }, new Response.ErrorListener()
                {   @Override
                public void onErrorResponse( VolleyError error ) {
                    // Errors are only printed, so the view keeps its freshly inflated content.
                    System.err.println(" GOOOOOT ERROR "+ error .   getMessage());
                }
                },false );
        // The request runs asynchronously; the view is returned before any data arrives.
        ArticlesApplication.getInstance( ).addToRequestQueue(weatherRequest  );}

        return rootView;
    }

    private void bindForecast( CityForecast city )
    {
        // getContext() is null once the fragment is detached, so a response that arrives late
        // skips binding.
        Context context = getContext();
        AppSettings appSettings = (AppSettings) ServiceLocator.instance.get(WeatherController.class.getName());

      if (context !=null && city != null ) {
          // The current hour is compared with the morning, noon and evening boundaries from the
          // settings to choose the day part.
          DayPart period = PeriodUtils.getDayPart(appSettings.getHour(), appSettings.getMorningHour(), appSettings.getNoonHour(), appSettings.getEveningHour());

      // Night reads from the second day's schedule and every other part from the first, e.g. NIGHT
      // gives DAY_TWO and NOON gives DAY_ONE.
      DayIndex dayIndex = DayPart.NIGHT.equals(period)? DayIndex.DAY_TWO: DayIndex.DAY_ONE;

        // The icon's slot is looked up with the index mapped by WeatherUtils.resolveDayIndex,
        // while the temperature below reads city.getDaySchedule(dayIndex) with the index as chosen
        // above.
        HourlyForecast conditions = city.getSlotOf(WeatherUtils.resolveDayIndex(dayIndex, appSettings), period);
          ImageView image = (ImageView) rootView.findViewById(R.id.condition);
          // The second argument asks for the day variant of the icon whenever the period is not
          // night.
          image.setImageResource( WeatherUtils.getConditionIcon(conditions.getCondition( ),
                  !PeriodUtils.isNight(period))
          );


          TextView textView = (TextView) rootView.findViewById(R.id.period);
          textView.setText(WeatherUtils.getPeriodLabel(period, context) );

          // get its temperature
          TextView temperatureView = (TextView) rootView.findViewById(R.id.temperature);
              // The temperature is set only when the day's schedule has this slot, for example
              // "21°". Otherwise the text stays unchanged.
              if ((city != null) && (city.getDaySchedule(dayIndex) != null) && (city.getDaySchedule(dayIndex). getSlot(period) != null))
          temperatureView.setText(  String.valueOf(  city.getDaySchedule(dayIndex). getSlot(period).
                  getTemperature() + "°"  ));

         }
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppSettings settings = (AppSettings) ServiceLocator.instance.get(WeatherController.class.getName());
       // Called before the navigation below, with the map-mode selection event.
       settings.getOrder(  AdEvent.MAP_MODE_SELECTION );

        MainActivity activity = settings.getMainActivity();

        // Carries the display name and id kept from onCreateView to the forecast screen.
        MapLocation ml = new MapLocation()    ;
        ml.setName( cityName       );
        ml.setPosition(cityId);
        activity.showFragmentForTitle( activity.getString(R.string.drawer_weather_forecast_text_title),
                        ml    );


    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    @Override
    public String getSubtitle() {
        // This widget shows no subtitle.
        return "";
    }
}
