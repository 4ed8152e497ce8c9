package com.me.smp.dcm.api.v1.model;

/**
 * The result of creating or updating a trusted device group (whitelist).
 */
public class WhitelistCreatedWrapperBean {

	private WhitelistCreatedBean whitelistCreatedBean;

	public WhitelistCreatedBean getWhitelistCreatedBean() {
		return whitelistCreatedBean;
	}

	public void setWhitelistCreatedBean(WhitelistCreatedBean whitelistCreatedBean) {
		this.whitelistCreatedBean = whitelistCreatedBean;
	}
}
