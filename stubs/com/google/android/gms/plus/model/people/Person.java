/*
 * Stand-in for Google Play services' Person: Play services is not served. A Google+ profile.
 */
package com.google.android.gms.plus.model.people;

public interface Person {

    String getDisplayName();

    boolean hasId();

    String getId();
}
