/*
 * Describes one city's forecast: identity and map position, current readings, a list of hourly
 * entries, a DaySchedule per day, and observers told when it loads. ForecastRepository creates
 * instances, sets identity and position once, then feeds parsed entries in through addHourly or
 * setDaySchedule.
 */
package com.apps.weather;

import java.util.List;

public interface CityForecast {
    String getName();

    String getRegion();

    double getLatitude();

    float getPixelX();

    int getGmtLag();

    void setPrecipitation(int precipitation);

    /**
     * Observers added here receive onForecastLoaded with this city; removeObserver takes back the
     * same instance.
     */
    void addObserver(ForecastObserver observer);

    void removeObserver(ForecastObserver observer);

    void setName(String name);

    void setRegion(String region);

    void setLatitude(double latitude);

    void setLongitude(double longitude);

    void setPixelX(float pixelX);

    void setPixelY(float pixelY);

    void setSunrise(String sunrise);

    void setSunset(String sunset);

    void setWindSpeed(int windSpeed);

    void setTemperature(int temperature);

    int getHighTemperature(DayIndex dayIndex);

    int getLowTemperature(DayIndex dayIndex);

    int getDayNumber(DayIndex dayIndex);

    DaySchedule getDaySchedule(DayIndex dayIndex);

    int getCityId();

    void setCityId(int cityId);

    boolean isCurrent();

    String getSunset();

    void setIcon(String icon);

    /**
     * ForecastRepository calls this once per parsed day with that day's name and date strings and
     * a freshly built schedule.
     */
    void setDaySchedule(String day, String date, DaySchedule daySchedule);

    float getPixelY();

    double getLongitude();

    DaySchedule getSlotsForDate(String date);

    /**
     * Takes the offset as the raw string from the forecast.
     */
    void setGmtLag(String gmtlag);

    void setUvIndex(int uvIndex);

    void setDefaultCondition(Condition condition);

    void setObservationTime(String time);

    void setLastUpdated(String text);

    String getSunrise();

    void setPrevailingWind(WindDirection windDirection);

    void setPressure(int pressure);

    HourlyForecast getSlotByDate(String day, DayPart dayPart);

    List<HourlyForecast> getHourly();

    /**
     * ForecastRepository appends one entry per parsed hour, in input order.
     */
    void addHourly(HourlyForecast hf);

    int getSlotIndex(int hour);

    HourlyForecast getSlotOf(DayIndex index, DayPart dayPart);
}
