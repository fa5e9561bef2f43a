package com.apps.util;

/**
 * Rise and set times of the Sun and the Moon at a place, as Julian days (UT), for the first event
 * after a given moment. Positions come from the low-precision formulas of the Astronomical Almanac
 * (Sun to about 0.01 degree, Moon to a few tenths); rise and set are found by stepping the
 * altitude in ten-minute steps through the next two days against the horizon: refraction plus
 * the Sun's semi-diameter for the Sun, refraction, semi-diameter and parallax for the Moon.
 */
public class Ephemeris {

    /**
     * Refraction at the horizon.
     */
    public enum Horizon {
        HORIZON_34arcmin(34 / 60.0);

        final double degrees;

        Horizon(double degrees) {
            this.degrees = degrees;
        }
    }

    private static final double RAD = Math.PI / 180;
    private static final double STEP = 10 / 1440.0;

    public double sunRise, sunSet, moonRise, moonSet;

    private final double start;
    private final double longitude;
    private final double latitude;
    private double refraction = Horizon.HORIZON_34arcmin.degrees;

    /**
     * A moment in UT and a place, longitude (east positive) and latitude in radians.
     */
    public Ephemeris(int year, int month, int day, int hour, int min, int sec, double longitude, double latitude) {
        if (month <= 2) {
            year--;
            month += 12;
        }
        int century = year / 100;
        start = Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day
                + 2 - century + century / 4 - 1524.5 + (hour + min / 60.0 + sec / 3600.0) / 24;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public void setHorizon(Horizon horizon) {
        refraction = horizon.degrees;
    }

    /**
     * Fills the four times; an event that does not happen within two days is left NaN.
     */
    public void compute() {
        sunRise = sunSet = moonRise = moonSet = Double.NaN;
        double previousSun = sunAltitude(start);
        double previousMoon = moonAltitude(start);
        for (double jd = start + STEP; jd <= start + 2; jd += STEP) {
            double sun = sunAltitude(jd);
            double moon = moonAltitude(jd);
            if (Double.isNaN(sunRise) && previousSun < 0 && sun >= 0) {
                sunRise = crossing(jd, previousSun, sun);
            }
            if (Double.isNaN(sunSet) && previousSun >= 0 && sun < 0) {
                sunSet = crossing(jd, previousSun, sun);
            }
            if (Double.isNaN(moonRise) && previousMoon < 0 && moon >= 0) {
                moonRise = crossing(jd, previousMoon, moon);
            }
            if (Double.isNaN(moonSet) && previousMoon >= 0 && moon < 0) {
                moonSet = crossing(jd, previousMoon, moon);
            }
            previousSun = sun;
            previousMoon = moon;
        }
    }

    /**
     * Time where the altitude, linear over the step ending at jd, crosses zero.
     */
    private static double crossing(double jd, double before, double after) {
        return jd - STEP * after / (after - before);
    }

    /**
     * Altitude of the Sun's upper limb above the refracted horizon, in degrees.
     */
    private double sunAltitude(double jd) {
        double n = jd - 2451545.0;
        double g = (357.528 + 0.9856003 * n) * RAD;
        double lambda = (280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)) * RAD;
        double epsilon = (23.439 - 0.0000004 * n) * RAD;
        double ra = Math.atan2(Math.cos(epsilon) * Math.sin(lambda), Math.cos(lambda));
        double dec = Math.asin(Math.sin(epsilon) * Math.sin(lambda));
        return altitude(jd, ra, dec) + refraction + 16 / 60.0;
    }

    /**
     * Altitude of the Moon's upper limb above the refracted horizon, seen from the Earth's
     * surface, in degrees.
     */
    private double moonAltitude(double jd) {
        double n = jd - 2451545.0;
        double t = n / 36525;
        double lambda = (218.32 + 481267.881 * t
                + 6.29 * sin(135.0 + 477198.87 * t) - 1.27 * sin(259.3 - 413335.36 * t)
                + 0.66 * sin(235.7 + 890534.22 * t) + 0.21 * sin(269.9 + 954397.74 * t)
                - 0.19 * sin(357.5 + 35999.05 * t) - 0.11 * sin(186.5 + 966404.03 * t)) * RAD;
        double beta = (5.13 * sin(93.3 + 483202.02 * t) + 0.28 * sin(228.2 + 960400.89 * t)
                - 0.28 * sin(318.3 + 6003.15 * t) - 0.17 * sin(217.6 - 407332.21 * t)) * RAD;
        double parallax = 0.9508 + 0.0518 * cos(135.0 + 477198.87 * t) + 0.0095 * cos(259.3 - 413335.36 * t)
                + 0.0078 * cos(235.7 + 890534.22 * t) + 0.0028 * cos(269.9 + 954397.74 * t);
        double epsilon = (23.439 - 0.0000004 * n) * RAD;
        double ra = Math.atan2(Math.sin(lambda) * Math.cos(epsilon) - Math.tan(beta) * Math.sin(epsilon),
                Math.cos(lambda));
        double dec = Math.asin(Math.sin(beta) * Math.cos(epsilon)
                + Math.cos(beta) * Math.sin(epsilon) * Math.sin(lambda));
        // parallax lowers the Moon by about its value; the semi-diameter is 0.2725 of it
        return altitude(jd, ra, dec) - 0.7275 * parallax + refraction;
    }

    /**
     * Geometric altitude in degrees of a body at right ascension ra and declination dec (radians).
     */
    private double altitude(double jd, double ra, double dec) {
        double siderealTime = (280.46061837 + 360.98564736629 * (jd - 2451545.0)) * RAD;
        double hourAngle = siderealTime + longitude - ra;
        return Math.asin(Math.sin(latitude) * Math.sin(dec)
                + Math.cos(latitude) * Math.cos(dec) * Math.cos(hourAngle)) / RAD;
    }

    private static double sin(double degrees) {
        return Math.sin(degrees * RAD);
    }

    private static double cos(double degrees) {
        return Math.cos(degrees * RAD);
    }

    /**
     * A Julian day as {year, month, day, hour, minute, second} (UT, to the nearest second).
     */
    public static int[] toTimeFields(double jd) {
        long z = (long) Math.floor(jd + 0.5);
        long seconds = Math.round((jd + 0.5 - z) * 86400);
        if (seconds == 86400) {
            z++;
            seconds = 0;
        }
        long a = z;
        if (z >= 2299161) {
            long alpha = (long) ((z - 1867216.25) / 36524.25);
            a = z + 1 + alpha - alpha / 4;
        }
        long b = a + 1524;
        long c = (long) ((b - 122.1) / 365.25);
        long d = (long) (365.25 * c);
        long e = (long) ((b - d) / 30.6001);
        int day = (int) (b - d - (long) (30.6001 * e));
        int month = (int) (e < 14 ? e - 1 : e - 13);
        int year = (int) (month > 2 ? c - 4716 : c - 4715);
        return new int[]{year, month, day, (int) (seconds / 3600), (int) (seconds % 3600 / 60), (int) (seconds % 60)};
    }
}
