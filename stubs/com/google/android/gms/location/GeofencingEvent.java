/*
 * Stand-in for Google Play services' GeofencingEvent: Play services is not served. It reads the
 * transition intent that the stand-in GeofencingApi sends to the app's PendingIntent.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_LIST = "com.google.android.location.intent.extra.geofence_list";
    static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";
    static final String EXTRA_ERROR_CODE = "gms_error_code";

    private final int errorCode;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.triggeringGeofences = triggeringGeofences;
    }

    /**
     * The event carried by a transition intent, or null for a null intent.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        ArrayList<ParcelableGeofence> geofences = intent.getParcelableArrayListExtra(EXTRA_GEOFENCE_LIST);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                geofences != null ? new ArrayList<Geofence>(geofences) : null);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The fences whose transition this event reports, or null if the intent carries none.
     */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
