package com.kwad.geofence.model;

import com.google.android.gms.location.Geofence;
import com.kwad.model.EventPlace;

import java.util.List;

/**
 * A circular fence as it is kept in the database, and turned into a Play services Geofence.
 */
public class SimpleGeofence {

    /**
     * Radius of the fence around a place, in metres.
     */
    private static final float PLACE_RADIUS = 100;

    private final String id;
    private final String name;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionType;

    /**
     * @param id                 request id of the fence
     * @param name               display name
     * @param latitude           centre latitude
     * @param longitude          centre longitude
     * @param radius             radius in metres
     * @param expirationDuration ms until the fence expires, or Geofence.NEVER_EXPIRE
     * @param transitionType     Geofence.GEOFENCE_TRANSITION_ENTER, _EXIT, ... (may be or-ed)
     */
    public SimpleGeofence(String id, String name, double latitude, double longitude, float radius,
                          long expirationDuration, int transitionType) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionType = transitionType;
    }

    /**
     * A never expiring fence of 100 m around a place; the request id is the place's ep_id, the
     * name its title. A place without coordinates gets the centre 0,0.
     */
    public SimpleGeofence(EventPlace ep, int transitionType) {
        this.id = ep.getEpId();
        this.name = ep.getTitle();
        // Coordinates are [latitude, longitude], the order the app reads them everywhere.
        List<Double> coordinates = ep.getLocation() != null ? ep.getLocation().getCoordinates() : null;
        boolean hasCoordinates = coordinates != null && coordinates.size() >= 2
                && coordinates.get(0) != null && coordinates.get(1) != null;
        this.latitude = hasCoordinates ? coordinates.get(0) : 0;
        this.longitude = hasCoordinates ? coordinates.get(1) : 0;
        this.radius = PLACE_RADIUS;
        this.expirationDuration = Geofence.NEVER_EXPIRE;
        this.transitionType = transitionType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public long getExpirationDuration() {
        return expirationDuration;
    }

    public int getTransitionType() {
        return transitionType;
    }

    /**
     * Throws when the fence is not valid (e.g. no id).
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(expirationDuration)
                .setTransitionTypes(transitionType)
                .build();
    }
}
