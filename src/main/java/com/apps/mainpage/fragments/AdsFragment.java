/*
 * Builds the main-page ad tile. onCreateView inflates the tile layout, creates a Google Mobile Ads
 * AdView in code, centres it in the ad container and passes the ad's pixel width to setEdgeOffset.
 * It then starts loading an ad with the request supplied by the WeatherController service. The
 * animation callbacks are empty, so unlike the other tiles here this one opens no screen when its
 * animation ends.
 */
package com.apps.mainpage.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.apps.mainpage.BaseWidgetFragment;
import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdSize;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

/**
 * View that supports the ads on mainpage
 */
public class AdsFragment extends BaseWidgetFragment {

    /**
     * The view that this widget manages
     */
    View rootView;



    public AdsFragment() {

    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.widget_fragment_ads, container, false);

        RelativeLayout adcontainer = (RelativeLayout) rootView.findViewById(R.id.adcontainer);
        // The AdView is built in code rather than in the layout, so its size and ad unit id are
        // both set on it below before loadAd is called.
        AdView adView = new AdView(getActivity());
        RelativeLayout.LayoutParams relativeparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        adView.setLayoutParams(relativeparams);


        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);


        // MEDIUM_RECTANGLE is 300 by 250 dp, so on a screen of density 2 the width passed on is
        // 600 pixels.
        int width = AdSize.MEDIUM_RECTANGLE.getWidthInPixels(MeteoMaroc.getAppContext());
        setEdgeOffset(width);

        adView.setAdUnitId(getString(R.string.ad_mainpage_rectangle_bloc_id_admob));
        adcontainer.addView(adView);

        ServiceLocator serviceLocator = ServiceLocator.instance;
        AppSettings weatherController = serviceLocator.getService(WeatherController.class.getName());

        // The ad request comes from the settings service rather than being built in this tile.
        adView.loadAd(weatherController.getAdRequest());

        return rootView;
    }

    int index = 0;

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
