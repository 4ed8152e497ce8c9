/*
 * Carries one customer's device audit settings and converts them to and from a HashMap. fetchMap
 * and fillDataFromMap use the same seven keys and the same defaults, so a map read in and written
 * back keeps its values. Missing entries come back as customerID 0, reporting off, 90 days, 24
 * "hours", audit type 0 and device types 0.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;

public class DeviceAuditBean {
	
	private Long customerID;
	
	private Boolean isReportEnabled;
	
	private Integer daysToRetain;
	
	private Integer dataCollectionInterval;
	
	private String unitOfTime;
	
	private Integer auditType;
	
	/**
	 * A single Long, unlike the List<Long> of the same name in AuditWrapperBean.
	 */
	private Long selectedDeviceTypes;
	
	
	public Long getCustomerID() {
		return customerID;
	}
	public void setCustomerID(Long customerID) {
		this.customerID = customerID;
	}
	public Boolean getReportEnabled() {
		return isReportEnabled;
	}
	public void setReportEnabled(Boolean isReportEnabled) {
		this.isReportEnabled = isReportEnabled;
	}
	public Integer getDaysToRetain() {
		return daysToRetain;
	}
	public void setDaysToRetain(Integer daysToRetain) {
		this.daysToRetain = daysToRetain;
	}
	public Integer getDataCollectionInterval() {
		return dataCollectionInterval;
	}
	public void setDataCollectionInterval(Integer dataCollectionInterval) {
		this.dataCollectionInterval = dataCollectionInterval;
	}
	public String getUnitOfTime() {
		return unitOfTime;
	}
	public void setUnitOfTime(String unitOfTime) {
		this.unitOfTime = unitOfTime;
	}
	public Integer getAuditType() {
		return auditType;
	}
	public void setAuditType(Integer auditType) {
		this.auditType = auditType;
	}
	public Long getselectedDeviceTypes() {
		return selectedDeviceTypes;
	}
	public void setselectedDeviceTypes(Long deviceTypes) {
		this.selectedDeviceTypes = deviceTypes;
	}

	/**
	 * Substitutes defaults for null fields, so the map never holds null. For example, a new bean
	 * with only daysToRetain=30 gives daysToRetain 30, dataCollectionInterval 24 and unitOfTime
	 * "hours".
	 */
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = new HashMap<>();
		
		map.put("customerID", customerID != null ? customerID : 0L);
		map.put("isReportEnabled", isReportEnabled != null ? isReportEnabled : false);
		map.put("daysToRetain", daysToRetain != null ? daysToRetain : 90);
		map.put("dataCollectionInterval", dataCollectionInterval != null ? dataCollectionInterval : 24);
		map.put("unitOfTime", unitOfTime != null ? unitOfTime : "hours");
		map.put("auditType", auditType != null ? auditType : 0);
		map.put("selectedDeviceTypes", selectedDeviceTypes != null ? selectedDeviceTypes : 0L);
		
		return map;
		
	}
	
	/**
	 * Overwrites every field, taking a value from the map or the same default fetchMap uses. Each
	 * value must already have the exact boxed type cast here: an Integer stored under "customerID"
	 * throws ClassCastException. A null map leaves all fields unchanged.
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		if(map != null) {
			customerID = map.get("customerID") != null ? (Long)map.get("customerID") : 0L;
			isReportEnabled = map.get("isReportEnabled") != null ? (Boolean) map.get("isReportEnabled") : false; 
			daysToRetain = map.get("daysToRetain") != null ? (Integer) map.get("daysToRetain") : 90;
			dataCollectionInterval = map.get("dataCollectionInterval") != null ? (Integer) map.get("dataCollectionInterval") : 24;
			unitOfTime = map.get("unitOfTime") != null ? (String) map.get("unitOfTime") : "hours";
			auditType = map.get("auditType") != null ? (Integer) map.get("auditType") : 0;
			selectedDeviceTypes = map.get("selectedDeviceTypes") != null ? (Long)map.get("selectedDeviceTypes") : 0L;
		} 
	}
	

}
