package com.kwad.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of /ics/group/delete: a status and whether each group sent was deleted.
 */
public class DeleteGroupResponse {

    @Expose
    private String status;
    @Expose
    private List<Boolean> results;

    public String getStatus() {
        return status;
    }

    public List<Boolean> getResults() {
        return results;
    }
}
