/*
 * Models an event or place record returned by the server, with Gson mapping snake_case keys such
 * as ep_id and start_time onto camelCase fields. EditEventResponse and EditPlaceResponse inherit
 * this whole shape. Most methods are plain accessors, but a few add logic. The photo and
 * connection getters turn null into a fresh empty list, and getType and getInviteStatus convert
 * stored strings with valueOf. The formatted-time methods parse a stored time and render it
 * through one static formatter. Fields start null except the four lists, friends and attending,
 * whose defaults remain when the JSON omits those keys.
 */
package com.kwad.models;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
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

public class CreateEventPlaceResponse {
	@Expose
	@SerializedName("ep_id")
	private String epId;
	@Expose
	@SerializedName("cat_id")
	private String catId;
	@Expose
	@SerializedName("p_id")
	private String pId;
	@Expose
	@SerializedName("place_name")
	private String placeName;
	@Expose
	@SerializedName("creator_name")
	private String creatorName;
	@Expose
	@SerializedName("start_time")
	private String startTime;
	@Expose
	@SerializedName("end_time")
	private String endTime;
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
	/**
	 * private is a Java keyword, hence the underscore in the field name; SerializedName keeps the
	 * JSON key as private. The getter returns the boxed value, which is null when the key is
	 * absent.
	 */
	@Expose
	@SerializedName("private")
	private Boolean _private;
	@Expose
	@SerializedName("address")
	private String address;
	@Expose
	private Boolean creator;
	@Expose
	@SerializedName("banner_asset")
	private String bannerAsset;
	@Expose
	@SerializedName("creator_id")
	private String creatorId;
	@Expose
	private String status;
	@Expose
	@SerializedName("invite_status")
	private String inviteStatus;
	/**
	 * Defaults to 0, so a reply without a friends key still yields a number instead of null.
	 */
	@Expose
	private Integer friends = 0;
	@Expose
	private Location location;
	@Expose
	@SerializedName("creator_pic_asset")
	private String creatorPicAsset;
	/**
	 * Like friends, this stays 0 when the attending key is missing.
	 */
	@Expose
	private Integer attending = 0;
	@Expose
	@SerializedName("positive_ratings")
	private Integer positiveRatings;
	@Expose
	@SerializedName("negative_ratings")
	private Integer negativeRatings;
	@Expose
	private Integer ongoing;
	/**
	 * Read from its own key, positive_rating_count. This is separate from positiveRatings, which
	 * comes from positive_ratings.
	 */
	@Expose
	private Integer positive_rating_count;
	@Expose
	private Integer negative_rating_count;
	@Expose
	private Boolean disabled;
	@Expose
	@SerializedName("bump_type")
	private String bumpType;
	@Expose
	@SerializedName("event_timeline")
	private String eventTimeLine;
	/**
	 * Starts as an empty list, but setSubEvents can replace it with null. Unlike getPhotos,
	 * getSubEvents returns the field without substituting an empty list.
	 */
	@Expose
	@SerializedName("sub_events")
	private ArrayList<EventPlace> subEvents = new ArrayList<EventPlace>();
	@Expose
	@SerializedName("event_elasticity")
	private String eventElasticity;

	public ArrayList<EventPlace> getSubEvents() {
		return subEvents;
	}

	public void setSubEvents(ArrayList<EventPlace> subEvents) {
		this.subEvents = subEvents;
	}

	@Expose
	@SerializedName("connections_data")
	private List<KwadProfile> connectionsData = new ArrayList<KwadProfile>();

