package com.kwad.models;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Body of /auth/iregister. A PASSWORD account sends passwd; a social account sends the encrypted
 * social id in socialLoginId and its channel in loginType. The profile fields have the keys of
 * ProfileResponse.
 */
public class RegistrationRequest {

    @Expose
    private String email;
    @Expose
    private String passwd;
    @Expose
    private String socialLoginId;
    /**
     * GOOGLE, PASSWORD, FACEBOOK or TWITTER.
     */
    @Expose
    private String loginType;
    @Expose
    private String contactNumber;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String major;
    @Expose
    private String college;
    @Expose
    private int year;
    @Expose
    private String residence;
    @Expose
    private List<String> attributes;
    /**
     * The GCM registration id of this device.
     */
    @Expose
    private String pushToken;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setSocialLoginId(String socialLoginId) {
        this.socialLoginId = socialLoginId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setResidence(String residence) {
        this.residence = residence;
    }

    public void setAttributes(List<String> attributes) {
        this.attributes = attributes;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
