package com.apps.weather.map;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers MapFrame draws over a map.
 */
public class MapData2 {

    private List<MapEntry> entries = new ArrayList<MapEntry>();

    public List<MapEntry> getEntries() {
        return entries;
    }
}
