package com.kwad.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Body of /ics/group/delete: the ids of the groups to delete.
 */
public class DeleteGroupRequest {

    @Expose
    private List<String> ids;

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
