package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of /cora/comment: a comment on an event or place, optionally with the asset id of an
 * attached picture (left out of the JSON when null).
 */
public class AddCommentRequest {

    @Expose
    @SerializedName("ep_id")
    private String epId;
    @Expose
    private String content;
    @Expose
    @SerializedName("asset_id")
    private String assetId;

    public AddCommentRequest(String epId, String content) {
        this.epId = epId;
        this.content = content;
    }

    public AddCommentRequest(String epId, String content, String assetId) {
        this(epId, content);
        this.assetId = assetId;
    }
}
