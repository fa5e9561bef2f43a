package com.apps.weather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The CityForecast that ForecastRepository and the map tile create. Day schedules are kept in the
 * order they arrive (DAY_ONE is the first) and by date; hourly entries in a list.
 */
public class CityForecast2 implements CityForecast {

    private String name;
    private String region;
    private int cityId;
    private double latitude;
    private double longitude;
    private float pixelX;
    private float pixelY;
    private String sunrise;
    private String sunset;
    private String icon;
    private int gmtHours;
    private int precipitation;
    private int temperature;
    private int pressure;
    private int uvIndex;
    private int windSpeed;
    private Condition defaultCondition;
    private WindDirection prevailingWind;
    private String observationTime;
    private String lastUpdated;
    private Map<String, DaySchedule> schedulesByDay = new LinkedHashMap<String, DaySchedule>();
    private Map<String, DaySchedule> schedulesByDate = new HashMap<String, DaySchedule>();
    private List<HourlyForecast> hourly = new ArrayList<HourlyForecast>();
    private List<ForecastObserver> observers = new ArrayList<ForecastObserver>();

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getRegion() {
        return region;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public float getPixelX() {
        return pixelX;
    }

    /**
     * The city's offset from GMT in hours, as given to setGmtLag.
     */
    @Override
    public int getGmtLag() {
        return gmtHours;
    }

    @Override
    public void setPrecipitation(int precipitation) {
        this.precipitation = precipitation;
    }

    @Override
    public void addObserver(ForecastObserver observer) {
        observers.add(observer);
    }

    @Override
    public void removeObserver(ForecastObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void setPixelX(float pixelX) {
        this.pixelX = pixelX;
    }

    @Override
    public void setPixelY(float pixelY) {
        this.pixelY = pixelY;
    }

    @Override
    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    @Override
    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    @Override
    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    @Override
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    /**
     * The day's high: its noon slot's temperature, as the seven-day tile reads it.
     */
    @Override
    public int getHighTemperature(DayIndex dayIndex) {
        return getSlotOf(dayIndex, DayPart.NOON).getTemperature();
    }

    /**
     * The day's low: its morning slot's temperature, as the seven-day tile reads it.
     */
    @Override
    public int getLowTemperature(DayIndex dayIndex) {
        return getSlotOf(dayIndex, DayPart.MORNING).getTemperature();
    }

    @Override
    public int getDayNumber(DayIndex dayIndex) {
        return dayIndex.ordinal();
    }

    /**
     * The schedule stored in the given position (DAY_ONE the first), or null.
     */
    @Override
    public DaySchedule getDaySchedule(DayIndex dayIndex) {
        int position = 1;
        for (DaySchedule schedule : schedulesByDay.values()) {
            if (position++ == dayIndex.ordinal()) {
                return schedule;
            }
        }
        return null;
    }

    @Override
    public int getCityId() {
        return cityId;
    }

    @Override
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    /**
     * True once the city holds day schedules.
     */
    @Override
    public boolean isCurrent() {
        return !schedulesByDay.isEmpty();
    }

    /**
     * The sunset time.
     */
    @Override
    public String getSunset() {
        return sunset;
    }

    @Override
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * A schedule with a day name already stored replaces it in its position.
     */
    @Override
    public void setDaySchedule(String day, String date, DaySchedule daySchedule) {
        schedulesByDay.put(day, daySchedule);
        schedulesByDate.put(date, daySchedule);
        for (ForecastObserver observer : observers) {
            observer.onForecastLoaded(this);
        }
    }

    @Override
    public float getPixelY() {
        return pixelY;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public DaySchedule getSlotsForDate(String date) {
        return schedulesByDate.get(date);
    }

    /**
     * Reads the offset in hours ("2", "-5", "5.5" gives 5); text that is no number (the
     * observation parser passes a humidity text) leaves it unchanged.
     */
    @Override
    public void setGmtLag(String gmtlag) {
        try {
            gmtHours = (int) Double.parseDouble(gmtlag);
        } catch (NumberFormatException e) {
            // not an offset
        }
    }

    @Override
    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    @Override
    public void setDefaultCondition(Condition condition) {
        this.defaultCondition = condition;
    }

    @Override
    public void setObservationTime(String time) {
        this.observationTime = time;
    }

    @Override
    public void setLastUpdated(String text) {
        this.lastUpdated = text;
    }

    /**
     * The sunrise time.
     */
    @Override
    public String getSunrise() {
        return sunrise;
    }

    @Override
    public void setPrevailingWind(WindDirection windDirection) {
        this.prevailingWind = windDirection;
    }

    @Override
    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    /**
     * The slot of the schedule stored for this date, or null when there is none.
     */
    @Override
    public HourlyForecast getSlotByDate(String day, DayPart dayPart) {
        DaySchedule schedule = getSlotsForDate(day);
        return schedule == null ? null : schedule.getSlot(dayPart);
    }

    @Override
    public List<HourlyForecast> getHourly() {
        return hourly;
    }

    @Override
    public void addHourly(HourlyForecast hf) {
        hourly.add(hf);
    }

    /**
     * Position in the hourly list of the first entry for this hour, or -1.
     */
    @Override
    public int getSlotIndex(int hour) {
        for (int position = 0; position < hourly.size(); position++) {
            if (hourly.get(position).getHour() == hour) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public HourlyForecast getSlotOf(DayIndex index, DayPart dayPart) {
        return getDaySchedule(index).getSlot(dayPart);
    }
}
