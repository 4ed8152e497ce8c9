package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One credential mapped to a file shadow setting, by id and UUID (both kept as text).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CredentialsBean {

	private String credID;
	private String credUUID;

	public String getCredID() {
		return credID;
	}

	public void setCredID(String credID) {
		this.credID = credID;
	}

	public String getCredUUID() {
		return credUUID;
	}

	public void setCredUUID(String credUUID) {
		this.credUUID = credUUID;
	}
}
