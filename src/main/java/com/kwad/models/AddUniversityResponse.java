/*
 * One university as returned by the server: its id, its name and a list of Domain entries. All
 * three are set in the constructor and exposed through read-only getters.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.kwad.models.test.Domain;

import java.util.ArrayList;

public class AddUniversityResponse {
	@SerializedName("universityId")
	@Expose
	private String universityId;
	@Expose
	private String name;

	@Expose
	ArrayList<Domain> domains;

	/**
	 * The constructor takes the name first, then the id. The domain list reference is stored as
	 * given.
	 */
	public AddUniversityResponse(String name, String universityId,
			ArrayList<Domain> domain) {
		this.name = name;
		this.universityId = universityId;
		this.domains = domain;
	}

	public String getName() {
		return name;
	}

	public String getUniversityId() {
		return universityId;
	}

	public ArrayList<Domain> getDomains() {
		return domains;
	}
}
