package com.kwad.models;

import com.kwad.models.test.Domain;

import java.util.ArrayList;

/**
 * One university of the /s/university search, with the same keys as AddUniversityResponse
 * (name, universityId, domains). UniversitySingle extends it.
 */
public class UniversityResponse extends AddUniversityResponse {

    /**
     * Used by Gson; a university sent without domains keeps an empty list.
     */
    public UniversityResponse() {
        super(null, null, new ArrayList<Domain>());
    }

    /**
     * Name first, then id, as in AddUniversityResponse.
     */
    public UniversityResponse(String name, String universityId) {
        super(name, universityId, new ArrayList<Domain>());
    }

    public String getname() {
        return getName();
    }

    public String getuniversityId() {
        return getUniversityId();
    }
}
