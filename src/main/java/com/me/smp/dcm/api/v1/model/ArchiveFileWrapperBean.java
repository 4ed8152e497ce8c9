package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * An archive type with the archived file names of that type (listed, or selected for loading).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArchiveFileWrapperBean {

	private Integer type;
	private List<String> archiveFiles;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public List<String> getArchiveFiles() {
		return archiveFiles;
	}

	public void setArchiveFiles(List<String> archiveFiles) {
		this.archiveFiles = archiveFiles;
	}
}
