package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /ics/confirmfriendrequest: only a status, which the app does not read.
 */
@SuppressWarnings("unused")
public class FriendRequestActionResponse {

    @Expose
    private String status;
}
