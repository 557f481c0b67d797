package com.kwad.models;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class InterestsResponse {
    /**
     * Read from the JSON key data. An absent key keeps the empty list, but an explicit null
     * replaces it with null.
     */
    @Expose
    private List<String> data = new ArrayList<>();
    @Expose
    private String status;

    /**
     * @return The List
     */
    public List<String> getList() {
        return data;
    }

    /**
     * @param List The list
     */
    public void setList(List<String> List) {
        this.data = List;
    }

    /**
     * @return The status
     */
    public String getstatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setstatus(String status) {
        this.status = status;
    }

}
