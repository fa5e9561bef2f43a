package com.apps.views;

/**
 * What the maps show for each city.
 */
public enum ForecastView {
    WEATHER_CONDITION, WIND, EPHEMERIS, POP, TIDE
}
