/*
 * Stand-in for the Facebook SDK's GraphResponse: the real SDK is not served. The stand-in Graph
 * requests are never sent, so a response carries no object, only the error that stopped it.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /**
     * The returned Graph object, or null when the request failed.
     */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? error.getMessage() : jsonObject) + "}";
    }
}
