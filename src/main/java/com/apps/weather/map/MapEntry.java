package com.apps.weather.map;

/**
 * One marker: a city's name and id, and its position as fractions of the map's width (x) and
 * height (y).
 */
public class MapEntry {

    private String name;
    private int cityId;
    private float x;
    private float y;

    public void setName(String name) {
        this.name = name;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
