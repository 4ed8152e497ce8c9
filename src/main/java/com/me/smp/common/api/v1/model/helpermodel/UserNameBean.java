package com.me.smp.common.api.v1.model.helpermodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * A user (or user group) resource: its id and name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserNameBean {

	private Long resourceID;
	private String userName;

	/**
	 * Reads the keys "resourceID" and "userName"; a null map leaves the bean unchanged.
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		if (map != null) {
			this.resourceID = map.get("resourceID") != null ? Long.parseLong(map.get("resourceID").toString()) : 0L;
			this.userName = map.get("userName") != null ? map.get("userName").toString() : "";
		}
	}

	public Long getResourceID() {
		return resourceID;
	}

	public void setResourceID(Long resourceID) {
		this.resourceID = resourceID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
