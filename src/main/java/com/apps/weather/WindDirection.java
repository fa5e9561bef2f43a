/*
 * Eight compass directions plus VARIABLE, which getWindAngle treats as 0 degrees.
 */
package com.apps.weather;

public enum WindDirection {
    NORTH, EAST, WEST, SOUTH, NORTH_WEST, NORTH_EAST, SOUTH_WEST, SOUTH_EAST, VARIABLE
}
