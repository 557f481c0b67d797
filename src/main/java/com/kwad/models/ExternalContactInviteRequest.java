package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Unlike the snake_case requests, these keys are camelCase: epId and personalMessage.
 */
public class ExternalContactInviteRequest {

	@Expose
	@SerializedName("epId")
	private String epId;


	@Expose
	@SerializedName("personalMessage")
	private String personalMessage;


	@Expose
	@SerializedName("address")
	private String address;

	/**
	 * 
	 * @return
	 * The address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * 
	 * @param address
	 * The address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	
	/**
	 * 
	 * @return
	 * The epId
	 */
	public String getEventId() {
		return epId;
	}

	/**
	 * 
	 * @param eventId
	 * The epId
	 */
	public void setEventId(String eventId) {
		this.epId = eventId;
	}
	
	/**
	 * 
	 * @return
	 * The message
	 */
	public String getPersonalMessage() {
		return this.personalMessage;
	}

	/**
	 * 
	 * @param personalMessage
	 * The message
	 */
	public void setPersonalMessage(String personalMessage) {
		this.personalMessage = personalMessage;
	}

}
