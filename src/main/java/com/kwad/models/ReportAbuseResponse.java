package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Reply of /cora/reportabuse: only a status.
 */
public class ReportAbuseResponse {

    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
