package com.kwad.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Body of /ics/connect: the user ids or e-mail addresses to send friend requests to.
 */
public class AddFriendRequest {

    @Expose
    private List<String> ids;

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
