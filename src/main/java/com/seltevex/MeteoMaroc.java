package com.seltevex;

import android.content.Context;

import com.apps.articles.ArticlesApplication;
import com.apps.component.AppComponent;

import org.acra.ACRA;
import org.acra.sender.HttpSender;

@org.acra.a.b(a ="http://203.0.113.10/api/acra/acra.php", d = HttpSender.Method.POST)
@org.acra.a.c(e = false)
public class MeteoMaroc extends ArticlesApplication {
    private static Context appContext;
    private AppComponent component;


    /**
     * ACRA starts here, before onCreate, so crashes later in startup are reported too.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ACRA.init(this);
    }


    public void setComponent(AppComponent component) {
        this.component = component;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();


    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }



}
