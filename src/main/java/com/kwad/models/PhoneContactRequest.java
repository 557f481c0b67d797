package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * One entry of the /ics/arefriends body, and the contact echoed back in PhoneContactResponse.
 */
public class PhoneContactRequest {

    @Expose
    private String email;
    @Expose
    private String phoneNumber;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
