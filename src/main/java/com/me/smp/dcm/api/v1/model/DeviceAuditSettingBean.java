/*
 * Holds the device audit switch, collection interval, time unit and audit type, and moves them to
 * and from a HashMap. The two directions use different fallbacks for a missing interval and unit.
 * A missing interval reads in as 0 and a missing unit stays null, but fetchMap writes a null
 * interval as 24 and a null unit as "hours".
 */
package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;

public class DeviceAuditSettingBean {

	private Boolean isAuditEnabled;
	private Integer dataCollectionInterval;
	private String unitOfTime;
	private Integer auditType;
	
	/**
	 * Expects a non-null map, because every key is read without a null check on the map itself.
	 * Values are cast directly, so each must already be a Boolean, Integer or String as shown.
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		
		isAuditEnabled = map.get("isAuditEnabled") != null ? (Boolean) map.get("isAuditEnabled") : false;
		dataCollectionInterval = map.get("dataCollectionInterval") != null ? (Integer) map.get("dataCollectionInterval") : 0;
		unitOfTime = map.get("unitOfTime") != null ? (String) map.get("unitOfTime") : null;
		auditType = map.get("auditType") != null ? (Integer) map.get("auditType") : 0;
	
	}
	
	/**
	 * Returns a new four-entry map with no null values, so an empty bean yields false, 24, "hours"
	 * and 0.
	 */
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("isAuditEnabled", isAuditEnabled != null ? isAuditEnabled : false);
		map.put("dataCollectionInterval", dataCollectionInterval != null ? dataCollectionInterval : 24);
		map.put("unitOfTime", unitOfTime != null ? unitOfTime : "hours");
		map.put("auditType", auditType != null ? auditType: 0);
		return map;
	}
	
	public Boolean getAuditEnabled() {
		return isAuditEnabled;
	}



	public void setAuditEnabled(Boolean isAuditEnabled) {
		this.isAuditEnabled = isAuditEnabled;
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


	
}
