/*
 * Ad providers ranked by AppSettings.getNetworkPriority, one value each.
 */
package com.apps.weather;

public enum AdNetwork {
    FACEBOOK, ADMOB, MOPUB;
}
