package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /api/auth/changepassword: only a status.
 */
public class ResetPasswordResponse {

    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
