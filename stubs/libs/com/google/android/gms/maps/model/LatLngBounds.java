// Stand-in for the Google Maps Android API's LatLngBounds.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** The bounds may cross the 180th meridian, then west > east. */
    public boolean contains(LatLng point) {
        double west = southwest.longitude;
        double east = northeast.longitude;
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && (west <= east ? west <= point.longitude && point.longitude <= east
                        : west <= point.longitude || point.longitude <= east);
    }
}
