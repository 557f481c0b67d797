/*
 * Request body for adding an asset, carrying the asset kind, a file value and the ep_id it belongs
 * to. Gson writes the kind as a plain string under the key type.
 */
package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddAssetRequest {
	@Expose
	private String type;
	@Expose
	private String file;
	@SerializedName("ep_id")
	@Expose
	private String epId;

	public AddAssetRequest(final AssetType type, final String epId,
			final String file) {
		// Stored as the constant's name, so IMAGE_JPG becomes "IMAGE_JPG", which getType turns
		// back with valueOf. A null type throws NullPointerException here.
		this.type = type.toString();
		this.epId = epId;
		this.file = file;
	}

	public AssetType getType() {
		return AssetType.valueOf(this.type);
	}

	public void setType(AssetType type) {
		this.type = type.toString();
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getEpId() {
		return epId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public enum AssetType {
		IMAGE_JPG, IMAGE_JPEG, IMAGE, VIDEO
	}

}
