package com.apps.weather;

/**
 * The seven forecast days; NONE means no day.
 */
public enum DayIndex {
    NONE, DAY_ONE, DAY_TWO, DAY_THREE, DAY_FOUR, DAY_FIVE, DAY_SIX, DAY_SEVEN
}
