/*
 * A plain holder with a getter and a setter for each field and no validation. Every field stays
 * null until it is set, so readers must allow for unset values.
 */
package com.me.smp.dcm.api.v1.model;

/**
 * Mail addresses configured for agent temporary access requests, with the outcome of reading them.
 */
public class AgentRequestMailConfigBean {

	/**
	 * The addresses are held as one string and are not split or checked here.
	 */
	private String mailIDS;
	private Long configMailID;
	private Integer typeID;
	private String message;
	private Integer statusCode;

	public void setMailIDS(String mailIDS) {
		this.mailIDS = mailIDS;
	}

	public void setConfigMailID(Long configMailID) {
		this.configMailID = configMailID;
	}

	public void setTypeID(Integer typeID) {
		this.typeID = typeID;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatusCode(Integer statusCode) {
		this.statusCode = statusCode;
	}

	public String getMailIDS() {
		return mailIDS;
	}

	public Long getConfigMailID() {
		return configMailID;
	}

	public Integer getTypeID() {
		return typeID;
	}

	public String getMessage() {
		return message;
	}

	public Integer getStatusCode() {
		return statusCode;
	}
}
