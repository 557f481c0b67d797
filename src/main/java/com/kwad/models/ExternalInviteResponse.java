package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /ics/extinvite (sendExternalInvite): only a status.
 */
public class ExternalInviteResponse {

    @Expose
    private String status;

    @Override
    public String toString() {
        return "ExternalInviteResponse{status=" + status + "}";
    }
}
