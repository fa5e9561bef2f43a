/*
 * User actions that WeatherController's interstitial-ad checks receive as input.
 */
package com.apps.weather;

public enum AdEvent {
    MAP_SLIDING,
    MENU_SELECTION,
    PERIOD_SELECTION,
    MAP_MODE_SELECTION,
    ARTCILE_SELECTION,
    ALERT_MENU_SELECTION;


}
