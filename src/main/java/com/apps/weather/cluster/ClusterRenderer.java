/*
 * Renders the map tile's clustered points with the maps utility library's default renderer and
 * records, for each marker drawn for a single point, which ClusterPoint it shows, so a marker can
 * be traced back to its point.
 */
package com.apps.weather.cluster;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the map tile's points and remembers which point each marker shows.
 */
public class ClusterRenderer extends DefaultClusterRenderer<ClusterPoint> {

    public final Map<Marker, ClusterPoint> markerPoints = new HashMap<Marker, ClusterPoint>();

    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<ClusterPoint> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onClusterItemRendered(ClusterPoint clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        // A marker rendered again is mapped to its latest point; entries are only ever added here.
        markerPoints.put(marker, clusterItem);
    }
}
