package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of /cora/rating and /app/rate. The status word (SUCCESS, FORCE_UPDATE) comes as "text";
 * a rating reply also carries the new totals of the event or place.
 */
public class RatingResponse {

    @Expose
    @SerializedName(value = "text", alternate = {"status"})
    private String text;
    @Expose
    @SerializedName(value = "positive_ratings", alternate = {"positiveRating"})
    private int positiveRating;
    @Expose
    @SerializedName(value = "negative_ratings", alternate = {"negativeRating"})
    private int negativeRating;

    public String getText() {
        return text;
    }

    public int getPositiveRating() {
        return positiveRating;
    }

    public int getNegativeRating() {
        return negativeRating;
    }
}
