/*
 * Holds the result of adding assets: a status string plus a list of AddAssetsResponsedata entries.
 * Both are set once in the constructor and only read afterwards.
 */
package com.kwad.models;

import com.kwad.models.test.AddAssetsResponsedata;

import java.util.ArrayList;

public class AddAssetResponse {
	ArrayList<AddAssetsResponsedata> data;
	String status;

	public AddAssetResponse(ArrayList<AddAssetsResponsedata> data, String status) {
		super();
		this.data = data;
		this.status = status;
	}

	public ArrayList<AddAssetsResponsedata> getData() {
		return data;
	}

	public String getStatus() {
		return status;
	}
}
