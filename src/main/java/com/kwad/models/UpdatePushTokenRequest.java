package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /auth/upush: the device's new GCM registration id.
 */
public class UpdatePushTokenRequest {

    @Expose
    private String pushToken;

    public UpdatePushTokenRequest(String pushToken) {
        this.pushToken = pushToken;
    }
}
