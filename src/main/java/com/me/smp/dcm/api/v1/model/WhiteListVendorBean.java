/*
 * Holds a vendor's ID, hex ID, name, device name and supported device ID, and maps them to and
 * from a HashMap under the same key names. fetchMap writes 0L or "" for null fields, and
 * fillDataFromMap reads absent keys back as those defaults. equals and hashCode use only vendorID
 * and supportedDeviceID.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;
import java.util.Objects;

public class WhiteListVendorBean {
	private Long vendorID;
	private String vendorHexID;
	private String vendorName;
	private Long supportedDeviceID;
	private String deviceName;

    /**
     * Leaves every field null; fetchMap still writes defaults for them.
     */
    public WhiteListVendorBean(){

    }
    /**
     * The map must be non-null, and its ID values must be Long because they are cast directly. An
     * Integer ID throws ClassCastException, unlike the text parsing in WhiteListNameBean.
     */
    public void fillDataFromMap(HashMap<String, Object> map){
		this.vendorID = map.get("vendorID") != null ? (Long) map.get("vendorID") : 0L;
		this.supportedDeviceID = map.get("supportedDeviceID") != null ? (Long) map.get("supportedDeviceID") : 0L;
		this.vendorHexID = map.get("vendorHexID") != null ? (String)map.get("vendorHexID") : "";
		this.vendorName = map.get("vendorName") != null ? (String)map.get("vendorName") : "";
		this.deviceName = map.get("deviceName") != null ? (String) map.get("deviceName") : "";
	}
	public HashMap<String, Object> fetchMap(){
    	HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vendorID", this.vendorID != null ? this.vendorID : 0L);
		map.put("supportedDeviceID", this.supportedDeviceID != null ? this.supportedDeviceID : 0L);
		map.put("vendorHexID", this.vendorHexID != null ? this.vendorHexID : "");
		map.put("vendorName", this.vendorName != null ? this.vendorName : "");
		map.put("deviceName", this.deviceName != null ? this.deviceName : "");
		return map;
    }
    public WhiteListVendorBean(Long vendorID, Long supportedDeviceID) {
        this.vendorID = vendorID;
        this.supportedDeviceID = supportedDeviceID;
    }

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getVendorHexID() {
        return vendorHexID;
    }

    public void setVendorHexID(String vendorHexID) {
        this.vendorHexID = vendorHexID;
    }

    public Long getVendorID() {
        return vendorID;
    }

    public void setVendorID(Long vendorID) {
        this.vendorID = vendorID;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

	public Long getSupportedDeviceID() {
		return supportedDeviceID;
	}

	public void setSupportedDeviceID(Long supportedDeviceID) {
		this.supportedDeviceID = supportedDeviceID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		WhiteListVendorBean that = (WhiteListVendorBean) o;
		// Hex ID, vendor name and device name are left out. For example, two beans with vendorID
		// 4L and supportedDeviceID 1L are equal even with different names.
		return Objects.equals(vendorID, that.vendorID) && Objects.equals(supportedDeviceID, that.supportedDeviceID);
	}

	@Override
	public int hashCode() {
		return Objects.hash(vendorID, supportedDeviceID);
	}
}
