/*
 * Gson model for one continent: its name under "continent" and its regions under the "list" key.
 */
package com.apps.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Continent {

    @Expose
    @SerializedName("continent")
    private String continentName;
    @Expose
    @SerializedName("list")
    private List<Region> regions = null;

    public String getContinentName() {
        return continentName;
    }

    public List<Region> getRegions() {
        return regions;
    }
}
