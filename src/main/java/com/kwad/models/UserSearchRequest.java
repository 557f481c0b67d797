package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /s/usersearch: users whose name matches, at most limit of them. Same keys as
 * SuggestedFriendsSearchRequest.
 */
public class UserSearchRequest {

    @Expose
    private String name;
    @Expose
    private int limit;

    public void setName(String name) {
        this.name = name;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
