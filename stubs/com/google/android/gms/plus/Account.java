/*
 * Stand-in for Google Play services' Plus.AccountApi: Play services is not served and Google+ is
 * shut down; no account is ever chosen, so there is none to clear.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {

    Account() {
    }

    public void clearDefaultAccount(GoogleApiClient googleApiClient) {
    }
}
