/*
 * Holds a status string and a list of PhoneContactResponse entries; there is no constructor, so
 * both stay null until the setters assign them.
 */
package com.kwad.models.test;

import com.kwad.models.PhoneContactResponse;

import java.util.ArrayList;

public class PhoneContactResponseStatus {

    String status;
    ArrayList<PhoneContactResponse> data;

    public String getStatus() {
        return status;
    }

    public ArrayList<PhoneContactResponse> getData() {
        return data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(ArrayList<PhoneContactResponse> data) {
        this.data = data;
    }
}
