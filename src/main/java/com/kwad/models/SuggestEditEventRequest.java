/*
 * Builds a request body that pairs an event's ep id with free-text suggestion content, serialised
 * under the JSON keys epId and msg.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.kwad.model.EventPlace;

public class SuggestEditEventRequest {

    @Expose
    @SerializedName("epId")
    private String epId;

    @Expose
    @SerializedName("msg")
    private String suggestion;

    /**
     * The event must be non-null, because its id is read here once and stored.
     */
    public SuggestEditEventRequest(EventPlace event, String suggestionContent) {

        this.epId = event.getEpId();
        this.suggestion = suggestionContent;

    }

}
