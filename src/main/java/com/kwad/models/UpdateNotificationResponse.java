package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /notification/togglesettings: only a status.
 */
public class UpdateNotificationResponse {

    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
