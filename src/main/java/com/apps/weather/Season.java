/*
 * Two seasons, winter and summer, as passed to AppSettings.setSeason.
 */
package com.apps.weather;

public enum Season {

    WINTER, SUMMER;
}
