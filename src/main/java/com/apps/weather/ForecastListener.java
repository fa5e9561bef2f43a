/*
 * Callback run by ForecastRepository whenever a city is stored or replayed.
 */
package com.apps.weather;

public interface ForecastListener {
    void onForecastChanged(CityForecast city);
}
