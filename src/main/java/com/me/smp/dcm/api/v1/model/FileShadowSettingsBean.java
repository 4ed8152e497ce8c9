/*
 * Plain holder that Jackson writes through its getters. Unlike FileShadowWrapperBean, it keeps the
 * excluded extensions as a list, keeps the credentials as strings, and has no map conversion.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.List;

/**
 * File shadow settings as shown in summaries: size limit, excluded extensions, remote paths and credentials.
 */
public class FileShadowSettingsBean {

	/**
	 * Null means the limit was never set, because no default is applied here.
	 * FileShadowWrapperBean.fetchMap gives 0 in that case instead.
	 */
	private Long maxFileShadowSize;
	private List<String> excludedFileExtensions;
	private List<String> remoteShadowPaths;
	/**
	 * Each credential is a plain string here, not a CredentialsBean with an id and UUID.
	 */
	private List<String> credentialList;

	public Long getMaxFileShadowSize() {
		return maxFileShadowSize;
	}

	public void setMaxFileShadowSize(Long maxFileShadowSize) {
		this.maxFileShadowSize = maxFileShadowSize;
	}

	public List<String> getExcludedFileExtensions() {
		return excludedFileExtensions;
	}

	public void setExcludedFileExtensions(List<String> excludedFileExtensions) {
		this.excludedFileExtensions = excludedFileExtensions;
	}

	public List<String> getRemoteShadowPaths() {
		return remoteShadowPaths;
	}

	public void setRemoteShadowPaths(List<String> remoteShadowPaths) {
		this.remoteShadowPaths = remoteShadowPaths;
	}

	public List<String> getCredentialList() {
		return credentialList;
	}

	public void setCredentialList(List<String> credentialList) {
		this.credentialList = credentialList;
	}
}
