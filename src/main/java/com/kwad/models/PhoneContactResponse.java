package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * One entry of /ics/arefriends: the contact as sent and whether it was invited ("true"/"false").
 */
public class PhoneContactResponse {

    @Expose
    private PhoneContactRequest contact;
    @Expose
    private String status;

    public PhoneContactRequest getContact() {
        return contact;
    }

    public String getStatus() {
        return status;
    }
}
