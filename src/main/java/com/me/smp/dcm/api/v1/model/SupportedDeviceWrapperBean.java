/*
 * Wraps the supported device entries for a response; the list goes out under the JSON property
 * "supportedDevices", and the accessors pass the list reference through without copying.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * Supported device types.
 */
public class SupportedDeviceWrapperBean {

	@JsonProperty("supportedDevices")
	private List<SupportedDeviceBean> supportedDeviceBeans;

	public List<SupportedDeviceBean> getSupportedDeviceBeans() {
		return supportedDeviceBeans;
	}

	public void setSupportedDeviceBeans(List<SupportedDeviceBean> supportedDeviceBeans) {
		this.supportedDeviceBeans = supportedDeviceBeans;
	}
}
