package com.kwad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of friends (/ics/groups item, /ics/group reply). It is a connection like a profile, so
 * it can sit in the same lists; its display name is the title and its photo is an asset id.
 */
public class KwadGroup implements KwadConnection {

    private String status;
    private String id;
    private String title;
    private String description;
    /**
     * Asset id of the group photo, the value GroupRequest sends as photoAsset.
     */
    @SerializedName(value = "photoAsset", alternate = {"photoUri"})
    private String photoAsset;
    private List<KwadProfile> members = new ArrayList<KwadProfile>();
    private int isProfileSelected;

    public KwadGroup() {
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<KwadProfile> getMembers() {
        return members;
    }

    /**
     * The number of members, so it never exceeds the size of getMembers().
     */
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public String getDisplayName() {
        return title;
    }

    @Override
    public String getPhotoUri() {
        return photoAsset;
    }

    /**
     * A group has no e-mail address or person's name.
     */
    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getFirstName() {
        return null;
    }

    @Override
    public String getLastName() {
        return null;
    }

    @Override
    public int getIsProfileSelected() {
        return isProfileSelected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Read back in the same order by KwadGroup(Parcel).
        out.writeString(status);
        out.writeString(id);
        out.writeString(title);
        out.writeString(description);
        out.writeString(photoAsset);
        out.writeTypedList(members);
        out.writeInt(isProfileSelected);
    }

    public KwadGroup(Parcel in) {
        status = in.readString();
        id = in.readString();
        title = in.readString();
        description = in.readString();
        photoAsset = in.readString();
        in.readTypedList(members, KwadProfile.CREATOR);
        isProfileSelected = in.readInt();
    }

    public static final Parcelable.Creator<KwadGroup> CREATOR = new Parcelable.Creator<KwadGroup>() {
        public KwadGroup createFromParcel(Parcel in) {
            return new KwadGroup(in);
        }

        public KwadGroup[] newArray(int size) {
            return new KwadGroup[size];
        }
    };
}
