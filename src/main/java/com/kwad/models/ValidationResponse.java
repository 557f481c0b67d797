package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /auth/irvalidate: only a status.
 */
public class ValidationResponse {

    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
