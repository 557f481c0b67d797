/*
 * Request that names an event or place by ep_id, with an optional process_subsets count set
 * through the second constructor or the setter.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventPlaceDetailsRequest {

	@SerializedName("ep_id")
	@Expose
	private String epId;

	/**
	 * A primitive int, so the one-argument constructor leaves it at 0, and Gson still sends 0
	 * rather than omitting the key.
	 */
	@SerializedName("process_subsets")
	@Expose
	private int processSubsets;

	public EventPlaceDetailsRequest(final String epId) {
		this.epId = epId;
	}

	public EventPlaceDetailsRequest(final String epId, int count) {
		this.epId = epId;
		this.processSubsets = count;
	}

	public String getEpId() {
		return epId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public void setProcessSubsets(int count) {
		this.processSubsets = count;
	}

	public int getProcessSubsets() {
		return processSubsets;
	}

}
