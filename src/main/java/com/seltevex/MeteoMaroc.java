/*
 * Application subclass that starts crash reporting and registers shared ForecastRepository,
 * WeatherController and CityRepository instances in ServiceLocator when the process starts, before
 * any activity looks them up. It also keeps the application Context in a static field for code
 * that has no Context of its own.
 */
package com.seltevex;

import android.content.Context;

import com.apps.articles.ArticlesApplication;
import com.apps.component.AppComponent;
import com.apps.repository.CityRepository;
import com.apps.util.ServiceLocator;
import com.apps.weather.ForecastRepository;
import com.apps.weather.WeatherController;

import org.acra.ACRA;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraHttpSender;
import org.acra.sender.HttpSender;

// Reports go to the backend on this machine (its stand-in's default port, stubs/backend).
@AcraHttpSender(uri = "http://127.0.0.1:18089/api/acra/acra.php", httpMethod = HttpSender.Method.POST)
@AcraCore
public class MeteoMaroc extends ArticlesApplication {
    private static Context appContext;
    private AppComponent component;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA is initialized in attachBaseContext, the earliest application callback, so crashes
        // during onCreate are reported too.
        ACRA.init(this);
    }


    public void setComponent(AppComponent component) {
        this.component = component;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        // Before any activity: WeatherController's constructor looks the repository up.
        ServiceLocator.register(ForecastRepository.class.getName(), new ForecastRepository());
        ServiceLocator.register(WeatherController.class.getName(), new WeatherController());
        ServiceLocator.register(CityRepository.class.getName(), new CityRepository());

    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }



}
