/*
 * Moves policy data between the bean and a HashMap. fetchMap builds a new map with a default for
 * every null field, and fillDataFromMap overwrites every field from a map, defaulting absent keys.
 * Passing fetchMap's output to fillDataFromMap gives back equal values, except that nulls come
 * back as 0, "" or false. Jackson works through the getter and setter pairs, one for each field.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;

/**
 * The fields every policy has: id, name, description, type, status (actionType), platform, autorun
 * setting, monitoring, creator, last modifier and times. In map form the keys are the field names,
 * with "isMultiConfigrationEnabled" for multiConfigrationEnabled.
 */
public class PolicyBean {

	private Long policyID;
	private String policyName;
	private String description;
	private String policyType;
	private Integer actionType;
	private Integer platformID;
	/**
	 * This setting is held as a number, not as a flag, and fetchMap writes 0 when it is unset.
	 */
	private Integer autorunEnabled;
	private Boolean monitoringEnabled;
	/**
	 * Jackson names this property "multiConfigrationEnabled" after the getter, while both map
	 * methods use the "is"-prefixed key.
	 */
	private Boolean multiConfigrationEnabled;
	private String createdUser;
	private Long createdUserID;
	/**
	 * The key "modfiedUser" is spelled the same way in fetchMap, fillDataFromMap and the
	 * accessors. Any map given to fillDataFromMap must use exactly this key, or the field falls
	 * back to "".
	 */
	private String modfiedUser;
	private Long modifiedUserID;
	private Long createdTime;
	private Long modifiedTime;

	/**
	 * Writes every field, unset ones as 0, "" or false.
	 */
	public HashMap<String, Object> fetchMap() {
		// Each call builds a new map, so callers can add or change keys without affecting the
		// bean.
		HashMap<String, Object> map = new HashMap<>();
		// An unset id becomes 0L, a Long, so readers that cast this value get the same type as
		// when the field is set. The other Long fields follow the same pattern.
		map.put("policyID", policyID != null ? policyID : 0L);
		map.put("policyName", policyName != null ? policyName : "");
		map.put("description", description != null ? description : "");
		map.put("policyType", policyType != null ? policyType : "");
		map.put("actionType", actionType != null ? actionType : 0);
		map.put("platformID", platformID != null ? platformID : 0);
		map.put("autorunEnabled", autorunEnabled != null ? autorunEnabled : 0);
		map.put("monitoringEnabled", monitoringEnabled != null ? monitoringEnabled : Boolean.FALSE);
		// Boolean.FALSE keeps the value a Boolean object, and the "is" prefix on the key matches
		// what fillDataFromMap reads back.
		map.put("isMultiConfigrationEnabled", multiConfigrationEnabled != null ? multiConfigrationEnabled : Boolean.FALSE);
		map.put("createdUser", createdUser != null ? createdUser : "");
		map.put("createdUserID", createdUserID != null ? createdUserID : 0L);
		map.put("modfiedUser", modfiedUser != null ? modfiedUser : "");
		map.put("modifiedUserID", modifiedUserID != null ? modifiedUserID : 0L);
		map.put("createdTime", createdTime != null ? createdTime : 0L);
		map.put("modifiedTime", modifiedTime != null ? modifiedTime : 0L);
		return map;
	}

