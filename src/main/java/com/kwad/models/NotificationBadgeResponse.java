/*
 * Carries three notification badge counts and a status string through Gson, where each count's
 * JSON key differs from its field name. The getters and setters only read and write these fields,
 * and a count missing from the JSON keeps its default of 0.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationBadgeResponse {

    /**
     * The JSON key notificationBadgeCount fills this field, so renaming the Java field leaves the
     * wire format unchanged, but editing the annotation string does not.
     */
    @SerializedName("notificationBadgeCount")
    @Expose
    private int userNotificationNotificationCount;
    /**
     * Bound to the JSON key myThingsToDoBadgeCount rather than to the field name.
     */
    @SerializedName("myThingsToDoBadgeCount")
    @Expose
    private int myThingsToDoNotificationCount;
    /**
     * Bound to the JSON key myEventsAndPlacesBadgeCount rather than to the field name.
     */
    @SerializedName("myEventsAndPlacesBadgeCount")
    @Expose
    private int myEventsPlacesNotificationCount;
    /**
     * Without SerializedName, the JSON key is the field name status itself.
     */
    @Expose
    private String status;

    /**
     * @return The userNotificationNotificationCount
     */
    public int getUserNotificationNotificationCount() {
        // Gives 0 when the response has no notificationBadgeCount key.
        return userNotificationNotificationCount;
    }

    /**
     * @param userNotificationNotificationCount The notificationBadgeCount
     */
    public void setUserNotificationNotificationCount(int userNotificationNotificationCount) {
        this.userNotificationNotificationCount = userNotificationNotificationCount;
    }

    /**
     * @return The myThingsToDoNotificationCount
     */
    public int getMyThingsToDoNotificationCount() {
        return myThingsToDoNotificationCount;
    }

    /**
     * @param myThingsToDoNotificationCount The myThingsToDoBadgeCount
     */
    public void setMyThingsToDoNotificationCount(int myThingsToDoNotificationCount) {
        this.myThingsToDoNotificationCount = myThingsToDoNotificationCount;
    }

    /**
     * @return The myEventsPlacesNotificationCount
     */
    public int getMyEventsPlacesNotificationCount() {
        return myEventsPlacesNotificationCount;
    }

    /**
     * @param myEventsPlacesNotificationCount The myEventsAndPlacesBadgeCount
     */
    public void setMyEventsPlacesNotificationCount(int myEventsPlacesNotificationCount) {
        this.myEventsPlacesNotificationCount = myEventsPlacesNotificationCount;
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
