package com.apps.util;

import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.WeatherController;
import com.seltevex.weather.romania.R;

/**
 * Day parts and forecast days.
 */
public class PeriodUtils {

    /**
     * The part of the day at this hour. The three hours end their parts: morning lasts until the
     * morning hour, noon until the noon hour, evening until the evening hour, and night from the
     * evening hour on. Hours below WeatherController.dayStartHour still belong to the previous day
     * (its date is shown for them), so they are its night. With 10, 15 and 20: 2 is NIGHT, 7
     * MORNING, 10 NOON, 15 EVENING, 20 NIGHT.
     */
    public static DayPart getDayPart(int hour, int morning, int noon, int evening) {
        if (hour < WeatherController.dayStartHour || hour >= evening) {
            return DayPart.NIGHT;
        } else if (hour < morning) {
            return DayPart.MORNING;
        } else if (hour < noon) {
            return DayPart.NOON;
        }
        return DayPart.EVENING;
    }

    /**
     * The colour resource of a part; DAY and HOUR take the afternoon colour.
     */
    public static int colorForPeriod(DayPart period) {
        switch (period) {
            case MORNING:
                return R.color.period_morning;
            case EVENING:
                return R.color.period_evening;
            case NIGHT:
                return R.color.period_night;
            default:
                return R.color.period_afternoon;
        }
    }

    public static boolean isNight(DayPart period) {
        return DayPart.NIGHT.equals(period);
    }

    /**
     * The forecast day of a page position: 0 gives DAY_ONE, 6 DAY_SEVEN.
     */
    public static DayIndex dayAt(int position) {
        return DayIndex.values()[position + 1];
    }
}
