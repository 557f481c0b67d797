/*
 * Stand-in for the Geofence that Play services' Geofence.Builder builds: Play services is not
 * served. It travels in the transition intents the stand-in GeofencingApi sends.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

public final class ParcelableGeofence implements Geofence, Parcelable {

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int transitionTypes;
    /** SystemClock.elapsedRealtime() when the fence expires, or NEVER_EXPIRE */
    private final long expirationTime;

    ParcelableGeofence(String requestId, double latitude, double longitude, float radius,
                       int transitionTypes, long expirationTime) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expirationTime = expirationTime;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    boolean hasTransition(int transition) {
        return (transitionTypes & transition) != 0;
    }

    boolean isExpired() {
        return expirationTime != NEVER_EXPIRE && SystemClock.elapsedRealtime() >= expirationTime;
    }

    boolean contains(Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= radius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeInt(transitionTypes);
        dest.writeLong(expirationTime);
    }

    public static final Creator<ParcelableGeofence> CREATOR = new Creator<ParcelableGeofence>() {
        @Override
        public ParcelableGeofence createFromParcel(Parcel in) {
            return new ParcelableGeofence(in.readString(), in.readDouble(), in.readDouble(), in.readFloat(),
                    in.readInt(), in.readLong());
        }

        @Override
        public ParcelableGeofence[] newArray(int size) {
            return new ParcelableGeofence[size];
        }
    };

    @Override
    public String toString() {
        return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius
                + " transitions=" + transitionTypes + "]";
    }
}
