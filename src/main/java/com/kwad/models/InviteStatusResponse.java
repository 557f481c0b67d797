package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.kwad.model.User;

/**
 * One entry of /ics/epinvitestatus: an invited user.
 */
public class InviteStatusResponse {

    @Expose
    private User user;

    public User getUser() {
        return user;
    }
}
