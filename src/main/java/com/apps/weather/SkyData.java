/*
 * Keeps per-day moon data keyed by DayIndex: age, phase, and rise and set hours, read back one day
 * at a time.
 */
package com.apps.weather;

import java.util.HashMap;

public class SkyData {


    private HashMap<DayIndex, Integer> ages = new HashMap<DayIndex, Integer>();
    private HashMap<DayIndex, MoonPhase> phases = new HashMap<DayIndex, MoonPhase>();
    private HashMap<DayIndex, Integer> riseHours = new HashMap<DayIndex, Integer>();
    private HashMap<DayIndex, Integer> setHours = new HashMap<DayIndex, Integer>();

    public int getAge(DayIndex dayIndex) {
        // A day with no stored age unboxes null and throws NullPointerException, whereas getPhase
        // simply returns null.
        return ages.get(dayIndex);
    }

    public MoonPhase getPhase(DayIndex dayIndex) {
        return phases.get(dayIndex);
    }
}
