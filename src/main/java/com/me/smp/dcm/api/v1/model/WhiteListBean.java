/*
 * Extends the whitelist name bean with description, file, type, audit and deletion fields, and
 * maps them to and from a HashMap. fillDataFromMap lets the parent read its keys first and then
 * reads the extra keys. fetchMap starts from the parent's map and adds the extra keys. Null values
 * become "", 0, 0L or false in both directions, so a round trip turns nulls into those defaults.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;

public class WhiteListBean extends WhiteListNameBean{
	private String description;
	private Integer encryptOption;
	private String whitelistFileName;
	private String whitelistFilePath;
	private Integer whitelistType;
	private String modifiedUser;
	private Long createdTime;
	private Long modifiedTime;
	private  boolean isDeleted;
	/**
	 * This field is declared again here, so the overridden getSupportedDeviceID and
	 * setSupportedDeviceID read and write this field, not the parent's.
	 */
	private Long supportedDeviceID;
	@Override
	public void fillDataFromMap(HashMap<String, Object> map) {
		// A null map leaves every field untouched.
		if(map != null){
			super.fillDataFromMap(map);
			this.description = map.get("description") != null ? (String)map.get("description") : "";
			// Values are cast, not parsed, so each must already have its type or a
			// ClassCastException is thrown: encryptOption and whitelistType Integer, the times and
			// supportedDeviceID Long, isDeleted Boolean. The parent parses its keys from their
			// text instead, so an Integer supportedDeviceID passes the parent's read but fails the
			// cast in this method.
			this.encryptOption = map.get("encryptOption") != null ? (Integer)map.get("encryptOption") : 0;
			this.whitelistFileName = map.get("whitelistFileName") != null ? (String)map.get("whitelistFileName") : "";
			this.whitelistFilePath = map.get("whitelistFilePath") != null ? (String)map.get("whitelistFilePath") : "";
			this.whitelistType = map.get("whitelistType") != null ? (Integer)map.get("whitelistType") : 0;
			this.modifiedUser = map.get("modifiedUser") != null ? (String)map.get("modifiedUser") : "";
			this.createdTime = map.get("createdTime") != null ? (Long)map.get("createdTime") : 0L;
			this.modifiedTime = map.get("modifiedTime") != null ? (Long)map.get("modifiedTime") : 0L;
			this.isDeleted = map.get("isDeleted") != null ? (Boolean)map.get("isDeleted") : false;
			this.supportedDeviceID = map.get("supportedDeviceID") != null ? (Long)map.get("supportedDeviceID") : 0L;

		}
	}
	@Override
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = super.fetchMap();
		map.put("description", this.description != null ? this.description : "");
		map.put("encryptOption", this.encryptOption != null ? this.encryptOption : 0);
		map.put("whitelistFileName", this.whitelistFileName != null ? this.whitelistFileName : "");
		map.put("whitelistFilePath", this.whitelistFilePath != null ? this.whitelistFilePath : "");
		map.put("whitelistType", this.whitelistType != null ? this.whitelistType : 0);
		map.put("modifiedUser", this.modifiedUser != null ? this.modifiedUser : "");
		map.put("createdTime", this.createdTime != null ? this.createdTime : 0L);
		map.put("modifiedTime", this.modifiedTime != null ? this.modifiedTime : 0L);
		// isDeleted is a primitive, so it is written as is with no default check.
		map.put("isDeleted", this.isDeleted);
		// This overwrites the supportedDeviceID the parent put, so the map carries this class's
		// field. After setSupportedDeviceID the two fields can differ, and this one wins.
		map.put("supportedDeviceID", this.supportedDeviceID != null ? this.supportedDeviceID : 0L);
		return map;
	}

	public Integer getWhitelistType() {
		return whitelistType;
	}
	public void setWhitelistType(Integer whitelistType) {
		this.whitelistType = whitelistType;
	}
	public String getModifiedUser() {
		return modifiedUser;
	}
	public void setModifiedUser(String modifiedUser) {
		this.modifiedUser = modifiedUser;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Integer getEncryptOption() {
		return encryptOption;
	}
	public void setEncryptOption(Integer encryptOption) {
		this.encryptOption = encryptOption;
	}
	public String getWhitelistFileName() {
		return whitelistFileName;
	}
	public void setWhitelistFileName(String whitelistFileName) {
		this.whitelistFileName = whitelistFileName;
	}
	public String getWhitelistFilePath() {
		return whitelistFilePath;
	}
	public void setWhitelistFilePath(String whitelistFilePath) {
		this.whitelistFilePath = whitelistFilePath;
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
	/**
	 * The flag is false until it is set or filled from a map.
	 */
	public boolean isDeleted() {
		return isDeleted;
	}
	public void setDeleted(boolean deleted) {
		isDeleted = deleted;
	}
	@Override
	public Long getSupportedDeviceID() {
		return supportedDeviceID;
	}
	@Override
	public void setSupportedDeviceID(Long supportedDeviceID) {
		this.supportedDeviceID = supportedDeviceID;
	}
}
