package com.kwad.model;

import com.kwad.models.UniversityResponse;

import java.util.ArrayList;

/**
 * Reply of the /s/university search: a page of universities and the total number found.
 */
public class University {

    private String status;
    private ArrayList<UniversityResponse> data;
    private int count;

    public String getStatus() {
        return status;
    }

    public ArrayList<UniversityResponse> getdata() {
        return data;
    }

    /**
     * The total of all matches, not the size of this page.
     */
    public int getCount() {
        return count;
    }
}
