package com.kwad.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of /ics/disconnect: whether each friendship sent was removed, in the order of the ids.
 */
public class RemoveFriendResponse {

    @Expose
    private List<Boolean> results;

    public List<Boolean> getResults() {
        return results;
    }
}
