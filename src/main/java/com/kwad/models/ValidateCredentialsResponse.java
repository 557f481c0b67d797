package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /auth/validateuser: only a status.
 */
public class ValidateCredentialsResponse {

    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
