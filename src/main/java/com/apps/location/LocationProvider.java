package com.apps.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Asks the platform for one fresh location fix, from the network provider when it is on,
 * otherwise from GPS, and hands it to the callback on the calling thread.
 */
public class LocationProvider {

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

    public void requestLocation(Context context, final LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationReceived(location);
            }
        }, null);
    }
}
