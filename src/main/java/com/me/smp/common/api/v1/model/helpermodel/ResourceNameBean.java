/*
 * Holds one computer resource's id, name, platform and friendly name. The fields are filled either
 * by Jackson through the setters or from a row-like map through fillDataFromMap, which replaces
 * all four fields at once.
 */
package com.me.smp.common.api.v1.model.helpermodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * A computer resource: id, name, OS platform and friendly name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceNameBean {

	private Long resourceID;
	private String resourceName;
	private Integer platformID;
	private String friendlyName;

	/**
	 * Reads the keys "resourceID", "resourceName", "platformID" and "friendlyName"; a null map
	 * leaves the bean unchanged.
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		if (map != null) {
			// The value is parsed from its string form, so a Long, an Integer or a numeric String
			// all work, for example "42" gives 42L. An absent or null key gives 0, and a
			// non-numeric string throws NumberFormatException.
			this.resourceID = map.get("resourceID") != null ? Long.parseLong(map.get("resourceID").toString()) : 0L;
			// An absent name becomes an empty string, not null, and the same holds for
			// friendlyName.
			this.resourceName = map.get("resourceName") != null ? map.get("resourceName").toString() : "";
			this.platformID = map.get("platformID") != null ? Integer.parseInt(map.get("platformID").toString()) : 0;
			this.friendlyName = map.get("friendlyName") != null ? map.get("friendlyName").toString() : "";
		}
	}

	public Long getResourceID() {
		return resourceID;
	}

	public void setResourceID(Long resourceID) {
		this.resourceID = resourceID;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public Integer getPlatformID() {
		return platformID;
	}

	public void setPlatformID(Integer platformID) {
		this.platformID = platformID;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}
}
