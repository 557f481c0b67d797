package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The RateAppRequest Model Class. It is mapped to the JSON payload of the RateApp API
 */
public class RateAppRequest {

    /**
     * Sent under the key ratingState. Any string passes through, since no enum or check limits the
     * value.
     */
    @SerializedName("ratingState")
    @Expose
    private String whenToRate;

    /**
     * @return The whenToRate
     */
    public String getWhenToRate() {
        return whenToRate;
    }

    /**
     * @param whenToRate The whenToRate
     */
    public void setWhenToRate(String whenToRate) {
        this.whenToRate = whenToRate;
    }

}
