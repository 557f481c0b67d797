/*
 * Holds a status string and a KwadGroup list; the constructor stores both, and the getters hand
 * back those same references.
 */
package com.kwad.models.test;

import com.kwad.model.KwadGroup;

import java.util.ArrayList;

public class KwadGroupStatus {

    String status;
    ArrayList<KwadGroup> groups;

    public KwadGroupStatus(String status, ArrayList<KwadGroup> groups) {
        this.status = status;
        this.groups = groups;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<KwadGroup> getGroups() {
        return groups;
    }
}
