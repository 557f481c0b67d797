/*
 * Holds one entry of a list that mixes header entries and detail entries. eventType says which
 * kind the entry is, header carries heading text, and place carries a SearchResponse. Nothing
 * checks that the fields filled in match the type.
 */
package com.kwad.model;

import com.kwad.models.SearchResponse;

public class EventListHeaderItemBean {

	public enum ITEM_TYPE {
		DETAIL_ROW, HEADER
	};

	private String header;
	private SearchResponse place;
	private ITEM_TYPE eventType;

	public EventListHeaderItemBean() {

	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getHeader() {
		return this.header;
	}

	public SearchResponse getPlace() {
		return place;
	}

	public void setPlace(SearchResponse place) {
		this.place = place;
	}

	public void setEventType(ITEM_TYPE eventType) {
		this.eventType = eventType;
	}

	public ITEM_TYPE getEventType() {
		return this.eventType;
	}

}
