package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /ics/extinvite for one address. When the address already belongs to a user, the status
 * is USER_ALREADY_EXISTS and userId names that user.
 */
public class ExternalContactInviteResponse {

    @Expose
    private String status;
    @Expose
    private String userId;

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }
}
