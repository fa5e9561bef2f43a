package com.apps.weather.cluster;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.seltevex.MeteoMaroc;

import java.util.ArrayList;
import java.util.List;

/**
 * One place on the Google map tile, clustered by ClusterManager.
 */
public class ClusterPoint implements ClusterItem {

    private final long id;
    private final String name;
    private final LatLng position;

    public ClusterPoint(long id, String name, double latitude, double longitude, List<Integer> types) {
        this.id = id;
        this.name = name;
        this.position = new LatLng(latitude, longitude);
    }

    /**
     * The points of a cluster, in the order given.
     */
    public static List<ClusterPoint> ofItems(List<ClusterPoint> items) {
        return new ArrayList<ClusterPoint>(items);
    }

    /**
     * The info window's content: the place's name and position. It only creates the view.
     */
    public View getInfoView() {
        TextView view = new TextView(MeteoMaroc.getAppContext());
        view.setText(name + " (" + position.latitude + ", " + position.longitude + ")");
        return view;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        return String.valueOf(id);
    }
}
