package com.me.smp.dcm.api.v1.model;

/**
 * Comma-separated mail addresses that receive blocked-device alerts.
 */
public class AlertAuditEmailBean {

	private String mailIds;

	public String getMailIds() {
		return mailIds;
	}

	public void setMailIds(String mailIds) {
		this.mailIds = mailIds;
	}
}
