package com.kwad.model;

import android.graphics.Bitmap;

/**
 * A contact of the phone's address book with its invite state. Callers compare the strings with
 * the literal "" (== and !=), so every string starts as "" and a null set becomes "".
 */
public class PhoneContact {

    private String name = "";
    private String phoneNumber = "";
    private String email = "";
    /**
     * "true" or "false" as the server reports it, "" while unknown.
     */
    private String invited = "";
    /**
     * Shown in the list only; never sent.
     */
    private transient Bitmap contactImage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email == null ? "" : email;
    }

    public String getInvited() {
        return invited;
    }

    public void setInvited(String invited) {
        this.invited = invited == null ? "" : invited;
    }

    public Bitmap getContactImage() {
        return contactImage;
    }

    public void setContactImage(Bitmap contactImage) {
        this.contactImage = contactImage;
    }
}
