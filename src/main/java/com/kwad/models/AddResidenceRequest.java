package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /ics/residences/add: a residence the user typed, under the university's e-mail domain.
 */
public class AddResidenceRequest {

    @Expose
    private String domain;
    @Expose
    private String name;

    public AddResidenceRequest(String domainName, String shortName) {
        this.domain = domainName;
        this.name = shortName;
    }
}
