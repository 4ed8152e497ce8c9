package com.me.smp.dcm.api.v1.model;

import java.io.File;

/**
 * An uploaded file with the name, content type and size the request gave for it.
 */
public class FileDetailBean {

	private File file;
	private String fileName;
	private String contentType;
	private long fileSize;

	public void setFile(File file) {
		this.file = file;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
