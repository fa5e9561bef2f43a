/*
 * Holds the app-wide weather and ad state behind the AppSettings interface: the selected city and
 * days, the period of each day, units, flags and the server URLs built from two host strings.
 * Setters for displayed state, such as city, units and day selection, call refreshListeners, which
 * runs onUpdate on every registered UpdateCallback; notifyListeners does the same but skips
 * DayDataView instances. setMainActivity must run before anything that touches mainActivity or the
 * interstitial: it loads saved preferences, subscribes to later preference changes and starts
 * loading an ad. handleResult, getOrder and showMapAd share actionCount, adShownFlag and
 * adShownCount to decide when that interstitial appears, and they show it only after
 * setSoundOn(true).
 */
package com.apps.weather;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.apps.managers.MapData;
import com.apps.util.WeatherUtils;
import com.apps.views.ForecastView;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.seltevex.MainActivity;
import com.seltevex.WindDirection;
import com.seltevex.weather.romania.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own SharedPreferences listener: setMainActivity and getUserName register it, and
 * onSharedPreferenceChanged applies later edits.
 */
public class WeatherController implements SharedPreferences.OnSharedPreferenceChangeListener, AppSettings {


    /**
     * Builds every endpoint URL from serverHost or contentHost. Instance field initializers run
     * before this body, so both hosts already hold their default address here. The body also
     * creates the listener list and the map of periods per day, and looks up the repository.
     */
    public WeatherController() {
        serverHost = "203.0.113.20";
        indexUrl = "http://" + serverHost + "/api/romaniaweather/index.php";
        mapDataUrl = "http://" + serverHost + "/api/mapdata.php";
        flagIconsUrl = "http://" + serverHost + "/api/icons/countryflags/";
        mapsUrl = "http://" + serverHost + "/api/maps.php";
        registerUrl = "http://" + serverHost + "/api/romaniaweather/register.php";
        // The article list, article details and alert details URLs use contentHost; all the others
        // use serverHost, the same split setServerHosts applies.
        articlesListUrl = "http://" + contentHost + "/api/infos/articleslist.php?p=articles214list";
        commentsListUrl = "http://" + serverHost + "/api/comments/commentslist.php?p=comments214list";
        articleDetailsUrl = "http://" + contentHost + "/api/infos/articledetails.php?p=articles58descpt";
        weatherDetailUrl = "http://" + serverHost + "/api/information/weatherdetail.php?p=articles58descpt";
        weatherDataUrl = "http://" + serverHost + "/api/weatherdata.php?cityid=";
        hourlyDataUrl = "http://" + serverHost + "/api/weatherhourlydata.php?cityid=";
        addCommentUrl = "http://" + serverHost + "/api/comments/addcom.php";
        addLikeUrl = "http://" + serverHost + "/api/likes/add_like.php";
        chartTemperatureUrl = "http://" + serverHost + "/api/charts/charttemperature.php";
        configDataUrl = "http://" + serverHost + "/api/configurationdata.php?country=";
        alertDetailUrl = "http://" + contentHost + "/api/infos/alertdetail.php?p=articles58descpt";
        technicalMapsUrl = "http://" + serverHost + "/api/infos/technicalmaps.php?p=articles58descpt";
        graphsUrl = "http://" + serverHost + "/api/romaniaweather/graphs/graphs.php?p=articles58descpt";
        // cityLookupUrl, mapsUrl and locationsUrl are static, so every new controller overwrites
        // the values seen by all instances and replaces their static initializers.
        cityLookupUrl = "http://" + serverHost + "/api/lookupfornearbycity.php?format=json&city=";
        // Same value as the earlier mapsUrl assignment in this constructor.
        mapsUrl = "http://" + serverHost + "/api/maps.php";
        locationsUrl = "http://" + serverHost + "/api/locations.php?city=";
        // A list rather than a set, so a callback added twice is notified twice per refresh, and
        // removeCallback drops only one copy.
        listeners = new ArrayList<UpdateCallback>();
        dayPeriods = new HashMap<DayIndex, DayPart>();
        // getHour, getMorningHour, getNoonHour and getEveningHour still return their field
        // defaults here, so a fresh instance gets getDayPart(0, 10, 15, 20). setMainActivity
        // recomputes this entry.
        dayPeriods.put(DayIndex.DAY_ONE, com.apps.util.PeriodUtils.getDayPart(getHour(), getMorningHour(), getNoonHour(), getEveningHour()));
        // Days two to seven start at MORNING; only DAY_ONE depends on the hour settings.
        dayPeriods.put(DayIndex.DAY_TWO, DayPart.MORNING);
        dayPeriods.put(DayIndex.DAY_THREE, DayPart.MORNING);
        dayPeriods.put(DayIndex.DAY_FOUR, DayPart.MORNING);
        dayPeriods.put(DayIndex.DAY_FIVE, DayPart.MORNING);
        dayPeriods.put(DayIndex.DAY_SIX, DayPart.MORNING);
        dayPeriods.put(DayIndex.DAY_SEVEN, DayPart.MORNING);
        // Resolved by class name at construction. A null lookup result is stored as null, while an
        // object of another type makes the cast throw ClassCastException.
        forecastRepository = (ForecastRepository) com.apps.util.ServiceLocator.lookup(ForecastRepository.class.getName());

    }


