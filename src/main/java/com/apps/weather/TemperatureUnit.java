/*
 * Temperature units; WeatherController selects F only for the preference value "f".
 */
package com.apps.weather;

public enum TemperatureUnit {
    C,
    F;
}
