package com.kwad.geofence;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Owns the Play-services client of a location service. The client is built with the location API
 * and the service's callbacks and starts connecting at once; the service acts in onConnected.
 */
public class LocationHelper {

    private GoogleApiClient googleApiClient;

    public LocationHelper(Context context, GoogleApiClient.ConnectionCallbacks callbacks) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(callbacks)
                .build();
        googleApiClient.connect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * The best known position of the device, or null when none is known yet (or the client is
     * not connected).
     */
    public Location getLastLocation() {
        return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }
}
