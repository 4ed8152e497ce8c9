/*
 * Holds a list of FileExtensionBean entries so that they travel in JSON as one array.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * A list of file extensions.
 */
public class FileExtensionWrapper {

	/**
	 * Jackson reads and writes this list under the lowercase key "fileextension", not under the
	 * field name.
	 */
	@JsonProperty("fileextension")
	private List<FileExtensionBean> fileExtensions;

	public List<FileExtensionBean> getFileExtensions() {
		return fileExtensions;
	}

	public void setFileExtensions(List<FileExtensionBean> fileExtensions) {
		this.fileExtensions = fileExtensions;
	}
}
