/*
 * Request body holding a device instance path, its parent path and a device type id. Jackson fills
 * it and ignores unknown keys, and the class itself does no splitting.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A device instance path and its parent path, to be split into vendor, product and serial.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstancePathBean {

	private String parentInstancePath;
	private String deviceInstancePath;
	/**
	 * The id is boxed, so a request without deviceTypeId leaves it null rather than 0.
	 */
	private Long deviceTypeId;

	public String getParentInstancePath() {
		return parentInstancePath;
	}

	public void setParentInstancePath(String parentInstancePath) {
		this.parentInstancePath = parentInstancePath;
	}

	public String getDeviceInstancePath() {
		return deviceInstancePath;
	}

	public void setDeviceInstancePath(String deviceInstancePath) {
		this.deviceInstancePath = deviceInstancePath;
	}

	public Long getDeviceTypeId() {
		return deviceTypeId;
	}

	public void setDeviceTypeId(Long deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}
}
