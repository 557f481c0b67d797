package com.kwad.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of /ics/connect: a status and one result string per id sent.
 */
public class AddFriendResponse {

    @Expose
    private String status;
    @Expose
    private List<String> results;

    public String getStatus() {
        return status;
    }

    public List<String> getResults() {
        return results;
    }
}
