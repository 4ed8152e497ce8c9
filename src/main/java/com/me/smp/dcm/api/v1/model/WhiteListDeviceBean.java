/*
 * Describes one whitelisted device by its instance and product identifiers, vendor data and trust
 * type, and converts it to and from a HashMap with thirteen fixed keys. fetchMap writes every
 * field and uses "", 0L, 0 or false for nulls. fillDataFromMap reads the same keys with the same
 * defaults. equals and hashCode rest only on deviceInstanceID and supportedDeviceID, so beans that
 * differ only in names or paths count as the same device.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;

public class WhiteListDeviceBean {
	private Long deviceInstanceID;
	private String deviceInstancePath;
	private Long supportedDeviceID;
	private String productName;
	private String deviceName;
	private Boolean agentData;
	private Integer trustedType;
	private String customDeviceName ;
	private String parentDeviceInstancePath;
	private String vendorHexID;
	private String productHexID;
	private String serialNumber;
	private String vendorName;

	public HashMap<String, Object> fetchMap() {
		// A new map is built on each call, so changing it does not touch the bean.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("deviceInstanceID", this.deviceInstanceID != null ? this.deviceInstanceID : 0L);
		map.put("deviceInstancePath", this.deviceInstancePath != null ? this.deviceInstancePath : "");
		map.put("supportedDeviceID", this.supportedDeviceID != null ? this.supportedDeviceID : 0L);
		map.put("productName", this.productName != null ? this.productName : "");
		map.put("deviceName", this.deviceName != null ? this.deviceName : "");
		map.put("agentData", this.agentData != null ? this.agentData : false);
		map.put("trustedType", this.trustedType != null ? this.trustedType : 0);
		map.put("customDeviceName", this.customDeviceName != null ? this.customDeviceName : "");
		map.put("parentDeviceInstancePath", this.parentDeviceInstancePath != null ? this.parentDeviceInstancePath : "");
		map.put("vendorHexID", this.vendorHexID != null ? this.vendorHexID : "");
		map.put("productHexID", this.productHexID != null ? this.productHexID : "");
		map.put("serialNumber", this.serialNumber != null ? this.serialNumber : "");
		map.put("vendorName", this.vendorName != null ? this.vendorName : "");
		return map;
	}

	/**
	 * The map must not be null, because it is read without a check. Each value must already have
	 * its field's type (Long, String, Boolean or Integer), since it is cast, not parsed.
	 */
	public void fillDataFromMap(HashMap<String, Object> map){
		this.deviceInstanceID = map.get("deviceInstanceID") != null ? (Long) map.get("deviceInstanceID") : 0L;
		// The path is assigned directly, so XML entities in map values are kept as they are,
		// unlike values passed to setDeviceInstancePath.
		this.deviceInstancePath = map.get("deviceInstancePath") != null ? (String) map.get("deviceInstancePath") : "";
		this.supportedDeviceID = map.get("supportedDeviceID") != null ? (Long) map.get("supportedDeviceID") : 0L;
		this.productName = map.get("productName") != null ? (String) map.get("productName") : "";
		this.deviceName = map.get("deviceName") != null ? (String) map.get("deviceName") : "";
		this.agentData = map.get("agentData") != null ? (Boolean) map.get("agentData") : false;
		this.trustedType = map.get("trustedType") != null ? (Integer) map.get("trustedType") : 0;
		this.customDeviceName = map.get("customDeviceName") != null ? (String) map.get("customDeviceName") : "";
		this.parentDeviceInstancePath = map.get("parentDeviceInstancePath") != null ? (String) map.get("parentDeviceInstancePath") : "";
		this.vendorHexID = map.get("vendorHexID") != null ? (String) map.get("vendorHexID") : "";
		this.productHexID = map.get("productHexID") != null ? (String) map.get("productHexID") : "";
		this.serialNumber = map.get("serialNumber") != null ? (String) map.get("serialNumber") : "";
		this.vendorName = map.get("vendorName") != null ? (String) map.get("vendorName") : "";
	}


	/**
	 * A null flag is replaced by false and stored. This getter never returns null and changes the
	 * field on its first read.
	 */
	public Boolean getAgentData() {
		if(agentData==null){
			agentData=false;
		}
		return agentData;
	}

	public void setAgentData(Boolean agentData) {
		this.agentData = agentData;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceInstancePath() {
		return deviceInstancePath;
	}

	public void setDeviceInstancePath(String deviceInstancePath) {
		// XML entities are decoded on the way in, e.g. "&amp;" becomes "&". Calling the setter
		// again on an already decoded value decodes it a second time.
		this.deviceInstancePath = StringEscapeUtils.unescapeXml(deviceInstancePath);
	}

	public WhiteListDeviceBean() {

	}

	/**
	 * Sets only the two fields that equals and hashCode use. The rest stay null, and fetchMap
	 * writes them as defaults.
	 */
	public WhiteListDeviceBean(Long deviceInstanceID, Long supportedDeviceID) {
		this.deviceInstanceID = deviceInstanceID;
		this.supportedDeviceID = supportedDeviceID;
	}

	public Long getDeviceInstanceID() {
		return deviceInstanceID;
	}

	public void setDeviceInstanceID(Long deviceInstanceID) {
		this.deviceInstanceID = deviceInstanceID;
	}

	public Long getSupportedDeviceID() {
		return supportedDeviceID;
	}

	public void setSupportedDeviceID(Long supportedDeviceID) {
		this.supportedDeviceID = supportedDeviceID;
	}

	public String getProductName() {
		// As in getAgentData, a null name is stored back as "" before it is returned.
		if(productName==null){
			productName="";
		}
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		WhiteListDeviceBean that = (WhiteListDeviceBean) o;
		// For example, two beans with deviceInstanceID 7L and supportedDeviceID 3L are equal
		// whatever their names or paths, so a set keeps only the first one added.
		return Objects.equals(deviceInstanceID, that.deviceInstanceID) && Objects.equals(supportedDeviceID, that.supportedDeviceID);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, which keeps hash-based collections
		// consistent.
		return Objects.hash(deviceInstanceID, supportedDeviceID);
	}

	public Integer getTrustedType() {
		return trustedType;
	}

	public void setTrustedType(Integer trustedType) {
		this.trustedType = trustedType;
	}

	public String getCustomDeviceName() {
		return customDeviceName;
	}

	public void setCustomDeviceName(String customDeviceName) {
		this.customDeviceName = customDeviceName;
	}

	public String getParentDeviceInstancePath() {
		return parentDeviceInstancePath;
	}

	public void setParentDeviceInstancePath(String parentDeviceInstancePath) {
		this.parentDeviceInstancePath = parentDeviceInstancePath;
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

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}
}
