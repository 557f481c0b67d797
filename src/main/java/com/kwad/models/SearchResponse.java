/*
 * Holds one search result that may be an event or a place, filled by Gson from the JSON keys given
 * in @SerializedName and passed between Android components as a Parcelable. Gson or the no-arg
 * constructor creates it. writeToParcel flattens every field in a fixed order and the Parcel
 * constructor reads them back in that same order, so the two lists must change together. Enum
 * views of the type and invite status strings are built on demand by valueOf, and start and end
 * times become display text through a formatter shared by every instance.
 */
package com.kwad.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.kwad.model.EventPlace;
import com.kwad.model.KwadProfile;
import com.kwad.utils.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchResponse implements Parcelable {

    /**
     * Static, so every instance shares it, and the static setter replaces it for all of them at
     * once. The pattern gives an unpadded hour, two-digit minutes and the AM/PM marker in the
     * default locale, e.g. 3:07PM.
     */
    private static SimpleDateFormat hoursMinutesFormatter = new SimpleDateFormat("h:mmaa");
    /**
     * Used by getFormattedTime for both start and end. With only a comma as separator, March 5 at
     * 3:07 PM prints as Mar5,3:07PM in an English locale.
     */
    private static SimpleDateFormat monthDayHourMinutesFormatter = new SimpleDateFormat("MMMd,h:mmaa");

    @Expose
    @SerializedName("cat_id")
    private String catId;

    @Expose
    private String type;

    @Expose
    private String title;

    @Expose
    private String phone;

    @Expose
    private String website;

    @Expose
    private String description;

    @Expose
    @SerializedName("ep_id")
    private String epId;

    @Expose
    @SerializedName("p_id")
    private String pId;

    @Expose
    @SerializedName("place_name")
    private String placeName;

    @Expose
    @SerializedName("banner_asset")
    private String bannerAsset;

    @Expose
    private List<String> photos;

    @Expose
    @SerializedName("start_time")
    private String startTime;

    @Expose
    @SerializedName("end_time")
    private String endTime;

    @Expose
    private Boolean creator;

    @Expose
    @SerializedName("creator_id")
    private String creatorId;

    @Expose
    @SerializedName("creator_name")
    private String creatorName;

    @Expose
    @SerializedName("creator_pic_asset")
    private String creatorPicAsset;

    @Expose
    private Integer friends;

    @Expose
    private Integer attending;

    @Expose
    private Integer ongoing;

    @Expose
    @SerializedName("positive_ratings")
    private Integer positiveRatings;

    @Expose
    @SerializedName("negative_ratings")
    private Integer negativeRatings;

    @Expose
    private Integer positive_rating_count;

    @Expose
    private Integer negative_rating_count;

    @Expose
    @SerializedName("private")
    private Boolean _private;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    private Boolean disabled;

    @Expose
    private Location location;

    @Expose
    private String status;

    @Expose
    @SerializedName("invite_status")
    private String inviteStatus;

    @Expose
    @SerializedName("event_elasticity")
    private String eventElasticity;

    @Expose
    @SerializedName("sub_events")
    private ArrayList<EventPlace> subEvents;

    @Expose
    @SerializedName("connections_data")
    private List<KwadProfile> connectionsData;

    @Expose
    @SerializedName("bump_type")
    private String bumpType;

    @Expose
    private String recurrence_type;

    @Expose
    private List<String> keywords;

    @Expose
    @SerializedName("event_timeline")
    private String eventTimeLine;


    public ArrayList<EventPlace> getSubEvents() {
        return subEvents;
    }

    public void setSubEvents(ArrayList<EventPlace> subEvents) {
        this.subEvents = subEvents;
    }

    /**
     * When the field is null, returns a new empty list without storing it, so items added to that
     * list are lost. A non-null field is returned as the live list.
     */
    public List<KwadProfile> getConnectionsData() {
        return connectionsData == null ? new ArrayList<KwadProfile>() : connectionsData;
    }

    public void setConnectionsData(List<KwadProfile> connectionsData) {
        this.connectionsData = connectionsData;
    }

    public Integer getFriends() {
        return friends;
    }

    public void setFriends(Integer friends) {
        this.friends = friends;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }


    public String getCreatorPicAsset() {
        return creatorPicAsset;
    }

    public void setCreatorPicAsset(String creatorPicAsset) {
        this.creatorPicAsset = creatorPicAsset;
    }

    public com.google.android.gms.maps.model.LatLng getLocationLatLng() {
        return locationLatLng;
    }

    public void setLocationLatLng(com.google.android.gms.maps.model.LatLng locationLatLng) {
        this.locationLatLng = locationLatLng;
    }

    private com.google.android.gms.maps.model.LatLng locationLatLng;

    /**
     * Starts the counts at zero and the lists empty, so a new object, or one Gson builds through
     * this constructor with those keys absent, has values there. writeToParcel writes friends and
     * attending as plain ints, so they must hold a value when parcelled.
     */
    public SearchResponse() {
        super();
        this.friends = 0;
        this.attending = 0;
        this.subEvents = new ArrayList<>();
        this.connectionsData = new ArrayList<>();
        this.photos = new ArrayList<>();
        this.keywords = new ArrayList<>();
    }

    public void setPhotos(List<String> photoAssets) {
        this.photos = photoAssets;
    }

    /**
     * Same null rule as getConnectionsData: a null photos field yields a fresh empty list that is
     * not stored.
     */
    public List<String> getPhotos() {
        return this.photos == null ? new ArrayList<String>() : this.photos;
    }

    public String getEpId() {
        return epId;
    }

    public void setEpId(String epId) {
        this.epId = epId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public void setCreator(Boolean creator) {
        this.creator = creator;
    }

    public void setPositive_rating_count(Integer positive_rating_count) {
        this.positive_rating_count = positive_rating_count;
    }

    public void setNegative_rating_count(Integer negative_rating_count) {
        this.negative_rating_count = negative_rating_count;
    }


    public void set_private(Boolean _private) {
        this._private = _private;
    }


    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public void setRecurrence_type(String recurrence_type) {
        this.recurrence_type = recurrence_type;
    }

    public static void setHoursMinutesFormatter(SimpleDateFormat hoursMinutesFormatter) {
        SearchResponse.hoursMinutesFormatter = hoursMinutesFormatter;
    }

    public static void setMonthDayHourMinutesFormatter(SimpleDateFormat monthDayHourMinutesFormatter) {
        SearchResponse.monthDayHourMinutesFormatter = monthDayHourMinutesFormatter;
    }

    /**
     * Reads the same pId field as getPId, and setpId and setPId both write it.
     */
    public String getpId() {
        return pId;
    }

    /**
     * getCreator and getcreator, and setCreator and setcreator, all use the same creator field.
     */
    public Boolean getCreator() {
        return creator;
    }


    public Integer getPositive_rating_count() {
        return positive_rating_count;
    }

    public Integer getNegative_rating_count() {
        return negative_rating_count;
    }

    public Boolean get_private() {
        return _private;
    }


    public Boolean getDisabled() {
        return disabled;
    }

    public String getRecurrence_type() {
        return recurrence_type;
    }

    public static SimpleDateFormat getHoursMinutesFormatter() {
        return hoursMinutesFormatter;
    }

    public static SimpleDateFormat getMonthDayHourMinutesFormatter() {
        return monthDayHourMinutesFormatter;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    /**
     * Converts the raw string with Enum.valueOf, so type must be exactly EVENT or PLACE, case
     * included. Any other value throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public EventPlaceType getType() {
        return EventPlaceType.valueOf(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPId() {
        return pId;
    }

    public void setPId(String pId) {
        this.pId = pId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getBannerAsset() {
        return bannerAsset;
    }

    public void setBannerAsset(String bannerAsset) {
        this.bannerAsset = bannerAsset;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Both formatted getters go through getFormattedTime, so a null or empty time gives an empty
     * string, not a date.
     */
    public String getFormattedStartTime() {
        return getFormattedTime(startTime);
    }

    public String getFormattedEndTime() {
        return getFormattedTime(endTime);
    }

    /**
     * Formats whichever time string it is given, end time included. The string is parsed by
     * DateTimeUtils.parseDateString, and the result is printed only with
     * monthDayHourMinutesFormatter. For example, a parsed time of March 5 at 3:07 PM returns
     * Mar5,3:07PM.
     */
    private String getFormattedTime(String startTime) {
        if (TextUtils.isEmpty(startTime)) {
            return "";
        }
        Date eventStartTime = DateTimeUtils.parseDateString(startTime);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(Calendar.getInstance().getTime());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(eventStartTime);

        return monthDayHourMinutesFormatter.format(eventStartTime);
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Boolean getcreator() {
        return creator;
    }

    public void setcreator(Boolean creator) {
        this.creator = creator;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Integer getAttending() {
        return attending;
    }

    public void setAttending(Integer attending) {
        this.attending = attending;
    }

    public Integer getPositiveRatings() {
        return positiveRatings;
    }

    public void setPositiveRatings(Integer positiveRatings) {
        this.positiveRatings = positiveRatings;
    }

    public Integer getNegativeRatings() {
        return negativeRatings;
    }

    public void setNegativeRatings(Integer negativeRatings) {
        this.negativeRatings = negativeRatings;
    }

    public Integer getOngoing() {
        return ongoing;
    }

    public void setOngoing(Integer ongoing) {
        this.ongoing = ongoing;
    }

    public Boolean getPrivate() {
        return _private;
    }

    public void setPrivate(Boolean _private) {
        this._private = _private;
    }

    public com.kwad.models.Location getLocation() {
        return location;
    }

    public void setLocation(com.kwad.models.Location location) {
        this.location = location;
    }

    public void setInviteStatus(String inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Same valueOf rule as getType: inviteStatus must exactly match one of the six InviteStatus
     * names. Any other value throws IllegalArgumentException, and null throws
     * NullPointerException.
     */
    public InviteStatus getInviteStatus() {
        return InviteStatus.valueOf(inviteStatus);
    }


    public void setEventTimeLine(String eventTimeLine) {
        this.eventTimeLine = eventTimeLine;
    }

    public String getEventTimeLine() {
        return eventTimeLine;
    }

    public String getEventElasticity() {
        return eventElasticity;
    }

    public void setEventElasticity(String eventElasticity) {
        this.eventElasticity = eventElasticity;
    }

    public String getBumpType() {
        return bumpType;
    }

    public void setBumpType(String bumpType) {
        this.bumpType = bumpType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Lists the only strings getType accepts from the JSON type field.
     */
    public enum EventPlaceType {
        EVENT,
        PLACE
    }

    /**
     * Lists the only strings getInviteStatus accepts from invite_status.
     */
    public enum InviteStatus {
        YES,
        MAYBE,
        NO,
        NEW,
        NONE,
        IGNORE
    }


    /**
     * Rebuilds an instance from a parcel written by writeToParcel. Each read must match the write
     * at the same position and of the same type, or every later field is misread. The defaults set
     * first are then overwritten by the values read below.
     */
    protected SearchResponse(Parcel in) {
        super();
        friends = 0;
        attending = 0;
        subEvents = new ArrayList<>();
        connectionsData = new ArrayList<>();
        photos = new ArrayList<>();
        keywords = new ArrayList<>();


        epId = in.readString();
        catId = in.readString();
        status = in.readString();
        type = in.readString();
        title = in.readString();
        // Reads with LatLng's class loader so the nested Parcelable can be created.
        locationLatLng = in.readParcelable(com.google.android.gms.maps.model.LatLng.class.getClassLoader());
        phone = in.readString();
        website = in.readString();
        description = in.readString();
        location = in.readParcelable(com.kwad.models.Location.class.getClassLoader());
        pId = in.readString();
        placeName = in.readString();
        bannerAsset = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        // Each Boolean travels as one byte. A null was written as 0, so it comes back as false,
        // not null.
        creator = in.readByte() != 0x00;
        creatorId = in.readString();
        creatorPicAsset = in.readString();
        creatorName = in.readString();
        friends = in.readInt();
        attending = in.readInt();

        // Counts that were null when written arrive as 0, so null and zero can't be told apart
        // after a round trip.
        positiveRatings = in.readInt();
        negativeRatings = in.readInt();
        ongoing = in.readInt();
        positive_rating_count = in.readInt();
        negative_rating_count = in.readInt();

        _private = in.readByte() != 0x00;
        disabled = in.readByte() != 0x00;

        // Lists are rebuilt through each element type's CREATOR, mirroring writeTypedList on the
        // write side.
        subEvents = in.createTypedArrayList(EventPlace.CREATOR);
        connectionsData = in.createTypedArrayList(KwadProfile.CREATOR);
        inviteStatus = in.readString();
        eventTimeLine = in.readString();

        bumpType = in.readString();
        address = in.readString();
        eventElasticity = in.readString();
        recurrence_type = in.readString();

        // The two string lists come last, in the same order writeStringList wrote them.
        photos = in.createStringArrayList();
        keywords = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        // Zero means no special contents, such as file descriptors, are declared.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the wire format the Parcel constructor reads, so add, remove or reorder a
        // field in both places together. The flags value i is passed on to the nested Parcelables.
        parcel.writeString(epId);
        parcel.writeString(catId);
        parcel.writeString(status);
        parcel.writeString(type);
        parcel.writeString(title);
        parcel.writeParcelable(locationLatLng, i);
        parcel.writeString(phone);
        parcel.writeString(website);
        parcel.writeString(description);
        parcel.writeParcelable(location, i);
        parcel.writeString(pId);
        parcel.writeString(placeName);
        parcel.writeString(bannerAsset);
        parcel.writeString(startTime);
        parcel.writeString(endTime);
        // Boolean.TRUE.equals treats null as false, so a null flag is written as 0.
        parcel.writeByte((byte) (Boolean.TRUE.equals(creator) ? 0x01 : 0x00));
        parcel.writeString(creatorId);
        parcel.writeString(creatorPicAsset);
        parcel.writeString(creatorName);
        // friends and attending are unboxed directly, unlike the counts below. They rely on the
        // zero defaults unless a setter or JSON has set them to null.
        parcel.writeInt(friends);
        parcel.writeInt(attending);

        // Each of these counts writes 0 for null, so every int slot is always present in the
        // stream.
        parcel.writeInt(positiveRatings == null ? 0 : positiveRatings);
        parcel.writeInt(negativeRatings == null ? 0 : negativeRatings);

        parcel.writeInt(ongoing == null ? 0 : ongoing);
        parcel.writeInt(positive_rating_count == null ? 0 : positive_rating_count);
        parcel.writeInt(negative_rating_count == null ? 0 : negative_rating_count);

        parcel.writeByte((byte) (Boolean.TRUE.equals(_private) ? 0x01 : 0x00));
        parcel.writeByte((byte) (Boolean.TRUE.equals(disabled) ? 0x01 : 0x00));
        parcel.writeTypedList(subEvents);
        parcel.writeTypedList(connectionsData);
        parcel.writeString(inviteStatus);
        parcel.writeString(eventTimeLine);

        parcel.writeString(bumpType);
        parcel.writeString(address);
        parcel.writeString(eventElasticity);
        parcel.writeString(recurrence_type);

        parcel.writeStringList(photos);
        parcel.writeStringList(keywords);
    }

    /**
     * Android's Parcel code looks up this static field to rebuild SearchResponse objects. newArray
     * only allocates an array of nulls.
     */
    public static final Creator<SearchResponse> CREATOR = new Creator<SearchResponse>() {
        @Override
        public SearchResponse createFromParcel(Parcel in) {
            return new SearchResponse(in);
        }

        @Override
        public SearchResponse[] newArray(int size) {
            return new SearchResponse[size];
        }
    };
}
