/*
 * Gson model for one region entry: id, name, country, icon and the "displayedname" text, each a
 * string left null when its key is missing.
 */
package com.apps.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Region {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("displayedname")
    private String displayName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getIcon() {
        return icon;
    }

    public String getDisplayName() {
        return displayName;
    }
}
