/*
 * Shows a map widget with clustered points, and dims the map behind a custom info window for a
 * tapped point or cluster. onViewCreated asks the child SupportMapFragment for the map, and
 * onMapReady wires ClusterManager, ClusterRenderer and the listeners, then loads four fixed
 * ClusterPoint items. A marker or cluster tap goes through updateInfoWindow, which lays a
 * semi-transparent black ground overlay over the visible region and calls loadDetailsAsync to
 * build the info view. MapInfoWindowAdapter hands that view out once. Map taps, camera idle and
 * info window clicks remove the overlay, and tapping the widget itself opens AddWidgetActivity.
 */
package com.apps.mainpage.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.apps.mainpage.WidgetFragment;
import com.apps.util.ServiceLocator;
import com.apps.weather.AppSettings;
import com.apps.weather.WeatherController;
import com.apps.weather.cluster.ClusterPoint;
import com.apps.weather.cluster.ClusterRenderer;
import com.apps.weather.cluster.ClusterSettings;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.seltevex.AddWidgetActivity;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.weather.romania.R;

import java.util.ArrayList;
import java.util.List;

public class WeatherMapFragment extends WidgetFragment implements View.OnClickListener, OnMapReadyCallback {

    private View rootView;
    List<ClusterPoint> items;
    private GoogleMap map;
    private GroundOverlay overlay;
    /**
     * The map and the cluster marker collection share this one instance, so both info window click
     * paths run the same cleanup.
     */
    private GoogleMap.OnInfoWindowClickListener markerListener = new InfoWindowClickListener();
    /**
     * The last marker tapped in the cluster marker collection; the camera-idle listener hides its
     * info window.
     */
    private Marker selectedMarker;
    /**
     * Written by the task that loadDetailsAsync posts to the UI thread and read once by
     * MapInfoWindowAdapter, which clears it after every read.
     */
    private boolean infoWindowReady = false;
    private View infoWindowView;
    /**
     * An invisible marker placed at a tapped cluster's position to anchor its info window. It is
     * removed on the next cluster tap or an info window click.
     */
    private Marker clusterMarker;
    private ClusterManager clusterManager;
    private ClusterRenderer clusterRenderer;