    /**
     * Compared with PERSONALIZED in getAdRequest; the starting value UNKNOWN counts as not
     * personalized there.
     */
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    /**
     * Returned by isPremium; while it is false, getAdRequest ignores consentStatus and builds a
     * plain request.
     */
    private boolean personalizedAds = false;

    /**
     * Adds the npa=1 network extra only when isPremium is true and consent is not PERSONALIZED.
     * Example: personalizedAds true with consent UNKNOWN gives the extra, and personalizedAds
     * false gives a plain request whatever the consent. loadInterstitialAd obtains its request
     * through this method.
     */
    @Override
    public AdRequest getAdRequest() {
        if (isPremium() && !getConsentStatus().equals(ConsentStatus.PERSONALIZED)) {
            // request non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
        return new AdRequest.Builder().build();
    }

    @Override
    public void setHomeCity(String item) {
        this.adUnitId = item;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    @Override
    public boolean isPremium() {
        return personalizedAds;
    }

    public void setPersonalizedAds(boolean enabled) {
        this.personalizedAds = enabled;
    }


    /**
     * Returns adUnitPrefix, the value setCacheKey writes.
     */
    @Override
    public String getCityName() {
        return adUnitPrefix;
    }

    @Override
    public void setCacheKey(String val) {
        adUnitPrefix = val;
    }

    /**
     * Maps a network to a fixed int: ADMOB gives admobAdType (0), FACEBOOK gives facebookAdType
     * (1), and any other constant gives defaultAdType (2). A null network throws
     * NullPointerException at the switch.
     */
    @Override
    public int getNetworkPriority(AdNetwork network) {
        switch (network) {
            case ADMOB: {
                return admobAdType;
            }
            case FACEBOOK: {
                return facebookAdType;
            }
            default: {
                return defaultAdType;
            }
        }
    }

    @Override
    public void setAdConfig(AdConfig config) {
        this.adConfig = config;
    }

    ForecastRepository forecastRepository;

    @Override
    public boolean isFirstRun() {
        return adsLoaded;
    }

    /**
     * hour selects the period of DAY_ONE in setMainActivity and decides date formatting in
     * getDate; setHour changes it without notifying listeners.
     */
    private int hour;
    private String date;

    @Override
    public com.apps.weather.DayPart getDayPartFor(DayIndex current) {
        return dayPeriods.get(current);
    }

    /**
     * Replaces the period for one day and notifies every listener, DayDataView instances included.
     */
    @Override
    public void setDayPartFor(DayIndex current, DayPart dp) {
        dayPeriods.put(current, dp);
        refreshListeners();
    }

    private void applyDayPeriod(DayIndex dayIndex, DayPart dp, String displayedPeriod) {
    }

    /**
     * Stores the registry, then notifies through notifyListeners, so DayDataView callbacks are not
     * called from here.
     */
    @Override
    public void setRefreshListener(AdsRegistry registry) {
        this.adsRegistry = registry;
        notifyListeners();
    }

    private ArrayList<MapLocation> cityList;
    private int alertLevel;

    public InterstitialAd getInterstitialAd() {
        return adView;
    }

    /**
     * Replaced on every loadInterstitialAd call and null until the first one, so the ad checks in
     * handleResult, getOrder and showMapAd need setMainActivity to have run.
     */
    private InterstitialAd adView;

    /**
     * actionCount threshold for the first interstitial, default 3; setRetryCount writes it.
     */
    public int getAdFrequency() {
        return adFrequency;
    }

    @Override
    public void setRetryCount(int value) {
        this.adFrequency = value;
    }

    /**
     * actionCount threshold once an ad has been shown (adShownFlag true), default 6; setMaxItems
     * writes it.
     */
    public int getAdFrequencyMax() {
        return adFrequencyMax;
    }

    @Override
    public void setMaxItems(int value) {
        this.adFrequencyMax = value;
    }

    /**
     * Cap on ads shown: a show needs adShownCount below this value, default 2; setSplashDelay
     * writes it.
     */
    public int getAdFrequencyMin() {
        return adFrequencyMin;
    }

    @Override
    public void setSplashDelay(int adLevelMin2) {
        this.adFrequencyMin = adLevelMin2;
    }

    private AdConfig adConfig;

    @Override
    public int getAlertLevel() {
        return alertLevel;
    }

    private String alertCategory = "NONE";

    @Override
    public String getAlertCategory() {
        return alertCategory;
    }

    private String alertDescription = "";

    @Override
    public String getAlertDescription() {
        return alertDescription;
    }

    private String alertText = "";

    @Override
    public String getAlertText() {
        return alertText;
    }

    private String alertTitle = "";

    @Override
    public String getAlertTitle() {
        return alertTitle;
    }

    private String alertValidity = "";


    @Override
    public String getAlertValidity() {
        return alertValidity;
    }

    /**
     * Reads the saved user id, with the key string itself as the default, and registers this
     * controller for preference changes on every call. getMainActivity() must be non-null because
     * it is the Context used for the preferences.
     */
    @Override
    public String getUserName() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        pref.registerOnSharedPreferenceChangeListener(this);
        return pref.getString("romaniausrid", "romaniausrid");
    }

    public String registerUrl = "";

    private boolean loadingFlag = false;

    @Override
    public void setAutoRefresh(boolean refresh) {
        this.loadingFlag = refresh;
    }


    public String indexUrl = "";
    public String mapDataUrl = "";
    public String flagIconsUrl = "";
    public String articlesListUrl = "";
    public String commentsListUrl = "";
    public String articleDetailsUrl = "";
    public String weatherDetailUrl = "";
    public String weatherDataUrl = "";
    public String hourlyDataUrl = "";
    public String configDataUrl = "";
    public String chartTemperatureUrl = "";
    public String alertDetailUrl = "";
    public String addCommentUrl = "";
    public String addLikeUrl = "";


    private boolean adsReady = false;

    @Override
    public boolean isAdsReady() {
        return adsReady;
    }

    /**
     * Writes adsReady, the value isAdsReady returns.
     */
    @Override
    public void setVibrate(boolean enabled) {
        this.adsReady = enabled;
    }

    private String lastFetchKey = "";

    @Override
    public String getSubtitle() {
        return lastFetchKey;
    }

    /**
     * Reports animatedIconsOn; setMainActivity and the preference listener compare against it
     * before calling setAnimatedIcons.
     */
    @Override
    public boolean isSyncing() {
        return animatedIconsOn;
    }

    /**
     * Notifies listeners on every call, even with an unchanged value; its callers here compare
     * first.
     */
    public void setAnimatedIcons(boolean b) {
        this.animatedIconsOn = b;
        refreshListeners();
    }

    private MainActivity mainActivity;

    @Override
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Order matters here. The period of DAY_ONE is recomputed first, and that notifies listeners
     * while mainActivity still holds its earlier value, null on the first call. mainActivity is
     * stored before loadInterstitialAd uses it, and only then are preferences read. Saved values
     * default to city id 1040, Bucharest, animated icons on, Celsius and km/h. setCityId and
     * setDisplayedCity notify listeners on every call, while icons and units are set only when
     * they differ from the current state.
     */
    @Override
    public void setMainActivity(MainActivity activity) {
        setDayPartFor(DayIndex.DAY_ONE, com.apps.util.PeriodUtils.getDayPart(getHour(), getMorningHour(), getNoonHour(), getEveningHour()));
        this.mainActivity = activity;
        loadInterstitialAd();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        pref.registerOnSharedPreferenceChangeListener(this);
        setCityId(pref.getInt("romaniacityid", 1040));
        setDisplayedCity(pref.getString("romaniadisplayedfavoriscity", "Bucharest"));
        boolean animatedIcons = pref.getBoolean("animatedicons", true);
        if (animatedIcons != isSyncing()) {
            setAnimatedIcons(animatedIcons);
        }
        // The match is case-sensitive: only "f" selects F, so "F" or any other string falls back
        // to C. The wind preference below works the same way with "mph".
        String temperature = pref.getString("temperature", "c");
        TemperatureUnit tu = TemperatureUnit.C;
        if (temperature.equals("f")) {
            tu = TemperatureUnit.F;
        }
        if (!temperatureUnit.equals(tu)) {
            setTemperatureUnit(tu);
        }
        String wind = pref.getString("wind", "kmph");
        SpeedUnit su = SpeedUnit.KMPH;
        if (wind.equals("mph")) {
            su = SpeedUnit.MPH;
        }
        if (!windUnit.equals(su)) {
            setWindUnit(su);
        }
    }

    /**
     * Returns favorisCityName, which setShowAds(false) clears to an empty string.
     */
    @Override
    public String getCountryCode() {
        return favorisCityName;
    }

    @Override
    public boolean isOnline() {
        return favorisShown;
    }

    /**
     * Stores favorisShown, which isOnline reads back. Switching it off also blanks favorisCityName
     * before listeners are notified.
     */
    @Override
    public void setShowAds(boolean isOn) {
        this.favorisShown = isOn;
        if (!this.favorisShown) {
            this.favorisCityName = "";
        }
        refreshListeners();
    }

    @Override
    public CityForecast getCity() {
        return currentLocation;
    }

    private ForecastView currentCategory = ForecastView.WEATHER_CONDITION;

    @Override
    public ForecastView getCurrentView() {
        return currentCategory;
    }

    /**
     * TIDE and EPHEMERIS reset days one to four to MORNING without an immediate notification and
     * leave days five to seven unchanged. A period label is then computed for each of the seven
     * days, and listeners are notified once at the end.
     */
    @Override
    public void setCurrentView(ForecastView forecast) {
        this.currentCategory = forecast;
        if (forecast.equals(ForecastView.TIDE) || forecast.equals(ForecastView.EPHEMERIS)) {
            dayPeriods.put(DayIndex.DAY_ONE, DayPart.MORNING);
            dayPeriods.put(DayIndex.DAY_TWO, DayPart.MORNING);
            dayPeriods.put(DayIndex.DAY_THREE, DayPart.MORNING);
            dayPeriods.put(DayIndex.DAY_FOUR, DayPart.MORNING);
        }
        applyDayPeriod(DayIndex.DAY_ONE, getDayPartFor(DayIndex.DAY_ONE), WeatherUtils.periodLabel(DayIndex.DAY_ONE, this));
        applyDayPeriod(DayIndex.DAY_TWO, getDayPartFor(DayIndex.DAY_TWO), WeatherUtils.periodLabel(DayIndex.DAY_TWO, this));
        applyDayPeriod(DayIndex.DAY_THREE, getDayPartFor(DayIndex.DAY_THREE), WeatherUtils.periodLabel(DayIndex.DAY_THREE, this));
        applyDayPeriod(DayIndex.DAY_FOUR, getDayPartFor(DayIndex.DAY_FOUR), WeatherUtils.periodLabel(DayIndex.DAY_FOUR, this));
        applyDayPeriod(DayIndex.DAY_FIVE, getDayPartFor(DayIndex.DAY_FIVE), WeatherUtils.periodLabel(DayIndex.DAY_FIVE, this));
        applyDayPeriod(DayIndex.DAY_SIX, getDayPartFor(DayIndex.DAY_SIX), WeatherUtils.periodLabel(DayIndex.DAY_SIX, this));
        applyDayPeriod(DayIndex.DAY_SEVEN, getDayPartFor(DayIndex.DAY_SEVEN), WeatherUtils.periodLabel(DayIndex.DAY_SEVEN, this));
        refreshListeners();
    }

    private DayIndex currentDay = DayIndex.DAY_ONE;

    /**
     * Notifies only when the day actually changes, so passing the current day does nothing;
     * setTracker follows the same rule.
     */
    @Override
    public void setSelectedDay(DayIndex day) {
        if (!currentDay.equals(day)) {
            this.currentDay = day;
            refreshListeners();
        }
    }

    private WindDirection currentAdType = WindDirection.NONE;

    @Override
    public void setTracker(WindDirection tracker) {
        if (!currentAdType.equals(tracker)) {
            this.currentAdType = tracker;
            refreshListeners();
        }
    }

    /**
     * Calls onUpdate on every callback except com.seltevex.DayDataView instances and writes one
     * line per notified callback to standard error.
     */
    public void notifyListeners() {
        for (UpdateCallback ul : listeners) {
            if (!(ul instanceof com.seltevex.DayDataView)) {
                ul.onUpdate();
                System.err.println(" SYSTEM listener notified " + ul);
            }
        }

    }

    @Override
    public WindDirection getTracker() {
        return currentAdType;
    }

    @Override
    public DayIndex getSelectedDay() {
        return currentDay;
    }

    private Collection<UpdateCallback> listeners;
    private Map<DayIndex, DayPart> dayPeriods;

    /**
     * Calls onUpdate once at registration, so the new callback shows the current state without
     * waiting for a change.
     */
    @Override
    public void addCallback(UpdateCallback ul) {
        listeners.add(ul);
        ul.onUpdate();
    }

    /**
     * Removes one occurrence; a callback that was never registered is ignored.
     */
    @Override
    public void removeCallback(UpdateCallback ul) {
        listeners.remove(ul);
    }

    /**
     * Notifies every callback, DayDataView included, in registration order. onUpdate must not add
     * or remove callbacks, or the ArrayList iterator throws ConcurrentModificationException.
     */
    private void refreshListeners() {
        for (UpdateCallback ul : listeners) {
            ul.onUpdate();
        }

    }

    private String lastCityKey = "";

    @Override
    public String getVersion() {
        return lastCityKey;
    }

    private int selectedCityId = -1;

    @Override
    public void setSelectedCityId(int cityId) {
        this.selectedCityId = cityId;
        refreshListeners();
    }

    @Override
    public int getSelectedCityId() {
        return selectedCityId;
    }

    /**
     * Defaults to true; the alertdisplay preference updates it only when the stored value differs.
     */
    private boolean alertsVisible = true;

    public boolean isAlertsVisible() {
        return alertsVisible;
    }

    public void setAlertsVisible(boolean alertsVisible) {
        this.alertsVisible = alertsVisible;
        refreshListeners();
    }

    private long refreshTimestamp = 0L;

    @Override
    public void setLastUpdate(long tick) {
        this.refreshTimestamp = tick;
        refreshListeners();
    }

    /**
     * Stays -1 until setMainActivity loads the saved id, or 1040 when none is stored.
     */
    private int cityId = -1;

    @Override
    public void setDisplayedCity(String loc) {
        this.displayedFavorisCity = loc;
        refreshListeners();
    }

    @Override
    public String getDisplayedCity() {
        return displayedFavorisCity;
    }

    /**
     * Returns favorisVisible, which the favorisdisplay preference drives; setDebugMode writes
     * mapsVisible instead.
     */
    @Override
    public boolean isDebugMode() {
        return favorisVisible;
    }

    public void setFavorisVisible(boolean favorisVisible) {
        this.favorisVisible = favorisVisible;
        refreshListeners();
    }

    private boolean favorisVisible = true;

    private com.apps.weather.CityForecast currentLocation = null;

    private boolean favorisShown = false;

    private String favorisCityName = "";

    private String favorisCityCode = "";

    private boolean alertsEnabled = false;

    private String regionCode = "92";

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }


