/*
 * Describes the settings of one alert mail as a Jackson-bound bean that tolerates unknown keys.
 * Every field stays null until it is set.
 */
package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One alert mail to configure: its type, recipients, subject and template.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MailSettingsDetails {

	private Integer typeId;
	/**
	 * Unlike MailIdsBean, the getter hands back null, not an empty list, when no addresses were
	 * given, and it returns the stored list itself.
	 */
	private List<String> mailIds;
	private String mailSub;
	private String mailTemplate;

	public Integer getTypeId() {
		return typeId;
	}

	public void setTypeId(Integer typeId) {
		this.typeId = typeId;
	}

	public List<String> getMailIds() {
		return mailIds;
	}

	public void setMailIds(List<String> mailIds) {
		this.mailIds = mailIds;
	}

	public String getMailSub() {
		return mailSub;
	}

	public void setMailSub(String mailSub) {
		this.mailSub = mailSub;
	}

	public String getMailTemplate() {
		return mailTemplate;
	}

	public void setMailTemplate(String mailTemplate) {
		this.mailTemplate = mailTemplate;
	}
}
