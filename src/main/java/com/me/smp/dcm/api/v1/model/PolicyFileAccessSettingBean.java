/*
 * Converts a policy's file access settings between boxed fields, filled by Jackson or the setters,
 * and a string-keyed HashMap. fillDataFromMap and fetchMap use the same eight keys, so a map
 * written by fetchMap reads back into equal field values. Unknown JSON properties are skipped on
 * binding.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * File access settings of a device policy: read only, blocked copy from the device, blocked
 * execution, only encrypted devices, blocked creation (of the listed comma-separated extensions)
 * above maxFileSize, and blocked transfer over Bluetooth.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyFileAccessSettingBean {

	private Boolean enableFileRead;
	private Boolean blockUSBCopy;
	private Boolean blockFileExecution;
	private Boolean allowEncrypted;
	private Boolean blockFileCreation;
	private Boolean blockFileTransferViaBluetooth;
	private Long maxFileSize;
	private String fileExtension;

	/**
	 * Reads the keys of the same names; missing flags give false, a missing size 0 and missing
	 * extensions "".
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		// A null map leaves every field as it was, so an earlier value survives instead of being
		// reset to the defaults.
		if (map != null) {
			// Flags are parsed from their text, so only "true" in any case gives true: a Boolean
			// true or the string "TRUE" work, while 1 or "yes" give false.
			enableFileRead = map.get("enableFileRead") != null ? Boolean.valueOf(map.get("enableFileRead").toString()) : false;
			blockUSBCopy = map.get("blockUSBCopy") != null ? Boolean.valueOf(map.get("blockUSBCopy").toString()) : false;
			blockFileExecution = map.get("blockFileExecution") != null ? Boolean.valueOf(map.get("blockFileExecution").toString()) : false;
			allowEncrypted = map.get("allowEncrypted") != null ? Boolean.valueOf(map.get("allowEncrypted").toString()) : false;
			blockFileCreation = map.get("blockFileCreation") != null ? Boolean.valueOf(map.get("blockFileCreation").toString()) : false;
			blockFileTransferViaBluetooth = map.get("blockFileTransferViaBluetooth") != null ? Boolean.valueOf(map.get("blockFileTransferViaBluetooth").toString()) : false;
			// The size is parsed from the value's text, so an Integer 10 or the string "10" give
			// 10L, while a Double 10.0 (text "10.0") makes Long.valueOf throw
			// NumberFormatException and leaves fileExtension unchanged.
			maxFileSize = map.get("maxFileSize") != null ? Long.valueOf(map.get("maxFileSize").toString()) : 0L;
			// The extension text is stored as is, with no trimming or splitting.
			fileExtension = map.get("fileExtension") != null ? map.get("fileExtension").toString() : "";
		}
	}

	/**
	 * Writes the same keys, never null (false, 0 and "" for unset values), as the policy's file
	 * access rows are built from them.
	 */
	public HashMap<String, Object> fetchMap() {
		// A new map is built on each call, so callers may change it without touching this bean.
		HashMap<String, Object> map = new HashMap<>();
		map.put("enableFileRead", enableFileRead != null ? enableFileRead : Boolean.FALSE);
		map.put("blockUSBCopy", blockUSBCopy != null ? blockUSBCopy : Boolean.FALSE);
		map.put("blockFileExecution", blockFileExecution != null ? blockFileExecution : Boolean.FALSE);
		map.put("allowEncrypted", allowEncrypted != null ? allowEncrypted : Boolean.FALSE);
		map.put("blockFileCreation", blockFileCreation != null ? blockFileCreation : Boolean.FALSE);
		map.put("blockFileTransferViaBluetooth", blockFileTransferViaBluetooth != null ? blockFileTransferViaBluetooth : Boolean.FALSE);
		// An unset size is written as 0L, so the value under this key is always a Long; the flags
		// are always Boolean and the extension always a String.
		map.put("maxFileSize", maxFileSize != null ? maxFileSize : 0L);
		map.put("fileExtension", fileExtension != null ? fileExtension : "");
		return map;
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

	public Boolean getBlockFileTransferViaBluetooth() {
		return blockFileTransferViaBluetooth;
	}

	public void setBlockFileTransferViaBluetooth(Boolean blockFileTransferViaBluetooth) {
		this.blockFileTransferViaBluetooth = blockFileTransferViaBluetooth;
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
}
