package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of /ics/epinvitestatus: who of an event's invitees answered with status (YES, NO or NEW).
 */
public class InviteStatusRequest {

    @Expose
    private String status;
    @Expose
    @SerializedName("ep_id")
    private String eventId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
