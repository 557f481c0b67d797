/*
 * Envelope for the add-university reply, pairing a status string with the created university as an
 * AddUniversityResponse. Both are set only in the constructor.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddUniversity {
	@SerializedName("status")
	@Expose
	private String status;
	@Expose
	private AddUniversityResponse data;

	public AddUniversity(AddUniversityResponse data, String status) {
		this.data = data;
		this.status = status;
	}

	public AddUniversityResponse getData() {
		return data;
	}

	public String getStatus() {
		return status;
	}
}
