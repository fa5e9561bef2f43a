/*
 * Holds one forecast entry: condition, temperature, wind speed and direction, humidity, rain
 * chance, precipitation, summary, hour, day name and day part. ForecastRepository creates one per
 * parsed entry and sets its fields; readers take them back through getters, and getWindAngle turns
 * the direction into a compass angle.
 */
package com.apps.weather;

public class HourlyForecast implements Cloneable {

    // morning, noon, evening, night
    private DayPart dayPart;

    /**
     * Parsed from the entry's hour string on the hourly path; stays 0 for entries built by the
     * daily path.
     */
    private int hour;
    private String day;

    private boolean alert;
    /**
     * Empty rather than null until set, unless null is passed to setSummary.
     */
    private String summary = "";

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public float getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(float precipitation) {
        this.precipitation = precipitation;
    }

    private float precipitation;

    public DayPart getDayPart() {
        return dayPart;
    }

    public void setDayPart(DayPart dayPart) {
        this.dayPart = dayPart;
    }

    private int windSpeed;
    /**
     * Until their setters run, entries report temperature 0, rain chance 0, humidity 15 and wind
     * from the north.
     */
    private int temperature = 0;
    private int rainChance = 0;
    private boolean precipitating = false;

    private Condition condition;
    private int humidity = 15;

    private int pressure = 0;

    private WindDirection windDirection = WindDirection.NORTH;

    public void setDay(String day) {
        this.day = day;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    /**
     * Returns degrees clockwise from north in steps of 45, e.g. SOUTH_WEST gives 225; NORTH,
     * VARIABLE and any other unlisted direction give 0.
     */
    public int getWindAngle() {
        // north 0
        // ne 45
        // e 90
        int angle = 0;
        switch (windDirection) {
            case EAST:
                angle = 90;
                break;
            case WEST:
                angle = 270;
                break;
            case NORTH_EAST:
                angle = 45;
                break;
            case NORTH_WEST:
                angle = 315;
                break;
            case SOUTH:
                angle = 180;
                break;
            case SOUTH_EAST:
                angle = 135;
                break;
            case SOUTH_WEST:
                angle = 225;
                break;
            case NORTH:
            default:
                angle = 0;
                break;
        }
        return angle;
    }

    public void setWindDirection(WindDirection windDirection) {
        this.windDirection = windDirection;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public int getRainChance() {
        return rainChance;
    }

    public void setRainChance(int rainChance) {
        this.rainChance = rainChance;
    }

    /**
     * Object.clone makes a shallow copy: primitives are copied while the Condition, direction and
     * strings are shared references; because the class implements Cloneable, the catch branch is
     * not reached in practice.
     */
    @Override
    protected Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace(System.err);
        }
        return o;
    }

    public boolean isPrecipitating() {
        return precipitating;
    }

    public boolean isAlert() {
        return alert;
    }
}
