package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the /assets/delete body. The id may also be an event's or place's id, which
 * deletes that event or place.
 */
public class DeleteAssetRequest {

    @Expose
    @SerializedName("asset_id")
    private String assetId;

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }
}
