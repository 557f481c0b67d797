/*
 * Wraps a list of MajorsResponse entries and a status string inside a MajorsResponse subclass.
 * Both are set through the two-argument constructor or the setters; the no-argument constructor
 * leaves them null.
 */
package com.kwad.model;

import com.kwad.models.MajorsResponse;

import java.util.ArrayList;

/**
 * 
 * 专业类
 *
 */
public class Major extends MajorsResponse {
    /**
     * Package-private, so classes in com.kwad.model can read it without going through getData.
     */
    ArrayList<MajorsResponse> data;
    private String status;

    public ArrayList<MajorsResponse> getData() {
        return this.data;
    }

    public void setData(ArrayList<MajorsResponse> data) {
        this.data = data;
    }

    public Major(ArrayList<MajorsResponse> data, String status) {
        super();
        this.data = data;
        this.status = status;
    }

    public Major(){
        super();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }
}
