/*
 * Carries an alert's type, title and description and converts them to and from a map. The title
 * and description getters fill a null value with a localized default from I18N; fetchMap and
 * fillDataFromMap use the raw fields, so they yield "" rather than that default.
 */
package com.me.smp.dcm.api.v1.model;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.logger.SyMLogger;

import java.util.HashMap;
import java.util.logging.Logger;

public class PolicyAlertBean {
    private static final String SOURCE_CLASS = "PolicyAlertBean";
    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

	private Integer alertType;
	private String alertTitle;
	private String alertDescription;

	public HashMap<String, Object> fetchMap() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("alertType", this.alertType != null ? this.alertType : 0);
		map.put("alertTitle", this.alertTitle != null ? this.alertTitle : "");
		map.put("alertDescription", this.alertDescription != null ? this.alertDescription : "");
		return map;
	}
	public void fillDataFromMap(HashMap<String, Object> map) {
		// alertType must be an Integer or the cast throws. Missing text becomes "", which is not
		// null, so the getters' localized defaults never apply after this call.
		this.alertType = map.get("alertType") != null ? (Integer) map.get("alertType") : 0;
		this.alertTitle = map.get("alertTitle") != null ? (String) map.get("alertTitle") : "";
		this.alertDescription = map.get("alertDescription") != null ? (String) map.get("alertDescription") : "";
	}
	public Integer getAlertType() {
		return alertType;
	}
	public void setAlertType(Integer alertType) {
		this.alertType = alertType;
	}
	public String getAlertTitle()
	{
		String sourceMethod = "getAlertTitle";
		if(alertTitle== null)
		{
			try
			{
				// Stored in the field, so the lookup runs once; if it throws, the error is logged,
				// the field stays null and the next call tries again.
				alertTitle = I18N.getMsg("smp.dcm.ALERT_TITLE_DEFAULT");
			}
			catch(Exception exception )
			{
				SyMLogger.error(SM_LOGGER,SOURCE_CLASS,sourceMethod, "Exception in getAlertTitle method", exception);
			}
		}
		return alertTitle;
	}
	public void setAlertTitle(String alertTitle) {
		this.alertTitle = alertTitle;
	}
	public String getAlertDescription()
	{
		String sourceMethod = "getAlertDescription";
		if(alertDescription == null)
		{
			try
			{
				alertDescription = I18N.getMsg("smp.dcm.ALERT_DESCRIPTION_DEFAULT");
			}
			catch(Exception exception )
			{
				SyMLogger.error(SM_LOGGER,SOURCE_CLASS,sourceMethod, "Exception in getAlertTitle method", exception);
			}
		}
		return alertDescription;
	}
	public void setAlertDescription(String alertDescription) {
		this.alertDescription = alertDescription;
	}
}
