/*
 * Extends the policy bean with the fields of a temporary access grant and carries them through the
 * same map form the policy uses. fetchMap takes the parent's map first and then adds one key per
 * field, so on a shared key the value set here wins; fillDataFromMap likewise lets the parent read
 * first and then fills this class's fields. Both directions replace missing values with 0, 0L, ""
 * or false, so a read-then-write round trip turns null into those defaults. summaryRequest takes
 * no part in either map method.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;

/**
 * A temporary access policy: the computer and user it is for, the devices it grants (through
 * allowedDevice and the wrapper's device list), how long it lasts (durationType 1: durationMinutes,
 * 2: durationFrom to durationTo; expiryTime), its type (tempAccessType, 4 for an agent request), its
 * access code, the agent's status and the file access settings of the granted devices. In map form
 * the keys are the field names, next to the policy keys.
 */
public class TemporaryAccessBean extends PolicyBean {

	private Long computerID;
	private String computerName;
	private String friendlyComputerName;
	private Long userID;
	private String userName;
	private Long tempAccessID;
	private Long allowedDevice;
	private String accessCode;
	/**
	 * All duration fields are stored whatever durationType holds; nothing here clears the ones the
	 * chosen type does not use.
	 */
	private Integer durationType;
	private Long durationMinutes;
	/**
	 * durationFrom and durationTo are written as 0L when unset, so a zero here after a fill means
	 * no range value was present.
	 */
	private Long durationFrom;
	private Long durationTo;
	/**
	 * expiryTime is kept independently of the duration fields; nothing in this class derives it
	 * from them.
	 */
	private Long expiryTime;
	private Integer tempAccessType;
	private String agentStatus;
	private String agentRemark;
	/**
	 * Filled only from the map or the setter; 0 after a fill means the key was missing.
	 */
	private Long agentAppliedTime;
	/**
	 * These file access fields use the same map keys as the matching fields of the file access
	 * setting bean.
	 */
	private Boolean enableFileRead;
	private Boolean blockUSBCopy;
	private Boolean blockFileExecution;
	private Boolean allowEncrypted;
	private Boolean blockFileCreation;
	private Long maxFileSize;
	private String fileExtension;
	/**
	 * Neither written by fetchMap nor read by fillDataFromMap, so its value is lost in a map round
	 * trip.
	 */
	private Boolean summaryRequest;

	/**
	 * Writes the policy keys and every field; unset values are written as 0, "" or false, never
	 * null, as the temporary access data provider reads them.
	 */
	@Override
	public HashMap<String, Object> fetchMap() {
		// The parent's map is the base, so policy keys are kept and any key also written below is
		// overwritten by this class's value.
		HashMap<String, Object> map = super.fetchMap();
		map.put("computerID", computerID != null ? computerID : 0L);
		map.put("computerName", computerName != null ? computerName : "");
		map.put("friendlyComputerName", friendlyComputerName != null ? friendlyComputerName : "");
		map.put("userID", userID != null ? userID : 0L);
		map.put("userName", userName != null ? userName : "");
		map.put("tempAccessID", tempAccessID != null ? tempAccessID : 0L);
		map.put("allowedDevice", allowedDevice != null ? allowedDevice : 0L);
		map.put("accessCode", accessCode != null ? accessCode : "");
		// durationType and tempAccessType go in as Integer (0 when unset) while the other numbers
		// are Long, so a reader must not cast these two to Long.
		map.put("durationType", durationType != null ? durationType : 0);
		map.put("durationMinutes", durationMinutes != null ? durationMinutes : 0L);
		map.put("durationFrom", durationFrom != null ? durationFrom : 0L);
		map.put("durationTo", durationTo != null ? durationTo : 0L);
		map.put("expiryTime", expiryTime != null ? expiryTime : 0L);
		map.put("tempAccessType", tempAccessType != null ? tempAccessType : 0);
		map.put("agentStatus", agentStatus != null ? agentStatus : "");
		map.put("agentRemark", agentRemark != null ? agentRemark : "");
		map.put("agentAppliedTime", agentAppliedTime != null ? agentAppliedTime : 0L);
		// An unset flag is written as Boolean.FALSE, so the map never holds null here and cannot
		// tell unset apart from false.
		map.put("enableFileRead", enableFileRead != null ? enableFileRead : Boolean.FALSE);
		map.put("blockUSBCopy", blockUSBCopy != null ? blockUSBCopy : Boolean.FALSE);
		map.put("blockFileExecution", blockFileExecution != null ? blockFileExecution : Boolean.FALSE);
		map.put("allowEncrypted", allowEncrypted != null ? allowEncrypted : Boolean.FALSE);
		map.put("blockFileCreation", blockFileCreation != null ? blockFileCreation : Boolean.FALSE);
		map.put("maxFileSize", maxFileSize != null ? maxFileSize : 0L);
		map.put("fileExtension", fileExtension != null ? fileExtension : "");
		return map;
	}

