package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RespondToInviteRequest {

    @Expose
    @SerializedName("ep_id")
    private String epId;
    @Expose
    private String attending;

    /** Error codes related for responding on invite */
    public enum AttendingError {
        INSUFFICIENT_RIGHTS, INVALID_EVENT
    }

    /**
     * This enum values represent the response to invite for attending
     * for an event/place for User.
     */
    public enum Attending {
        YES, MAYBE, NO
    }

    /**
     * A null response throws NullPointerException. Otherwise attending becomes the enum name: YES,
     * MAYBE or NO.
     */
    public RespondToInviteRequest(String epId, Attending response) {
        this.epId = epId;
        this.attending = response.toString();
    }

    /**
     * @return The epId
     */
    public String getEpId() {
        return epId;
    }

    /**
     * @param epId The ep_id
     */
    public void setEpId(String epId) {
        this.epId = epId;
    }

    /**
     * @return The attending
     */
    public String getAttending() {
        return attending;
    }

    /**
     * @param attending The attending
     */
    public void setAttending(String attending) {
        // Stores any string as given, bypassing the Attending values that the constructor limits
        // it to.
        this.attending = attending;
    }

}
