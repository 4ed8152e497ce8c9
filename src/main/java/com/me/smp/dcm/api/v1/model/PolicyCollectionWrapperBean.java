/*
 * Carries one group deployment between JSON and the service layer as a plain bean with a getter
 * and setter per field and no logic of its own. Jackson binds it through those accessors, and
 * since unknown properties are ignored, a request with extra fields still maps onto it instead of
 * failing. Every field is a boxed type, so a property missing from the input stays null rather
 * than becoming 0 or false, and callers must check for null before unboxing.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * Device policies deployed to one custom group (the group is resourceID), with the users excluded per policy.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyCollectionWrapperBean {

	private Long resourceID;
	private String name;
	private Integer actionType;
	private Integer cgCategory;
	private Integer platformID;
	/**
	 * computerCount is stored apart from computerList; nothing here keeps it equal to the list's
	 * size.
	 */
	private Integer computerCount;
	private List<Long> computerList;
	private Long createdTime;
	private Long modifiedTime;
	private String createdUser;
	private String modifiedUser;
	/**
	 * Each entry pairs a policy id with its excluded users; the setter stores the list reference
	 * it is given, so later changes to that list show through the getter.
	 */
	private List<PolicyUserGroupBean> policyUserGroup;

	public Long getResourceID() {
		return resourceID;
	}

	public void setResourceID(Long resourceID) {
		this.resourceID = resourceID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getActionType() {
		return actionType;
	}

	public void setActionType(Integer actionType) {
		this.actionType = actionType;
	}

	public Integer getCgCategory() {
		return cgCategory;
	}

	public void setCgCategory(Integer cgCategory) {
		this.cgCategory = cgCategory;
	}

	public Integer getPlatformID() {
		return platformID;
	}

	public void setPlatformID(Integer platformID) {
		this.platformID = platformID;
	}

	public Integer getComputerCount() {
		return computerCount;
	}

	public void setComputerCount(Integer computerCount) {
		this.computerCount = computerCount;
	}

	public List<Long> getComputerList() {
		return computerList;
	}

	public void setComputerList(List<Long> computerList) {
		this.computerList = computerList;
	}

	public Long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Long createdTime) {
		this.createdTime = createdTime;
	}

	public Long getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(Long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public String getModifiedUser() {
		return modifiedUser;
	}

	public void setModifiedUser(String modifiedUser) {
		this.modifiedUser = modifiedUser;
	}

	public List<PolicyUserGroupBean> getPolicyUserGroup() {
		return policyUserGroup;
	}

	public void setPolicyUserGroup(List<PolicyUserGroupBean> policyUserGroup) {
		this.policyUserGroup = policyUserGroup;
	}
}
