package com.apps.managers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One day of a Forecast: its name, its date (yyyy-MM-dd), sunrise and sunset times, and the
 * entries of the day.
 */
public class Datum {

    @Expose
    @SerializedName("day")
    private String day;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("sunrise")
    private String sunrise;
    @Expose
    @SerializedName("sunset")
    private String sunset;
    @Expose
    @SerializedName("cds")
    private List<Cd> cds;

    public String getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public List<Cd> getCds() {
        return cds;
    }
}
