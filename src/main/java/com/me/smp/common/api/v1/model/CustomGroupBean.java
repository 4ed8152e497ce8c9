/*
 * Carries one custom group's resource id, category and name between JSON and code as a plain
 * Jackson-bound bean that ignores unknown keys.
 */
package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A custom group: its resource id, category and name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomGroupBean {

	private Long resourceID;
	/**
	 * Boxed, so a category absent from the JSON stays null rather than becoming zero.
	 */
	private Integer cgCategory;
	private String name;

	public Long getResourceID() {
		return resourceID;
	}

	public void setResourceID(Long resourceID) {
		this.resourceID = resourceID;
	}

	public Integer getCgCategory() {
		return cgCategory;
	}

	public void setCgCategory(Integer cgCategory) {
		this.cgCategory = cgCategory;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
