package com.me.smp.dcm.api.v1.model;

import java.util.List;

/**
 * Device instance paths of a supported device type, found by search or read from an uploaded file.
 */
public class DeviceInstancePathWrapperBean {

	private Long id;
	private List<WhiteListDeviceBean> deviceInstancePaths;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<WhiteListDeviceBean> getDeviceInstancePaths() {
		return deviceInstancePaths;
	}

	public void setDeviceInstancePaths(List<WhiteListDeviceBean> deviceInstancePaths) {
		this.deviceInstancePaths = deviceInstancePaths;
	}
}
