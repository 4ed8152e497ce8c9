/*
 * Holds the supported bus types of device types as one list of SupportedDeviceBusTypesBean, for
 * Jackson to read and write as a single JSON object.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * All supported bus types of the device types.
 */
public class BusTypeWrapperBean {

	/**
	 * Jackson uses the key "busTypes" for this list instead of the longer field name.
	 */
	@JsonProperty("busTypes")
	private List<SupportedDeviceBusTypesBean> supportedDeviceBusTypesBeans;

	public List<SupportedDeviceBusTypesBean> getSupportedDeviceBusTypesBeans() {
		return supportedDeviceBusTypesBeans;
	}

	public void setSupportedDeviceBusTypesBeans(List<SupportedDeviceBusTypesBean> supportedDeviceBusTypesBeans) {
		this.supportedDeviceBusTypesBeans = supportedDeviceBusTypesBeans;
	}
}
