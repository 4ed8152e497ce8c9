package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Request and response body of a device policy: the policy under "device".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DevicePolicyWrapperBean {

	private PolicyDeviceWrapperBean device;

	public PolicyDeviceWrapperBean getDevice() {
		return device;
	}

	public void setDevice(PolicyDeviceWrapperBean device) {
		this.device = device;
	}
}
