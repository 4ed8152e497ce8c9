package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A device instance (id and new custom name) whose custom name is to be changed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceCustomNameWrapper {

	private DeviceBean deviceBean;

	public DeviceBean getDeviceBean() {
		return deviceBean;
	}

	public void setDeviceBean(DeviceBean deviceBean) {
		this.deviceBean = deviceBean;
	}
}