	/**
	 * A null field yields a new empty list on each call, so items added to that list are not kept.
	 * A non-null field is returned as the live list.
	 */
	public List<KwadProfile> getConnectionsData() {
		return connectionsData == null ? new ArrayList<KwadProfile>()
				: connectionsData;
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

	@Expose
	private List<String> photos = new ArrayList<String>();

	@Expose
	private List<String> keywords = new ArrayList<String>();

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

	public LatLng getLocationLatLng() {
		return locationLatLng;
	}

	public void setLocationLatLng(LatLng locationLatLng) {
		this.locationLatLng = locationLatLng;
	}

	/**
	 * Has no Expose annotation, so under Gson's expose-only setting it is never read from or
	 * written to JSON. It changes only through setLocationLatLng.
	 */
	private LatLng locationLatLng;

	public void setPhotos(List<String> photoAssets) {
		this.photos = photoAssets;
	}

	public List<String> getPhotos() {
		// Uses the same null rule as getConnectionsData: null becomes a fresh empty list that is
		// never stored.
		return photos == null ? new ArrayList<String>() : photos;
	}

	/**
	 * With a no-argument constructor, Gson creates instances through it, so the list, friends and
	 * attending initializers run before JSON values are applied.
	 */
	public CreateEventPlaceResponse() {
	}

	public String getEpId() {
		return epId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	/**
	 * The stored string must match a SearchResponse.EventPlaceType constant name exactly, case
	 * included. A null type throws NullPointerException, and any other text throws
	 * IllegalArgumentException.
	 */
	public SearchResponse.EventPlaceType getType() {
		return SearchResponse.EventPlaceType.valueOf(type);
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
		return this.bannerAsset;
	}

	public void setBannerAsset(String bannerAsset) {
		this.bannerAsset = bannerAsset;
	}

	public String getStartTime() {
		return this.startTime;
	}

	/**
	 * Returns an empty string when startTime is null or empty, as decided in getFormattedTime.
	 */
	public String getFormattedStartTime() {
		return this.getFormattedTime(this.startTime);
	}

	public String getFormattedEndTime() {
		return this.getFormattedTime(this.endTime);
	}

	/**
	 * Returns an empty string for null or empty input before any parsing. Otherwise it parses the
	 * server string with DateTimeUtils.parseDateString and formats the Date with the MMMd,h:mmaa
	 * pattern, using the default locale and time zone. For example, 5 March at 19:30 in an English
	 * locale renders as Mar5,7:30PM, with no spaces.
	 */
	private String getFormattedTime(String startTime) {
		if (TextUtils.isEmpty(startTime))
			return "";
		Date eventStartTime = DateTimeUtils.parseDateString(startTime);
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(Calendar.getInstance().getTime());
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(eventStartTime);
		return monthDayHourMinutesFormatter.format(eventStartTime);
	}

	private static SimpleDateFormat hoursMinutesFormatter = new SimpleDateFormat(
			"h:mmaa");
	/**
	 * Static, so one SimpleDateFormat serves every object of this class; its locale is fixed from
	 * the default when the class loads.
	 */
	private static SimpleDateFormat monthDayHourMinutesFormatter = new SimpleDateFormat(
			"MMMd,h:mmaa");

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Boolean getcreator() {
		return this.creator;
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

	public void setPositiveRatings(Integer positiveRating) {
		this.positiveRatings = positiveRating;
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

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setInviteStatus(String inviteStatus) {
		this.inviteStatus = inviteStatus;
	}

	/**
	 * Follows the same valueOf rule as getType, against SearchResponse.InviteStatus. A missing
	 * invite_status key leaves the field null, and this then throws NullPointerException.
	 */
	public SearchResponse.InviteStatus getInviteStatus() {
		return SearchResponse.InviteStatus.valueOf(inviteStatus);
	}

	public static enum EventPlaceType {
		EVENT, PLACE
	}

	public static enum InviteStatus {
		YES, MAYBE, NO, NEW, NONE, IGNORE
	}

	public void setEventTimeLine(String eventTimeline) {
		this.eventTimeLine = eventTimeline;
	}

	public String getEventTimeLine() {
		return this.eventTimeLine;
	}

	public String getEventElasticity() {
		return this.eventElasticity;
	}

	public void setEventElasticity(String elasticity) {
		this.eventElasticity = elasticity;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
