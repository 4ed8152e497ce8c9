package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;

/**
 * A root directory found by content discovery: the basic details plus its computer and its direct
 * and total folder and file counts.
 */
public class RootDirectoryBean extends RootDirectoryBasicBean {

	private Long resourceID;
	private Long folderCount;
	private Long fileCont;
	private Long totalFolderCount;
	private Long totalFileCount;

	/**
	 * Reads the basic keys and "resourceID", "folderCount", "fileCont", "totalFolderCount" and
	 * "totalFileCount"; missing counts give 0.
	 */
	@Override
	public void fillDataFromMap(HashMap<String, Object> props) {
		super.fillDataFromMap(props);
		resourceID = props.get("resourceID") != null ? Long.valueOf(props.get("resourceID").toString()) : 0L;
		folderCount = props.get("folderCount") != null ? Long.valueOf(props.get("folderCount").toString()) : 0L;
		fileCont = props.get("fileCont") != null ? Long.valueOf(props.get("fileCont").toString()) : 0L;
		totalFolderCount = props.get("totalFolderCount") != null ? Long.valueOf(props.get("totalFolderCount").toString()) : 0L;
		totalFileCount = props.get("totalFileCount") != null ? Long.valueOf(props.get("totalFileCount").toString()) : 0L;
	}

	/**
	 * Writes the basic keys and the same five keys, with 0 for unset counts.
	 */
	@Override
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> props = super.fetchMap();
		props.put("resourceID", resourceID != null ? resourceID : 0L);
		props.put("folderCount", folderCount != null ? folderCount : 0L);
		props.put("fileCont", fileCont != null ? fileCont : 0L);
		props.put("totalFolderCount", totalFolderCount != null ? totalFolderCount : 0L);
		props.put("totalFileCount", totalFileCount != null ? totalFileCount : 0L);
		return props;
	}

	public Long getResourceID() {
		return resourceID;
	}

	public void setResourceID(Long resourceID) {
		this.resourceID = resourceID;
	}

	public Long getFolderCount() {
		return folderCount;
	}

	public void setFolderCount(Long folderCount) {
		this.folderCount = folderCount;
	}

	public Long getFileCont() {
		return fileCont;
	}

	public void setFileCont(Long fileCont) {
		this.fileCont = fileCont;
	}

	public Long getTotalFolderCount() {
		return totalFolderCount;
	}

	public void setTotalFolderCount(Long totalFolderCount) {
		this.totalFolderCount = totalFolderCount;
	}

	public Long getTotalFileCount() {
		return totalFileCount;
	}

	public void setTotalFileCount(Long totalFileCount) {
		this.totalFileCount = totalFileCount;
	}
}
