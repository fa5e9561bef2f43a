package com.apps.articles;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ad views of a list, loads them with the settings' ad request and tells the listeners
 * when one has loaded.
 */
public class AdHelper extends ArticleFeed {

    private final List<AdView> adViews = new ArrayList<AdView>();

    public AdHelper(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    public synchronized void attachAd(AdView adView) {
        adViews.add(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                notifyListeners();
            }
        });
    }

    public void loadAd(AdView adView) {
        adView.loadAd(getAdRequest());
    }

    /**
     * The ad view attached in that order, or null while fewer have been attached.
     */
    public synchronized Object getAd(int adIndex) {
        return adIndex < adViews.size() ? adViews.get(adIndex) : null;
    }

    public synchronized void destroy() {
        for (AdView adView : adViews) {
            adView.destroy();
        }
        adViews.clear();
    }
}
