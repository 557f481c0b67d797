package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /s/university when searching by name; the name goes under query, the key
 * UniversityRequest uses on the same path.
 */
public class UniversitySearchRequest {

    @Expose
    private String query;

    public UniversitySearchRequest(String universityName) {
        this.query = universityName;
    }
}
