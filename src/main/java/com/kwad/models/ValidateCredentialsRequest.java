package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /auth/validateuser: checks, before registering, that the e-mail address and contact
 * number are not taken. Keys as in RegistrationRequest.
 */
public class ValidateCredentialsRequest {

    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String email;
    @Expose
    private String passwd;
    @Expose
    private String contactNumber;

    public ValidateCredentialsRequest(String firstName, String lastName, String email, String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.passwd = password;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }
}
