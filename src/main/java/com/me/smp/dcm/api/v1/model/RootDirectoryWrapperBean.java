/*
 * Wraps the root directories of one computer for JSON; the list is read and written under the
 * property name "rootDirectories" instead of its Java field name, and its reference passes through
 * the accessors unchanged.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * Root directories discovered on one computer.
 */
public class RootDirectoryWrapperBean {

	@JsonProperty("rootDirectories")
	private List<RootDirectoryBasicBean> rootDirectoryBasicBeans;

	public List<RootDirectoryBasicBean> getRootDirectoryBasicBeans() {
		return rootDirectoryBasicBeans;
	}

	public void setRootDirectoryBasicBeans(List<RootDirectoryBasicBean> rootDirectoryBasicBeans) {
		this.rootDirectoryBasicBeans = rootDirectoryBasicBeans;
	}
}
