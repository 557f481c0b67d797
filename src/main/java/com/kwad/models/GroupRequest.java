package com.kwad.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Body of /ics/group: a null id creates the group, otherwise the group with that id is updated.
 */
public class GroupRequest {

    @Expose
    private String id;
    @Expose
    private String title;
    @Expose
    private String description;
    /**
     * Asset id of the group photo.
     */
    @Expose
    private String photoAsset;
    /**
     * User ids of the members.
     */
    @Expose
    private List<String> members;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPhotoAsset(String photoAsset) {
        this.photoAsset = photoAsset;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }
}
