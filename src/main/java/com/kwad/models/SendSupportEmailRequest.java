package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /auth/sendsupportemail: asks support to contact email about a login problem of type.
 */
public class SendSupportEmailRequest {

    @Expose
    private String email;
    @Expose
    private String type;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setType(String type) {
        this.type = type;
    }
}
