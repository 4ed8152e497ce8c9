/*
 * Holds the recipients of two kinds of device control alert mail, each as its own MailIdsBean.
 * Jackson binds these by property name and ignores unknown JSON keys.
 */
package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Alert mail recipients of device control: temporary access requests and blocked devices.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AlertSettingsBean {

	/**
	 * Stays null when the JSON omits it; only MailIdsBean's own getter turns an unset list into an
	 * empty one.
	 */
	private MailIdsBean temporaryaccess;
	private MailIdsBean blockedmail;

	public MailIdsBean getTemporaryaccess() {
		return temporaryaccess;
	}

	public void setTemporaryaccess(MailIdsBean temporaryaccess) {
		this.temporaryaccess = temporaryaccess;
	}

	public MailIdsBean getBlockedmail() {
		return blockedmail;
	}

	public void setBlockedmail(MailIdsBean blockedmail) {
		this.blockedmail = blockedmail;
	}
}
