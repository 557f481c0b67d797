package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.kwad.model.EventPlace;
import com.kwad.model.FriendRequest;

import java.util.List;

/**
 * The GetNotificationResponse Model Class. It is mapped from the JSON response
 * of the GetNotification API.
 */
public class GetNotificationResponse {

    @Expose
    private List<EventPlace> upcomingEvents;
    @Expose
    private List<EventPlace> eventInvites;
    @Expose
    private List<EventPlace> placeInvites;
    @Expose
    private List<FriendRequest> friendInvites;
    @Expose
    private List<GetCommentsResponse> comments;
    /**
     * The counts are read separately from the lists. Nothing here keeps a count equal to its
     * list's size, and an absent count reads as 0.
     */
    @Expose
    private int upcomingEventsCount;
    @Expose
    private int eventInvitesCount;
    @Expose
    private int placeInvitesCount;
    @Expose
    private int friendInvitesCount;
    @Expose
    private String status;

    /**
     * @return The upcomingEvents
     */
    public List<EventPlace> getUpcomingEvents() {
        // Returns the held list itself, so changes made through it alter this response.
        return upcomingEvents;
    }

    /**
     * @param upcomingEvents The upcomingEvents
     */
    public void setUpcomingEvents(List<EventPlace> upcomingEvents) {
        this.upcomingEvents = upcomingEvents;
    }

    /**
     * @return The eventInvites
     */
    public List<EventPlace> getEventInvites() {
        return eventInvites;
    }

    /**
     * @param eventInvites The eventInvites
     */
    public void setEventInvites(List<EventPlace> eventInvites) {
        this.eventInvites = eventInvites;
    }

    /**
     * @return The placeInvites
     */
    public List<EventPlace> getPlaceInvites() {
        return placeInvites;
    }

    /**
     * @param placeInvites The placeInvites
     */
    public void setPlaceInvites(List<EventPlace> placeInvites) {
        this.placeInvites = placeInvites;
    }

    /**
     * @return The friendInvites
     */
    public List<FriendRequest> getFriendInvites() {
        return friendInvites;
    }

    /**
     * @param friendInvites The friendInvites
     */
    public void setFriendInvites(List<FriendRequest> friendInvites) {
        this.friendInvites = friendInvites;
    }

    /**
     * @return The comments
     */
    public List<GetCommentsResponse> getComments() {
        return comments;
    }

    /**
     * @param comments The comments
     */
    public void setComments(List<GetCommentsResponse> comments) {
        this.comments = comments;
    }

    /**
     * @return The upcomingEventsCount
     */
    public int getUpcomingEventsCount() {
        return upcomingEventsCount;
    }

    /**
     * @param upcomingEventsCount The upcomingEventsCount
     */
    public void setUpcomingEventsCount(int upcomingEventsCount) {
        this.upcomingEventsCount = upcomingEventsCount;
    }

    /**
     * @return The eventInvitesCount
     */
    public int getEventInvitesCount() {
        return eventInvitesCount;
    }

    /**
     * @param eventInvitesCount The eventInvitesCount
     */
    public void setEventInvitesCount(int eventInvitesCount) {
        this.eventInvitesCount = eventInvitesCount;
    }

    /**
     * @return The placeInvitesCount
     */
    public int getPlaceInvitesCount() {
        return placeInvitesCount;
    }

    /**
     * @param placeInvitesCount The placeInvitesCount
     */
    public void setPlaceInvitesCount(int placeInvitesCount) {
        this.placeInvitesCount = placeInvitesCount;
    }

    /**
     * @return The friendInvitesCount
     */
    public int getFriendInvitesCount() {
        return friendInvitesCount;
    }

    /**
     * @param friendInvitesCount The friendInvitesCount
     */
    public void setFriendInvitesCount(int friendInvitesCount) {
        this.friendInvitesCount = friendInvitesCount;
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
