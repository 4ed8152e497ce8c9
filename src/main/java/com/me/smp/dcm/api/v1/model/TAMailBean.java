/*
 * Holds the recipient, subject, body and attachment list of a mail as plain Jackson-bound fields
 * with no checks; unknown input properties are ignored.
 */
package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A mail carrying a temporary access code file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TAMailBean {

	private String toAddress;
	private String subject;
	private String bodyContent;
	/**
	 * The array is stored and returned by reference, so changes the caller makes to it after
	 * setAttachment show in getAttachment.
	 */
	private String[] attachment;

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public String[] getAttachment() {
		return attachment;
	}

	public void setAttachment(String[] attachment) {
		this.attachment = attachment;
	}
}
