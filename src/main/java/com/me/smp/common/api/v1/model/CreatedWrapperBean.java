package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The id of the entity an API call created, changed or removed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreatedWrapperBean {

	private Long iD;

	public Long getiD() {
		return iD;
	}

	public void setiD(Long iD) {
		this.iD = iD;
	}
}
