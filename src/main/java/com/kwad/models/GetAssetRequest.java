package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Body of /assets/fetch: the ids of the assets to fetch.
 */
public class GetAssetRequest {

    @Expose
    @SerializedName("asset_ids")
    private ArrayList<String> assetIds;

    public GetAssetRequest(ArrayList<String> assetIds) {
        this.assetIds = assetIds;
    }
}
