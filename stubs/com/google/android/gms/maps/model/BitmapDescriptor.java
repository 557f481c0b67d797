/*
 * Stand-in for Google Play services' BitmapDescriptor: Play services is not served. The image of
 * a marker: here, the drawable resource it comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{resourceId=" + resourceId + "}";
    }
}
