package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * One residence of the /ics/residences list, also the reply of /ics/residences/add. Residence
 * extends it.
 */
public class ResidencesResponse {

    @Expose
    private String name;

    public ResidencesResponse() {
    }

    public String getName() {
        return name;
    }
}
