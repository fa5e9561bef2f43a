package com.apps.weather.cluster;

import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

/**
 * How the map tile groups its points: by distance on screen at the current zoom.
 */
public class ClusterSettings extends NonHierarchicalDistanceBasedAlgorithm<ClusterPoint> {
}
