package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of mail addresses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailIdsBean {

	private List<String> mailIds;

	/**
	 * Never null: an unset list reads as empty.
	 */
	public List<String> getMailIds() {
		return mailIds != null ? mailIds : new ArrayList<String>();
	}

	public void setMailIds(List<String> mailIds) {
		this.mailIds = mailIds;
	}

	/**
	 * The addresses joined with commas, as they are stored ("a@x.com,b@y.com"); "" for none.
	 */
	public String fetchMailIdsAsString() {
		return String.join(",", getMailIds());
	}
}
