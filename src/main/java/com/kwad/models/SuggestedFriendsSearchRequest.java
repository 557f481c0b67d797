/*
 * Carries a connection name and a result limit for a suggested-friends search, serialised by Gson
 * under the keys name and limit.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuggestedFriendsSearchRequest {

    @Expose
    @SerializedName("name")
    private String connectionName;

    /**
     * Defaults to the string 50 and is sent as a JSON string rather than a number. setLimit
     * replaces it.
     */
    @Expose
    @SerializedName("limit")
    private String limit = "50";


    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
