package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /auth/sendsupportemail: only a status.
 */
public class SendSupportEmailResponse {

    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