    private void showMarkerWindow(Marker marker) {
        // Passing null makes updateInfoWindow look the point up in the renderer's marker map.
        updateInfoWindow(marker, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_maps, container, false);
        rootView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so map, clusterManager and clusterRenderer
        // stay null until then.
        mapFragment.getMapAsync(this);


    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(MeteoMaroc.getAppContext(), AddWidgetActivity.class));
    }


    @Override
    public void onAnimationEnd(Animation animation) {

        MainActivity mainActivity = ((AppSettings) ServiceLocator.instance.getService(WeatherController.class.getName())).getMainActivity();
        String name = mainActivity.getString(R.string.drawer_weather_forecast_map_title);
        mainActivity.showFragmentForTitle(name, null);

    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // The camera starts centred on the first of the points added below, with the zoom left
        // unchanged.
        this.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(31.81,-6.86)));
        com.google.android.gms.maps.UiSettings settings = this.map.getUiSettings();
        settings.setMapToolbarEnabled(false);
        clusterManager = new ClusterManager<ClusterPoint>(this.getContext(),map);
        map.setMaxZoomPreference(15.0f);
        map.setOnMarkerClickListener(clusterManager);
        // The info window adapter and click listener are set again further down, and each later
        // call replaces the earlier one. MapInfoWindowAdapter and markerListener are what the map
        // ends up using.
        map.setInfoWindowAdapter(clusterManager.getMarkerManager());//how to display your info window
        map.setOnInfoWindowClickListener(clusterManager.getMarkerManager());
        map.setOnCameraIdleListener(new CameraIdleListener());
        map.setOnMapClickListener(new MapClickListener());
        // The renderer is built for this manager and set on it before any item is added, so
        // clustering draws through it.
        clusterRenderer = new ClusterRenderer(this.getContext(),map,clusterManager);
        clusterManager.setRenderer(clusterRenderer);
        map.setInfoWindowAdapter(new MapInfoWindowAdapter());
        map.setOnInfoWindowClickListener(markerListener);
        // ClusterSettings replaces the default clustering algorithm before any item is added.
        clusterManager.setAlgorithm(new ClusterSettings());
        clusterManager.setOnClusterClickListener(new ClusterItemClickListener());
        clusterManager.getMarkerCollection().setOnMarkerClickListener(new MarkerClickListener());
        clusterManager.getMarkerCollection().setOnInfoWindowClickListener(markerListener);
        List<Integer> fakeTypes = new ArrayList<Integer>();
        fakeTypes.add(1);
        // The four fixed points share one type list and all have empty names.
        ClusterPoint cityPlace = new ClusterPoint(25623222,"", 31.81, -6.86,fakeTypes);
        items = new ArrayList<>();
        items.add(cityPlace);
        cityPlace = new ClusterPoint(2562322254l,"", 29.81, -7.86,fakeTypes);
        items.add(cityPlace);
        cityPlace = new ClusterPoint(2562322254l,"", 27.81, -7.86,fakeTypes);
        items.add(cityPlace);
        cityPlace = new ClusterPoint(54655525l,"", 25.81, -7.86,fakeTypes);
        items.add(cityPlace);
        if(items!=null && clusterManager!=null)
        {
            // The manager is cleared and reclustered before the points are added, then clustered
            // again so the renderer draws the new set.
            clusterManager.clearItems();
            clusterManager.cluster();
            for(ClusterPoint item:items)
            {
                clusterManager.addItem(item);
            }
            clusterManager.cluster();
        }
    }

    /**
     * Any earlier overlay goes through the same remove() call as in the map-click and camera-idle
     * listeners before a new one is created, so this method keeps only one overlay in the field.
     */
    private void updateInfoWindow(Marker marker, ClusterPoint clusterPoint) {
        if (overlay != null) {
            overlay.remove();
        }
        // A 100 by 100 bitmap is enough because the ground overlay stretches it over the bounds.
        // Transparency 0.3 leaves it 70 percent opaque, which dims the map behind the info window.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        // The bounds are the ones visible at this moment, so the overlay stops matching the screen
        // once the camera moves; the camera-idle listener removes it then.
        overlay = map.addGroundOverlay(new GroundOverlayOptions()
                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                .positionFromBounds(map.getProjection().getVisibleRegion().latLngBounds)
                .transparency(0.3f));

        if(clusterPoint == null)
        {
            // For plain markers the point must be present in the renderer's markerPoints map,
            // because the posted task calls getInfoView on it.
            clusterPoint = clusterRenderer.markerPoints.get(marker);
            loadDetailsAsync(marker, clusterPoint);

        } else {
            loadDetailsAsync(marker, clusterPoint);
        }

    }

    /**
     * The info view is built on the UI thread, after the current event. The result is handed over
     * through infoWindowView and infoWindowReady rather than returned.
     */
    public void loadDetailsAsync(final Marker marker, final ClusterPoint clusterPoint)
    {
        rootView.post(new Runnable() {

            @Override
            public void run() {
                // The view is built from the point passed in; the marker argument is not used.
                infoWindowView = clusterPoint.getInfoView();
                infoWindowReady = true;
            }
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    class InfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
        @Override
        public void onInfoWindowClick(Marker m) {
            // Closes the window, then removes the dimming overlay and the invisible cluster
            // anchor.
            m.hideInfoWindow();

            if (overlay != null) {
                overlay.remove();
            }
            if (clusterMarker != null) {
                clusterMarker.remove();
            }
        }
    }

    /**
     * Adds a marker at the cluster position, in place of the last tap's, and shows the window for
     * the last point of ClusterPoint.ofItems. ofItems must return at least one point, otherwise
     * get(-1) throws.
     */
    class ClusterItemClickListener implements ClusterManager.OnClusterClickListener<ClusterPoint> {
        @Override
        public boolean onClusterClick(Cluster<ClusterPoint> cluster) {
            if (clusterMarker != null) {
                clusterMarker.remove();
            }
            clusterMarker = map.addMarker(new MarkerOptions()
            .position(cluster.getPosition()).alpha(0.0f));
            List<ClusterPoint> clusterItems = new ArrayList<>(cluster.getItems());
            List<ClusterPoint> points = ClusterPoint.ofItems(clusterItems);
            ClusterPoint point = points.get(points.size()-1);
            updateInfoWindow(clusterMarker, point);
            // Returning true marks the cluster click as handled.
            return true;
        }
    }

    class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            selectedMarker = marker;
            showMarkerWindow(marker);
            // Returning true consumes the tap, so the map's default marker handling of moving the
            // camera and opening the standard window does not run.
            return true;
        }
    }



    class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        @Override
        public View getInfoWindow(Marker marker) {
            View v = null;

            // A ready view is returned once. The flag is cleared even when it was not set, so a
            // later call returns null until another load posts a new view.
            if (infoWindowReady) {
                v = infoWindowView;
            }

            infoWindowReady = false;

            return v;
        }

        @Override
        public View getInfoContents(Marker marker) {

            // When this returns null and getInfoWindow also returns null, the map falls back to
            // its default info window.
            return null;
        }
    }

    class MapClickListener implements GoogleMap.OnMapClickListener {
        @Override
        public void onMapClick(LatLng latLng) {
            // A map tap clears only the dimming overlay and leaves clusterMarker in place.
            if (overlay != null) {
                overlay.remove();
            }
        }
    }

    class CameraIdleListener implements GoogleMap.OnCameraIdleListener {

        @Override
        public void onCameraIdle() {
            if (overlay != null) {
                overlay.remove();
            }

            // Only a marker tapped through MarkerClickListener is hidden here; the cluster
            // anchor's window is not touched.
            if (selectedMarker != null) {
                selectedMarker.hideInfoWindow();
            }

        }
    }


}
