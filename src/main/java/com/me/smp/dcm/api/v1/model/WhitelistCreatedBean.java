package com.me.smp.dcm.api.v1.model;

/**
 * The id and type of a created or updated trusted device group (whitelist).
 */
public class WhitelistCreatedBean {

	private Long iD;
	private Integer whitelistType;

	public Long getiD() {
		return iD;
	}

	public void setiD(Long iD) {
		this.iD = iD;
	}

	public Integer getWhitelistType() {
		return whitelistType;
	}

	public void setWhitelistType(Integer whitelistType) {
		this.whitelistType = whitelistType;
	}
}
