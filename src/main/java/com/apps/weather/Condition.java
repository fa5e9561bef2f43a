package com.apps.weather;

/**
 * Weather conditions that WeatherUtils reads from the server's condition codes.
 */
public enum Condition {
    SUNNY, PARTLY_CLOUDY, CLOUDY, RAIN, SHOWERS, STORM, SNOW, FOG
}
