/*
 * Copies eight fields from a KwadProfile into the inherited ProfileResponse fields, so the request
 * has ProfileResponse's shape.
 */
package com.kwad.models;

import com.kwad.model.KwadProfile;

public class EditProfileRequest extends ProfileResponse{

	public EditProfileRequest(KwadProfile myProfile) {
		this.firstName = myProfile.getFirstName();
		this.lastName = myProfile.getLastName();
		this.major = myProfile.getMajor();
		this.college = myProfile.getCollege();
		this.year = myProfile.getYear();
		this.photoAsset = myProfile.getPhotoAsset();
		this.residence = myProfile.getResidence();
		this.attributes = myProfile.getAttributes();
	}
}
