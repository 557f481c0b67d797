package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /ics/extinvite (sendExternalContactInvite): only a status.
 */
public class InvitePhoneContactResponse {

    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
