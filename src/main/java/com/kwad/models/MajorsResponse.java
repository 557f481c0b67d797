package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * One major of the /ics/majors list. Major extends it and adds the status and data of the whole
 * reply, so no field here may be named status or data.
 */
public class MajorsResponse {

    @Expose
    private String name;
    /**
     * Null for a major the user typed in rather than picked from the list.
     */
    @Expose
    private String majorId;

    public MajorsResponse() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMajorId() {
        return majorId;
    }
}
