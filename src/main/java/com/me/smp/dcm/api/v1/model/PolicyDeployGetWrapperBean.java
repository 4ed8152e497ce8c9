/*
 * Wraps the list of policy status entries for a response; the accessors pass the list reference
 * through unchanged, and it stays null until set.
 */
package com.me.smp.dcm.api.v1.model;

import java.util.List;

/**
 * All device policies with their status.
 */
public class PolicyDeployGetWrapperBean {

	private List<PolicyStatusBean> policyStatusBeans;

	public List<PolicyStatusBean> getPolicyStatusBeans() {
		return policyStatusBeans;
	}

	public void setPolicyStatusBeans(List<PolicyStatusBean> policyStatusBeans) {
		this.policyStatusBeans = policyStatusBeans;
	}
}
