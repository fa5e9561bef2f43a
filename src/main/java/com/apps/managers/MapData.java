/*
 * Gson data holder for the map data response: a country, a date and an icon string, five hour
 * values, three alert fields, two map naming fields, a resource URL and a list of Forecast
 * entries. Each field is bound by @SerializedName to the JSON key of the same name. Keys missing
 * from the JSON leave the strings and the list null and the ints at 0. The seven-day fragment
 * parses this type through Ion and reads only the forecasts; DataManager parses it through
 * GsonRequest.
 */
package com.apps.managers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapData {

    @Expose
    @SerializedName("country")
    private String country;
    /**
     * An absent key leaves this at 0, which cannot be told apart from a real 0 sent by the server.
     */
    @Expose
    @SerializedName("hour")
    private int hour;
    @Expose
    @SerializedName("morninghour")
    private int morninghour;
    @Expose
    @SerializedName("noonhour")
    private int noonhour;
    @Expose
    @SerializedName("eveninghour")
    private int eveninghour;
    @Expose
    @SerializedName("nighthour")
    private int nighthour;
    /**
     * Kept as the raw string from the JSON; nothing in this class parses it.
     */
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("alertlevel")
    private int alertlevel;
    @Expose
    @SerializedName("alertbrieftitle")
    private String alertbrieftitle;
    @Expose
    @SerializedName("alertbriefdescription")
    private String alertbriefdescription;
    @Expose
    @SerializedName("maporientation")
    private String maporientation;
    @Expose
    @SerializedName("mapname")
    private String mapname;
    @Expose
    @SerializedName("resourceurl")
    private String resourceurl;
    /**
     * Stays null when the key is missing; DataManager checks for null and empty before reading,
     * while the fragment's Ion callback iterates the list directly.
     */
    @Expose
    @SerializedName("forecasts")
    private List<Forecast> forecasts = null;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMorninghour() {
        return morninghour;
    }

    public void setMorninghour(int morninghour) {
        this.morninghour = morninghour;
    }

    public int getNoonhour() {
        return noonhour;
    }

    public void setNoonhour(int noonhour) {
        this.noonhour = noonhour;
    }

    public int getEveninghour() {
        return eveninghour;
    }

    public void setEveninghour(int eveninghour) {
        this.eveninghour = eveninghour;
    }

    public int getNighthour() {
        return nighthour;
    }

    public void setNighthour(int nighthour) {
        this.nighthour = nighthour;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getAlertlevel() {
        return alertlevel;
    }

    public void setAlertlevel(int alertlevel) {
        this.alertlevel = alertlevel;
    }

    public String getAlertbrieftitle() {
        return alertbrieftitle;
    }

    public void setAlertbrieftitle(String alertbrieftitle) {
        this.alertbrieftitle = alertbrieftitle;
    }

    public String getAlertbriefdescription() {
        return alertbriefdescription;
    }

    public void setAlertbriefdescription(String alertbriefdescription) {
        this.alertbriefdescription = alertbriefdescription;
    }

    public String getMaporientation() {
        return maporientation;
    }

    public void setMaporientation(String maporientation) {
        this.maporientation = maporientation;
    }

    public String getMapname() {
        return mapname;
    }

    public void setMapname(String mapname) {
        this.mapname = mapname;
    }

    public String getResourceurl() {
        return resourceurl;
    }

    public void setResourceurl(String resourceurl) {
        this.resourceurl = resourceurl;
    }

    /**
     * Returns the stored list itself, not a copy, so any change made by a caller is seen by every
     * other holder of this object.
     */
    public List<Forecast> getForecasts() {
        return forecasts;
    }

    /**
     * Stores the given reference as is, so later changes to that list show through getForecasts.
     */
    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
    }

}
