package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of /cora/reportabuse: the event or place to flag.
 */
public class ReportAbuseRequest {

    @Expose
    @SerializedName("ep_id")
    private String epId;

    public ReportAbuseRequest(String epId) {
        this.epId = epId;
    }
}
