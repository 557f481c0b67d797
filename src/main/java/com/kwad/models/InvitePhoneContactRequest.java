package com.kwad.models;

import com.google.gson.annotations.Expose;

/**
 * Body of /ics/extinvite for an invite by SMS or e-mail. Like ExternalContactInviteRequest on the
 * same path, the keys are camelCase.
 */
public class InvitePhoneContactRequest {

    /**
     * The phone number or e-mail address to invite.
     */
    @Expose
    private String address;
    @Expose
    private String type;
    @Expose
    private String personalMessage;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPersonalMessage(String personalMessage) {
        this.personalMessage = personalMessage;
    }
}
