package com.kwad.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExternalInviteRequest {

	@Expose
	private String email;
	/**
	 * A Boolean wrapper that stays null unless set. Gson omits null fields by default, so send_msg
	 * can be missing from the output.
	 */
	@Expose
	@SerializedName("send_msg")
	private Boolean sendMsg;

	/**
	 * 
	 * @return
	 * The email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * 
	 * @param email
	 * The email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * 
	 * @return
	 * The sendMsg
	 */
	public Boolean getSendMsg() {
		return sendMsg;
	}

	/**
	 * 
	 * @param sendMsg
	 * The send_msg
	 */
	public void setSendMsg(Boolean sendMsg) {
		this.sendMsg = sendMsg;
	}

}
