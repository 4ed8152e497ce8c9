package com.me.smp.dcm.api.v1.model;

import java.util.HashMap;

/**
 * A file operation type (its id and display name) with the number of audited operations of it.
 */
public class FileOperationType {

	private Integer id;
	private String operationType;
	private Integer occurance;

	/**
	 * Reads "id", "operationType" and "occurance"; missing numbers give 0 and a missing name "".
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		if (map != null) {
			this.id = map.get("id") != null ? Integer.valueOf(map.get("id").toString()) : 0;
			this.operationType = map.get("operationType") != null ? map.get("operationType").toString() : "";
			this.occurance = map.get("occurance") != null ? Integer.valueOf(map.get("occurance").toString()) : 0;
		}
	}

	public Integer getId() {
		return id;
	}

	public String getOperationType() {
		return operationType;
	}

	public Integer getOccurance() {
		return occurance;
	}
}
