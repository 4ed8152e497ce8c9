package com.me.smp.dcm.api.v1.model;

import java.util.Properties;

/**
 * A customer's file shadow audit settings as written to the agents' settings file.
 */
public class FileShadowAuditBean {

	private Boolean reportEnabled;
	private Integer dataCollectionInterval;
	private String unitOfTime;

	/**
	 * Reads "isReportEnabled", "dataCollectionInterval" and "unitOfTime". Missing values give false,
	 * 0 and null.
	 */
	public void setProperties(Properties properties) {
		if (properties != null) {
			this.reportEnabled = properties.get("isReportEnabled") != null ? Boolean.valueOf(properties.get("isReportEnabled").toString()) : false;
			this.dataCollectionInterval = properties.get("dataCollectionInterval") != null ? Integer.valueOf(properties.get("dataCollectionInterval").toString()) : 0;
			this.unitOfTime = properties.get("unitOfTime") != null ? properties.get("unitOfTime").toString() : null;
		}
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
}
