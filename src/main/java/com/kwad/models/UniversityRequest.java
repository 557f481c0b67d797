/*
 * Carries limit, offSet and query strings for a university search. All three are set by the
 * constructor and sent by Gson under their field names, since none has @SerializedName.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;

public class UniversityRequest {


    public UniversityRequest(String limit, String offSet, String query) {
        this.limit = limit;
        this.offSet = offSet;
        this.query = query;
    }

    @Expose
    private String limit;

    @Expose
    private String offSet;

    @Expose
    private String query;

    /**
     * The accessors use lowercase names such as getlimit, so bean-style lookups expecting getLimit
     * will not find them.
     */
    public String getlimit() {
        return limit;
    }

    public String getoffSet() {
        return offSet;
    }

    public String getquery() {
        return query;
    }

    public void setlimit(String limit) {
        this.limit = limit;
    }

    public void setoffSet(String offSet) {
        this.offSet = offSet;
    }

    public void setquery(String query) {
        this.query = query;
    }

}
