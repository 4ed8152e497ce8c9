/*
 * Holds a whitelist's ID, name, supported device ID and creator, and converts them to and from a
 * HashMap. Numeric keys are read by parsing their text, so a Long, an Integer or a numeric String
 * value all work. equals and hashCode use the ID and name. The exact-class check means a subclass
 * instance never equals a plain instance.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;
import java.util.Objects;

public class WhiteListNameBean {
	private Long whitelistID;
	private String whitelistName;
	private Long supportedDeviceID;
	private Long createdUserID;
	private String createdUser;

	public void fillDataFromMap(HashMap<String, Object> map){
		if(map != null){
			// For example, Integer 5 becomes "5" and then 5L, while a non-numeric string such as
			// "abc" throws NumberFormatException. A null map changes nothing.
			this.whitelistID = map.get("whitelistID") != null ? Long.parseLong(map.get("whitelistID").toString()) : 0L;
			this.supportedDeviceID = map.get("supportedDeviceID") != null ? Long.parseLong(map.get("supportedDeviceID").toString()) : 0L;
			this.whitelistName = map.get("whitelistName") != null ? (String)map.get("whitelistName") : "";
			this.createdUserID = map.get("createdUserID") != null ? Long.parseLong(map.get("createdUserID").toString()) : 0L;
			this.createdUser = map.get("createdUser") != null ? (String)map.get("createdUser") : "";
		}
	}

	public HashMap<String, Object> fetchMap(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("whitelistID", this.whitelistID != null ? this.whitelistID : 0L);
		map.put("supportedDeviceID", this.supportedDeviceID != null ? this.supportedDeviceID : 0L);
		map.put("whitelistName", this.whitelistName != null ? this.whitelistName : "");
		map.put("createdUserID", this.createdUserID != null ? this.createdUserID : 0L);
		map.put("createdUser", this.createdUser != null ? this.createdUser : "");
		return map;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		WhiteListNameBean that = (WhiteListNameBean) o;
		// Subclasses that add fields still compare only these two, so two WhiteListBeans with the
		// same ID and name are equal.
		return Objects.equals(whitelistID, that.whitelistID) && Objects.equals(whitelistName, that.whitelistName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(whitelistID, whitelistName);
	}

	/**
	 * Starts the ID and name at 0L and "", so two beans built this way are equal. The other fields
	 * stay null until set.
	 */
	public WhiteListNameBean() {
		this.whitelistID=0L;
		this.whitelistName="";
	}

	public WhiteListNameBean(Long whitelistID, String whitelistName) {
		this.whitelistID = whitelistID;
		this.whitelistName = whitelistName;
	}

	public void setWhitelistID(Long WhitelistID) {
		this.whitelistID = WhitelistID;
	}

	public Long getWhitelistID() {
		return whitelistID;
	}

	public void setWhitelistName(String WhitelistName) {
		this.whitelistName = WhitelistName;
	}

	public String getWhitelistName() {
		return whitelistName;
	}

	public Long getSupportedDeviceID() {
		return supportedDeviceID;
	}

	public void setSupportedDeviceID(Long supportedDeviceID) {
		this.supportedDeviceID = supportedDeviceID;
	}

	public Long getCreatedUserID() {
		return createdUserID;
	}

	public void setCreatedUserID(Long createdUserID) {
		this.createdUserID = createdUserID;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}
}
