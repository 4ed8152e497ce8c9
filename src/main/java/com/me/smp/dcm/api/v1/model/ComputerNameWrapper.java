/*
 * Holds a list of ResourceNameBean entries that Jackson writes under the single key "computers".
 */
package com.me.smp.dcm.api.v1.model;

import com.me.smp.common.api.v1.model.helpermodel.ResourceNameBean;
import java.util.List;

/**
 * Managed computers found by a search.
 */
public class ComputerNameWrapper {

	/**
	 * Stays null until it is set, and the getter returns the stored list itself.
	 */
	private List<ResourceNameBean> computers;

	public List<ResourceNameBean> getComputers() {
		return computers;
	}

	public void setComputers(List<ResourceNameBean> computers) {
		this.computers = computers;
	}
}
