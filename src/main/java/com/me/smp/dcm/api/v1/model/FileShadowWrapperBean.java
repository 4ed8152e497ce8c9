package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * File shadow settings of a device policy: the remote path copies go to, the size limit, whether
 * hidden files and sub directories are included, the excluded extensions (comma-separated) and the
 * credentials used for the remote path. In map form the keys sit at the top level of the policy map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileShadowWrapperBean {

	private String fileShadowPath;
	private Long maxFileShadowSize;
	private Boolean includeHiddenFiles;
	private Boolean includeSubDirectories;
	private String excludedFileExtensions;
	private List<CredentialsBean> credentialDetails;

	/**
	 * Reads "fileShadowPath", "maxFileShadowSize", "includeHiddenFiles", "includeSubDirectories",
	 * "excludedFileExtensions" and "credentialDetails" (a list of CredentialsBean) from the policy
	 * map; missing values give "", 0, false and an empty list.
	 */
	public void fillMap(HashMap<String, Object> map) {
		if (map != null) {
			fileShadowPath = map.get("fileShadowPath") != null ? map.get("fileShadowPath").toString() : "";
			maxFileShadowSize = map.get("maxFileShadowSize") != null ? Long.valueOf(map.get("maxFileShadowSize").toString()) : 0L;
			includeHiddenFiles = map.get("includeHiddenFiles") != null ? Boolean.valueOf(map.get("includeHiddenFiles").toString()) : false;
			includeSubDirectories = map.get("includeSubDirectories") != null ? Boolean.valueOf(map.get("includeSubDirectories").toString()) : false;
			excludedFileExtensions = map.get("excludedFileExtensions") != null ? map.get("excludedFileExtensions").toString() : "";
			credentialDetails = map.get("credentialDetails") != null ? new ArrayList<>((List<CredentialsBean>) map.get("credentialDetails")) : new ArrayList<>();
		}
	}

	/**
	 * Writes the same keys, never null; "credentialDetails" holds the CredentialsBean objects.
	 */
	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("fileShadowPath", fileShadowPath != null ? fileShadowPath : "");
		map.put("maxFileShadowSize", maxFileShadowSize != null ? maxFileShadowSize : 0L);
		map.put("includeHiddenFiles", includeHiddenFiles != null ? includeHiddenFiles : Boolean.FALSE);
		map.put("includeSubDirectories", includeSubDirectories != null ? includeSubDirectories : Boolean.FALSE);
		map.put("excludedFileExtensions", excludedFileExtensions != null ? excludedFileExtensions : "");
		map.put("credentialDetails", credentialDetails != null ? credentialDetails : new ArrayList<CredentialsBean>());
		return map;
	}

	public String getFileShadowPath() {
		return fileShadowPath;
	}

	public void setFileShadowPath(String fileShadowPath) {
		this.fileShadowPath = fileShadowPath;
	}

	public Long getMaxFileShadowSize() {
		return maxFileShadowSize;
	}

	public void setMaxFileShadowSize(Long maxFileShadowSize) {
		this.maxFileShadowSize = maxFileShadowSize;
	}

	public Boolean getIncludeHiddenFiles() {
		return includeHiddenFiles;
	}

	public void setIncludeHiddenFiles(Boolean includeHiddenFiles) {
		this.includeHiddenFiles = includeHiddenFiles;
	}

	public Boolean getIncludeSubDirectories() {
		return includeSubDirectories;
	}

	public void setIncludeSubDirectories(Boolean includeSubDirectories) {
		this.includeSubDirectories = includeSubDirectories;
	}

	public String getExcludedFileExtensions() {
		return excludedFileExtensions;
	}

	public void setExcludedFileExtensions(String excludedFileExtensions) {
		this.excludedFileExtensions = excludedFileExtensions;
	}

	public List<CredentialsBean> getCredentialDetails() {
		return credentialDetails;
	}

	public void setCredentialDetails(List<CredentialsBean> credentialDetails) {
		this.credentialDetails = credentialDetails;
	}
}
