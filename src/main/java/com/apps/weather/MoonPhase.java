/*
 * The eight moon phases in cycle order, from new through waning crescent.
 */
package com.apps.weather;

public enum MoonPhase {

    NEW, WAXING_CRESCENT, FIRST_QUARTER, WAXING_GIBBOUS, FULL, WANING_GIBBOUS, LAST_QUARTER, WANING_CRESCENT
}
