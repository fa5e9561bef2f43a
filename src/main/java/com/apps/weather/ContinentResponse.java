/*
 * Top-level Gson model whose "maps" array holds the Continent entries; null when that key is
 * absent.
 */
package com.apps.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContinentResponse {
    @Expose
    @SerializedName("maps")
    private List<Continent> continents = null;

    public List<Continent> getContinents() {
        return continents;
    }
}
