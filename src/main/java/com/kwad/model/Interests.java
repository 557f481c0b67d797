/*
 * Builds an InterestsResponse already filled with a list of strings and a status.
 */
package com.kwad.model;

import com.kwad.models.InterestsResponse;

import java.util.ArrayList;

public class Interests extends InterestsResponse{

	public Interests(ArrayList<String> data, String status) {
		super();
		this.setList(data);
		this.setstatus(status);
	}

}
