/*
 * Part-of-day labels that tag forecast entries and pick DaySchedule slots.
 */
package com.apps.weather;

public enum DayPart {
    MORNING, NOON, EVENING, NIGHT, DAY, HOUR
}
