/*
 * Carries a status string, a count and a KwadProfile list, all set once by the constructor; count
 * is stored as given, so nothing here ties it to profiles.size().
 */
package com.kwad.models.test;

import com.kwad.model.KwadProfile;

import java.util.ArrayList;

public class KwadProfileStatus {
    String status;
    int count;
    ArrayList<KwadProfile> profiles;

    public KwadProfileStatus(String status, int count, ArrayList<KwadProfile> profiles) {
        this.status = status;
        this.count = count;
        this.profiles = profiles;
    }

    public String getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<KwadProfile> getProfiles() {
        return profiles;
    }
}
