package com.kwad.model;

/**
 * One entry of InviteFriendsRequest's contact_list: someone invited by e-mail or Facebook id.
 */
public class Invitee {

    private String firstName;
    private String lastName;
    private String emailId;
    private String faceBookId;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setFaceBookId(String faceBookId) {
        this.faceBookId = faceBookId;
    }
}
