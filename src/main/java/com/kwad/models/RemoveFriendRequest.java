package com.kwad.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Body of /ics/disconnect: the ids of the friends to remove.
 */
public class RemoveFriendRequest {

    @Expose
    private List<String> ids;

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
