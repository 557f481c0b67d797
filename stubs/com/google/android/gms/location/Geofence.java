/*
 * Stand-in for Google Play services' Geofence: Play services is not served. A circular region
 * watched for the transitions it names, under its request id.
 */
package com.google.android.gms.location;

import android.os.SystemClock;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;

    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {

        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private boolean hasRegion;
        /**
         * With NEVER_EXPIRE as the default, a fence built without `setExpirationDuration` never
         * expires in this stub, whereas Play services' `build` throws "Expiration not set.".
         */
        private long expirationDuration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.hasRegion = true;
            return this;
        }

        /**
         * @param durationMillis how long the fence lives from now, or NEVER_EXPIRE
         */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (!hasRegion || radius <= 0) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            long expirationTime = expirationDuration < 0 ? NEVER_EXPIRE
                    : SystemClock.elapsedRealtime() + expirationDuration;
            return new ParcelableGeofence(requestId, latitude, longitude, radius, transitionTypes, expirationTime);
        }
    }
}
