/*
 * Stand-in for Google Play services' FusedLocationProviderApi: Play services is not served. The
 * last location is the newest last known location of Android's LocationManager, over all its
 * providers.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * The newest last known location, or null when no provider has one (or location permission
     * is not granted).
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = null;
        for (String provider : locationManager.getAllProviders()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return lastLocation;
    }
}
