/*
 * Holds a trusted device group's file access settings as plain mutable properties, each read and
 * written through its own accessor with no checks or defaults. Every field is a boxed type, list
 * or bean, so an unset value stays null rather than false or zero. The setters keep the caller's
 * list and bean references as given, so later changes by the caller show through.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.List;

/**
 * File access settings of a trusted device group on a policy, computer or computer user.
 */
public class TrustedDeviceFileAccessBean {

	private Boolean allowEncrypted;
	private List<String> fileAccessSettings;
	private List<String> fileExtensions;
	private Long maxAllowedFileSize;
	/**
	 * Nested shadow settings of the group; null until set.
	 */
	private FileShadowSettingsBean fileShadowSettings;

	public Boolean getAllowEncrypted() {
		return allowEncrypted;
	}

	public void setAllowEncrypted(Boolean allowEncrypted) {
		this.allowEncrypted = allowEncrypted;
	}

	public List<String> getFileAccessSettings() {
		return fileAccessSettings;
	}

	public void setFileAccessSettings(List<String> fileAccessSettings) {
		this.fileAccessSettings = fileAccessSettings;
	}

	public List<String> getFileExtensions() {
		return fileExtensions;
	}

	public void setFileExtensions(List<String> fileExtensions) {
		this.fileExtensions = fileExtensions;
	}

	public Long getMaxAllowedFileSize() {
		return maxAllowedFileSize;
	}

	public void setMaxAllowedFileSize(Long maxAllowedFileSize) {
		this.maxAllowedFileSize = maxAllowedFileSize;
	}

	public FileShadowSettingsBean getFileShadowSettings() {
		return fileShadowSettings;
	}

	public void setFileShadowSettings(FileShadowSettingsBean fileShadowSettings) {
		this.fileShadowSettings = fileShadowSettings;
	}
}
