package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /auth/ilogin: the session token on success, otherwise a status and a message.
 */
public class LoginResponse {

    @Expose
    private String status;
    @Expose
    private String token;
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }
}
