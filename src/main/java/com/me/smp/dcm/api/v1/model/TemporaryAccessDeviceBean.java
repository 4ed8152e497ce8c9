/*
 * Converts one granted device between boxed fields, filled by Jackson or the setters, and the
 * string-keyed HashMap used for temporary access rows. fillDataFromMap and fetchMap use the same
 * eight keys, so a fetched map reads back unchanged; unknown JSON properties are ignored on
 * binding.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * A device a temporary access grants. exclusionType 1 is a whole device class, 2 one device
 * instance (by path, parent path, vendor, product and serial) and 3 a device instance path pattern.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TemporaryAccessDeviceBean {

	private Long supportedDeviceID;
	private String deviceName;
	/**
	 * All identifying fields are kept whatever exclusionType is; for type 1 the path, vendor,
	 * product and serial fields are still stored and written, as "" when unset.
	 */
	private Integer exclusionType;
	private String deviceInstancePath;
	private String parentInstancePath;
	private String vendorHexID;
	private String productHexID;
	private String serialNo;

	/**
	 * Reads the keys of the same names; missing values give 0 and "".
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		// A null map leaves every field as it was.
		if (map != null) {
			// The id is parsed from its text, so 15 or "15" give 15L, while "15.0" makes
			// Long.valueOf throw NumberFormatException before any later field is read.
			supportedDeviceID = map.get("supportedDeviceID") != null ? Long.valueOf(map.get("supportedDeviceID").toString()) : 0L;
			deviceName = map.get("deviceName") != null ? map.get("deviceName").toString() : "";
			// exclusionType goes through Integer.valueOf and is held as an Integer; a missing key
			// gives 0, which is none of the types 1 to 3.
			exclusionType = map.get("exclusionType") != null ? Integer.valueOf(map.get("exclusionType").toString()) : 0;
			deviceInstancePath = map.get("deviceInstancePath") != null ? map.get("deviceInstancePath").toString() : "";
			parentInstancePath = map.get("parentInstancePath") != null ? map.get("parentInstancePath").toString() : "";
			// Vendor and product ids stay text as given; nothing here parses them as hexadecimal
			// or checks their form.
			vendorHexID = map.get("vendorHexID") != null ? map.get("vendorHexID").toString() : "";
			productHexID = map.get("productHexID") != null ? map.get("productHexID").toString() : "";
			serialNo = map.get("serialNo") != null ? map.get("serialNo").toString() : "";
		}
	}

	/**
	 * Writes the same keys, never null: 0 for unset numbers and "" for unset texts, which the
	 * temporary access data provider relies on.
	 */
	public HashMap<String, Object> fetchMap() {
		// A new map is built per call; the id is a Long and exclusionType an Integer, so readers
		// must cast each to its own type.
		HashMap<String, Object> map = new HashMap<>();
		map.put("supportedDeviceID", supportedDeviceID != null ? supportedDeviceID : 0L);
		map.put("deviceName", deviceName != null ? deviceName : "");
		map.put("exclusionType", exclusionType != null ? exclusionType : 0);
		map.put("deviceInstancePath", deviceInstancePath != null ? deviceInstancePath : "");
		map.put("parentInstancePath", parentInstancePath != null ? parentInstancePath : "");
		map.put("vendorHexID", vendorHexID != null ? vendorHexID : "");
		map.put("productHexID", productHexID != null ? productHexID : "");
		map.put("serialNo", serialNo != null ? serialNo : "");
		return map;
	}

	public Long getSupportedDeviceID() {
		return supportedDeviceID;
	}

	public void setSupportedDeviceID(Long supportedDeviceID) {
		this.supportedDeviceID = supportedDeviceID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Integer getExclusionType() {
		return exclusionType;
	}

	public void setExclusionType(Integer exclusionType) {
		this.exclusionType = exclusionType;
	}

	public String getDeviceInstancePath() {
		return deviceInstancePath;
	}

	public void setDeviceInstancePath(String deviceInstancePath) {
		this.deviceInstancePath = deviceInstancePath;
	}

	public String getParentInstancePath() {
		return parentInstancePath;
	}

	public void setParentInstancePath(String parentInstancePath) {
		this.parentInstancePath = parentInstancePath;
	}

	public String getVendorHexID() {
		return vendorHexID;
	}

	public void setVendorHexID(String vendorHexID) {
		this.vendorHexID = vendorHexID;
	}

	public String getProductHexID() {
		return productHexID;
	}

	public void setProductHexID(String productHexID) {
		this.productHexID = productHexID;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
}
