package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.List;

/**
 * One policy of a group deployment and the users or user groups excluded from it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicyUserGroupBean {

	private Long policyId;
	private List<UserGroupBean> userGroups;

	public Long getPolicyId() {
		return policyId;
	}

	public void setPolicyId(Long policyId) {
		this.policyId = policyId;
	}

	public List<UserGroupBean> getUserGroups() {
		return userGroups;
	}

	public void setUserGroups(List<UserGroupBean> userGroups) {
		this.userGroups = userGroups;
	}
}
