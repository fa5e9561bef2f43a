package com.apps.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.apps.articles.ArticleCategory;
import com.apps.weather.AdNetwork;
import com.apps.weather.AppSettings;
import com.apps.weather.Condition;
import com.apps.weather.DayIndex;
import com.apps.weather.DayPart;
import com.apps.weather.WindDirection;
import com.seltevex.weather.romania.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads server codes and dates, and picks icons, colours and labels for them.
 */
public class WeatherUtils {

    private static final WindDirection[] COMPASS = {WindDirection.NORTH, WindDirection.NORTH_EAST,
            WindDirection.EAST, WindDirection.SOUTH_EAST, WindDirection.SOUTH, WindDirection.SOUTH_WEST,
            WindDirection.WEST, WindDirection.NORTH_WEST};

    /**
     * The network of one ad slot: the priority string holds one letter per slot, F for Facebook,
     * M for MoPub and anything else for AdMob ("AAFA" puts AdMob in slot 0).
     */
    public static AdNetwork getAdNetwork(String priority, int slot) {
        switch (priority.charAt(slot)) {
            case 'F':
                return AdNetwork.FACEBOOK;
            case 'M':
                return AdNetwork.MOPUB;
            default:
                return AdNetwork.ADMOB;
        }
    }

    /**
     * The condition named by a server code, read by keywords in any case ("thunderstorm",
     * "partly_cloudy_night", "light rain"); a code naming none of them is SUNNY.
     */
    public static Condition toCondition(String code) {
        String c = code.toLowerCase(Locale.US);
        if (c.contains("storm") || c.contains("thunder")) {
            return Condition.STORM;
        } else if (c.contains("snow") || c.contains("sleet")) {
            return Condition.SNOW;
        } else if (c.contains("shower")) {
            return Condition.SHOWERS;
        } else if (c.contains("rain") || c.contains("drizzle")) {
            return Condition.RAIN;
        } else if (c.contains("fog") || c.contains("mist") || c.contains("haze")) {
            return Condition.FOG;
        } else if (c.contains("partly")) {
            return Condition.PARTLY_CLOUDY;
        } else if (c.contains("cloud") || c.contains("overcast")) {
            return Condition.CLOUDY;
        }
        return Condition.SUNNY;
    }

    /**
     * The nearest of the eight compass points to a bearing in degrees (0 north, 90 east).
     */
    public static WindDirection toWindDirection(int degrees) {
        return COMPASS[Math.round((((degrees % 360) + 360) % 360) / 45f) % 8];
    }

    /**
     * Icon of a condition; clear and partly cloudy skies have a night icon.
     */
    public static int getConditionIcon(Condition condition, boolean isDay) {
        switch (condition) {
            case SUNNY:
                return isDay ? R.drawable.cond_sunny : R.drawable.cond_sunny_night;
            case PARTLY_CLOUDY:
                return isDay ? R.drawable.cond_partly_cloudy : R.drawable.cond_partly_cloudy_night;
            case CLOUDY:
                return R.drawable.cond_cloudy;
            case RAIN:
                return R.drawable.cond_rain;
            case SHOWERS:
                return R.drawable.cond_showers;
            case STORM:
                return R.drawable.cond_storm;
            case SNOW:
                return R.drawable.cond_snow;
            default:
                return R.drawable.cond_fog;
        }
    }

    /**
     * Background colour of an alert level, 0 (none) to 4.
     */
    public static int getAlertBackground(int level) {
        switch (level) {
            case 1:
                return R.color.alert_level_1;
            case 2:
                return R.color.alert_level_2;
            case 3:
                return R.color.alert_level_3;
            case 4:
                return R.color.alert_level_4;
            default:
                return R.color.alert_level_0;
        }
    }

    public static int getCategoryBackground(ArticleCategory category) {
        switch (category) {
            case ALERT:
                return R.color.category_alert;
            case DISASTER:
                return R.color.category_disaster;
            case NEWS:
                return R.color.category_news;
            default:
                return R.color.category_forecast;
        }
    }

    /**
     * The same for a category's name in any case; other names take the forecast colour.
     */
    public static int getCategoryBackground(String category) {
        for (ArticleCategory c : ArticleCategory.values()) {
            if (c.name().equalsIgnoreCase(category)) {
                return getCategoryBackground(c);
            }
        }
        return R.color.category_forecast;
    }

    /**
     * The date (yyyy-MM-dd) of a forecast day: the settings' date for DAY_ONE, one day later for
     * each following day.
     */
    public static String getDateFor(DayIndex day, AppSettings settings) {
        return addDays(settings.getDate(), day.ordinal() - 1);
    }

    /**
     * The label WeatherController gives a day's period: the day's date, as getDateFor.
     */
    public static String periodLabel(DayIndex day, AppSettings settings) {
        return getDateFor(day, settings);
    }

    /**
     * The day before a yyyy-MM-dd date. Data sent before WeatherController.dayStartHour o'clock
     * still belongs to the previous day.
     */
    public static String formatDate(String date) {
        return addDays(date, -1);
    }

    private static String addDays(String date, int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dayAfter(date, days).getTime());
    }

    private static Calendar dayAfter(String date, int days) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    /**
     * English three-letter name of a forecast day ("Mon"), the first day being the given
     * yyyy-MM-dd date.
     */
    public static String getDayName(DayIndex day, String date) {
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(dayAfter(date, day.ordinal() - 1).getTime());
    }

    /**
     * Day names are shown in English as they are.
     */
    public static String localizeDay(String dayName, Resources resources) {
        return dayName;
    }

    /**
     * Cities keep their days in the order of the settings' dates, so a day is its own index.
     */
    public static DayIndex resolveDayIndex(DayIndex day, AppSettings settings) {
        return day;
    }

    /**
     * The name of a part, as the map's day-part selector shows it; DAY and HOUR read as the day.
     */
    public static String getPeriodLabel(DayPart period, Context context) {
        switch (period) {
            case MORNING:
                return context.getString(R.string.period_morning_label);
            case EVENING:
                return context.getString(R.string.period_evening_label);
            case NIGHT:
                return context.getString(R.string.period_night_label);
            default:
                return context.getString(R.string.period_day_label);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Place of the calendar over a map (its parent is the map's RelativeLayout): the top left
     * corner of a landscape map, the top right one beside a portrait map.
     */
    public static ViewGroup.LayoutParams getMapLayoutParams(String orientation, Resources resources) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule("portrait".equals(orientation) ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        return params;
    }
}
