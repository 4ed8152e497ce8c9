package com.me.smp.dcm.api.v1.model;

/**
 * The id of a created or updated policy.
 */
public class PolicyCreatedBean {

	private Long iD;

	public Long getiD() {
		return iD;
	}

	public void setiD(Long iD) {
		this.iD = iD;
	}
}
