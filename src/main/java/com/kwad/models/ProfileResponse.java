/*
 * Holds a user's profile as Gson parses it from the backend's JSON, with getters and setters that
 * subclasses and screens use to read and edit it. Nothing is checked: a field missing from the
 * JSON stays null, year stays 0 and isFriend stays false, while attributes starts as an empty
 * list.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's profile as the backend returns it from /ics/profile and the friend lists. KwadProfile
 * and EditProfileRequest extend it, so the fields are protected and their names are the JSON keys.
 */
public class ProfileResponse {

    @Expose
    protected String id;
    @Expose
    protected String firstName;
    @Expose
    protected String lastName;
    @Expose
    protected String email;
    @Expose
    protected String major;
    @Expose
    protected String college;
    /**
     * 0 when the JSON carries no year.
     */
    @Expose
    protected int year;
    /**
     * Asset id of the profile photo, fetched through DataManager.getAsset.
     */
    @Expose
    protected String photoAsset;
    @Expose
    protected String residence;
    /**
     * Never null: KwadProfile(Parcel) reads the parcelled list into it.
     */
    @Expose
    protected List<String> attributes = new ArrayList<String>();
    @Expose
    protected String status;
    /**
     * Blank or a DataManager.UserRole name.
     */
    @Expose
    protected String role;
    /**
     * Gson fills this from the key "isFriend" or "friend" and writes it back as "isFriend".
     */
    @Expose
    @SerializedName(value = "isFriend", alternate = {"friend"})
    protected boolean isFriend;

    public ProfileResponse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getPhotoAsset() {
        return photoAsset;
    }

    public void setPhotoAsset(String photoAsset) {
        this.photoAsset = photoAsset;
    }

    public String getResidence() {
        return residence;
    }

    public void setResidence(String residence) {
        this.residence = residence;
    }

    /**
     * Returns the stored list, so a caller that edits it changes this profile.
     */
    public List<String> getAttributes() {
        return attributes;
    }

    /**
     * Stores the given list, not a copy. Pass a non-null list to keep the rule that attributes is
     * never null.
     */
    public void setAttributes(List<String> attributes) {
        this.attributes = attributes;
    }

    /**
     * There is no setter, so only Gson or a subclass sets status.
     */
    public String getStatus() {
        return status;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Named isFriend rather than getIsFriend. Gson reads the field by reflection, so this name
     * does not change the JSON.
     */
    public boolean isFriend() {
        return isFriend;
    }
}
