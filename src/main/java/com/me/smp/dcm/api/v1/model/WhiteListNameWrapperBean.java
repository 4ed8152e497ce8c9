/*
 * Wraps the list of trusted device group name entries as one property.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

/**
 * Trusted device groups (whitelists), by id and name.
 */
public class WhiteListNameWrapperBean {

	/**
	 * Jackson reads and writes this field under the key whitelistNames, not whiteListBeans, so
	 * JSON clients must use that name.
	 */
	@JsonProperty("whitelistNames")
	private List<WhiteListNameBean> whiteListBeans;

	public List<WhiteListNameBean> getWhiteListBeans() {
		return whiteListBeans;
	}

	public void setWhiteListBeans(List<WhiteListNameBean> whiteListBeans) {
		this.whiteListBeans = whiteListBeans;
	}
}
