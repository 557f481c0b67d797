/*
 * Builds the request and is only written to: it has no getters. The constructor sets every field
 * except the two recurrence fields. setRecurrenceType and setRecurrenceEndDate add those
 * afterwards, and setBannerAsset can replace the banner.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of /ep/event for a new event at the place placeId. The keys are those of the event the
 * server returns (EventPlace). EditEventRequest extends it and adds e_id.
 */
public class CreateEventRequest {

    @Expose
    private String title;
    @Expose
    @SerializedName("category_id")
    private String categoryId;
    @Expose
    @SerializedName("p_id")
    private String placeId;
    @Expose
    @SerializedName("start_time")
    private String startTime;
    @Expose
    @SerializedName("end_time")
    private String endTime;
    @Expose
    private String description;
    @Expose
    @SerializedName("bump_type")
    private String bumpType;
    /**
     * The empty list is only a default. The constructor replaces it with the caller's list, which
     * may be null, and keeps that same list object rather than a copy.
     */
    @Expose
    private List<String> keywords = new ArrayList<String>();
    @Expose
    @SerializedName("banner_asset")
    private String bannerAsset;
    /**
     * The Java field cannot be named private, which is a keyword, so the annotation supplies the
     * key. As a boxed Boolean it can be null, unlike editAll.
     */
    @Expose
    @SerializedName("private")
    private Boolean _private;
    /**
     * For a recurring event: whether the values apply to all its occurrences.
     */
    @Expose
    @SerializedName("edit_all")
    private boolean editAll;
    /**
     * A SelectRecurrence.RecurrenceOptions name.
     */
    @Expose
    @SerializedName("recurrence_type")
    private String recurrenceType;
    @Expose
    @SerializedName("recurrence_end_date")
    private String recurrenceEndDate;

    public CreateEventRequest(String title, String categoryId, String placeId, String startTime,
            String endTime, String description, String bumpType, List<String> keywords,
            String bannerAsset, Boolean isPrivate, boolean editAll) {
        this.title = title;
        this.categoryId = categoryId;
        this.placeId = placeId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.description = description;
        this.bumpType = bumpType;
        this.keywords = keywords;
        this.bannerAsset = bannerAsset;
        this._private = isPrivate;
        this.editAll = editAll;
    }

    /**
     * Replaces the asset id passed to the constructor.
     */
    public void setBannerAsset(String bannerAsset) {
        this.bannerAsset = bannerAsset;
    }

    /**
     * A one-off event never calls this, so recurrenceType stays null.
     */
    public void setRecurrenceType(String recurrenceType) {
        this.recurrenceType = recurrenceType;
    }

    /**
     * Stays null unless called, like recurrenceType.
     */
    public void setRecurrenceEndDate(String recurrenceEndDate) {
        this.recurrenceEndDate = recurrenceEndDate;
    }
}
