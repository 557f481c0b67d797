/*
 * Reuses every field and accessor of CreateEventPlaceResponse under its own type name.
 */
package com.kwad.models;

public class EditEventResponse extends CreateEventPlaceResponse {

	public EditEventResponse() {
	}
}
