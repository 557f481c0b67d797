/*
 * Adapts ProfileResponse to KwadConnection and Parcelable. The display name is the first name, a
 * space and the last name; the photo uri is the photo asset. isProfileSelected adds a selection
 * flag that starts at 0. writeToParcel and the Parcel constructor must list the fields in the same
 * order. Equality and hashing rest on the id alone.
 */
package com.kwad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.kwad.models.ProfileResponse;

import java.util.Comparator;

/**
 * 用户信息类
 *
 */
public class KwadProfile extends ProfileResponse implements KwadConnection, Parcelable {

    private int isProfileSelected;

    public KwadProfile() {
        super();
        isProfileSelected = 0;
    }

    @Override
    public String getDisplayName() {
        return getFullName();
    }

    @Override
    public String getPhotoUri() {
        return getPhotoAsset();
    }

    @Override
    public String getFirstName() {
        return super.getFirstName();
    }

    @Override
    public String getLastName() {
        return super.getLastName();
    }

    @Override
    public String getId() {
        return super.getId();
    }

    public String getFullName() {
        // String concatenation turns a null part into "null", so first name "Ann" with a null last
        // name gives "Ann null".
        return getFirstName() + " " + getLastName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // Each write must stay in the same position as its matching read in the Parcel
        // constructor; reordering one side misreads every later field.
        out.writeString(this.id);
        out.writeString(this.firstName);
        out.writeString(this.lastName);
        out.writeString(this.major);
        out.writeString(this.college);
        out.writeInt(this.year);
        out.writeString(this.photoAsset);
        out.writeString(this.residence);
        out.writeString(this.email);
        out.writeStringList(this.attributes);
        out.writeInt(this.isProfileSelected);
    }

    public KwadProfile(Parcel in){
        this.id = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.major = in.readString();
        this.college = in.readString();
        this.year = in.readInt();
        this.photoAsset = in.readString();
        this.residence = in.readString();
        this.email = in.readString();
        // readStringList fills the list object already held by attributes rather than assigning a
        // new one.
        in.readStringList(this.attributes);

        // The trailing int is read last, matching the writes, and restores
        // isProfileSelected.
        this.isProfileSelected = in.readInt();
    }

    @Override
    public int getIsProfileSelected(){return isProfileSelected;}

    public void setIsProfileSelected(int isProfileSelected) {
        this.isProfileSelected = isProfileSelected;
    }

    @Override
    public boolean equals(Object oSrc) {
        if (oSrc != null && oSrc instanceof KwadProfile) {
            KwadProfile temp = (KwadProfile) oSrc;
            // Profiles are equal when their ids match, whatever their other fields.
            return getId().equals(temp.getId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Only the id feeds the hash, so equal profiles share a hash; a null id gives 31*1+0 = 31.
        result = 31 * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    public static class KwadFriendListSorter implements Comparator<KwadProfile>{
        @Override
        public int compare(KwadProfile object1, KwadProfile object2) {
            // Orders by first name with case-sensitive String.compareTo, so "Zoe" sorts before
            // "adam".
            return object1.getFirstName().compareTo(object2.getFirstName());
        }
    }

    /**
     * Rebuilds a KwadProfile through the Parcel constructor, which reads fields in write order.
     */
    public static final Parcelable.Creator<KwadProfile> CREATOR = new Parcelable.Creator<KwadProfile>() {
        public KwadProfile createFromParcel(Parcel in) {
            return new KwadProfile(in);
        }
        public KwadProfile[] newArray(int size) {
            return new KwadProfile[size];
        }
    };



}
