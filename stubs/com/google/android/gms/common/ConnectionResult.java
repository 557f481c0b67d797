/*
 * Stand-in for Google Play services' ConnectionResult: Play services is not served. Why a
 * GoogleApiClient could not connect, and the intent that could resolve it, if any.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {

    /** An API the client asked for is not available. */
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public PendingIntent getResolution() {
        return resolution;
    }
}
