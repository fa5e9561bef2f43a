// Stand-in for the Google Maps Android API's Marker: a marker in the stand-in map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markers;
    private LatLng position;

    /** Adds itself to the map's markers. */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.position = options.position;
        markers.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void remove() {
        markers.remove(this);
    }

    /** The stand-in map draws no info window, so there is none to hide. */
    public void hideInfoWindow() {
    }
}
