/*
 * Units for speed values: kilometres per hour or miles per hour.
 */
package com.apps.weather;

public enum SpeedUnit {
    KMPH, MPH;
}
