/*
 * Stand-in for Google Play services' Plus: Play services is not served and Google+ has been shut
 * down, so the Google+ API is not available: a GoogleApiClient built with it fails to connect
 * with ConnectionResult.API_UNAVAILABLE.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<>("Plus.API", false);

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People();

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class PlusOptions implements Api.ApiOptions {

        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
