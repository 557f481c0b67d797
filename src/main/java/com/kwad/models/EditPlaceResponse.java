package com.kwad.models;

/**
 * Adds nothing to CreateEventPlaceResponse. It is kept as its own response type.
 */
public class EditPlaceResponse extends CreateEventPlaceResponse {

	public EditPlaceResponse() {
	}
}
