// Stand-in for the Google Mobile Ads SDK's AdMobAdapter: only its class names the extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
