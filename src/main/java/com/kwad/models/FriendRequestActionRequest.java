package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /ics/confirmfriendrequest: the answer (ACCEPTED or REJECTED) to friendId's request.
 */
public class FriendRequestActionRequest {

    @Expose
    private String friendId;
    @Expose
    private String connectionStatus;

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
