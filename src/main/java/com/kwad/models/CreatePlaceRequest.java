/*
 * Request body for creating a place, with Gson mapping category_id, private and bump_type onto
 * camelCase fields. Values arrive through one of two constructors that differ only in whether
 * bumpType is supplied. Neither constructor sets address, so it reaches the body only through
 * setAddress.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CreatePlaceRequest {
	@Expose
	private String title;
	@Expose
	@SerializedName("category_id")
	private String categoryId;
	@Expose
	private String phone;
	@Expose
	private String website;
	/**
	 * Sent as an int rather than a boolean; EditPlaceRequest passes 1 for a private place and 0
	 * otherwise.
	 */
	@Expose
	@SerializedName("private")
	private int _private;
	@Expose
	@SerializedName("address")
	private String address;
	@Expose
	private Location location;
	@Expose
	private String description;
	@Expose
	@SerializedName("bump_type")
	private String bumpType;
	/**
	 * Starts empty, but both constructors overwrite it with the caller's list reference, so a null
	 * argument leaves it null.
	 */
	@Expose
	private List<String> keywords = new ArrayList<String>();

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	/**
	 * Takes website before description and location before isPrivate. bumpType and address stay
	 * null.
	 */
	public CreatePlaceRequest(String title, String categoryId, String phone,
			String website, String description, Location location,
			int isPrivate, List<String> keywords) {
		this.title = title;
		this.categoryId = categoryId;
		this.phone = phone;
		this.description = description;
		this.website = website;
		this.location = location;
		this._private = isPrivate;
		this.keywords = keywords;
	}

	/**
	 * Matches the first constructor except that bumpType is inserted between description and
	 * location. Mixing up the two signatures shifts every later argument.
	 */
	public CreatePlaceRequest(String title, String categoryId, String phone,
			String website, String description, String bumpType,
			Location location, int isPrivate, List<String> keywords) {
		this.title = title;
		this.categoryId = categoryId;
		this.phone = phone;
		this.description = description;
		this.website = website;
		this.location = location;
		this._private = isPrivate;
		this.keywords = keywords;
		this.bumpType = bumpType;

	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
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

	/**
	 * Returns the raw int, not a boolean, so callers compare it themselves; EditPlaceRequest
	 * builds it as 1 for private and 0 otherwise.
	 */
	public int isPrivate() {
		return _private;
	}

	public void setPrivate(int isPrivate) {
		this._private = isPrivate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

}
