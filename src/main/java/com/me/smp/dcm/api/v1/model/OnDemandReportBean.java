package com.me.smp.dcm.api.v1.model;

/**
 * Outcome of asking an agent for an on-demand report.
 */
public class OnDemandReportBean {

	private Boolean status;
	private String message;

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
