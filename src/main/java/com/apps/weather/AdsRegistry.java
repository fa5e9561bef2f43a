package com.apps.weather;

/**
 * Handed to AppSettings.setRefreshListener; WeatherController only keeps it. No caller registers
 * one.
 */
public class AdsRegistry {
}
