/*
 * Callback an observer of a CityForecast receives once that city has loaded.
 */
package com.apps.weather;

public interface ForecastObserver {
    void onForecastLoaded(CityForecast cityForecast);
}
