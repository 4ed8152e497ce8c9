/*
 * Declares the audit settings operations: reading and writing a customer's AuditSetting data and
 * alert email settings, filling default values, and supplying default file operations and
 * supported device types.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.persistence.DataObject;
import com.me.smp.dcm.api.v1.model.AlertAuditEmailBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public abstract interface IAuditDataProvider {

	public DataObject getAuditSettingDO(Long customerID);

	public Long addUpdateAuditSetting(HashMap<String, Object> auditSettingMap, Boolean isUpdate) throws Exception;
	
	public List<Integer> fillDefaultFileOperations();

	public List<Long> fillDefaultSupportedDeviceTypes() throws SQLException;

	public void addUpdateAlertSettingEmail(AlertAuditEmailBean emailBean, Long customerID) throws Exception;

	public DataObject fillDefaultValueForDeviceAuditSetting(Long customerID) throws Exception;
	
}
