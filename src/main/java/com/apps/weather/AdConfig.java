/*
 * Carries ad settings read from JSON by Gson: each field binds to the key named in its
 * @SerializedName, and the class only hands the values back through getters with no logic of its
 * own. Ad ids, priorities, launch flags, counters and hour settings are kept exactly as received,
 * mostly as strings, so callers must parse any numbers themselves.
 */
package com.apps.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdConfig {
    @Expose
    @SerializedName("bigaddid")
    private String bigAdId;
    @Expose
    @SerializedName("adlaunchtimeout")
    private Integer adLaunchTimeout;
    @Expose
    @SerializedName("bigadpriority")
    private String bigAdPriority;
    @Expose
    @SerializedName("fanbig")
    private String fanBig;
    @Expose
    @SerializedName("alaunch")
    private String adLaunch;
    @Expose
    @SerializedName("flaunch")
    private String fanLaunch;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("season")
    private String season;
    @Expose
    @SerializedName("ad")
    private String ad;
    @Expose
    @SerializedName("adbig")
    private String adBig;
    @Expose
    @SerializedName("adsmall")
    private String adSmall;
    @Expose
    @SerializedName("adarticles")
    private String adArticles;

    @Expose
    @SerializedName("maxbigads")
    private String maxBigAds;

    @Expose
    @SerializedName("actionsadtrigger1")
    private int actionsAdTrigger1;
    @Expose
    @SerializedName("actionsadtrigger2")
    private int actionsAdTrigger2;

    @Expose
    @SerializedName("hour")
    private String hour;
    @Expose
    @SerializedName("morninghour")
    private String morningHour;
    @Expose
    @SerializedName("noonhour")
    private String noonHour;
    @Expose
    @SerializedName("eveninghour")
    private String eveningHour;

    public String getBigAdId() {
        return bigAdId;
    }

    public Integer getAdLaunchTimeout() {
        return adLaunchTimeout;
    }

    public String getBigAdPriority() {
        return bigAdPriority;
    }

    public String getFanBig() {
        return fanBig;
    }

    public String getAdLaunch() {
        return adLaunch;
    }

    public String getFanLaunch() {
        return fanLaunch;
    }

    public String getDate() {
        return date;
    }

    public String getSeason() {
        return season;
    }

    public String getAd() {
        return ad;
    }

    public String getAdBig() {
        return adBig;
    }

    public String getAdSmall() {
        return adSmall;
    }

    public String getAdArticles() {
        return adArticles;
    }

    public String getMaxBigAds() {
        return maxBigAds;
    }

    public int getActionsAdTrigger1() {
        return actionsAdTrigger1;
    }

    public int getActionsAdTrigger2() {
        return actionsAdTrigger2;
    }

    public String getHour() {
        return hour;
    }

    public String getMorningHour() {
        return morningHour;
    }

    public String getNoonHour() {
        return noonHour;
    }

    public String getEveningHour() {
        return eveningHour;
    }
}
