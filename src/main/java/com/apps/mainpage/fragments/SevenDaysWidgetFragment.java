/*
 * Shows a seven-day temperature widget for one city: a chart of day temperatures, a chart of
 * morning temperatures, and below them a horizontal list of seven day cells with a condition icon,
 * a short day name and a day/month label. onCreateView wires up the views and reads the city from
 * the fragment arguments. It takes the forecast from the repository, or, when none is stored,
 * downloads MapData with Ion and shows each forecast the repository adds. showForecast fills both
 * charts on one shared scale and stores the forecast so the adapter can bind icons. A scroll
 * listener shifts both charts by the list's scroll offset so they stay lined up with the cells.
 */
package com.apps.mainpage.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.apps.util.PeriodUtils;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.weather.AppSettings;
import com.apps.weather.CityForecast;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.ForecastRepository;
import com.apps.weather.ForecastSource;
import com.apps.weather.WeatherController;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.apps.views.HourlyChartView;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class SevenDaysWidgetFragment extends BaseWidgetFragment {

    private View rootView;
    /**
     * firstChart draws the day temperatures together with the morning ones; secondChart draws the
     * morning temperatures alone.
     */
    HourlyChartView firstChart, secondChart;
    /**
     * Null until showForecast runs; while it is null the adapter leaves the cell icons unset.
     */
    CityForecast forecast;
    HourlyAdapter adapter;
    private String cityName;
    private int cityId;

    /**
     * Placeholder value until onCreateView replaces it with the density-scaled height;
     * getEdgeOffset reports whichever value is current.
     */
    int chartHeight = 20;

    @Override
    public int getEdgeOffset() {
        return chartHeight;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_lowhigh, container, false);
        // 70 at 160 dpi, scaled with the density: 240 dpi gives 105 and 480 dpi gives 210.
        chartHeight = 70 * MeteoMaroc.getAppContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        firstChart = (HourlyChartView) rootView.findViewById(R.id.hourlyChartV);
        secondChart = (HourlyChartView) rootView.findViewById(R.id.hourlyChartV2);
        ForecastSource forecastRepository = ServiceLocator.instance.getService(ForecastRepository.class.getName());
        AppSettings appSettings = ServiceLocator.instance.getService(WeatherController.class.getName());
        RecyclerView hourlyRv = (RecyclerView) rootView.findViewById(R.id.hourlyRv);
        hourlyRv.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        adapter = new HourlyAdapter();
        hourlyRv.setLayoutManager(new LinearLayoutManager(MeteoMaroc.getAppContext(), LinearLayoutManager.HORIZONTAL, false));
        hourlyRv.setItemAnimator(new DefaultItemAnimator());
        hourlyRv.setAdapter(adapter);
        // Without this listener the charts would stay still while the cells scroll beneath them.
        hourlyRv.addOnScrollListener(new HourlyScrollListener());


        // The fragment must be created with arguments, or these calls throw on a null Bundle; a
        // missing city id reads as 0.
        cityName = getArguments().getString("KEY_CITY_DISPLAYED_NAME");
        cityId = getArguments().getInt("KEY_CITY_ID");
        // A stored forecast is shown at once and no request is made.
        CityForecast result = forecastRepository.getCity(cityId);
        if (result != null) {
            showForecast(result);
        } else {
            // populate from the api
            String weatherDataUrl = ((WeatherController) appSettings).weatherDataUrl;
            // The city id and encrypt=no are appended straight onto the configured base URL; no
            // separator is added here.
            String url = weatherDataUrl + cityId + "&encrypt=no";

            // Ion downloads the body and parses it into MapData with Gson; the callback runs
            // later, after onCreateView has already returned the view.
            Ion.with(MeteoMaroc.getAppContext()).load(url).as(new com.google.gson.reflect.TypeToken<MapData>() {
            })
                    .setCallback(new com.koushikdutta.async.future.FutureCallback<MapData>() {
                        @Override
                        public void onCompleted(Exception exception, MapData resultForecasts) {
                            // A failed request returns quietly, leaving the charts without data
                            // and the cells without icons.
                            if (exception != null) {
                                return;
                            } else {
                                // Each forecast is stored and shown in turn, so when the response
                                // holds several, the one shown last stays on screen.
                                for (Forecast forecast : resultForecasts.getForecasts()) {
                                    // Looked up as ForecastRepository so that addDailyForecast can
                                    // be called; the CityForecast it returns is what gets shown.
                                    ForecastRepository forecastRepository = ServiceLocator.instance.getService(ForecastRepository.class.getName());
                                    showForecast(forecastRepository.addDailyForecast(forecast));
                                }
                            }
                        }
                    });
        }

        return rootView;
    }

    private void showForecast(CityForecast forecast) {
        // The download can finish after the fragment has been detached; in that case nothing is
        // drawn.
        if (!isAdded())
            return;
        // Indexes 0 to 6 stand for DAY_ONE to DAY_SEVEN; morning temperatures form the low series
        // and day temperatures the high series.
        float[] highTemp = new float[7];
        String[] highText = new String[7];
        float[] lowTemp = new float[7];
        String[] lowText = new String[7];
        int lowText_one = getMorningTemperature(DayIndex.DAY_ONE, forecast);
        lowTemp[0] = lowText_one;
        lowText[0] = String.valueOf(lowText_one);

        int lowText_two = getMorningTemperature(DayIndex.DAY_TWO, forecast);
        lowTemp[1] = lowText_two;
        lowText[1] = String.valueOf(lowText_two);

        int lowText_three = getMorningTemperature(DayIndex.DAY_THREE, forecast);
        lowTemp[2] = lowText_three;
        lowText[2] = String.valueOf(lowText_three);

        int lowText_four = getMorningTemperature(DayIndex.DAY_FOUR, forecast);
        lowTemp[3] = lowText_four;
        lowText[3] = String.valueOf(lowText_four);

        int lowText_five = getMorningTemperature(DayIndex.DAY_FIVE, forecast);
        lowTemp[4] = lowText_five;
        lowText[4] = String.valueOf(lowText_five);

        int lowText_six = getMorningTemperature(DayIndex.DAY_SIX, forecast);
        lowTemp[5] = lowText_six;
        lowText[5] = String.valueOf(lowText_six);

        int lowText_seven = getMorningTemperature(DayIndex.DAY_SEVEN, forecast);
        lowTemp[6] = lowText_seven;
        lowText[6] = String.valueOf(lowText_seven);

        int highText_one = getDayTemperature(DayIndex.DAY_ONE, forecast);
        highTemp[0] = highText_one;
        highText[0] = String.valueOf(highText_one);

        int highText_two = getDayTemperature(DayIndex.DAY_TWO, forecast);
        highTemp[1] = highText_two;
        highText[1] = String.valueOf(highText_two);

        int highText_three = getDayTemperature(DayIndex.DAY_THREE, forecast);
        highTemp[2] = highText_three;
        highText[2] = String.valueOf(highText_three);

        int highText_four = getDayTemperature(DayIndex.DAY_FOUR, forecast);
        highTemp[3] = highText_four;
        highText[3] = String.valueOf(highText_four);

        int highText_five = getDayTemperature(DayIndex.DAY_FIVE, forecast);
        highTemp[4] = highText_five;
        highText[4] = String.valueOf(highText_five);

        int highText_six = getDayTemperature(DayIndex.DAY_SIX, forecast);
        highTemp[5] = highText_six;
        highText[5] = String.valueOf(highText_six);

        int highText_seven = getDayTemperature(DayIndex.DAY_SEVEN, forecast);
        highTemp[6] = highText_seven;
        highText[6] = String.valueOf(highText_seven);

        // Sorting copies finds the extremes without reordering the arrays, which the charts read
        // in day order; for example, highs {21, 25, 18, ...} give 18 and 25.
        float[] sortedHighs = highTemp.clone();
        Arrays.sort(sortedHighs);
        float lowestDrawnTemperature = sortedHighs[0];
        float highestDrawnTemperature = sortedHighs[sortedHighs.length - 1];

        float[] sortedLows = lowTemp.clone();
        Arrays.sort(sortedLows);
        float lowestLowDegrees = sortedLows[0];
        float highestLowDegrees = sortedLows[sortedLows.length - 1];

        this.forecast = forecast;

        // Both charts share one scale, running from the lowest morning value to the highest day
        // value, so their lines match: lows 9 to 14 and highs 18 to 25 give base 9 and range 25 -
        // 9 = 16.
        float drawingRange = highestDrawnTemperature - lowestLowDegrees;
        // The morning values go in as both series and as both label sets.
        secondChart.setData(lowTemp, lowTemp, lowText, lowText, drawingRange, lowestLowDegrees, false, true);
        firstChart.setLineColors(ContextCompat.getColor(MeteoMaroc.getAppContext(), R.color.line_chart_high_line), ContextCompat.getColor(MeteoMaroc.getAppContext(), R.color.line_chart_high_line), Color.WHITE);
        firstChart.setData(highTemp, lowTemp, highText, lowText, drawingRange, lowestLowDegrees, true, false);
        // Runs after this.forecast has been set above, so the rebound cells pick up their
        // condition icons.
        adapter.notifyDataSetChanged();
        // Charts are drawn only after setData has given them their values.
        firstChart.draw();
        secondChart.draw();
    }

    /**
     * Turns the day index into a date string from the app settings, then reads the MORNING slot
     * for that date; getTemperature is called without a null check, so the forecast needs a slot
     * for each of the seven dates.
     */
    private int getMorningTemperature(DayIndex index, CityForecast forecast) {
        AppSettings appSettings = ServiceLocator.instance.getService(WeatherController.class.getName());
        String dateFor = WeatherUtils.getDateFor(index, appSettings);
        return forecast.getSlotByDate(dateFor, DayPart.MORNING).getTemperature();
    }

    /**
     * Same lookup as getMorningTemperature, but reading the DAY slot.
     */
    private int getDayTemperature(DayIndex index, CityForecast forecast) {
        AppSettings appSettings = ServiceLocator.instance.getService(WeatherController.class.getName());
        String dateFor = WeatherUtils.getDateFor(index, appSettings);
        return forecast.getSlotByDate(dateFor, DayPart.DAY).getTemperature();
    }

    /**
     * The animation callbacks are left empty; the widget does no work on animation events.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Always shows seven cells, where position n is the nth day counted from the settings date.
     */
    class HourlyAdapter extends RecyclerView.Adapter<HourlyViewHolder> {

        @Override
        public HourlyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(HourlyViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public int getItemCount() {
            return 7;
        }

        public HourlyViewHolder createHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_forecast_hourly_item, parent, false);
            return new HourlyViewHolder(root);
        }

        /**
         * The label takes the first three letters of the day name and upper-cases them, so Monday
         * becomes MON before localizeDay; a name shorter than three characters makes substring
         * throw.
         */
        public void bindHolder(HourlyViewHolder holder, int position) {
            AppSettings appSettings = ServiceLocator.instance.getService(WeatherController.class.getName());
            String dateFor = WeatherUtils.getDateFor(PeriodUtils.dayAt(position), appSettings);

            String dayName = WeatherUtils.getDayName(PeriodUtils.dayAt(position), appSettings.getDate());
            dayName = dayName.substring(0, 3);
            dayName = dayName.toUpperCase();
            holder.timeView.setText(WeatherUtils.localizeDay(dayName, getResources()));

            // Icons stay as the layout default until a forecast has been shown, and they come from
            // the DAY slot of the cell's date.
            if (forecast != null) {
                holder.iconView.setImageResource(WeatherUtils.getConditionIcon(forecast.getSlotByDate(dateFor, DayPart.DAY).getCondition(), !PeriodUtils.isNight(DayPart.DAY)));
            }
            // If the settings date does not parse as yyyy-MM-dd, the stack trace is printed and
            // the labels count from the current time instead.
            Date date = new Date();
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                date = sdf.parse(appSettings.getDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Calendar.add rolls over into the next month or year as needed; MONTH is zero-based,
            // hence the +1, so day 5 of month index 2 prints as 5/3.
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, position);

            holder.dayView.setText(cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1));
        }
    }

    /**
     * Holds the icon and the two text views of one cell so binding does not search the layout
     * again.
     */
    class HourlyViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView dayView;
        TextView timeView;

        public HourlyViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.conditionIv);
            dayView = (TextView) itemView.findViewById(R.id.dayTv);
            timeView = (TextView) itemView.findViewById(R.id.timeTv);
        }
    }

    @Override
    public String getSubtitle() {
        return getString(R.string.seven_days_widget);
    }

    /**
     * Uses the list's total scroll offset rather than dx, negated, so the charts move left by the
     * same number of pixels the list scrolls right.
     */
    class HourlyScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            firstChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
            secondChart.setDrawTranslateX(-recyclerView.computeHorizontalScrollOffset());
        }
    }
}
