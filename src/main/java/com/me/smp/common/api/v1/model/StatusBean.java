package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A status label with the CSS class it is shown with; a null class means plain text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatusBean {

	private String status;
	private String classPath;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getClassPath() {
		return classPath;
	}

	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}
}
