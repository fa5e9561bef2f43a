// Stand-in for the Google Maps Android API's GroundOverlay: an overlay in the stand-in map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {

    private final List<GroundOverlay> overlays;

    /** Adds itself to the map's overlays. */
    public GroundOverlay(List<GroundOverlay> overlays) {
        this.overlays = overlays;
        overlays.add(this);
    }

    public void remove() {
        overlays.remove(this);
    }
}
