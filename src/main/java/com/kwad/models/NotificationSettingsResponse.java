package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * The NotificationSettingsResponse Model Class. It is mapped from the JSON response
 * of the Get, Update APIs of Notification settings
 */
public class NotificationSettingsResponse {

    /**
     * A missing key leaves its flag false, so an absent setting reads the same as one that is
     * turned off.
     */
    @Expose
    private boolean allNotifications;
    @Expose
    private boolean friendInvitations;
    @Expose
    private boolean eventPlaceInvitations;
    /**
     * This comments field is a boolean setting, unlike the comment list of the same name in
     * GetNotificationResponse.
     */
    @Expose
    private boolean comments;
    @Expose
    private boolean recommendations;
    /**
     * The field names are the JSON keys, so renaming a field stops it being read or written.
     */
    @Expose
    private String status;

    /**
     * @return The allNotifications
     */
    public boolean isAllNotifications() {
        // Nothing in this class ties allNotifications to the other flags; each is stored as
        // received.
        return allNotifications;
    }

    /**
     * @param allNotifications The allNotifications
     */
    public void setAllNotifications(boolean allNotifications) {
        this.allNotifications = allNotifications;
    }

    /**
     * @return The friendInvitations
     */
    public boolean isFriendInvitations() {
        return friendInvitations;
    }

    /**
     * @param friendInvitations The friendInvitations
     */
    public void setFriendInvitations(boolean friendInvitations) {
        this.friendInvitations = friendInvitations;
    }

    /**
     * @return The eventPlaceInvitations
     */
    public boolean isEventPlaceInvitations() {
        return eventPlaceInvitations;
    }

    /**
     * @param eventPlaceInvitations The eventPlaceInvitations
     */
    public void setEventPlaceInvitations(boolean eventPlaceInvitations) {
        this.eventPlaceInvitations = eventPlaceInvitations;
    }

    /**
     * @return The comments
     */
    public boolean isComments() {
        return comments;
    }

    /**
     * @param comments The comments
     */
    public void setComments(boolean comments) {
        this.comments = comments;
    }

    /**
     * @return The recommendations
     */
    public boolean isRecommendations() {
        return recommendations;
    }

    /**
     * @param recommendations The recommendations
     */
    public void setRecommendations(boolean recommendations) {
        this.recommendations = recommendations;
    }

    /**
     * @return The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

}
