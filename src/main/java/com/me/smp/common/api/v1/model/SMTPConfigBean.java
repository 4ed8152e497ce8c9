/*
 * Carries the mail server configuration between JSON and code as plain fields, which Jackson fills
 * through the setters while ignoring unknown keys. Every field is boxed, so any value absent from
 * the JSON stays null. Two accessor pairs carry explicit JSON names so their keys keep the field
 * spelling.
 */
package com.me.smp.common.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The mail server settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SMTPConfigBean {

	private String smtpServer;
	/**
	 * A Long, so an omitted port reads as null instead of zero.
	 */
	private Long smtpPort;
	private String senderName;
	private String senderAddress;
	private String smtpUserName;
	private String smtpPassword;
	/**
	 * These three flags are Boolean objects, so callers must allow for null as well as true and
	 * false.
	 */
	private Boolean userValidationRequired;
	private Boolean tlsEnabled;
	private Boolean smtpsEnabled;

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public Long getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(Long smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public String getSmtpUserName() {
		return smtpUserName;
	}

	public void setSmtpUserName(String smtpUserName) {
		this.smtpUserName = smtpUserName;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public Boolean getUserValidationRequired() {
		return userValidationRequired;
	}

	public void setUserValidationRequired(Boolean userValidationRequired) {
		this.userValidationRequired = userValidationRequired;
	}

	/**
	 * The explicit name fixes the JSON key as tlsEnabled. Without it, Jackson would derive the key
	 * from the getter name getTLSEnabled, which has a run of capitals, and the key would not match
	 * the field name.
	 */
	@JsonProperty("tlsEnabled")
	public Boolean getTLSEnabled() {
		return tlsEnabled;
	}

	/**
	 * The setter carries the same name so that reading JSON uses the key that writing produces.
	 */
	@JsonProperty("tlsEnabled")
	public void setTLSEnabled(Boolean tlsEnabled) {
		this.tlsEnabled = tlsEnabled;
	}

	/**
	 * The same pinning applies to smtpsEnabled, whose accessors are also spelled with a run of
	 * capitals.
	 */
	@JsonProperty("smtpsEnabled")
	public Boolean getSMTPSEnabled() {
		return smtpsEnabled;
	}

	@JsonProperty("smtpsEnabled")
	public void setSMTPSEnabled(Boolean smtpsEnabled) {
		this.smtpsEnabled = smtpsEnabled;
	}
}