    private Map<String, MapLocation> cityCache = new HashMap<>();
    /**
     * Shown until setMainActivity replaces it with the saved value, or Bucharest when none is
     * stored.
     */
    private String displayedFavorisCity = "Riyad";
    private boolean favorisDisplay = true;
    private boolean loggedIn = false;

    private boolean adsRemoved = false;

    @Override
    public boolean isAdsRemoved() {
        return adsRemoved;
    }

    /**
     * Each key maps to one setting, and its setter runs only when the new value differs from the
     * current one, so rewriting an identical value triggers no refresh. Keys not listed are
     * ignored. Defaults match setMainActivity. favorisdisplay and alertdisplay are read only here,
     * so they change only when those preferences are edited.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        if (key.equals("romaniadisplayedfavoriscity")) {
            String res = pref.getString("romaniadisplayedfavoriscity", "Bucharest");
            if (!res.equals(getDisplayedCity())) {
                setDisplayedCity(res);
            }
        } else if (key.equals("romaniacityid")) {
            int res = pref.getInt("romaniacityid", 1040);
            if (res != this.getCityId()) {
                setCityId(res);
            }
        } else if (key.equals("favorisdisplay")) {
            boolean b = pref.getBoolean("favorisdisplay", true);
            if (b != favorisVisible) {
                setFavorisVisible(b);
            }
        } else if (key.equals("animatedicons")) {
            boolean b = pref.getBoolean("animatedicons", true);
            if (b != isSyncing()) {
                setAnimatedIcons(b);
            }
        } else if (key.equals("alertdisplay")) {
            boolean b = pref.getBoolean("alertdisplay", true);
            if (b != isAlertsVisible()) {
                setAlertsVisible(b);
            }
        } else if (key.equals("temperature")) {
            String res = pref.getString("temperature", "c");
            TemperatureUnit tu = TemperatureUnit.C;
            if (res.equals("f")) {
                tu = TemperatureUnit.F;
            }
            if (!temperatureUnit.equals(tu)) {
                setTemperatureUnit(tu);
            }
        } else if (key.equals("wind")) {
            String res = pref.getString("wind", "kmph");
            SpeedUnit su = SpeedUnit.KMPH;
            if (res.equals("mph")) {
                su = SpeedUnit.MPH;
            }
            if (!windUnit.equals(su)) {
                setWindUnit(su);
            }
        }


    }


    /**
     * Defaults until setMainActivity reads the saved temperature and wind preferences.
     */
    private TemperatureUnit temperatureUnit = TemperatureUnit.C;
    private SpeedUnit windUnit = SpeedUnit.KMPH;

