/*
 * Pairs a group name with a list of Region entries; both stay null until set, and getRegions
 * returns the stored list itself.
 */
package com.apps.weather;

import java.util.ArrayList;

public class RegionGroup {

    private String name;
    private ArrayList<Region> regions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Region> getRegions() {
        return regions;
    }

    public void setRegions(ArrayList<Region> regions) {
        this.regions = regions;
    }

}
