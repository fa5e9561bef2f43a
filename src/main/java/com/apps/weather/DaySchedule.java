/*
 * Holds one day's forecast as up to four HourlyForecast slots, morning, noon, evening and night,
 * plus that day's sunrise and sunset strings. ForecastRepository fills it by hour and then hands
 * it to the city.
 */
package com.apps.weather;

import java.util.Vector;

public class DaySchedule {
    private Vector<Object> extraSlots = new Vector<>();

    private HourlyForecast morningSlot;
    private HourlyForecast noonSlot;
    private HourlyForecast eveningSlot;
    private HourlyForecast nightSlot;
    private String sunset;
    private String sunrise;

    public String getSunset() {
        return sunset;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public String getSunrise() {
        return sunrise;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    private Vector<Object> alerts = new Vector<>();

    /**
     * An unset slot returns null; DAY and HOUR have no slot of their own and fall back to the noon
     * slot.
     */
    public HourlyForecast getSlot(DayPart dayPart) {
        switch (dayPart) {
            case MORNING:
                return morningSlot;
            case NOON:
                return noonSlot;
            case EVENING:
                return eveningSlot;
            case NIGHT:
                return nightSlot;
            default:
                return noonSlot;

        }
    }

    /**
     * DAY and HOUR are ignored, so storing under them changes nothing; a later call for the same
     * part replaces the earlier slot.
     */
    public void setSlot(DayPart dayPart, HourlyForecast slot) {
        switch (dayPart) {
            case MORNING:
                morningSlot = slot;
                break;
            case NOON:
                noonSlot = slot;
                break;
            case EVENING:
                eveningSlot = slot;
                break;
            case NIGHT:
                nightSlot = slot;
            default:
                break;

        }
    }
}
