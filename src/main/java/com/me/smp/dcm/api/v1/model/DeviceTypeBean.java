package com.me.smp.dcm.api.v1.model;

/**
 * One row of DeviceTypes: the type id, its device class and class GUID.
 */
public class DeviceTypeBean {

	private Long deviceTypeId;
	private String deviceClass;
	private String deviceGuid;

	public Long getDeviceTypeId() {
		return deviceTypeId;
	}

	public void setDeviceTypeId(Long deviceTypeId) {
		this.deviceTypeId = deviceTypeId;
	}

	public String getDeviceClass() {
		return deviceClass;
	}

	public void setDeviceClass(String deviceClass) {
		this.deviceClass = deviceClass;
	}

	public String getDeviceGuid() {
		return deviceGuid;
	}

	public void setDeviceGuid(String deviceGuid) {
		this.deviceGuid = deviceGuid;
	}
}
