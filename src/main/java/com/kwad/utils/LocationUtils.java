package com.kwad.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's location for the screens, from Android's LocationManager. While connected it
 * follows the GPS and network providers and tells the registered listeners about each new fix.
 */
public class LocationUtils implements LocationListener {

    /**
     * Told on the main thread about each new location while connected.
     */
    public interface LocationChangedListener {
        void locationChanged(LatLng coordinates);
    }

    // Updates at most every minute, and only after a move of 50 m
    private static final long MIN_UPDATE_TIME_MS = 60 * 1000;
    private static final float MIN_UPDATE_DISTANCE_M = 50;

    private static LocationUtils instance;

    private static final List<LocationChangedListener> listeners = new CopyOnWriteArrayList<LocationChangedListener>();

    private final Context context;
    private final LocationManager locationManager;
    private boolean connected;
    private Location lastLocation;

    private LocationUtils(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new LocationUtils(appContext);
        }
        return instance;
    }

    public static void registerLocationChangedListener(LocationChangedListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregisterLocationChangedListener(LocationChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts following the enabled providers. A second call while connected does nothing.
     * Without location permission or providers nothing is followed.
     */
    public synchronized void connect() {
        if (connected || locationManager == null) {
            return;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME_MS,
                            MIN_UPDATE_DISTANCE_M, this, Looper.getMainLooper());
                    connected = true;
                }
            } catch (SecurityException e) {
                KwadLog.log("LocationUtils", "no location permission: " + e.toString());
            } catch (IllegalArgumentException e) {
                KwadLog.log("LocationUtils", "provider " + provider + ": " + e.toString());
            }
        }
    }

    /**
     * Stops following the providers; the last known location is kept.
     */
    public synchronized void disconnect() {
        if (!connected) {
            return;
        }
        try {
            locationManager.removeUpdates(this);
        } catch (SecurityException e) {
            KwadLog.log("LocationUtils", "no location permission: " + e.toString());
        }
        connected = false;
    }

    /**
     * The newest location known, from the updates or from the providers' last fixes; null when
     * there is none.
     */
    public LatLng getCurrentLocation(Activity activity) {
        Location best = lastLocation;
        if (locationManager != null) {
            for (String provider : locationManager.getAllProviders()) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    KwadLog.log("LocationUtils", "no location permission: " + e.toString());
                } catch (IllegalArgumentException e) {
                    // provider gone meanwhile
                }
            }
        }
        return best == null ? null : new LatLng(best.getLatitude(), best.getLongitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        lastLocation = location;
        LatLng coordinates = new LatLng(location.getLatitude(), location.getLongitude());
        for (LocationChangedListener listener : listeners) {
            listener.locationChanged(coordinates);
        }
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
}
