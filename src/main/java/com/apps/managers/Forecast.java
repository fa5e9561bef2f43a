package com.apps.managers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One place's forecast inside the "forecasts" list: its name, id, map position (x and y),
 * coordinates, offset from GMT in hours, and one entry per day. Numbers other than the id stay
 * strings, so whoever reads them parses them.
 */
public class Forecast {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("cityid")
    private int cityid;
    @Expose
    @SerializedName("x")
    private String x;
    @Expose
    @SerializedName("y")
    private String y;
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("gmtlag")
    private String gmtlag;
    @Expose
    @SerializedName("data")
    private List<Datum> data;

    public String getName() {
        return name;
    }

    public int getCityid() {
        return cityid;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getGmtlag() {
        return gmtlag;
    }

    public List<Datum> getData() {
        return data;
    }
}
