package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * A bus type of a supported device type (devToBusID is the device-type-to-bus id), and whether a
 * policy allows it while the device type is blocked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportedDeviceBusTypesBean {

	private Long devToBusID;
	private Long supportedDeviceID;
	private String busTypeName;
	private Boolean isAllowed;

	/**
	 * Reads "devToBusID", "supportedDeviceID", "busTypeName" and "isAllowed"; missing values give
	 * 0, "" and false.
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		if (map != null) {
			this.devToBusID = map.get("devToBusID") != null ? Long.valueOf(map.get("devToBusID").toString()) : 0L;
			this.supportedDeviceID = map.get("supportedDeviceID") != null ? Long.valueOf(map.get("supportedDeviceID").toString()) : 0L;
			this.busTypeName = map.get("busTypeName") != null ? map.get("busTypeName").toString() : "";
			this.isAllowed = map.get("isAllowed") != null ? Boolean.valueOf(map.get("isAllowed").toString()) : false;
		}
	}

	/**
	 * Writes the same keys; unset values are written as 0, "" and false, never null.
	 */
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("devToBusID", devToBusID != null ? devToBusID : 0L);
		map.put("supportedDeviceID", supportedDeviceID != null ? supportedDeviceID : 0L);
		map.put("busTypeName", busTypeName != null ? busTypeName : "");
		map.put("isAllowed", isAllowed != null ? isAllowed : Boolean.FALSE);
		return map;
	}

	public Long getDevToBusID() {
		return devToBusID;
	}

	public void setDevToBusID(Long devToBusID) {
		this.devToBusID = devToBusID;
	}

	public Long getSupportedDeviceID() {
		return supportedDeviceID;
	}

	public void setSupportedDeviceID(Long supportedDeviceID) {
		this.supportedDeviceID = supportedDeviceID;
	}

	public String getBusTypeName() {
		return busTypeName;
	}

	public void setBusTypeName(String busTypeName) {
		this.busTypeName = busTypeName;
	}

	public Boolean getIsAllowed() {
		return isAllowed;
	}

	public void setIsAllowed(Boolean isAllowed) {
		this.isAllowed = isAllowed;
	}
}