    private boolean animatedIconsOn = false;

    @Override
    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    @Override
    public SpeedUnit getSpeedUnit() {
        return windUnit;
    }

    /**
     * Notifies listeners even when the unit is unchanged; the preference paths compare first to
     * avoid that.
     */
    public void setTemperatureUnit(TemperatureUnit tm) {
        if (this.temperatureUnit != tm) {
            this.temperatureUnit = tm;
        }
        refreshListeners();
    }

    /**
     * Maps DAY_ONE to DAY_SEVEN to their day layouts in the main activity; any other value, such
     * as NONE, gives null. mainActivity must be set before the call.
     */
    @Override
    public View getViewFor(DayIndex dayIndex) {
        if (dayIndex == DayIndex.DAY_ONE) {
            return mainActivity.findViewById(R.id.day1Layout);
        }

        if (dayIndex == DayIndex.DAY_TWO) {
            return mainActivity.findViewById(R.id.day2Layout);
        }

        if (dayIndex == DayIndex.DAY_THREE) {
            return mainActivity.findViewById(R.id.day3Layout);
        }

        if (dayIndex == DayIndex.DAY_FOUR) {
            return mainActivity.findViewById(R.id.day4Layout);
        }

        if (dayIndex == DayIndex.DAY_FIVE) {
            return mainActivity.findViewById(R.id.day5Layout);
        }

        if (dayIndex == DayIndex.DAY_SIX) {
            return mainActivity.findViewById(R.id.day6Layout);
        }

        if (dayIndex == DayIndex.DAY_SEVEN) {
            return mainActivity.findViewById(R.id.day7Layout);
        }

        return null;
    }


