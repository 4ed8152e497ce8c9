package com.me.smp.dcm.api.v1.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A customer's file audit settings as written to the agents' settings file.
 */
public class FileAuditBean {

	private Boolean reportEnabled;
	private Integer dataCollectionInterval;
	private String unitOfTime;
	private List<Integer> fileOperations;

	/**
	 * Reads "isReportEnabled", "dataCollectionInterval", "unitOfTime" and "fileOperations". Missing
	 * values give false, 0, null and an empty list. Numbers may be of any numeric type or text.
	 */
	public void fillDataFromMap(HashMap<String, Object> map) {
		if (map != null) {
			this.reportEnabled = map.get("isReportEnabled") != null ? Boolean.valueOf(map.get("isReportEnabled").toString()) : false;
			this.dataCollectionInterval = map.get("dataCollectionInterval") != null ? toInteger(map.get("dataCollectionInterval")) : 0;
			this.unitOfTime = map.get("unitOfTime") != null ? map.get("unitOfTime").toString() : null;
			this.fileOperations = new ArrayList<>();
			if (map.get("fileOperations") != null) {
				for (Object operation : (List<?>) map.get("fileOperations")) {
					this.fileOperations.add(toInteger(operation));
				}
			}
		}
	}

	private static Integer toInteger(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.valueOf(value.toString());
	}

	public Boolean getReportEnabled() {
		return reportEnabled;
	}

	public Integer getDataCollectionInterval() {
		return dataCollectionInterval;
	}

	public String getUnitOfTime() {
		return unitOfTime;
	}

	public List<Integer> getFileOperations() {
		return fileOperations;
	}
}
