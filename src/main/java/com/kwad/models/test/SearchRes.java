/*
 * Holds a status, a SearchResponse list and a count; the empty constructor leaves status and data
 * null and count 0, so those must be filled afterwards.
 */
package com.kwad.models.test;

import com.kwad.models.SearchResponse;

import java.util.ArrayList;

public class SearchRes {

    String status;
    ArrayList<SearchResponse> data;
    int count;

    public SearchRes(String status, ArrayList<SearchResponse> data, int count) {
        this.status = status;
        this.data = data;
        this.count = count;
    }

    public SearchRes() {
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<SearchResponse> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }
}
