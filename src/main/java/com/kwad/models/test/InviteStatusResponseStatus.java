package com.kwad.models.test;

import com.kwad.models.InviteStatusResponse;

import java.util.ArrayList;

/**
 * Response type of getInviteStatus: the invited users whose answer matches the requested status.
 */
public class InviteStatusResponseStatus {

    String status;
    ArrayList<InviteStatusResponse> data;

    public String getStatus() {
        return status;
    }

    public ArrayList<InviteStatusResponse> getData() {
        return data;
    }
}
