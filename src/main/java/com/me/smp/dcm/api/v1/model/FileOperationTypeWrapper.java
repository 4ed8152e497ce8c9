/*
 * Groups FileOperationType entries, each filled from a map, into one JSON object under
 * "fileOperationTypes".
 */
package com.me.smp.dcm.api.v1.model;

import java.util.List;

/**
 * File operation types with their audit counts.
 */
public class FileOperationTypeWrapper {

	/**
	 * Stays null until it is set, and the entries keep the order they were given in.
	 */
	private List<FileOperationType> fileOperationTypes;

	public List<FileOperationType> getFileOperationTypes() {
		return fileOperationTypes;
	}

	public void setFileOperationTypes(List<FileOperationType> fileOperationTypes) {
		this.fileOperationTypes = fileOperationTypes;
	}
}
