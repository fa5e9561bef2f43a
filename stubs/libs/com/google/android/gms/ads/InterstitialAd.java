// Stand-in for the Google Mobile Ads SDK's InterstitialAd: never has an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {

    /**
     * Delay of the "no fill" answer, standing for the request's round trip. It also keeps a caller
     * that reloads on every failure from spinning the main looper.
     */
    static final long NO_FILL_DELAY_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers "no fill" (error code 3) after NO_FILL_DELAY_MS to the listener set at that time. */
    public void loadAd(AdRequest request) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(3);
                }
            }
        }, NO_FILL_DELAY_MS);
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
