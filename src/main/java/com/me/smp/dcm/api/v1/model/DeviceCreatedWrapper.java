package com.me.smp.dcm.api.v1.model;

/**
 * The result of creating or updating a device policy.
 */
public class DeviceCreatedWrapper {

	private PolicyCreatedBean createdWrapperBean;

	public PolicyCreatedBean getCreatedWrapperBean() {
		return createdWrapperBean;
	}

	public void setCreatedWrapperBean(PolicyCreatedBean createdWrapperBean) {
		this.createdWrapperBean = createdWrapperBean;
	}
}
