/*
 * Request body with one university name. Without a SerializedName, Gson uses the field name
 * universityName as the JSON key.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;

public class AddUniversityRequest {
	@Expose
	private String universityName;

	public AddUniversityRequest(final String universityName) {
		this.universityName = universityName;
	}

	public String getuniversityName() {
		return this.universityName;
	}

	public void setuniversityName(String universityName) {
		this.universityName = universityName;
	}

}
