package com.me.smp.dcm.api.v1.model;

/**
 * One row of SupportedDeviceTypes: the supported id and its device type id.
 */
public class SupportedDeviceTypeBean {

	private Long deviceTypeId;
	private Long supportedDeviceTypeId;

	public Long getDeviceTypeId() {
		return deviceTypeId;
	}

	public void setDeviceTypeId(Long deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}

	public Long getSupportedDeviceTypeId() {
		return supportedDeviceTypeId;
	}

	public void setSupportedDeviceTypeId(Long supportedDeviceTypeId) {
		this.supportedDeviceTypeId = supportedDeviceTypeId;
	}
}
