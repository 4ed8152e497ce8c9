/*
 * Holds a single FileExtnGroupBean whose JSON key "extensiongroup" comes from the field name.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One file extension group, as posted and returned.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileExtnGroupWrapper {

	/**
	 * The field is null when the body lacks the key. Other keys are dropped, because unknown
	 * properties are ignored.
	 */
	private FileExtnGroupBean extensiongroup;

	public FileExtnGroupBean getExtensiongroup() {
		return extensiongroup;
	}

	public void setExtensiongroup(FileExtnGroupBean extensiongroup) {
		this.extensiongroup = extensiongroup;
	}
}
