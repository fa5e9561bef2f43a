/*
 * Read access to forecasts by city id, implemented by ForecastRepository.
 */
package com.apps.weather;

import java.util.Collection;

public interface ForecastSource {
    Collection<CityForecast> getCities();

    CityForecast getCity(int cityCode);
}
