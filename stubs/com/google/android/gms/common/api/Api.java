/*
 * Stand-in for Google Play services' Api: Play services is not served. An API a GoogleApiClient
 * can be built with; the stand-in marks whether it works here (location does, Google+ does not).
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        final class NoOptions implements ApiOptions {
            private NoOptions() {
            }
        }
    }

    private final String name;
    private final boolean available;

    public Api(String name, boolean available) {
        this.name = name;
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
