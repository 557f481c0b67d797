/*
 * Stand-in for Google Play services' Plus.PeopleApi: Play services is not served and Google+ is
 * shut down. Nobody is signed in to Google+, so there is no current person and loading people
 * fails with a status saying the API is not connected.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;

public final class People {

    /** CommonStatusCodes.API_NOT_CONNECTED */
    private static final int API_NOT_CONNECTED = 17;

    public interface LoadPeopleResult extends Result {
    }

    People() {
    }

    /**
     * The signed-in person, or null when there is none (always, here).
     */
    public Person getCurrentPerson(GoogleApiClient googleApiClient) {
        return null;
    }

    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient googleApiClient, String pageToken) {
        final Status status = new Status(API_NOT_CONNECTED, "Google+ is not available");
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
