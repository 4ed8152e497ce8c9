/*
 * Moves one sub directory's ids, counts and name between boxed fields and a string-keyed HashMap.
 * fillDataFromMap and fetchMap share the same six keys, so a map from fetchMap reads back into
 * equal values, while missing or null entries become 0 or an empty name on the way in.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;

/**
 * A sub directory found by content discovery, with its parent, root and direct counts.
 */
public class SubDirectoryBean {

	private Long subDirectoryID;
	private Long rootDirectoryID;
	private Long parentDirectoryID;
	private Long folderCount;
	private Long fileCount;
	private String subDirectoryName;

	/**
	 * Reads the keys of the same names; missing values give 0 and "".
	 */
	public void fillDataFromMap(HashMap<String, Object> props) {
		// A null map is ignored and leaves the fields unchanged.
		if (props != null) {
			// Numbers are parsed from their text: an Integer 7 or "7" gives 7L, but "7.0" or an
			// empty string makes Long.valueOf throw NumberFormatException, with fields already
			// read kept and the rest unchanged.
			subDirectoryID = props.get("subDirectoryID") != null ? Long.valueOf(props.get("subDirectoryID").toString()) : 0L;
			rootDirectoryID = props.get("rootDirectoryID") != null ? Long.valueOf(props.get("rootDirectoryID").toString()) : 0L;
			parentDirectoryID = props.get("parentDirectoryID") != null ? Long.valueOf(props.get("parentDirectoryID").toString()) : 0L;
			folderCount = props.get("folderCount") != null ? Long.valueOf(props.get("folderCount").toString()) : 0L;
			fileCount = props.get("fileCount") != null ? Long.valueOf(props.get("fileCount").toString()) : 0L;
			// The name is taken as its text, so a value that is not a String is stored in its
			// toString form.
			subDirectoryName = props.get("subDirectoryName") != null ? props.get("subDirectoryName").toString() : "";
		}
	}

	/**
	 * Writes the same keys, with 0 or "" for unset fields.
	 */
	public HashMap<String, Object> fetchMap() {
		// Each call returns a new map; every value is non-null, a Long for the five numbers and a
		// String for the name.
		HashMap<String, Object> props = new HashMap<>();
		props.put("subDirectoryID", subDirectoryID != null ? subDirectoryID : 0L);
		props.put("rootDirectoryID", rootDirectoryID != null ? rootDirectoryID : 0L);
		props.put("parentDirectoryID", parentDirectoryID != null ? parentDirectoryID : 0L);
		props.put("folderCount", folderCount != null ? folderCount : 0L);
		props.put("fileCount", fileCount != null ? fileCount : 0L);
		props.put("subDirectoryName", subDirectoryName != null ? subDirectoryName : "");
		return props;
	}

	public Long getSubDirectoryID() {
		return subDirectoryID;
	}

	public void setSubDirectoryID(Long subDirectoryID) {
		this.subDirectoryID = subDirectoryID;
	}

	public Long getRootDirectoryID() {
		return rootDirectoryID;
	}

	public void setRootDirectoryID(Long rootDirectoryID) {
		this.rootDirectoryID = rootDirectoryID;
	}

	public Long getParentDirectoryID() {
		return parentDirectoryID;
	}

	public void setParentDirectoryID(Long parentDirectoryID) {
		this.parentDirectoryID = parentDirectoryID;
	}

	public Long getFolderCount() {
		return folderCount;
	}

	public void setFolderCount(Long folderCount) {
		this.folderCount = folderCount;
	}

	public Long getFileCount() {
		return fileCount;
	}

	public void setFileCount(Long fileCount) {
		this.fileCount = fileCount;
	}

	public String getSubDirectoryName() {
		return subDirectoryName;
	}

	public void setSubDirectoryName(String subDirectoryName) {
		this.subDirectoryName = subDirectoryName;
	}
}
