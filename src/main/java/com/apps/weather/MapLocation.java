/*
 * Holds one place to show on a map: its name, country, region and short name, a pixel position, a
 * zoom range and a list position, with a readable label built by toString.
 */
package com.apps.weather;

public class MapLocation {


    private String name;
    private String country;
    private String region = "";
    private String shortName = "";
    /**
     * Starts at -1 until setPosition is called.
     */
    private int position = -1;
    private String icon = "";
    private float pixelX;
    private float pixelY;
    /**
     * The zoom range defaults to 15 through 30 until the setters change it.
     */
    private double minZoom = 15;
    private double maxZoom = 30;
    private boolean visible = false;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public double getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(double minZoom) {
        this.minZoom = minZoom;
    }

    public double getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(double maxZoom) {
        this.maxZoom = maxZoom;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setPixelX(float pixelX) {
        this.pixelX = pixelX;
    }

    public void setPixelY(float pixelY) {
        this.pixelY = pixelY;
    }

    public float getPixelX() {
        return pixelX;
    }

    public float getPixelY() {
        return pixelY;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCountry(String country) {
        this.country = country;
    }


    @Override
    public String toString() {
        // The null check sends setRegion(null) to the short form; e.g. name "Lyon", region "" and
        // country "France" give "Lyon - France", while region "Rhone" gives "Lyon - Rhone -
        // France"; an unset name or country prints as null.
        if (region != null && !region.equals("")) {
            return this.name + " - " + this.region + " - " + this.country;
        } else {
            return this.name + " - " + this.country;
        }
    }
}
