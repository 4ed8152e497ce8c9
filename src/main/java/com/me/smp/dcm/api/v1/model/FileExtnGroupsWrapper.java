/*
 * Holds FileExtnGroupBean entries that Jackson writes under "extensiongroups", the field name.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.List;

/**
 * A list of file extension groups.
 */
public class FileExtnGroupsWrapper {

	/**
	 * Stays null until it is set, and the getter returns the stored list itself.
	 */
	private List<FileExtnGroupBean> extensiongroups;

	public List<FileExtnGroupBean> getExtensiongroups() {
		return extensiongroups;
	}

	public void setExtensiongroups(List<FileExtnGroupBean> extensiongroups) {
		this.extensiongroups = extensiongroups;
	}
}
