package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /ics/residences: the residences of the university with this e-mail domain.
 */
public class ResidencesRequest {

    @Expose
    private String query;

    public ResidencesRequest(String query) {
        this.query = query;
    }
}
