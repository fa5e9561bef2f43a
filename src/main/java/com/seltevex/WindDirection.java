/*
 * Four region values plus NONE; DayDataView reads one from AppSettings.getTracker.
 */
package com.seltevex;

public enum WindDirection {
	
	EAST, CENTER, WEST, SOUTH, NONE
	
}
