/*
 * A lazily created, process-wide holder of a default tile list that contains a single MAP tile.
 */
package com.apps.mainpage;

import java.util.ArrayList;
import java.util.List;

public class TileProvider {

    private static TileProvider instance;

    public static TileProvider getInstance() {
        if(instance == null) {
            instance = new TileProvider();
        }
        return instance;
    }

    private List<WidgetConfig> tiles;
    private List<WidgetConfig> cachedTiles;

    public List<WidgetConfig> getTiles() {

        // The first call builds the list; later calls return that same list instance, so any
        // changes callers make to it persist.
        if(cachedTiles == null) {
            createDefaultTiles();
        }
        cachedTiles = tiles;
        return cachedTiles;
    }

    private void createDefaultTiles() {
        tiles = new ArrayList<>();

        WidgetConfig wconfig = new WidgetConfig();
        wconfig.setType(TileType.MAP.getKey());
        tiles.add(wconfig);
    }
}
