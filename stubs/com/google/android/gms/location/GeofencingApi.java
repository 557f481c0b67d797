/*
 * Stand-in for Google Play services' GeofencingApi: Play services is not served. It keeps the
 * fences it is given (a fence with the same request id replaces the old one), watches Android's
 * LocationManager while it has any, and on a transition sends the fence's PendingIntent with the
 * extras GeofencingEvent.fromIntent reads: the transition, the triggering fences and the location.
 * A device already inside (or outside) a new fence gets the request's initial trigger.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private static final String TAG = "GeofencingApi";

    private static final class WatchedFence {
        final ParcelableGeofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        /** null until a location is known */
        Boolean inside;

        WatchedFence(ParcelableGeofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    /**
     * Fences live only in this object's memory, so they are gone when the app's process dies,
     * whereas Play services keeps registered fences in its own process and fires the
     * `PendingIntent` even while the app is not running.
     */
    private final Map<String, WatchedFence> fences = new LinkedHashMap<>();
    private Context context;
    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            checkFences(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
                                              PendingIntent pendingIntent) {
        return addGeofences(client, new GeofencingRequest.Builder().addGeofences(geofences).build(), pendingIntent);
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                              PendingIntent pendingIntent) {
        synchronized (fences) {
            context = client.getContext();
            for (Geofence geofence : request.getGeofences()) {
                fences.put(geofence.getRequestId(),
                        new WatchedFence((ParcelableGeofence) geofence, pendingIntent, request.getInitialTrigger()));
            }
            startWatching();
        }
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(client);
        if (lastLocation != null) {
            checkFences(lastLocation);
        }
        // The status is always success here, even when every provider refused updates in
        // `startWatching`, whereas Play services reports an error status, such as
        // `GEOFENCE_NOT_AVAILABLE` when location is turned off.
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
        synchronized (fences) {
            for (String requestId : requestIds) {
                fences.remove(requestId);
            }
            if (fences.isEmpty()) {
                stopWatching();
            }
        }
        return new PendingResult<>(new Status(0));
    }

    private void startWatching() {
        // The location service of the app's current process (a new process has a new one).
        LocationManager current = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == current) {
            return;
        }
        stopWatching();
        locationManager = current;
        for (String provider : locationManager.getAllProviders()) {
            try {
                locationManager.requestLocationUpdates(provider, 0L, 0f, locationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "No location updates from " + provider + ": " + e);
            }
        }
    }

    private void stopWatching() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
    }

    private void checkFences(Location location) {
        Map<PendingIntent, ArrayList<ParcelableGeofence>> entered = new HashMap<>();
        Map<PendingIntent, ArrayList<ParcelableGeofence>> exited = new HashMap<>();
        synchronized (fences) {
            for (Iterator<WatchedFence> it = fences.values().iterator(); it.hasNext(); ) {
                WatchedFence fence = it.next();
                if (fence.geofence.isExpired()) {
                    it.remove();
                    continue;
                }
                boolean inside = fence.geofence.contains(location);
                int transition = 0;
                if (fence.inside == null) {
                    if (inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                    } else if (!inside && (fence.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                        transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                    }
                } else if (fence.inside != inside) {
                    transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                }
                fence.inside = inside;
                if (transition != 0 && fence.geofence.hasTransition(transition)) {
                    Map<PendingIntent, ArrayList<ParcelableGeofence>> byIntent =
                            transition == Geofence.GEOFENCE_TRANSITION_ENTER ? entered : exited;
                    if (!byIntent.containsKey(fence.pendingIntent)) {
                        byIntent.put(fence.pendingIntent, new ArrayList<ParcelableGeofence>());
                    }
                    byIntent.get(fence.pendingIntent).add(fence.geofence);
                }
            }
            if (fences.isEmpty()) {
                stopWatching();
            }
        }
        send(entered, Geofence.GEOFENCE_TRANSITION_ENTER, location);
        send(exited, Geofence.GEOFENCE_TRANSITION_EXIT, location);
    }

    private void send(Map<PendingIntent, ArrayList<ParcelableGeofence>> byIntent, int transition, Location location) {
        for (Map.Entry<PendingIntent, ArrayList<ParcelableGeofence>> entry : byIntent.entrySet()) {
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putParcelableArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, entry.getValue());
            fillIn.putExtra(GeofencingEvent.EXTRA_TRIGGERING_LOCATION, location);
            try {
                entry.getKey().send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                // The app cancelled the intent: its fences are dropped, as Play services does.
                synchronized (fences) {
                    for (ParcelableGeofence geofence : entry.getValue()) {
                        fences.remove(geofence.getRequestId());
                    }
                }
            }
        }
    }
}
