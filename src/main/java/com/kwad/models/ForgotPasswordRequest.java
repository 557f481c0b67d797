/*
 * Wraps the one address to send. If setEmail is never called, email stays null.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /api/auth/forgotpassword.
 */
public class ForgotPasswordRequest {

    @Expose
    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
