package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of /ep/photos: one page (limit, offset) of an event's or place's photos.
 */
public class GetEventPlacePhotosRequest {

    @Expose
    @SerializedName("ep_id")
    private String epId;
    @Expose
    private int limit;
    @Expose
    private int offset;

    public GetEventPlacePhotosRequest(String epId, int limit, int offset) {
        this.epId = epId;
        this.limit = limit;
        this.offset = offset;
    }
}
