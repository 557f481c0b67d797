package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /ics/profile. A null userId (left out of the JSON) asks for the caller's own profile.
 */
public class ProfileRequest {

    @Expose
    private String userId;

    public ProfileRequest(String userId) {
        this.userId = userId;
    }
}
