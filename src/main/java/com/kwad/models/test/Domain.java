package com.kwad.models.test;

/**
 * An e-mail domain of a university, e.g. "asu.edu".
 */
public class Domain {

    String name;

    public String getName() {
        return name;
    }
}
