/*
 * Extends SearchResponse with an edit_all flag, which Gson maps from JSON and which travels
 * through a Parcel after the parent's fields. Equality and hashing rest on getEpId alone.
 */
package com.kwad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.kwad.models.SearchResponse;

/**
 * 地理位置提醒类
 */
public class EventPlace extends SearchResponse {

    @SerializedName("edit_all")
    private boolean isEditAll;

    public EventPlace() {
        super();
    }

    /**
     * Reads SearchResponse's fields first, then isEditAll.
     */
    protected EventPlace(Parcel in) {
        super(in);
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
        isEditAll = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent's fields so that it lines up with the order the Parcel
        // constructor reads.
        dest.writeByte((byte) (isEditAll ? 1 : 0));
    }

    /*
     * 指示所有的地理位置提醒是否都可以编辑
     */
    public boolean isEditAll() {
        return isEditAll;
    }

    public void setIsEditAll(boolean isEditAll) {
        this.isEditAll = isEditAll;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof EventPlace) {
            EventPlace temp = (EventPlace) object;
            // Two places are equal when their ep ids match, whatever their isEditAll values or
            // other fields.
            return getEpId().equals(temp.getEpId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Only the ep id feeds the hash, so equal places share a hash; a null ep id gives 37*1+0 =
        // 37.
        result = 37 * result + (getEpId() == null ? 0 : getEpId().hashCode());
        return result;
    }

    /**
     * Lets a Parcel rebuild an EventPlace through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<EventPlace> CREATOR = new Parcelable.Creator<EventPlace>() {

        @Override
        public EventPlace createFromParcel(Parcel source) {
            return new EventPlace(source);
        }

        @Override
        public EventPlace[] newArray(int size) {
            return new EventPlace[size];
        }

    };
}
