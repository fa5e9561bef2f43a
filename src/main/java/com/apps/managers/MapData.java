package com.apps.managers;

import com.google.b.a.a;
import com.google.b.a.c;

import java.util.List;

/**
 * Map response for one country: its hour settings, date, icon, alert texts, map details and a list
 * of per-place forecasts. When a key is absent, the field keeps its initial value: 0 for the ints,
 * null for the strings and the list.
 */
public class MapData {

    @a
    @c(a = "country")
    private String country;
    /**
     * The four day-part hours are kept as plain ints, separate from hour.
     */
    @a
    @c(a = "hour")
    private int hour;
    @a
    @c(a = "morninghour")
    private int morninghour;
    @a
    @c(a = "noonhour")
    private int noonhour;
    @a
    @c(a = "eveninghour")
    private int eveninghour;
    @a
    @c(a = "nighthour")
    private int nighthour;
    @a
    @c(a = "date")
    private String date;
    @a
    @c(a = "icon")
    private String icon;
    /**
     * The alert level is 0 when the response has no alertlevel key.
     */
    @a
    @c(a = "alertlevel")
    private int alertlevel;
    @a
    @c(a = "alertbrieftitle")
    private String alertbrieftitle;
    @a
    @c(a = "alertbriefdescription")
    private String alertbriefdescription;
    @a
    @c(a = "maporientation")
    private String maporientation;
    @a
    @c(a = "mapname")
    private String mapname;
    @a
    @c(a = "resourceurl")
    private String resourceurl;
    /**
     * Stays null when the response has no forecasts key, so callers must check before indexing.
     */
    @a
    @c(a = "forecasts")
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
     * May return null, and the list returned is the stored one, not a copy.
     */
    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public void setForecasts(List<Forecast> forecasts) {
        this.forecasts = forecasts;
    }

}
