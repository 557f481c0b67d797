/*
 * Builds the body of a check-in request, whose only exposed field is a com.kwad.models.Location
 * created from a LatLng. Both constructors take a position, either as two Doubles or as one
 * LatLng, and build that Location from it. The inner Location class is a separate holder of type,
 * latitude and longitude with its own exposed fields.
 */
package com.kwad.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

public class CheckInRequest {
	@Expose
	private com.kwad.models.Location location;

	/**
	 * The boxed Double arguments are unboxed to build the LatLng, so a null latitude or longitude
	 * throws NullPointerException.
	 */
	public CheckInRequest(String epId, String type, Double latitude,
			Double longitude) {
		Location locationObj = new Location();
		locationObj.setType(type);
		locationObj.setLatitude(latitude);
		locationObj.setLongitude(longitude);
		this.location = new com.kwad.models.Location(new LatLng(latitude, longitude));
	}

	/**
	 * Reads the public latitude and longitude fields of the LatLng, so a null latlng throws
	 * NullPointerException on the first access.
	 */
	public CheckInRequest(LatLng latlng) {
		Location locationObj = new Location();
		locationObj.setType("Point");
		locationObj.setLatitude(latlng.latitude);
		locationObj.setLongitude(latlng.longitude);
		this.location = new com.kwad.models.Location(latlng);
	}

	public com.kwad.models.Location getLocation() {
		return location;
	}

	public void setLocation(com.kwad.models.Location location) {
		this.location = location;
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing CheckInRequest; the
	 * constructors above supply it implicitly.
	 */
	public class Location {
		@Expose
		private String type;
		@Expose
		private Double longitude;
		@Expose
		private Double latitude;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public Double getLongitude() {
			return longitude;
		}

		public void setLongitude(Double longitude) {
			this.longitude = longitude;
		}

		public Double getLatitude() {
			return latitude;
		}

		public void setLatitude(Double latitude) {
			this.latitude = latitude;
		}
	}
}
