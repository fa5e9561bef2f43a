package com.apps.mainpage.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.a.b.h_2;
import com.apps.articles.ArticlesApplication;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.util.ServiceLocator;
import com.apps.weather.AdEvent;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.c.a.u;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

import java.util.Locale;

public class SatelliteFragment extends BaseWidgetFragment {

    String url;

    /**
     * The view that this widget manages
     */
    private View rootView;

    com.android.volley.toolbox.h imageLoader;

    public SatelliteFragment() {
        imageLoader = ArticlesApplication.getInstance().getImageLoader();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_fragment_satelite, container, false);

        ServiceLocator serviceLocator = ServiceLocator.instance;
        WeatherController weatherController = (WeatherController) serviceLocator.getService(WeatherController.class.getName());

        url = weatherController.alertDetailUrl + "&count=Romania" + "&phonelang=" + Locale.getDefault().getDisplayLanguage();

        ((com.a.b.b.b.a.a_2) h_2.a(MeteoMaroc.getAppContext()).b(url))
                .a()
                .a(new com.a.a.b.f<com.google.b.g>() {
                    @Override
                    public void a(Exception e, com.google.b.g aEmails) {
                        if (e != null) {
                            return;
                        }

                        if (aEmails != null) {


                            for (int i = 0; i < aEmails.a(); i++) {

                                com.google.b.m jsonObject = aEmails.a(i).l();
                                ImageView img = (ImageView) rootView.findViewById(R.id.image);
                                img.setVisibility(View.VISIBLE);
                                String smallimage = jsonObject.a("smallimage").c();

                                loadImage(img, smallimage);


                            }
                        }


                    }
                });

        return rootView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ServiceLocator serviceLocator = ServiceLocator.instance;
        AppSettings weatherController = (AppSettings) serviceLocator.getService(WeatherController.class.getName());

        weatherController.getOrder(AdEvent.MAP_MODE_SELECTION);
        MainActivity mainActivity = weatherController.getMainActivity();

        String title = mainActivity.getString(R.string.drawer_alert_title);
        mainActivity.showFragmentForTitle(title, null);
    }

    private void loadImage(final ImageView img, String imageUrl) {
        // load from the internet
        com.c.a.u.a aBuilder = new u.a(MeteoMaroc.getAppContext());
        aBuilder.a(new u.c() {
            @Override
            public void a(u uu, Uri uri, Exception e) {
                onLoadFinished();
            }
        });
        if (imageUrl == null || "".equals(imageUrl)) {
            return;
        }
        aBuilder.a().a(imageUrl).a(img);
    }

    public void onLoadFinished() {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
