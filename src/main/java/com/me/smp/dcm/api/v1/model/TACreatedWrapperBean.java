package com.me.smp.dcm.api.v1.model;

/**
 * The result of a temporary access action: the policy, how it reached the agent and its access code.
 */
public class TACreatedWrapperBean {

	private Long policyID;
	private String deploymentType;
	private String accessCode;

	public Long getPolicyID() {
		return policyID;
	}

	public void setPolicyID(Long policyID) {
		this.policyID = policyID;
	}

	public String getDeploymentType() {
		return deploymentType;
	}

	public void setDeploymentType(String deploymentType) {
		this.deploymentType = deploymentType;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}
}
