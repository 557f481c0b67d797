/*
 * Holds a contact's number, email, two social ids and an invited value, with no accessors.
 */
package com.kwad.models;

public class ContactIsInvitedResponse {
	String contactNumber;
	String email;
	String facebookId;
	String twitterId;
	String invited;
}
