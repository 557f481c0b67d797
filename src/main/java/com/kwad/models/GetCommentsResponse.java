package com.kwad.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One comment on an event or place (/cora/comments, notifications). Parcelable because screens
 * pass comment lists on as an extra.
 */
public class GetCommentsResponse implements Parcelable {

    /**
     * Id of the comment itself, used to report it.
     */
    @Expose
    @SerializedName(value = "postId", alternate = {"post_id"})
    private String postId;
    @Expose
    @SerializedName(value = "epId", alternate = {"ep_id"})
    private String epId;
    /**
     * Name of the commenter.
     */
    @Expose
    private String name;
    @Expose
    private String content;
    /**
     * Server time of the comment, in the format DateTimeUtils parses.
     */
    @Expose
    private String timestamp;
    /**
     * Asset id of the commenter's photo.
     */
    @Expose
    @SerializedName(value = "profileAsset", alternate = {"profile_asset"})
    private String profileAsset;
    /**
     * Asset id of a picture attached to the comment, null when there is none.
     */
    @Expose
    @SerializedName(value = "assetId", alternate = {"asset_id"})
    private String assetId;

    public String getPostId() {
        return postId;
    }

    public String getEventId() {
        return epId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getProfileAsset() {
        return profileAsset;
    }

    public String getAssetId() {
        return assetId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Read back in the same order by GetCommentsResponse(Parcel).
        out.writeString(postId);
        out.writeString(epId);
        out.writeString(name);
        out.writeString(content);
        out.writeString(timestamp);
        out.writeString(profileAsset);
        out.writeString(assetId);
    }

    protected GetCommentsResponse(Parcel in) {
        postId = in.readString();
        epId = in.readString();
        name = in.readString();
        content = in.readString();
        timestamp = in.readString();
        profileAsset = in.readString();
        assetId = in.readString();
    }

    public static final Parcelable.Creator<GetCommentsResponse> CREATOR = new Parcelable.Creator<GetCommentsResponse>() {
        public GetCommentsResponse createFromParcel(Parcel in) {
            return new GetCommentsResponse(in);
        }

        public GetCommentsResponse[] newArray(int size) {
            return new GetCommentsResponse[size];
        }
    };
}
