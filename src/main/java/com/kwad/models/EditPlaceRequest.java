/*
 * Turns an existing EventPlace into an edit-place request. Its fields fill the CreatePlaceRequest
 * body without a bumpType, and its private flag becomes 1 or 0. Its id is sent under the JSON key
 * p_id.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.kwad.model.EventPlace;

public class EditPlaceRequest extends CreatePlaceRequest {
	@SerializedName("p_id")
	@Expose
	private String epId;

	public EditPlaceRequest(EventPlace place) {
		super(place.getTitle(),
				place.getCatId(),
				place.getPhone(),
				place.getWebsite(),
				place.getDescription(),
				place.getLocation(),
				place.getPrivate() ? 1 : 0,
				place.getKeywords());
		this.epId = place.getEpId();
	}

}
