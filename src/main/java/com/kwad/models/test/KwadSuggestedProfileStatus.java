package com.kwad.models.test;

import com.google.gson.annotations.SerializedName;
import com.kwad.model.KwadProfile;

import java.util.ArrayList;

/**
 * Response type of getSuggestedFriends and getSuggestedFriendsBySearch. The latter shares
 * /s/usersearch with searchUser, whose KwadProfileStatus reads the list under "profiles", so both
 * keys are accepted.
 */
public class KwadSuggestedProfileStatus {

    String status;
    @SerializedName(value = "data", alternate = {"profiles"})
    ArrayList<KwadProfile> data;

    public String getStatus() {
        return status;
    }

    public ArrayList<KwadProfile> getData() {
        return data;
    }
}
