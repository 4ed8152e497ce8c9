package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

/**
 * The view a user marked as favourite for a report module.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FavouriteReportBean {

	private Integer moduleId;
	private Integer viewId;

	public FavouriteReportBean() {
	}

	public FavouriteReportBean(Integer moduleId, Integer viewId) {
		this.moduleId = moduleId;
		this.viewId = viewId;
	}

	/**
	 * The keys "moduleId" and "viewId", as the favourite report data provider stores them.
	 */
	public HashMap<String, Object> fetchAsMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("moduleId", moduleId);
		map.put("viewId", viewId);
		return map;
	}

	public Integer getModuleId() {
		return moduleId;
	}

	public void setModuleId(Integer moduleId) {
		this.moduleId = moduleId;
	}

	public Integer getViewId() {
		return viewId;
	}

	public void setViewId(Integer viewId) {
		this.viewId = viewId;
	}
}
