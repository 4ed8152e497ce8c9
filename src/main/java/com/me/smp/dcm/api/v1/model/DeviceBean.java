/*
 * Moves one device's data between a string-keyed map and JSON. fillDeviceWithProperties loads the
 * fields from a map, and fetchMap writes them back out with defaults for unset fields. Jackson
 * works through the getters and the two setters. Map values are read through toString, so a number
 * may arrive as any numeric type or as text.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * A device seen on a computer (a device manager entry), or a device instance whose custom name is
 * changed. DIDP is the id of its DeviceInstanceDetails row.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceBean {

	private String deviceName;
	private String manufacturer;
	private Integer status;
	/**
	 * Jackson reads and writes this field under "DIDP", the same key the map methods use, rather
	 * than under "didp".
	 */
	@JsonProperty("DIDP")
	private Long didp;
	private String parentDeviceInstancePath;
	private Long deviceInstanceId;
	private String vendorHexId;
	private String productHexId;
	private String serialNo;
	private String deviceInstancePath;
	private String customDeviceName;

	/**
	 * Reads the keys of the same names ("DIDP" for didp); missing values give 0 and "".
	 */
	public void fillDeviceWithProperties(HashMap<String, Object> map) {
		// A null map is ignored and every field keeps its earlier value. A non-null map overwrites
		// all eleven fields, even those whose key is absent.
		if (map != null) {
			deviceName = map.get("deviceName") != null ? map.get("deviceName").toString() : "";
			manufacturer = map.get("manufacturer") != null ? map.get("manufacturer").toString() : "";
			// Parsing goes through toString, so 3, 3L and "3" all give 3. Text such as "3.0" or
			// "abc" throws NumberFormatException and stops the fill partway, with the earlier
			// fields already overwritten.
			status = map.get("status") != null ? Integer.valueOf(map.get("status").toString()) : 0;
			// The value is parsed as a Long, so a Double such as 5.0 reads as "5.0" and throws.
			// The same applies to deviceInstanceId.
			didp = map.get("DIDP") != null ? Long.valueOf(map.get("DIDP").toString()) : 0L;
			parentDeviceInstancePath = map.get("parentDeviceInstancePath") != null ? map.get("parentDeviceInstancePath").toString() : "";
			deviceInstanceId = map.get("deviceInstanceId") != null ? Long.valueOf(map.get("deviceInstanceId").toString()) : 0L;
			vendorHexId = map.get("vendorHexId") != null ? map.get("vendorHexId").toString() : "";
			productHexId = map.get("productHexId") != null ? map.get("productHexId").toString() : "";
			serialNo = map.get("serialNo") != null ? map.get("serialNo").toString() : "";
			deviceInstancePath = map.get("deviceInstancePath") != null ? map.get("deviceInstancePath").toString() : "";
			customDeviceName = map.get("customDeviceName") != null ? map.get("customDeviceName").toString() : "";
		}
	}

	/**
	 * Writes the same keys, with 0 or "" for unset fields.
	 */
	public HashMap<String, Object> fetchMap() {
		// Each call builds a new map, so changing the returned map does not change the bean.
		HashMap<String, Object> map = new HashMap<>();
		map.put("deviceName", deviceName != null ? deviceName : "");
		map.put("manufacturer", manufacturer != null ? manufacturer : "");
		// A null status and a status set to 0 both give 0, so the map cannot tell them apart.
		map.put("status", status != null ? status : 0);
		// The Long 0L keeps the key's value type the same as when the field is set.
		map.put("DIDP", didp != null ? didp : 0L);
		map.put("parentDeviceInstancePath", parentDeviceInstancePath != null ? parentDeviceInstancePath : "");
		map.put("deviceInstanceId", deviceInstanceId != null ? deviceInstanceId : 0L);
		map.put("vendorHexId", vendorHexId != null ? vendorHexId : "");
		map.put("productHexId", productHexId != null ? productHexId : "");
		map.put("serialNo", serialNo != null ? serialNo : "");
		map.put("deviceInstancePath", deviceInstancePath != null ? deviceInstancePath : "");
		map.put("customDeviceName", customDeviceName != null ? customDeviceName : "");
		return map;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public Integer getStatus() {
		return status;
	}

	public Long getDidp() {
		return didp;
	}

	public String getParentDeviceInstancePath() {
		return parentDeviceInstancePath;
	}

	public Long getDeviceInstanceId() {
		return deviceInstanceId;
	}

	/**
	 * Only deviceInstanceId and customDeviceName have setters. In code, the other fields change
	 * only through fillDeviceWithProperties.
	 */
	public void setDeviceInstanceId(Long deviceInstanceId) {
		this.deviceInstanceId = deviceInstanceId;
	}

	public String getVendorHexId() {
		return vendorHexId;
	}

	public String getProductHexId() {
		return productHexId;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getDeviceInstancePath() {
		return deviceInstancePath;
	}

	public String getCustomDeviceName() {
		return customDeviceName;
	}

	public void setCustomDeviceName(String customDeviceName) {
		this.customDeviceName = customDeviceName;
	}
}
