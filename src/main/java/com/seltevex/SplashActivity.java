/*
 * Splash screen that fetches remote configuration, loads the ad settings, collects ad consent,
 * then shows at most one interstitial before starting MainActivity. onCreate starts three things
 * side by side: a Firebase Remote Config fetch guarded by a timeout timer, a background thread
 * that waits for data and builds the AppComponent, and the splash layout. Whichever of the fetch
 * or the timeout comes first calls loadWeatherData. That method queues a Volley request for
 * AdConfig, whose response fills AppSettings and ends the loader's wait, and asks the consent SDK
 * for the user's status, which leads to startAds directly or after the consent form. Ad listeners,
 * a fallback timer or a direct call end in launchMain, and the launched flag keeps it to one
 * start.
 */
package com.seltevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apps.articles.ArticlesApplication;
import com.apps.component.AppComponent;
import com.apps.managers.GsonRequest;
import com.apps.util.ServiceLocator;
import com.apps.util.WeatherUtils;
import com.apps.weather.AdConfig;
import com.apps.weather.AdNetwork;
import com.apps.weather.AppSettings;
import com.apps.weather.Season;
import com.apps.weather.WeatherController;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.seltevex.weather.romania.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    // Set the duration of the splash screen
    protected boolean waitingForData = true;
    /**
     * The loader thread polls every 100 ms, so 500 allows at most five sleeps before it builds the
     * component. A touch or a config response ends the wait earlier.
     */
    protected int maxWaitMs = 500;
    /**
     * Created in startAds. onBackPressed sets it to null, after which both show methods skip
     * AdMob.
     */
    com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Created in startAds, and destroyed and cleared in onDestroy.
     */
    InterstitialAd facebookInterstitial;
    /**
     * Kept in a field so that onConsentFormLoaded can show the form that was built and loaded in
     * the consent callback.
     */
    ConsentForm consentForm;

    /**
     * Set once an interstitial is on screen. After that neither show method shows another ad and
     * the fallback timer does not launch, so MainActivity waits for the ad's close, dismiss or
     * click callback.
     */
    private boolean adShown = false;
    /**
     * Set just before startActivity in launchMain. launchMain, both show methods and the fallback
     * timer check it.
     */
    private boolean launched = false;
    /**
     * Set in onStop. The show methods then show no ad, but launchMain can still run.
     */
    private boolean stopped = false;
    private boolean adsRequested = false;
    /**
     * Written on the loader thread in its finally block, and handed to the application in
     * launchMain.
     */
    private AppComponent component;
    /**
     * Each flag records one network's load failure. The second failure to arrive starts
     * MainActivity.
     */
    private boolean facebookFailed = false;
    private boolean adMobFailed = false;

    private Thread loaderThread;
    /**
     * Both the timeout timer (through runOnUiThread) and the fetch listener (a Task listener with
     * no executor runs on the main thread) check and set this flag on the UI thread.
     */
    private boolean configFetched = false;
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WeatherController weatherController = (WeatherController) ServiceLocator.getService(WeatherController.class.getName());

        final ConsentInformation consentInformation=ConsentInformation.getInstance(this);

        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

        // fetch(0L) below passes a cache expiration of zero seconds, so values cached by an
        // earlier fetch are not taken as fresh.
        com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings configSettings = new com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(configSettings);
        // getString returns these defaults until a fetched set is activated, and keeps returning
        // them when the fetch fails or times out.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

        // Fallback: if the fetch has not completed after configTimeout seconds, load data with
        // whatever values remoteConfig holds. configFetched is set by whichever path loads first,
        // so the other one (a fetch completing later, or this timer) loads nothing again.
        new Timer().schedule(new TimerTask() {
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the check and loadWeatherData are
                // posted to the UI thread. With configTimeout at 5, for example, this runs after
                // 5000 ms.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if( !configFetched ) {
                            configFetched = true;
                            loadWeatherData(weatherController,consentInformation);
                        }
                    }
                });
            }
        }, WeatherController.configTimeout * 1000);

        remoteConfig.fetch(0L).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {

            @Override
            public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {

                if (task.isSuccessful()){
                    System.out.print("FIREBASE CONFIG : "+remoteConfig.getString("mainserver"));
                    // Activation makes the fetched values visible to the getString calls in
                    // loadWeatherData.
                    remoteConfig.activateFetched();
                } else {
                    System.out.print("FIREBASE CONFIG : NONE ");
                }

                // A fetch that finishes after the timer has already loaded data is still activated
                // above, and only the second data load is skipped.
                if (!configFetched) {
                    configFetched = true;
                    loadWeatherData(weatherController,consentInformation);
                }

            }

        });

        setContentView(R.layout.splash);
        findViewById(R.id.splashloader).setVisibility(View.VISIBLE);
        TextView appname = (TextView) findViewById(R.id.appname_splash);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "RobotoB.ttf");
        appname.setTypeface(typeFace);

        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setMessage(getResources().getString(R.string.serverproblem_string));
        builder.setTitle(getResources().getString(R.string.app_name));
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.quit_string), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.create();
        new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                String error = "Whaaaatt = " + mesg.what;
                Runnable runnable = new Runnable() {
                    public void run() {
                        try{
                            if( !isFinishing())
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if(!launched && !adShown)
                                    launchMain();
                                }
                            });
                        } catch(Exception e){}
                    }
                };
                runOnUiThread(runnable);

            }
        };

        // Waits until data arrives, the screen is touched or maxWaitMs passes, then builds
        // component in finally so an interrupt still creates it. launchMain reads component,
        // which is set only once this thread reaches finally.
        loaderThread = new Thread() {
            public void run() {
                int waited = 0;
                try {
                    // Each pass sleeps 100 ms, and time is counted only while the activity is
                    // still waiting. If waitingForData is cleared during a sleep, the loop ends
                    // right after that sleep without adding another 100.
                    while(waitingForData && waited < maxWaitMs ) {
                        sleep(100);
                        if(waitingForData) {
                            waited += 100;
                        }
                    }
                } catch (Exception e) {
                    // interrupted: go on and create the component
                } finally {
                    Date date = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    dateFormat.format(date);
                    // Needs the application context to be a MeteoMaroc; any other class throws
                    // ClassCastException on this background thread.
                    component = new AppComponent((MeteoMaroc) getApplication().getApplicationContext());
                }
            }
        };
        loaderThread.start();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down ends the wait. Returning true consumes every touch event that reaches
        // the activity.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            waitingForData = false;
        }
        return true;
    }

    /**
     * Shows AdMob if it has loaded, or else Facebook if it has loaded and isLocationEnabled is
     * true. It does nothing once an ad was shown, MainActivity was launched or the activity is
     * stopped. Both networks' onAdLoaded can call it, and the adShown check keeps the result to
     * one ad.
     */
    public void showAdmobThenFacebook(){

        if(!adShown && !launched) {

            AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());

            if (adMobInterstitial != null && adMobInterstitial.isLoaded() && !stopped) {
                adMobInterstitial.show();
                adShown = true;

            } else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && settings.isLocationEnabled() && !stopped) {
                facebookInterstitial.show();
                adShown = true;
            }
        }

    }

    /**
     * Reverse order of showAdmobThenFacebook: Facebook comes first, and AdMob is the second choice
     * only when isDarkMode is true.
     */
    public void showFacebookThenAdmob(){

        if(!adShown && !launched) {

            AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());

            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded() && !stopped) {
                facebookInterstitial.show();
                adShown = true;

            } else if (adMobInterstitial != null && adMobInterstitial.isLoaded() && settings.isDarkMode()&& !stopped) {
                adMobInterstitial.show();
                adShown = true;
            }

        }

    }

    /**
     * Reached from the consent callbacks. It builds both interstitials with their listeners, loads
     * the networks that the settings enable, and arms a fallback launch.
     */
    private void startAds(){

        adsRequested = true;

        final AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());

        // The Facebook interstitial is built on the application context from MeteoMaroc, and the
        // AdMob one on this activity.
        facebookInterstitial = new com.facebook.ads.InterstitialAd(MeteoMaroc.getAppContext(),"");
        adMobInterstitial= new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

                // Dismissing the Facebook ad is the normal way out of the splash once that ad was
                // shown.
                launchMain();

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

                // facebookFailed is set here and adMobFailed in the AdMob onAdFailedToLoad(int). Whichever of
                // the two runs second starts MainActivity.
                facebookFailed = true;
                if( adMobFailed )
                    launchMain();

            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

                AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());
                // Example: with FACEBOOK as the network for the city and location enabled,
                // Facebook goes first. With isDarkMode true, ADMOB as the network and location
                // disabled, AdMob goes first. With location disabled and isDarkMode false, nothing
                // is shown and the fallback timer launches.
                if ((WeatherUtils.getAdNetwork(settings.getCityName(), 0).equals(AdNetwork.FACEBOOK) || !settings.isDarkMode()) && settings.isLocationEnabled()) {
                    showFacebookThenAdmob();
                } else if(settings.isDarkMode()){
                    showAdmobThenFacebook();
                }

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

                // A click starts MainActivity at once, while the ad is still open.
                launchMain();

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

        // The request is built by AppSettings and used only when isDarkMode leads to an AdMob load
        // below.
        final com.google.android.gms.ads.AdRequest adRequest = settings.getAdRequest();

        adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());
                // Example: with a network other than ADMOB and location enabled, Facebook goes
                // first. With isDarkMode false and location disabled, the outer branch is taken
                // but the inner check shows nothing. With ADMOB as the network and isDarkMode
                // true, AdMob goes first.
                if ((! WeatherUtils.getAdNetwork(settings.getCityName(),0).equals(AdNetwork.ADMOB) && settings.isLocationEnabled()) || !settings.isDarkMode()) {
                    if(settings.isLocationEnabled())
                        showFacebookThenAdmob();

                }else  if(settings.isDarkMode()){
                    showAdmobThenFacebook();

                }

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adMobFailed = true;
                if( facebookFailed )
                    launchMain();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the AdMob ad is the normal way out of the splash once that ad was shown.
                launchMain();
            }
        });

        // The second if is not an else, so when both flags are set both networks load and
        // whichever onAdLoaded shows first wins through adShown. A network that is never loaded
        // never reports a failure, so a single network's failure does not launch on its own; the
        // fallback timer does.
        if (settings.isLocationEnabled()) {
            if(facebookInterstitial != null)
            facebookInterstitial.loadAd();
        } if(settings.isDarkMode()){

            adMobInterstitial.loadAd(adRequest);

        }

        // Fallback launch after getWidgetCount() seconds, for example 4 gives 4000 ms, unless an
        // ad is showing or the launch has already happened.
        new Timer().schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(!launched && !adShown)
                        launchMain();
                    }
                });
            }
        }, settings.getWidgetCount() * 1000);

        // With neither network enabled, no ad callback will come, so the launch happens now. The
        // timer's later run then finds launched set.
        if(!settings.isLocationEnabled() && !settings.isDarkMode())
            launchMain();

    }

    @Override
    protected void onDestroy() {

        // Releases the Facebook ad's resources before the activity goes away.
        if(facebookInterstitial != null){
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        super.onDestroy();

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();

    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes the activity. Later ad callbacks and the fallback timer
        // then reach launchMain while isFinishing is true, and start nothing.
        super.onBackPressed();

        if(facebookInterstitial != null)
        facebookInterstitial.destroy();

        // With the reference cleared, both show methods skip AdMob.
        adMobInterstitial = null;

        finish();

    }

    /**
     * Runs at most once because of launched, and not once the user has left the splash (finishing).
     * The splash is finished first and the incoming action is forwarded. finish() happens even if
     * startActivity throws, and the exception is swallowed.
     */
    private void launchMain(){

        final AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());
        if(!launched && !isFinishing()){

            ((MeteoMaroc)getApplication()).setComponent(component);

            // Calling finish first makes isFinishing true, so any later call stops at the guard
            // even when launched was never set.
            finish();

            Intent intent = null;

            try {

                intent = new Intent(this, MainActivity.class);
                intent.setAction(getIntent().getAction());

                launched = true;

                startActivity(intent);

            } catch (Exception e) {

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);

            }

        }

    }

    /**
     * Runs once, from whichever of the fetch listener or the timeout timer gets there first. It
     * points WeatherController at the main and articles hosts taken from remote config, then
     * starts the AdConfig request and the consent query side by side, and neither waits for the
     * other.
     */
    private void loadWeatherData( final WeatherController weatherController, final ConsentInformation consentInformation){

        weatherController.setServerHosts(remoteConfig.getString( "WEATHER_ROMANIA_SRV_MAIN" ) , remoteConfig.getString( "WEATHER_ROMANIA_SRV_ARTICLES" ));

        String configUrl = weatherController.configDataUrl + "Romania";

        // Volley delivers the parsed AdConfig to onResponse on the main thread.
        GsonRequest configRequest = new GsonRequest<AdConfig>(configUrl, AdConfig.class, null, new Response.Listener<AdConfig>() {
            @Override
            public void onResponse(AdConfig adConfig) {

                applyConfig(adConfig);

            }

            public void applyConfig(AdConfig adConfig){

                // Clearing the wait comes first, so the loader thread stops polling even if a
                // parse below throws.
                waitingForData = false;
                AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherController.class.getName());

                settings.setAdConfig(adConfig);
                settings.setDate(adConfig.getDate());
                // getHour must be a decimal integer string. Otherwise parseInt throws
                // NumberFormatException and none of the settings below are applied.
                settings.setHour(Integer.parseInt(adConfig.getHour()));
                Date date = new Date();
                SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");
                simpleFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

                // A null or "no" value turns notifications off with a request time of 3600000 ms,
                // which is one hour. "infinite" turns them on with one hour. Any other value is
                // read as seconds, so "90" gives 90000 ms, and a non-numeric value throws.
                String period = adConfig.getAd();
                if( period == null || period.equals("no")) {
                    settings.setNotificationsEnabled(false);
                    settings.setRequestTime(3600000);
                } else if( period != null && period.equals("infinite")) {
                    settings.setNotificationsEnabled(true);
                    settings.setRequestTime((long) (3600000));
                } else if( period != null ){
                    settings.setNotificationsEnabled(true);
                    settings.setRequestTime((long) (Integer.parseInt(period) * 1000));
                }

                // Here and in the next blocks, a flag is true only for the exact string "1", and
                // any other value gives false.
                if(adConfig.getAdSmall().equals("1"))
                    settings.setAutoRefresh(true);
                else
                    settings.setAutoRefresh(false);

                if(adConfig.getAdBig().equals("1"))
                    settings.setVibrate(true);
                else
                    settings.setVibrate(false);

                if(adConfig.getAdArticles().equals("1"))
                    settings.setSoundOn(true);
                else
                    settings.setSoundOn(false);

                settings.setRetryCount(adConfig.getActionsAdTrigger1());
                settings.setMaxItems(adConfig.getActionsAdTrigger2());

                // Only "WINTER", in any letter case, gives WINTER. Every other season string gives
                // SUMMER.
                if(adConfig.getSeason().equalsIgnoreCase("WINTER"))
                    settings.setSeason(Season.WINTER);
                else
                    settings.setSeason(Season.SUMMER);

                // Written as "1".equals(...), so a null field reads as false here and in the next
                // check.
                if( "1".equals(adConfig.getFanBig()) )
                    settings.setCompactMode( true );
                else
                    settings.setCompactMode( false );

                if( "1".equals(adConfig.getAdLaunch()) )
                    settings.setVerbose( true );
                else
                    settings.setVerbose( false );

                if(adConfig.getFanLaunch().equals("1"))
                    settings.setLandscape(true);
                else
                    settings.setLandscape(false);

                settings.setPageSize(adConfig.getAdLaunchTimeout());
                settings.setSplashDelay(Integer.parseInt(adConfig.getMaxBigAds()));

                // The home city changes only when the config carries a non-null, non-empty value;
                // otherwise the current one stays.
                if( adConfig.getBigAdId() != null && !"".equals(adConfig.getBigAdId()) )
                settings.setHomeCity(adConfig.getBigAdId());

                settings.setCacheKey(adConfig.getBigAdPriority());
                // Integer.valueOf results are unboxed into the setters, and a non-numeric hour
                // throws NumberFormatException.
                settings.setMorningHour(Integer.valueOf(adConfig.getMorningHour()));
                settings.setNoonHour(Integer.valueOf(adConfig.getNoonHour()));
                settings.setEveningHour(Integer.valueOf(adConfig.getEveningHour()));

            }

        }, new Response.ErrorListener() {

            // A failed request is ignored: waitingForData stays set, so the loader waits out its
            // full maxWaitMs, and the settings keep their earlier values.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, false);

        // Queued on the Volley queue held by ArticlesApplication, and the call returns at once.
        ArticlesApplication.getInstance().addToRequestQueue(configRequest);

        String[] publisherIds = {"pub-0000000000000000"};

        // Not chained to the config request, so the two callbacks can arrive in either order.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override

            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // Both values are stored on the controller before the branch below can start ads.
                weatherController.setPersonalizedAds(consentInformation.isRequestLocationInEeaOrUnknown());
                weatherController.setConsentStatus(consentStatus);

                // If isRequestLocationInEeaOrUnknown() is true and the status is not PERSONALIZED, NON_PERSONALIZED starts ads
                // at once and UNKNOWN opens the consent form first. Every other case starts ads
                // directly.
                if (consentInformation.isRequestLocationInEeaOrUnknown() && !consentStatus.equals(ConsentStatus.PERSONALIZED)) {

                    if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {

                        startAds();

                    } else if (consentStatus.equals(ConsentStatus.UNKNOWN)) {

                        URL  privacyUrl = null;
                        try {
                            // The same privacy page as the About screen, with the default locale's
                            // language code appended.
                            privacyUrl = new URL("http://www.privacy-host.example/myprivacyen.php?app=wrofr&lang="+Locale.getDefault().getLanguage());
                        }
                        catch(MalformedURLException expatae) {
                            expatae.printStackTrace();
                        }

                        // The form offers both personalized and non-personalized choices, and ads
                        // start once it closes whatever the user picked.
                        consentForm = new ConsentForm.Builder(SplashActivity.this, privacyUrl).withListener(new ConsentFormListener() {
                            @Override
                            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                                // Consent form was closed.
                                startAds();

                            }
                            @Override
                            public void onConsentFormError(String errorDescription) {

                                // Consent form error: go on without the user's choice.
                                startAds();
                            }
                            @Override
                            public void onConsentFormOpened() {

                                // Consent form is now open.
                            }
                            @Override
                            public void onConsentFormLoaded() {
                                // Consent form has been loaded; show it.
                                consentForm.show();
                            }
                        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();

                        // Loading is asynchronous, and the form appears from onConsentFormLoaded.
                        consentForm.load();

                    }

                } else {

                    startAds();

                }

            }
            @Override

            public void onFailedToUpdateConsentInfo(String errorDescription) {

                // User's consent status failed to update: the ads still load, so the splash goes on.
                startAds();

            }

        });

    }

}
