package com.apps.helpers;

/**
 * Made by the city pickers before they read the location.
 */
public class LocationHelper {
}
