// Stand-in for the Google Maps Android API's GoogleMap: keeps camera, markers and ground overlays, draws no tiles.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    /**
     * Stored but never called, since nothing is drawn and no tap is handled; the SDK calls this
     * and the click and info-window listeners on user input.
     */
    private OnMarkerClickListener onMarkerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;

    GoogleMap(View view) {
        this.view = view;
    }

    /** Moves at once; the camera idle listener hears of it on the main looper. */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.target, cameraPosition.zoom);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        // Only the current zoom is lowered; unlike the SDK, the limit is not kept for later camera
        // moves.
        cameraPosition = new CameraPosition(cameraPosition.target, Math.min(cameraPosition.zoom, maxZoomPreference));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(markers, options);
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        // The options are ignored, so the overlay has no image, bounds or transparency, which the
        // SDK draws.
        return new GroundOverlay(groundOverlays);
    }

    /** The visible region is the map view's size around the camera target, in Web Mercator. */
    public Projection getProjection() {
        LatLng target = cameraPosition.target;
        double worldSize = 256 * Math.pow(2, cameraPosition.zoom) * view.getResources().getDisplayMetrics().density;
        double halfLongitude = view.getWidth() * 180 / worldSize;
        double west = halfLongitude >= 180 ? -180 : wrapLongitude(target.longitude - halfLongitude);
        double east = halfLongitude >= 180 ? 180 : wrapLongitude(target.longitude + halfLongitude);
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(target.latitude) / 2));
        double halfY = view.getHeight() * Math.PI / worldSize;
        LatLng southwest = new LatLng(Math.toDegrees(Math.atan(Math.sinh(y - halfY))), west);
        LatLng northeast = new LatLng(Math.toDegrees(Math.atan(Math.sinh(y + halfY))), east);
        return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
    }

    private static double wrapLongitude(double longitude) {
        return ((longitude + 180) % 360 + 360) % 360 - 180;
    }
}
