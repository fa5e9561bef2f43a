package com.apps.views;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.apps.weather.CityForecast;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.HourlyForecast;

/**
 * A city's temperature for one day and part on the map, e.g. "12°"; empty when the city has no
 * slot for them.
 */
public class DataPointView extends TextView {

    public DataPointView(Context context, boolean compact, CityForecast forecast, DayIndex day, DayPart part) {
        super(context);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 10 : 14);
        HourlyForecast slot = forecast.getSlotOf(day, part);
        if (slot != null) {
            setText(slot.getTemperature() + "°");
        }
    }
}
