/*
 * Builds an edit-event request from an existing EventPlace. It passes the event's fields, plus a
 * final true, to the CreateEventRequest constructor, then adds the event's id under the JSON key
 * e_id.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.kwad.model.EventPlace;

public class EditEventRequest extends CreateEventRequest {

	@SerializedName("e_id")
	@Expose
	private String epId;

	public EditEventRequest(EventPlace event) {
		super(event.getTitle(), event.getCatId(), event.getPId(), event.getStartTime(), event.getEndTime(), event.getDescription(), 
				 event.getBumpType(), event.getKeywords(),event.getBannerAsset(), event.getPrivate(), true);
		this.epId = event.getEpId();
	}

}
