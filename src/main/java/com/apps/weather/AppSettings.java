/*
 * Declares app-wide settings and session state shared across screens: ad configuration and
 * readiness, the selected city and day, a day part per day, the morning, noon and evening hours,
 * display and unit preferences, alert texts, and references to the main activity and current
 * forecast view. It only declares methods, so defaults, storage and threading belong to the
 * implementing class.
 */
package com.apps.weather;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.apps.views.ForecastView;
import com.google.android.gms.ads.AdRequest;
import com.seltevex.MainActivity;
import com.seltevex.WindDirection;

import java.util.ArrayList;

public interface AppSettings {

    boolean isTutorialShown();

    boolean isAdsReady();

    void setSelectedCityId(int cityId);

    void setLastUpdate(long now);

    String getDate();

    boolean isFirstRun();

    int getHour();

    void setAdConfig(AdConfig adConfig);

    String getUserName();

    /**
     * Paired with removeCallback; a callback added here should be removed with the same instance
     * once its owner is gone.
     */
    void addCallback(UpdateCallback callback);

    void removeCallback(UpdateCallback callback);

    boolean isNotificationsOn();

    void setRefreshListener(AdsRegistry listener);

    int getAlertLevel();

    void setSeason(Season season);

    void setSelectedDay(DayIndex day);

    boolean isDarkMode();

    boolean isLocationEnabled();

    /**
     * setDayPartFor and getDayPartFor key a DayPart by DayIndex so each day keeps its own part;
     * the interface fixes no value for a day never set.
     */
    void setDayPartFor(DayIndex day, DayPart dayPart);

    DayPart getDayPartFor(DayIndex day);

    void setCurrentView(ForecastView fragment);

    void setMainActivity(MainActivity activity);

    void setTracker(WindDirection tracker);

    void setDisplayedCity(String city);

    int getWidgetCount();

    void setShowAds(boolean showAds);

    boolean isPremium();

    AdRequest getAdRequest();

    void setCityId(int cityId);

    void setRequestTime(long requestTime);

    void setDate(String date);

    /**
     * Returns an int priority for the given network; how ties or unknown networks rank is left to
     * the implementation.
     */
    int getNetworkPriority(AdNetwork admob);

    void setNotificationsEnabled(boolean b);

    View getViewFor(DayIndex i);

    void setCacheKey(String s);

    DayIndex getSelectedDay();

    int getOrder(AdEvent start);

    /**
     * The hour setters and getters use plain ints, while AdConfig delivers the same settings as
     * strings.
     */
    void setMorningHour(int hour);

    String getAlertCategory();

    void setNightMode(boolean b);

    int getDayIndex(DayIndex day);

    /**
     * Takes an AdEvent, the result Intent and the calling Activity and returns an int whose
     * meaning the implementation defines.
     */
    int handleResult(AdEvent ping, Intent data, Activity activity);

    void setNoonHour(int hour);

    void setHomeCity(String city);

    String getAlertDescription();

    void setAutoRefresh(boolean b);

    int getSelectedCityId();

    void setEveningHour(int hour);

    void setDetailDay(DayIndex day);

    void setVibrate(boolean b);

    String getDisplayedCity();

    void setHour(int hour);

    void setSoundOn(boolean soundOn);

    void setRetryCount(int i);

    void setDebugMode(boolean b);

    boolean isDebugMode();

    ForecastView getCurrentView();

    String getAlertText();

    CityForecast getCity();

    void setMaxItems(int i);

    void setCompactMode(boolean compactMode);

    void setSplashDelay(int i);

    void setVerbose(boolean verbose);

    boolean isOnline();

    String getAlertTitle();

    String getCountryCode();

    void setPageSize(int i);

    void setLandscape(boolean b);

    String getAlertValidity();

    String getCityName();

    MainActivity getMainActivity();

    boolean isLoggedIn();

    boolean isAdsRemoved();

    boolean isSyncing();

    TemperatureUnit getTemperatureUnit();

    SpeedUnit getSpeedUnit();

    boolean isPressureMetric();

    String getSubtitle();

    ArrayList<MapLocation> getLocations();

    int getCityId();

    DayIndex getDetailDay();

    int getMorningHour();

    WindDirection getTracker();

    int getNoonHour();

    int getEveningHour();

    String getVersion();

    int getDpi();

    Season getSeason();
}