	/**
	 * Reads the policy keys and the keys of the fields; missing values give 0, "" or false.
	 */
	@Override
	public void fillDataFromMap(HashMap<String, Object> map) {
		// The parent reads its keys before the null check below, so what a null map does there is
		// decided by the parent; this class only skips its own fields.
		super.fillDataFromMap(map);
		// For a null map this class's fields keep their earlier values rather than resetting to
		// defaults.
		if (map != null) {
			// Numbers are parsed from their text, so Integer, Long or numeric String values all
			// work: a computerID of 42 or "42" gives 42L, while "42.0" makes Long.valueOf throw
			// NumberFormatException and stops the fill at that key.
			computerID = map.get("computerID") != null ? Long.valueOf(map.get("computerID").toString()) : 0L;
			computerName = map.get("computerName") != null ? map.get("computerName").toString() : "";
			friendlyComputerName = map.get("friendlyComputerName") != null ? map.get("friendlyComputerName").toString() : "";
			userID = map.get("userID") != null ? Long.valueOf(map.get("userID").toString()) : 0L;
			userName = map.get("userName") != null ? map.get("userName").toString() : "";
			tempAccessID = map.get("tempAccessID") != null ? Long.valueOf(map.get("tempAccessID").toString()) : 0L;
			allowedDevice = map.get("allowedDevice") != null ? Long.valueOf(map.get("allowedDevice").toString()) : 0L;
			accessCode = map.get("accessCode") != null ? map.get("accessCode").toString() : "";
			// durationType is parsed with Integer.valueOf, so a text above 2147483647 throws here
			// even though it would fit a Long.
			durationType = map.get("durationType") != null ? Integer.valueOf(map.get("durationType").toString()) : 0;
			durationMinutes = map.get("durationMinutes") != null ? Long.valueOf(map.get("durationMinutes").toString()) : 0L;
			durationFrom = map.get("durationFrom") != null ? Long.valueOf(map.get("durationFrom").toString()) : 0L;
			durationTo = map.get("durationTo") != null ? Long.valueOf(map.get("durationTo").toString()) : 0L;
			expiryTime = map.get("expiryTime") != null ? Long.valueOf(map.get("expiryTime").toString()) : 0L;
			tempAccessType = map.get("tempAccessType") != null ? Integer.valueOf(map.get("tempAccessType").toString()) : 0;
			// Agent status and remark are copied as text; no status value is checked or mapped
			// here.
			agentStatus = map.get("agentStatus") != null ? map.get("agentStatus").toString() : "";
			agentRemark = map.get("agentRemark") != null ? map.get("agentRemark").toString() : "";
			agentAppliedTime = map.get("agentAppliedTime") != null ? Long.valueOf(map.get("agentAppliedTime").toString()) : 0L;
			// Boolean.valueOf on the text gives true only for "true" in any case; 1, "1" or "yes"
			// give false.
			enableFileRead = map.get("enableFileRead") != null ? Boolean.valueOf(map.get("enableFileRead").toString()) : false;
			blockUSBCopy = map.get("blockUSBCopy") != null ? Boolean.valueOf(map.get("blockUSBCopy").toString()) : false;
			blockFileExecution = map.get("blockFileExecution") != null ? Boolean.valueOf(map.get("blockFileExecution").toString()) : false;
			allowEncrypted = map.get("allowEncrypted") != null ? Boolean.valueOf(map.get("allowEncrypted").toString()) : false;
			blockFileCreation = map.get("blockFileCreation") != null ? Boolean.valueOf(map.get("blockFileCreation").toString()) : false;
			// A maxFileSize of 0 is also what a missing key gives, so after a fill 0 cannot be
			// told apart from absent.
			maxFileSize = map.get("maxFileSize") != null ? Long.valueOf(map.get("maxFileSize").toString()) : 0L;
			fileExtension = map.get("fileExtension") != null ? map.get("fileExtension").toString() : "";
		}
	}