    /**
     * Has no equality check, so every call notifies listeners.
     */
    public void setWindUnit(SpeedUnit wn) {
        this.windUnit = wn;
        refreshListeners();
    }

    private boolean animatedIcons = true;
    private long refreshIntervalMs = 30000L;
    private boolean alertDisplay = false;


    /**
     * Writes animatedIcons, a field separate from animatedIconsOn, which isSyncing reads; no
     * listener is notified.
     */
    @Override
    public void setNotificationsEnabled(boolean enabled) {
        this.animatedIcons = enabled;
    }

    @Override
    public void setRequestTime(long valueOf) {
        this.refreshIntervalMs = valueOf;
    }

    @Override
    public int getDayIndex(DayIndex dayIndex) {

        DayPart dp = getDayPartFor(dayIndex);

        if (!dp.equals(DayPart.EVENING)) {
            dp.equals(DayPart.NIGHT);
        }
        return 0;
    }


    @Override
    public boolean isPressureMetric() {
        return alertDisplay;
    }

    /**
     * alertDisplay is the value isPressureMetric returns; listeners are notified on every call.
     */
    @Override
    public void setNightMode(boolean enabled) {
        this.alertDisplay = enabled;
        refreshListeners();
    }

    @Override
    public ArrayList<MapLocation> getLocations() {
        return cityList;
    }

    /**
     * Notifies on every call; onSharedPreferenceChanged compares first, so a rewrite of the same
     * id causes no refresh.
     */
    @Override
    public void setCityId(int cityId) {
        this.cityId = cityId;
        refreshListeners();
    }

