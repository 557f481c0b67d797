package com.kwad.model;

/**
 * An invited user as /ics/epinvitestatus returns it (InviteStatusResponse.getUser()). It is a
 * profile: screens pass it on as JSON and read it back as a KwadProfile.
 */
public class User extends KwadProfile {

    public User() {
        super();
    }

    /**
     * The selection flag of KwadProfile; 1 = selected.
     */
    public int isProfileSelected() {
        return getIsProfileSelected();
    }
}
