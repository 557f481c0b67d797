package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.kwad.model.Invitee;

import java.util.ArrayList;
import java.util.List;

/**
 * The InviteFriendsRequest Model Class. It is mapped to the JSON payload of
 * the InviteFriends API.
 */
public class InviteFriendsRequest {

    /**
     * Starts as an empty list, so the payload carries an empty contact_list instead of omitting
     * it. The getter returns this same list, so adding to it adds invitees.
     */
    @SerializedName("contact_list")
    @Expose
    private List<Invitee> contactList = new ArrayList<Invitee>();
    @SerializedName("ep_id")
    @Expose
    private String epId;
    @SerializedName("personal_message")
    @Expose
    private String personalMessage;

    /**
     * @return The contactList
     */
    public List<Invitee> getContactList() {
        return contactList;
    }

    /**
     * @param contactList The contact_list
     */
    public void setContactList(List<Invitee> contactList) {
        // Passing null drops contact_list from the payload under Gson's default null handling.
        this.contactList = contactList;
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
     * @return The personalMessage
     */
    public String getPersonalMessage() {
        return personalMessage;
    }

    /**
     * @param personalMessage The personal_message
     */
    public void setPersonalMessage(String personalMessage) {
        this.personalMessage = personalMessage;
    }

}
