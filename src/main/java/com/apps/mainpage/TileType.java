/*
 * Lists every dashboard tile kind with its width and height in grid cells and the string key
 * stored as a WidgetConfig type. TileWidgetView sizes each tile from the spans and picks its
 * fragment by constant.
 */
package com.apps.mainpage;

public enum TileType {
    GOOGLE_MAP (2,2, "googlemap"),
    MAP (2, 2, "map"),
    MAP_ADDITIONAL (2,2, "mapadditional"),
    CITY (2, 3, "locality"),
    EPHEMERIS (1, 1, "ephemeris"),
    NEWS (2, 1, "news"),
    ADD_WIDGET (1, 1, "add_widget"),

    CITY_IMAGE(2, 1, "cityimage"),
    HOURLY(2, 1, "hourlycity"),
    CITY_HIGH_LOW_TEMPERATURE(2,1,"highlowtemperature"),
    SATELITE (2, 1, "sateliteimage"),
    RADAR (1, 1, "radarimage"),
    CITY_ONE_DAY (1,1,"cityoneday"),
    CITY_ONE_PERIOD (1, 1, "cityoneperiod"),
    ALERT (1, 1,"alert"),
    ALERT_IMAGE (1, 1, "alertimage"),
    NATIVE_ADD (2, 1, "nativead"),
    ;

    private int widthSpan = 0;
    private int heightSpan = 0;
    private String key = "";

    TileType(int widthSpan, int heightSpan, String key) {
        this.widthSpan = widthSpan;
        this.heightSpan = heightSpan;
        setKey(key);
    }

    public int getWidthSpan() {
        return widthSpan;
    }

    public int getHeightSpan() {
        return heightSpan;
    }

    public String getKey() {
        return key;
    }

    /**
     * Enum constants are single shared instances, so a new key applies to every use of that
     * constant.
     */
    public void setKey(String key) {
        this.key = key;
    }

}