    @Override
    public int getCityId() {
        return cityId;
    }

    private int dayCounter = 0;


    /**
     * Notifies on every call; the starting value is DayIndex.NONE.
     */
    @Override
    public void setDetailDay(DayIndex day) {
        this.detailDay = day;
        refreshListeners();
    }

    private DayIndex detailDay = DayIndex.NONE;

    @Override
    public DayIndex getDetailDay() {
        return detailDay;
    }

    /**
     * morningHour, noonHour and eveningHour feed PeriodUtils.getDayPart for DAY_ONE only in the
     * constructor and setMainActivity. Their setters change no period and notify no one, so new
     * values take effect at the next setMainActivity.
     */
    private int morningHour = 10;

    @Override
    public int getMorningHour() {
        return morningHour;
    }

    @Override
    public void setMorningHour(int value) {
        this.morningHour = value;
    }

    private int noonHour = 15;

    @Override
    public int getNoonHour() {
        return noonHour;
    }

    @Override
    public void setNoonHour(int value) {
        this.noonHour = value;
    }

    private int eveningHour = 20;

    @Override
    public int getEveningHour() {
        return eveningHour;
    }

    @Override
    public void setEveningHour(int value) {
        this.eveningHour = value;
    }

    private int dayFourOffset = 0;

    @Override
    public int getDpi() {
        return dayFourOffset;
    }

    /**
     * Public mutable statics shared by all instances; getDate compares hour with dayStartHour on
     * every call.
     */
    public static int configTimeout = 8;
    public static int dayStartHour = 4;
    private Season season = Season.WINTER;

    @Override
    public Season getSeason() {
        return season;
    }

    @Override
    public void setSeason(Season season) {
        this.season = season;
    }

    private boolean consentShown = false;

    public boolean isTutorialShown() {
        return consentShown;
    }

    /**
     * Writes consentShown, the switch that lets handleResult, getOrder and showMapAd show
     * interstitials; while it is false they never show one.
     */
    @Override
    public void setSoundOn(boolean b) {
        this.consentShown = b;
    }

