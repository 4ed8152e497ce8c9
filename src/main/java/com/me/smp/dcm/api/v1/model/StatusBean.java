/*
 * Holds one status code with the text, image path and CSS class used to show it. The bean only
 * stores values and does no lookup, so the four stay consistent only if the caller sets them
 * together.
 */
package com.me.smp.dcm.api.v1.model;

/**
 * A status code with its display text, icon and CSS class.
 */
public class StatusBean {

	private Integer statusID;
	private String status;
	private String imagePath;
	private String classPath;

	public Integer getStatusID() {
		return statusID;
	}

	public void setStatusID(Integer statusID) {
		this.statusID = statusID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getClassPath() {
		return classPath;
	}

	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}
}
