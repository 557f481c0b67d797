/*
 * Request body carrying only the ep_id of the event or place whose comments are asked for, written
 * under that snake_case key.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCommentsRequest {

	@SerializedName("ep_id")
	@Expose
	private String epId;

	public GetCommentsRequest(final String epId) {
		this.epId = epId;
	}

	public String getEpId() {
		return epId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}
}