	public Long getComputerID() {
		return computerID;
	}

	public void setComputerID(Long computerID) {
		this.computerID = computerID;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public String getFriendlyComputerName() {
		return friendlyComputerName;
	}

	public void setFriendlyComputerName(String friendlyComputerName) {
		this.friendlyComputerName = friendlyComputerName;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Long getTempAccessID() {
		return tempAccessID;
	}

	public void setTempAccessID(Long tempAccessID) {
		this.tempAccessID = tempAccessID;
	}

	public Long getAllowedDevice() {
		return allowedDevice;
	}

	public void setAllowedDevice(Long allowedDevice) {
		this.allowedDevice = allowedDevice;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public Integer getDurationType() {
		return durationType;
	}

	public void setDurationType(Integer durationType) {
		this.durationType = durationType;
	}

	public Long getDurationMinutes() {
		return durationMinutes;
	}

	public void setDurationMinutes(Long durationMinutes) {
		this.durationMinutes = durationMinutes;
	}

	public Long getDurationFrom() {
		return durationFrom;
	}

	public void setDurationFrom(Long durationFrom) {
		this.durationFrom = durationFrom;
	}

	public Long getDurationTo() {
		return durationTo;
	}

	public void setDurationTo(Long durationTo) {
		this.durationTo = durationTo;
	}

	public Long getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(Long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public Integer getTempAccessType() {
		return tempAccessType;
	}

	public void setTempAccessType(Integer tempAccessType) {
		this.tempAccessType = tempAccessType;
	}

	public String getAgentStatus() {
		return agentStatus;
	}

	public void setAgentStatus(String agentStatus) {
		this.agentStatus = agentStatus;
	}

	public String getAgentRemark() {
		return agentRemark;
	}

	public void setAgentRemark(String agentRemark) {
		this.agentRemark = agentRemark;
	}

	public Long getAgentAppliedTime() {
		return agentAppliedTime;
	}

	public void setAgentAppliedTime(Long agentAppliedTime) {
		this.agentAppliedTime = agentAppliedTime;
	}

	public Boolean getEnableFileRead() {
		return enableFileRead;
	}

	public void setEnableFileRead(Boolean enableFileRead) {
		this.enableFileRead = enableFileRead;
	}

	public Boolean getBlockUSBCopy() {
		return blockUSBCopy;
	}

	public void setBlockUSBCopy(Boolean blockUSBCopy) {
		this.blockUSBCopy = blockUSBCopy;
	}

	public Boolean getBlockFileExecution() {
		return blockFileExecution;
	}

	public void setBlockFileExecution(Boolean blockFileExecution) {
		this.blockFileExecution = blockFileExecution;
	}

	public Boolean getAllowEncrypted() {
		return allowEncrypted;
	}

	public void setAllowEncrypted(Boolean allowEncrypted) {
		this.allowEncrypted = allowEncrypted;
	}

	public Boolean getBlockFileCreation() {
		return blockFileCreation;
	}

	public void setBlockFileCreation(Boolean blockFileCreation) {
		this.blockFileCreation = blockFileCreation;
	}

	public Long getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(Long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public Boolean getSummaryRequest() {
		return summaryRequest;
	}

	public void setSummaryRequest(Boolean summaryRequest) {
		this.summaryRequest = summaryRequest;
	}
}
