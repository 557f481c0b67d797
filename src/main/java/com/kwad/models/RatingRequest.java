package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of /cora/rating: the caller's rating of an event or place, 1 (up), -1 (down) or 0 (none).
 */
public class RatingRequest {

    @Expose
    @SerializedName("ep_id")
    private String epId;
    @Expose
    private int rating;

    public void setEpId(String epId) {
        this.epId = epId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
