package com.me.smp.dcm.api.v1.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A favourite report view of a module, as posted and returned.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FavReportWrapper {

	private FavouriteReportBean dcmfavreport;

	public FavouriteReportBean getDcmfavreport() {
		return dcmfavreport;
	}

	public void setDcmfavreport(FavouriteReportBean dcmfavreport) {
		this.dcmfavreport = dcmfavreport;
	}
}
