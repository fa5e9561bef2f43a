/*
 * Shows an hourly temperature chart above a horizontal list of hourly forecast cards for one city,
 * with two extra cards marking sunrise and sunset. onCreateView reads the city id from the
 * arguments and takes its CityForecast from ForecastRepository. It downloads hourly data with Ion
 * only when the repository has none. showForecast passes the temperatures to
 * AdvancedHourlyChartView, finds the day/night transitions and refreshes HourlyAdapter. The
 * adapter reads the shared forecast, sunriseIndex and sunsetIndex fields to place the two sun
 * cards and to shift hour positions around them. ChartScrollListener keeps the chart aligned with
 * the list's scroll position.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.apps.mainpage.WidgetFragment;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.weather.AppSettings;
import com.apps.weather.CityForecast;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.HourlyForecast;
import com.apps.weather.WeatherController;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.views.AdvancedHourlyChartView;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

import java.util.Arrays;
import java.util.List;

public class HourlyForecastFragment extends WidgetFragment {

    private View rootView;
    /**
     * These are list positions of the sunrise and sunset cards, 5 and 15 until showForecast
     * replaces them. Because they count the sun cards, the later card sits one past its hour
     * index.
     */
    int sunriseIndex = 5;
    int sunsetIndex = 15;
    AdvancedHourlyChartView chartView;
    HourlyAdapter adapter;
    private int cityId;
    private String cityName;
    /**
     * Set by showForecast and read by the adapter. While it is null, the adapter binds no hour
     * data.
     */
    CityForecast forecast;
    int offset = 0;

    @Override
    public int getOffset() {
        return offset;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_hourlyforecast, container, false);
        chartView = (AdvancedHourlyChartView) rootView.findViewById(R.id.hourlyChartV);
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.hourlyRv);
        rv.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        adapter = new HourlyAdapter();
        rv.setLayoutManager(new LinearLayoutManager(MeteoMaroc.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        // The listener moves the chart together with the list, so chartView must be assigned
        // before any scroll happens.
        rv.addOnScrollListener(new ChartScrollListener());
        ForecastRepository repository = ServiceLocator.instance.getService(ForecastRepository.class.getName());
        AppSettings settings = ServiceLocator.instance.getService(WeatherController.class.getName());
        Bundle bundle = getArguments();
        // getArguments must be non-null and carry the city keys. A missing KEY_CITY_ID reads as 0.
        cityName = bundle.getString("KEY_CITY_DISPLAYED_NAME");
        cityId = bundle.getInt("KEY_CITY_ID");
        CityForecast cityForecast = repository.getCity(cityId);

        // The network is used only when the repository has no entry for the city or the entry has
        // no hourly data.
        if (cityForecast == null || cityForecast.getHourly().isEmpty()) {

            // The city id is appended directly to hourlyDataUrl, followed by a fixed encrypt=no
            // parameter.
            String hoursUrl = ((WeatherController) settings).hourlyDataUrl + cityId + "&encrypt=no";
            Ion.with(MeteoMaroc.getAppContext()).load(hoursUrl).as(new com.google.gson.reflect.TypeToken<MapData>() {
            }).setCallback(new com.koushikdutta.async.future.FutureCallback<MapData>() {
                @Override
                public void onCompleted(Exception e, MapData result) {
                    // Failures are dropped without notice, so the list keeps its placeholder rows.
                    if (e != null) {
                        return;
                    }
                    // Each Forecast in the response is stored, and the view is redrawn with the
                    // CityForecast the repository returns. A response with several forecasts
                    // therefore redraws once per item, and the last one drawn is what stays on
                    // screen.
                    for(Forecast item:result.getForecasts()) {
                        ForecastRepository repository = ServiceLocator.instance.getService(ForecastRepository.class.getName());
                        CityForecast newCityForecast = repository.addHourlyForecast(item);
                        showForecast(newCityForecast);
                    }

                }
            });
        } else {
            showForecast(cityForecast);
        }

        return rootView;
    }

    @Override
    public String getTitle() {
        return getString(R.string.hour_by_hour_widget_name);
    }


    private void showForecast(CityForecast cityForecast) {

        // The download callback can arrive after the fragment is detached. isAdded stops chart and
        // adapter updates in that case.
        if(isAdded()) {

            AppSettings settings = ServiceLocator.instance.getService(WeatherController.class.getName());
            List<HourlyForecast> hours = cityForecast.getHourly();

            final int dataPointCount = hours.size();
            if (dataPointCount > 0) {

                float data1[] = new float[dataPointCount];
                String labels1[] = new String[dataPointCount];
                float data2[] = new float[dataPointCount];
                String labels2[] = new String[dataPointCount];
                for (int i = 0; i < dataPointCount; i++) {
                    // The second series is all zeros with empty labels. Only the temperatures form
                    // the first series, each labelled with its value truncated to an int, so 21.7
                    // shows as 21.
                    data1[i] = 0;
                    labels1[i] = "";
                    float d = hours.get(i).getTemperature();
                    data2[i] = d;
                    labels2[i] = String.valueOf((int) d);
                }
                // Sorting a copy keeps data2 in hour order, and the copy's first and last elements
                // give the minimum and maximum. cd1 repeats the same sort on the same data, so
                // minLine2 equals minLine1 and maxLine2 equals maxLine1.
                float[] cd = data2.clone();
                Arrays.sort(cd);
                float minLine1 = cd[0];

                //Calculate the maximum value for y-axis
                float maxLine1 = cd[cd.length - 1];

                //Calculate the minimum value
                float[] cd1 = data2.clone();
                Arrays.sort(cd1);
                float minLine2 = cd1[0];

                //Calculate the maximum value for y-axis
                float maxLine2 = cd1[cd1.length - 1];
                this.forecast = cityForecast;
                sunsetIndex = findSunsetIndex(cityForecast);
                sunriseIndex = findSunriseIndex(cityForecast);

                // Both sun cards sit in the same list, so the one at the larger position moves one
                // further to make room for the other. Example: 24 hours, NIGHT for hours 0 to 5,
                // DAY for 6 to 19, then NIGHT. Sunrise is 6 and sunset 20, which becomes 21. That
                // gives 26 rows: positions 7 to 20 show hours 6 to 19, and 22 to 25 show hours 20
                // to 23. When the two indices are equal, sunset is the one moved.
                if (Math.max(sunsetIndex, sunriseIndex) == sunsetIndex) {
                    sunsetIndex++;
                } else {
                    sunriseIndex++;
                }

                // The chart gets the temperature span (max minus min) and the minimum as its base.
                // Temperatures from 12 to 20 give a span of 8 above 12. The adjusted sun-card
                // positions are passed along as well.
                chartView.setData(data2, data1, labels2, labels1, maxLine1 - minLine2, minLine2, true, true, sunsetIndex, sunriseIndex);
                adapter.notifyDataSetChanged();
                chartView.redraw();

            }
        }
    }

    /**
     * Returns the index of the first DAY hour that directly follows a NIGHT hour. It returns 0
     * when the forecast is null or has no such change.
     */
    private int findSunriseIndex(CityForecast cityForecast) {
        int sunRise = 0;
        if(cityForecast!=null) {
            for (int i = 0; i < cityForecast.getHourly().size() - 1; i++) {
                DayPart current = cityForecast.getHourly().get(i).getDayPart();
                DayPart next = cityForecast.getHourly().get(i + 1).getDayPart();
                if (DayPart.NIGHT.equals(current) && DayPart.DAY.equals(next)) {
                    sunRise = i + 1;
                    break;
                }
            }
        }
        return sunRise;

    }

    /**
     * Works like findSunriseIndex but looks for the first DAY-to-NIGHT change, and also returns 0
     * when none is found.
     */
    private int findSunsetIndex(CityForecast cityForecast) {
        int sunSet = 0;
        if(cityForecast!=null) {
            for (int i = 0; i < cityForecast.getHourly().size() - 1; i++) {
                DayPart current = cityForecast.getHourly().get(i).getDayPart();
                DayPart next = cityForecast.getHourly().get(i + 1).getDayPart();
                if (DayPart.DAY.equals(current) && DayPart.NIGHT.equals(next)) {
                    sunSet = i + 1;
                    break;
                }
            }
        }
        return sunSet;

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    class HourlyAdapter extends RecyclerView.Adapter {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // View type 0 is an hour card, 1 is sunrise and 2 is sunset. createItemViewHolder and
            // bindItem rely on the same three values.
            int viewType = 0;
            if(position == sunriseIndex) {
                viewType = 1;

            } else if (position == sunsetIndex){
                viewType = 2;
            }
            return viewType;
        }

        public HourlyViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

            // Both sun cards share one layout and differ only in their background drawable.
            if(viewType == 1) {
                View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_sunsetrise_item, parent, false);
                mView.setBackgroundResource(R.drawable.colored_rectangle_sunrise);
                return new HourlyViewHolder(mView);

            } else if(viewType == 2) {
                View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hourly_sunsetrise_item, parent, false);
                mView.setBackgroundResource(R.drawable.colored_rectangle_sunset);
                return new HourlyViewHolder(mView);

            } else {
                View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forecast_hourlyhourly_item, parent, false);
                return new HourlyViewHolder(mView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            bindItem((HourlyViewHolder) holder, position);
        }

        public void bindItem(HourlyViewHolder holder, int position) {
            AppSettings settings = ServiceLocator.instance.getService(WeatherController.class.getName());
            int viewType = this.getItemViewType(position);
            if(viewType==1) {
                holder.sunIcon.setImageResource(R.drawable.sunriseicon);
                holder.descText.setText(getString(R.string.sunrise_string));
                if(forecast != null) {
                    holder.hourText.setText(forecast.getSunrise());
                }
            } else if(viewType==2) {
                holder.sunIcon.setImageResource(R.drawable.sunseticon);
                holder.descText.setText(getString(R.string.sunset_string));
                if(forecast != null) {
                    holder.hourText.setText(forecast.getSunset());
                }
            } else {

                if(forecast != null) {

                    // An hour card maps its list position back to an hour index by subtracting the
                    // sun cards before it: none before the first sun card, one between the two,
                    // two after both.
                    if(position < Math.min(sunriseIndex, sunsetIndex)) {
                        holder.conditionIcon.setImageResource(WeatherUtils.getConditionIcon(forecast.getHourly().get(position).getCondition(), forecast.getHourly().get(position).getDayPart() != DayPart.NIGHT));
                        holder.dayText.setText(String.format("%02d", forecast.getHourly().get(position).getHour()) + ":00");
                        holder.conditionText.setText(forecast.getHourly().get(position).getSummary());
                    } else if (position > Math.min(sunriseIndex, sunsetIndex) && position < Math.max(sunriseIndex, sunsetIndex) ) {
                        holder.conditionIcon.setImageResource(WeatherUtils.getConditionIcon(forecast.getHourly().get(position - 1).getCondition(), forecast.getHourly().get(position - 1).getDayPart() != DayPart.NIGHT));
                        holder.dayText.setText(String.format("%02d", forecast.getHourly().get(position - 1).getHour()) + ":00");
                        holder.conditionText.setText(forecast.getHourly().get(position - 1).getSummary());
                    } else if (position > Math.max(sunriseIndex, sunsetIndex) ) {
                        holder.conditionIcon.setImageResource(WeatherUtils.getConditionIcon(forecast.getHourly().get(position - 2).getCondition(), forecast.getHourly().get(position - 2).getDayPart() != DayPart.NIGHT));
                        holder.dayText.setText(String.format("%02d", forecast.getHourly().get(position - 2).getHour()) + ":00");
                        holder.conditionText.setText(forecast.getHourly().get(position - 2).getSummary());

                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            if(forecast != null) {
                // One row per hour plus the two sun cards.
                return (forecast.getHourly().size())+2;
            } else {
                // With no forecast, a fixed number of rows is shown. Their hour cards stay
                // unfilled because forecast is null, while the rows at the default sun positions
                // still get their icon and label.
                return 27;
            }
        }
    }

    class HourlyViewHolder extends RecyclerView.ViewHolder {

        ImageView conditionIcon;
        TextView dayText;
        TextView conditionText;
        ImageView sunIcon;
        TextView hourText;
        TextView descText;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            // conditionIcon, dayText and conditionText are bound only for hour cards, and sunIcon,
            // hourText and descText only for sun cards, so each layout needs just its own set of
            // ids.
            conditionIcon = (ImageView) itemView.findViewById(R.id.conditionIv);
            dayText = (TextView) itemView.findViewById(R.id.dayTv);
            conditionText = (TextView) itemView.findViewById(R.id.conditiontext);
            sunIcon = (ImageView) itemView.findViewById(android.support.v4.R.id.icon);
            hourText = (TextView) itemView.findViewById(R.id.hour);
            descText = (TextView) itemView.findViewById(android.support.v4.R.id.text);
        }
    }

    class ChartScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // computeHorizontalScrollOffset is the list's total horizontal scroll in pixels.
            // Negating it shifts the chart left as the list scrolls, so 300 px of scroll draws the
            // chart 300 px to the left.
            chartView.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
        }
    }

}