    @Override
    public String getDate() {
        // An empty string is treated like null: the result is today's date, formatted as
        // yyyy-MM-dd in the default time zone.
        if (this.date == null || "".equals(this.date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            return sdf.format(c.getTime());
        }

        // Stored values go through WeatherUtils.formatDate only while hour is below dayStartHour
        // (4 by default); from 4 on, the raw string is returned. dayStartHour is a mutable
        // static shared by all instances.
        if (hour < dayStartHour) {
            return WeatherUtils.formatDate(date);

        }

        return this.date;
    }

    @Override
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int getHour() {
        return hour;
    }

    /**
     * Only stores the hour; the period of DAY_ONE is not recomputed until setMainActivity runs
     * again.
     */
    @Override
    public void setHour(int hour) {
        this.hour = hour;
    }

    private boolean adsEnabledFlag = true;
    private int adFrequency = 3;
    private int adFrequencyMax = 6;
    private int adFrequencyMin = 2;

    public String technicalMapsUrl = "";
    public String graphsUrl = "";
    /**
     * setServerHosts does not rebuild this URL.
     */
    public String serverBaseUrl = "http://203.0.113.10/api/";

    private boolean adsLoaded = false;

    private String adUnitId = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Starts as a new AdsRegistry; setRefreshListener replaces it.
     */
    private AdsRegistry adsRegistry = new AdsRegistry();

    private int adShownCount = 0;

    private boolean adsEnabledFlag2 = false;

    @Override
    public boolean isNotificationsOn() {
        return adsEnabledFlag2;
    }

    private boolean chartsEnabled = true;

    @Override
    public void setCompactMode(boolean enabled) {
        this.chartsEnabled = enabled;
    }

    private boolean hourlyEnabled = false;

    /**
     * hourlyEnabled is returned by isDarkMode, and setLandscape and isLocationEnabled share
     * forecastEnabled the same way; none of these setters notifies listeners.
     */
    @Override
    public void setVerbose(boolean enabled) {
        this.hourlyEnabled = enabled;
    }

    private boolean forecastEnabled = false;

    @Override
    public void setLandscape(boolean enabled) {
        this.forecastEnabled = enabled;
    }

    @Override
    public boolean isDarkMode() {
        return hourlyEnabled;
    }

    @Override
    public boolean isLocationEnabled() {
        return forecastEnabled;
    }

    private int facebookAdType = 1;
    private int admobAdType = 0;
    private int defaultAdType = 2;
    private int noneAdType = 0;
    private int firstAdType = 1;
    private int secondAdType = 2;
    private String adUnitPrefix = "AAFA";

    private int hourlyLimit = 20;

    /**
     * hourlyLimit, default 20, is written here and read by getWidgetCount.
     */
    @Override
    public void setPageSize(int pn) {
        this.hourlyLimit = pn;
    }

    @Override
    public int getWidgetCount() {
        return hourlyLimit;
    }


    /**
     * Rebuilds the same URLs as the constructor from the new hosts and also writes the three
     * static URLs shared by all instances. mapsUrl is assigned twice and ends as the maps.php
     * address. Only reads made after this call see the new values.
     */
    public void setServerHosts(String server, String cdn) {
        this.serverHost = server;
        this.contentHost = cdn;
        indexUrl = "http://" + serverHost + "/api/romaniaweather/index.php";
        mapDataUrl = "http://" + serverHost + "/api/mapdata.php";
        flagIconsUrl = "http://" + serverHost + "/api/icons/countryflags/";
        mapsUrl = "http://" + serverHost + "/api/";
        registerUrl = "http://" + serverHost + "/api/romaniaweather/register.php";
        articlesListUrl = "http://" + contentHost + "/api/infos/articleslist.php?p=articles214list";
        commentsListUrl = "http://" + serverHost + "/api/comments/commentslist.php?p=comments214list";
        articleDetailsUrl = "http://" + contentHost + "/api/infos/articledetails.php?p=articles58descpt";
        addCommentUrl = "http://" + serverHost + "/api/comments/addcom.php";
        addLikeUrl = "http://" + serverHost + "/api/likes/add_like.php";
        weatherDetailUrl = "http://" + serverHost + "/api/information/weatherdetail.php?p=articles58descpt";
        weatherDataUrl = "http://" + serverHost + "/api/weatherdata.php?cityid=";
        hourlyDataUrl = "http://" + serverHost + "/api/weatherhourlydata.php?cityid=";
        alertDetailUrl = "http://" + contentHost + "/api/infos/alertdetail.php?p=articles58descpt";
        technicalMapsUrl = "http://" + serverHost + "/api/infos/technicalmaps.php?p=articles58descpt";
        graphsUrl = "http://" + serverHost + "/api/romaniaweather/graphs/graphs.php?p=articles58descpt";
        cityLookupUrl = "http://" + serverHost + "/api/lookupfornearbycity.php?format=json&city=";
        mapsUrl = "http://" + serverHost + "/api/maps.php";
        locationsUrl = "http://" + serverHost + "/api/locations.php?city=";
        chartTemperatureUrl = "http://" + serverHost + "/api/charts/charttemperature.php";
        configDataUrl = "http://" + serverHost + "/api/configurationdata.php?country=";
    }

    /**
     * Writes mapsVisible and notifies listeners; isDebugMode reads favorisVisible, not this field.
     */
    @Override
    public void setDebugMode(boolean b) {
        this.mapsVisible = b;
        refreshListeners();
    }

    /**
     * Static defaults that the first constructor call overwrites with addresses built from
     * serverHost.
     */
    public static String cityLookupUrl = "http://www.weather.example/api/romaniaweather/lookupfornearbycitymorroco.php?format=json&city=";
    public static String mapsUrl = "http://www.weather.example/api/romaniaweather/lookupfornearbycitymorroco.php?format=json&city=";
    public static String locationsUrl = "http://www.weather.example/api/romaniaweather/lookupfornearbycitymorroco.php?city=";

    /**
     * Both hosts start with the same address; setServerHosts can set them separately.
     */
    private String serverHost = "203.0.113.20";
    private String contentHost = "203.0.113.20";


    private boolean retryFlag = false;
    /**
     * actionCount, adShownFlag and adShownCount are the interstitial counters shared by
     * handleResult, getOrder and showMapAd. adShownCount is only ever incremented, so with the
     * default adFrequencyMin of 2 at most two interstitials are shown per controller.
     */
    private int loadCounter = 0;
    private Intent pendingIntent;
    private int actionCount = 0;
    private boolean adShownFlag = false;
    private boolean mapsVisible = false;

    /**
     * The intent is stored before anything is decided. When an interstitial is shown, the intent
     * stays in pendingIntent and is started when the ad is closed. On every other path it is
     * started at once if mainActivity and the intent are both non-null. Always returns 1.
     */
    @Override
    public int handleResult(AdEvent event, Intent intent, Activity activity) {
        this.pendingIntent = intent;
        // Every case adds 0, so this call never raises actionCount; the threshold is reached only
        // through counts that getOrder adds.
        switch (event) {
            case MAP_SLIDING: {
                actionCount += 0;
                break;
            }
            case MENU_SELECTION: {
                actionCount += 0;
                break;
            }
            case PERIOD_SELECTION: {
                actionCount += 0;
                break;
            }
            case ALERT_MENU_SELECTION: {
                actionCount += 0;
                break;
            }
            case MAP_MODE_SELECTION: {
                actionCount += 0;
                break;
            }
            case ARTCILE_SELECTION: {
                actionCount += 0;
                break;
            }
        }

        // The threshold starts at adFrequency (3) and becomes adFrequencyMax (6) once any ad has
        // been shown.
        int adLevel = getAdFrequency();

        if (consentShown) {
            if (adShownFlag) {
                adLevel = getAdFrequencyMax();
            }
            // Worked example with defaults: one getOrder(ALERT_MENU_SELECTION) makes actionCount
            // 3, so 3 >= 3 and 0 < 2 allow the first ad. After it the threshold is 6, which needs
            // two more alert selections, and after the second ad adShownCount is 2, which blocks
            // every later show.
            if (actionCount >= adLevel && this.adShownCount < getAdFrequencyMin()) {
                // When isLoaded() returns true, show() is called on the ad, the counter resets to 0 and a
                // fresh ad starts loading for the next turn.
                if (getInterstitialAd().isLoaded()) {
                    // The stored intent starts once the ad is closed.
                    getInterstitialAd().setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // pendingIntent is read at close time, so the intent started is
                            // whichever one the latest handleResult call stored.
                            super.onAdClosed();
                            if (mainActivity != null && pendingIntent != null) {
                                mainActivity.startActivity(pendingIntent);
                            }
                        }
                    });
                    // The listener is attached before show() so the close event reaches it.
                    // loadInterstitialAd below swaps adView, but the ad being shown keeps this
                    // listener.
                    getInterstitialAd().show();

                    if (!adShownFlag) {
                        adShownFlag = true;
                    }

                    actionCount = 0;
                    adShownCount++;

                    loadInterstitialAd();
                } else {
                    // Ad not ready: the intent starts at once, and actionCount keeps its value for
                    // the next attempt.
                    if (mainActivity != null && pendingIntent != null) {
                        mainActivity.startActivity(pendingIntent);
                    }
                }


            } else {
                // Threshold not reached, or the cap on ads is used up: navigate immediately.
                if (mainActivity != null && pendingIntent != null) {
                    mainActivity.startActivity(pendingIntent);
                }
            }


        } else {
            // Interstitials stay off until setSoundOn(true), so navigation is immediate.
            if (mainActivity != null && pendingIntent != null) {
                mainActivity.startActivity(pendingIntent);
            }
        }
        return 1;
    }

    /**
     * Counts an event and may show an interstitial with no follow-up action. ALERT_MENU_SELECTION
     * adds 3, exactly the default first threshold, and every other event adds 0. It uses the same
     * threshold and cap as handleResult and returns 1 on every path.
     */
    @Override
    public int getOrder(AdEvent event) {
        switch (event) {
            case MAP_SLIDING: {
                actionCount += 0;
                break;
            }
            case MENU_SELECTION: {
                actionCount += 0;
                break;
            }
            case PERIOD_SELECTION: {
                actionCount += 0;
                break;
            }
            case ALERT_MENU_SELECTION: {
                actionCount += 3;
                break;
            }
            case MAP_MODE_SELECTION: {
                actionCount += 0;
                break;
            }
            case ARTCILE_SELECTION: {
                actionCount += 0;
                break;
            }
        }

        if (isTutorialShown()) {
            int adLevel = getAdFrequency();
            if (adShownFlag) {
                adLevel = getAdFrequencyMax();
            }

            if (actionCount >= adLevel && this.adShownCount < getAdFrequencyMin()) {

                // When the ad is not loaded nothing happens and actionCount is kept, so the next
                // qualifying call tries again.
                if (getInterstitialAd().isLoaded()) {

                    // No listener is set here; the ad keeps whatever listener is already attached
                    // to this instance.
                    getInterstitialAd().show();

                    if (!adShownFlag) {
                        adShownFlag = true;
                    }

                    actionCount = 0;
                    adShownCount++;

                    loadInterstitialAd();
                }

            }
        }
        return 1;
    }

    /**
     * Opens the map fragment for data, showing an interstitial first when the counters allow it,
     * and then opens the fragment from onAdClosed. actionCount is not raised here, so the
     * threshold depends on counts added by getOrder. Returns 1 on every path.
     */
    public int showMapAd(final MapData data) {
        actionCount += 0;

        if (isTutorialShown()) {
            int adLevel = getAdFrequency();
            if (adShownFlag) {
                adLevel = getAdFrequencyMax();
            }

            if (actionCount >= adLevel && this.adShownCount < getAdFrequencyMin()) {
                // The listener is attached before the show attempt, so its onAdClosed() opens the
                // map fragment. If no ad is shown, the fragment opens directly. mainActivity must
                // be non-null on every path here.
                getInterstitialAd().setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        mainActivity.showFragmentForTitle(mainActivity.getString(R
                                        .string.drawer_weather_forecast_map_title),
                                data);
                    }
                });

                if (getInterstitialAd().isLoaded()) {
                    getInterstitialAd().show();

                    if (!adShownFlag) {
                        adShownFlag = true;
                    }

                    actionCount = 0;
                    adShownCount++;
                    loadInterstitialAd();
                } else {
                    mainActivity.showFragmentForTitle(mainActivity.getString(R
                                    .string.drawer_weather_forecast_map_title),
                            data);

                }

            } else {
                mainActivity.showFragmentForTitle(mainActivity.getString(R
                                .string.drawer_weather_forecast_map_title),
                        data);

            }


        } else {
            mainActivity.showFragmentForTitle(mainActivity.getString(R
                            .string.drawer_weather_forecast_map_title),
                    data);
        }
        return 1;
    }

    /**
     * Creates a new InterstitialAd for mainActivity at once, then posts the load with zero delay
     * to the calling thread's Looper and runs it on the UI thread. new Handler() needs a Looper on
     * the calling thread, and mainActivity must be non-null both now and when the task runs.
     */
    public void loadInterstitialAd() {
        Handler h = new Handler();
        adView = new InterstitialAd(mainActivity);
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Requires an AppSettings registered in ServiceLocator under this class
                        // name; its premium and consent settings decide whether the request
                        // carries npa.
                        AppSettings api = (AppSettings) com.apps.util.ServiceLocator.lookup(WeatherController.class.getName());

                        AdRequest adRequest = api.getAdRequest();
                        // The ad unit id is a fixed literal; the value setHomeCity stores in
                        // adUnitId is not used.
                        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                        adView.loadAd(adRequest);


                    }
                });
            }
        }, 0);
    }
}