	/**
	 * Reads the keys fetchMap writes; missing values give 0, "" or false. Numbers may be of any
	 * numeric type or text.
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		// A null map is ignored and every field keeps its value. A non-null map overwrites all
		// fifteen fields, even those whose key is absent.
		if (map != null) {
			// Parsing goes through toString, so 42, 42L and "42" all give 42L. Text such as "42.0"
			// throws NumberFormatException and stops the fill partway, leaving the earlier fields
			// already overwritten.
			policyID = map.get("policyID") != null ? Long.valueOf(map.get("policyID").toString()) : 0L;
			policyName = map.get("policyName") != null ? map.get("policyName").toString() : "";
			description = map.get("description") != null ? map.get("description").toString() : "";
			policyType = map.get("policyType") != null ? map.get("policyType").toString() : "";
			// Integer.valueOf throws NumberFormatException for a value outside the int range, such
			// as 3000000000.
			actionType = map.get("actionType") != null ? Integer.valueOf(map.get("actionType").toString()) : 0;
			platformID = map.get("platformID") != null ? Integer.valueOf(map.get("platformID").toString()) : 0;
			autorunEnabled = map.get("autorunEnabled") != null ? Integer.valueOf(map.get("autorunEnabled").toString()) : 0;
			// Boolean.valueOf of text gives true only for "true", in any letter case, so "yes" or
			// "1" become false.
			monitoringEnabled = map.get("monitoringEnabled") != null ? Boolean.valueOf(map.get("monitoringEnabled").toString()) : false;
			// Only the "is"-prefixed key is read, so a map that uses "multiConfigrationEnabled"
			// leaves the flag false.
			multiConfigrationEnabled = map.get("isMultiConfigrationEnabled") != null ? Boolean.valueOf(map.get("isMultiConfigrationEnabled").toString()) : false;
			createdUser = map.get("createdUser") != null ? map.get("createdUser").toString() : "";
			createdUserID = map.get("createdUserID") != null ? Long.valueOf(map.get("createdUserID").toString()) : 0L;
			modfiedUser = map.get("modfiedUser") != null ? map.get("modfiedUser").toString() : "";
			modifiedUserID = map.get("modifiedUserID") != null ? Long.valueOf(map.get("modifiedUserID").toString()) : 0L;
			// The two times are parsed as Long in the same way as the ids, and a missing value
			// gives 0.
			createdTime = map.get("createdTime") != null ? Long.valueOf(map.get("createdTime").toString()) : 0L;
			modifiedTime = map.get("modifiedTime") != null ? Long.valueOf(map.get("modifiedTime").toString()) : 0L;
		}
	}

	public Long getPolicyID() {
		return policyID;
	}

	public void setPolicyID(Long policyID) {
		this.policyID = policyID;
	}

	public String getPolicyName() {
		return policyName;
	}

	public void setPolicyName(String policyName) {
		this.policyName = policyName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPolicyType() {
		return policyType;
	}

	public void setPolicyType(String policyType) {
		this.policyType = policyType;
	}

	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}

	public Integer getPlatformID() {
		return platformID;
	}

	public void setPlatformID(Integer platformID) {
		this.platformID = platformID;
	}

	/**
	 * Returns the stored number, which is null until a setter or fillDataFromMap assigns it.
	 */
	public Integer getAutorunEnabled() {
		return autorunEnabled;
	}

	public void setAutorunEnabled(Integer autorunEnabled) {
		this.autorunEnabled = autorunEnabled;
	}

	public Boolean getMonitoringEnabled() {
		return monitoringEnabled;
	}

	public void setMonitoringEnabled(Boolean monitoringEnabled) {
		this.monitoringEnabled = monitoringEnabled;
	}

	public Boolean getMultiConfigrationEnabled() {
		return multiConfigrationEnabled;
	}

	public void setMultiConfigrationEnabled(Boolean multiConfigrationEnabled) {
		this.multiConfigrationEnabled = multiConfigrationEnabled;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public Long getCreatedUserID() {
		return createdUserID;
	}

	public void setCreatedUserID(Long createdUserID) {
		this.createdUserID = createdUserID;
	}

	public String getModfiedUser() {
		return modfiedUser;
	}

	public void setModfiedUser(String modfiedUser) {
		this.modfiedUser = modfiedUser;
	}

	public Long getModifiedUserID() {
		return modifiedUserID;
	}

	public void setModifiedUserID(Long modifiedUserID) {
		this.modifiedUserID = modifiedUserID;
	}

	public Long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Long createdTime) {
		this.createdTime = createdTime;
	}

	public Long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
}
