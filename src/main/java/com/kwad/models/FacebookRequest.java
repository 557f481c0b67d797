/*
 * Carries three strings from the sign-in screen to the profile form inside an Intent. The values
 * are fixed at construction and have no setters, and the Parcelable methods write them out and
 * rebuild them.
 */
package com.kwad.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The name and e-mail address a Facebook sign-in gives, handed to the profile form as the
 * "request" extra.
 */
public class FacebookRequest implements Parcelable {

    private String firstName;
    private String lastName;
    private String email;

    public FacebookRequest(String firstName, String lastName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order firstName, lastName, email must match the reads in FacebookRequest(Parcel).
        // Swapping any two would put a value in the wrong field with no error.
        out.writeString(firstName);
        out.writeString(lastName);
        out.writeString(email);
    }

    protected FacebookRequest(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        email = in.readString();
    }

    public static final Parcelable.Creator<FacebookRequest> CREATOR = new Parcelable.Creator<FacebookRequest>() {
        public FacebookRequest createFromParcel(Parcel in) {
            return new FacebookRequest(in);
        }

        // The platform uses this for arrays of this type, and every slot starts null.
        public FacebookRequest[] newArray(int size) {
            return new FacebookRequest[size];
        }
    };
}
