/*
 * Jackson fills this request body with a supported device type id, a page position and free-form
 * search options, ignoring unknown keys.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.HashMap;

/**
 * Search request for the discovered device instance paths of one supported device type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExistingDeviceBean {

	private String supportedDeviceId;
	/**
	 * startIndex and limit are kept as text, and a missing value stays null, so callers must parse
	 * them and handle null.
	 */
	private String startIndex;
	private String limit;
	/**
	 * The map is null when the request has no searchOptions, and it holds one value per key.
	 */
	private HashMap<String, String> searchOptions;

	public String getSupportedDeviceId() {
		return supportedDeviceId;
	}

	public void setSupportedDeviceId(String supportedDeviceId) {
		this.supportedDeviceId = supportedDeviceId;
	}

	public String getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(String startIndex) {
		this.startIndex = startIndex;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public HashMap<String, String> getSearchOptions() {
		return searchOptions;
	}

	public void setSearchOptions(HashMap<String, String> searchOptions) {
		this.searchOptions = searchOptions;
	}
}
