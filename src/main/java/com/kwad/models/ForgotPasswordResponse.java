package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /api/auth/forgotpassword; message explains a failure, e.g. UNKNOWN_USER.
 */
public class ForgotPasswordResponse {

    @Expose
    private String status;
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
