package com.me.smp.dcm.core.dataprovider.dcm;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

// This file is an excerpt of the class DCMDataProvider. This section handles adding or
// updating a device policy: it builds the policy, device policy, alert, audit, file access,
// file shadow, bus and whitelist rows, and saves them. Members used here but declared
// elsewhere in the class:
//   private SelectQuery getDevicePolicyQuery()
//   private Row getDevicePolicyRow(Row devicePolicyRow, Properties properties)
//   private DataObject fillFileAccessRow(Row devicePolicyRow, HashMap<String, Object> policyFileAccessSettingsBean, DataObject policyDO, Long customerID) throws DataAccessException
//   private DataObject fillWhiteListFileAccessRow(Row policyWhiteListRow, HashMap<String, Object> policyDeviceWrapperBean, DataObject policyDO, Long customerID) throws DataAccessException
//   private void triggerAlertEvents(HashMap<String, Object> policyBean, Row policyRow)
//   private void deleteExistingFileAccessSettings(Long devicePolicyID) throws DataAccessException
//   private void deleteExistingPolicyBusMap(Long devicePolicyID) throws DataAccessException
//   private void deleteExistingPolicyWhitelistMap(HashMap<String, Object> policyBean) throws DataAccessException
//   private void deleteExistingFileShadowSettings(Long policyID) throws DataAccessException
//   private DataObject fillFileShadowRow(HashMap<String, Object> policyDeviceWrapperBean, Row policyRow, DataObject policyDO, Long customerID) throws DataAccessException
//   private DataObject fillFileShadowRowForTD(HashMap<String, Object> policyDeviceWrapperBean, Row policyRow, DataObject policyDO, Row policyToWhiteListRow, Long customerID) throws DataAccessException
public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider {

	private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

	@Override
	public Long addDevicePolicy(final HashMap<String, Object> policyDeviceWrapperBean, final Boolean isModify, final  Long customerID) throws DataAccessException {
		final String sourceMethod = "addDevicePolicy";
		// Stays 0 when the modify target is missing, and that value is returned.
		Long policyID = 0L;
		Long devicePolicyID = 0L;
		DataObject policyDO = null;
		try {
			final ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
			policyDO = (DataObject)DataAccess.constructDataObject();
			final long currenttime = System.currentTimeMillis();
			policyDeviceWrapperBean.put("modifiedTime", currenttime);
			policyDeviceWrapperBean.put("isModify", isModify);
			final HashMap<String, Object> policyBean = policyDeviceWrapperBean;
			final Properties devicePolicyProp = new Properties();
			// The value must be an ArrayList. Other list types throw ClassCastException.
			final List<HashMap<String, Object>> supportedDeviceBeans = (policyDeviceWrapperBean.get("supportedDeviceBeans") != null) ? ((ArrayList)policyDeviceWrapperBean.get("supportedDeviceBeans")) : new ArrayList<HashMap<String, Object>>();
			final HashMap<String, Object> policyAlertBean = policyDeviceWrapperBean.containsKey("policyAlertBean") ? ((HashMap)policyDeviceWrapperBean.get("policyAlertBean")) : null;
			final HashMap<String, Object> deviceAuditSettingBean = policyDeviceWrapperBean.containsKey("auditSetting") ? ((HashMap)policyDeviceWrapperBean.get("auditSetting")) : null;
			final HashMap<String, Object> policyFileAccessSettingsBean = policyDeviceWrapperBean.containsKey("fileAccessProperties") ? ((HashMap)policyDeviceWrapperBean.get("fileAccessProperties")) : null;
			Boolean isRSDTrusted =false;
			Boolean isRSDNoChange = false;
			Boolean isBluetoothEnabled = false;
			final Integer platformId = policyDeviceWrapperBean.containsKey("platformID") ? ((Integer)policyDeviceWrapperBean.get("platformID")).intValue() : 0;
			Integer blockedDevice = new Integer(0);
			Integer enabledDevice = new Integer(0);
			Integer readonlyDevice = new Integer(0);
			Integer nochangeDevice = new Integer(0);
			final Set<Long> busiDs = new HashSet<Long>();
			final boolean fileShadowingEnabled = (policyDeviceWrapperBean.get("fileShadowingEnabled") != null) ? ((Boolean) policyDeviceWrapperBean
					.get("fileShadowingEnabled")).booleanValue() : false;
			final String fileShadowPath = (policyDeviceWrapperBean.get("fileShadowPath") != null) ? ((String) policyDeviceWrapperBean
					.get("fileShadowPath")) : "";
			boolean blockUSBCopy = Boolean.FALSE;
			boolean enableReadOnly = Boolean.FALSE;
			boolean allowEncrypt = Boolean.FALSE;
			for (final HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans) {
				// Status 4 is no change, 1 enabled and 2 read-only. Any other code counts as
				// blocked. A missing statusCode throws on unboxing.
				if (((Integer)supportedDeviceBean.get("statusCode")) == 4) {
					// Each status column holds the sum of its device IDs, not a count. For
					// example, blocked IDs 2 and 32 store 34. A repeated ID is added twice, and
					// the long is narrowed to int.
					nochangeDevice += (int)(long)(Long)supportedDeviceBean.get("supportedDeviceID");
					if ( ((Long)supportedDeviceBean.get("supportedDeviceID")) == 2 ) {
						isRSDNoChange = true;
					}
				}
				else if (((Integer)supportedDeviceBean.get("statusCode")) == 1) {
					enabledDevice += (int)(long)(Long)supportedDeviceBean.get("supportedDeviceID");
					if((Long)supportedDeviceBean.get("supportedDeviceID") == 32) {
						isBluetoothEnabled = true;
					}
				}
				else if (((Integer)supportedDeviceBean.get("statusCode")) == 2) {
					readonlyDevice += (int)(long)(Long)supportedDeviceBean.get("supportedDeviceID");
				}
				else {
					blockedDevice += (int)(long)(Long)supportedDeviceBean.get("supportedDeviceID");
					if ( (Long) supportedDeviceBean.get("supportedDeviceID") == 2 ) {
						isRSDTrusted = true;
						if (policyDeviceWrapperBean.get("whiteListNameBeans") != null && ( (ArrayList) policyDeviceWrapperBean
								.get("whiteListNameBeans")).size() > 0) {
							// These three choices are saved before lines 103-106 overwrite them,
							// and are restored at line 249 for whitelisted entries of device ID 2.
							// Without a non-empty whitelist they stay false. This branch needs
							// fileAccessProperties to be present, or the cast dereference throws.
							blockUSBCopy = ((Boolean) policyFileAccessSettingsBean.get("blockUSBCopy")).booleanValue();
							enableReadOnly = ((Boolean) policyFileAccessSettingsBean.get("enableFileRead")).booleanValue();
							allowEncrypt = ((Boolean) policyFileAccessSettingsBean.get("allowEncrypted")).booleanValue();
						}
						// A blocked device ID 2 forces these values into the shared bean.
						// fillFileAccessRow at line 221 runs before the whitelist loop, so the
						// general file access row gets the forced values.
						policyFileAccessSettingsBean.put("enableFileRead" , Boolean.TRUE);
						policyFileAccessSettingsBean.put("blockUSBCopy" , Boolean.TRUE);
						policyFileAccessSettingsBean.put("blockFileRead" , Boolean.TRUE);
						policyFileAccessSettingsBean.put("allowEncrypted" , Boolean.FALSE);
					}
				}
				// Only allowed bus types are kept. The set collapses a devToBusID repeated across
				// devices.
				if (supportedDeviceBean.get("busTypesBeans") != null && ((ArrayList) supportedDeviceBean.get("busTypesBeans")).size() > 0) {
					for (final HashMap<String, Object> supportedDeviceBusTypesBean : (ArrayList<HashMap<String, Object>>) supportedDeviceBean.get("busTypesBeans")) {
						if ((boolean) supportedDeviceBusTypesBean.get("isAllowed")) {
							busiDs.add((Long) supportedDeviceBusTypesBean.get("devToBusID"));
						}
					}
				}
			}	
			devicePolicyProp.put("blockedDevice", blockedDevice);
			devicePolicyProp.put("enabledDevice", enabledDevice);
			devicePolicyProp.put("readonlyDevice", readonlyDevice);
			devicePolicyProp.put("nochangeDevice", nochangeDevice);
			devicePolicyProp.put("typeOfConfig", 0);
			devicePolicyProp.put("monitoringEnabled", policyBean.get("monitoringEnabled"));
			devicePolicyProp.put("autorunEnabled", (policyBean.get("autorunEnabled") == null ? 0 : policyBean.get("autorunEnabled")));
			
			
			Criteria criteria = null;
			final String baseTable = "Policy";
			final String[] extensions = null;
			Row policyRow;
			Row devicePolicyRow;
			if (isModify) {
				final SelectQuery selectQuery = this.getDevicePolicyQuery();
				criteria = new Criteria(new Column(baseTable, "POLICY_ID"), policyBean
						.get("policyID"), 0);
				criteria = criteria.and(new Criteria(new Column("PolicyToCustomerRel", "CUSTOMER_ID"), (Object)customerID, 0));
				selectQuery.setCriteria(criteria);
				DataObject policyDBDO = SyMUtil.getPersistence().get(selectQuery);
				if (policyDBDO == null || policyDBDO.isEmpty()) {
					SyMLogger.warning(SM_LOGGER, "DCMDataProvider", sourceMethod, "Invalid PolicyID. So can't be edited.");
					return policyID;
				}
				policyRow = policyDBDO.getFirstRow(baseTable);
				// Receives the policy row as loaded, before setPolicyRow overwrites it on the next
				// lines. Keep this call ahead of them.
				this.triggerAlertEvents(policyBean, policyRow);
				policyRow = policyDBDO.getRow(baseTable);
				policyRow = smpPolicyDataProvider.setPolicyRow(policyRow, policyBean, isModify);
				policyDBDO.updateRow(policyRow);
				devicePolicyRow = policyDBDO.getRow("DevicePolicy");
				devicePolicyRow = this.getDevicePolicyRow(devicePolicyRow, devicePolicyProp);
				policyDBDO.updateRow(devicePolicyRow);
				if (policyAlertBean != null) {
					final Row policyAlertRow = policyDBDO.getRow("PolicyToSMPAgentAlertSetting");
					final Long alertId = (Long)policyAlertRow.get("ALERT_ID");
					// Modify only updates an existing alert whose id is positive. It never creates
					// a new alert setting.
					if (alertId > 0) {
						final Row alertRow = policyDBDO.getRow("SMPAgentAlertSetting");
						alertRow.set("IS_ALERT_ENABLED", (Object)policyDeviceWrapperBean.get("alertEnabled"));
						alertRow.set("ALERT_TYPE", (Object)policyAlertBean.get("alertType"));
						alertRow.set("ALERT_TITLE", (Object)policyAlertBean.get("alertTitle"));
						alertRow.set("ALERT_MESSAGE", (Object)policyAlertBean.get("alertDescription"));
						policyDBDO.updateRow(alertRow);
					}
				}
				if (deviceAuditSettingBean != null) {
					final Row policyAuditRow = policyDBDO.getRow("PolicyToSMPAuditSetting");
					// As with alerts, modify only updates an audit setting already linked with a
					// positive id.
					if ((Long)policyAuditRow.get("AUDIT_SETTING_ID") > 0) {
						final Row auditRow = policyDBDO.getRow("SMPAuditSetting");
						auditRow.set("IS_REPORT_ENABLED", (Object)deviceAuditSettingBean.get("isAuditEnabled"));
						auditRow.set("DATA_COLLECTION_INTERVAL", (Object)deviceAuditSettingBean.get("dataCollectionInterval"));
						auditRow.set("UNIT_OF_TIME", (Object)deviceAuditSettingBean.get("unitOfTime"));
						auditRow.set("AUDIT_TYPE", (Object)deviceAuditSettingBean.get("auditType"));
						policyDBDO.updateRow(auditRow);
					}
				}
				// On modify, the policy, device policy, alert and audit rows are written here.
				// File access, shadow, bus, whitelist and customer rows go into the separate
				// policyDO saved at line 274.
				policyDBDO = SyMUtil.getPersistence().update(policyDBDO);
				policyID = (Long)policyDBDO.getFirstRow(baseTable).get("POLICY_ID");
				devicePolicyID = (Long)policyDBDO.getFirstRow("DevicePolicy").get("DEVICE_POLICY_ID");
			}
			else {				
				policyDeviceWrapperBean.put("createdTime", currenttime);
				policyRow = new Row(baseTable);
				policyRow = smpPolicyDataProvider.setPolicyRow(policyRow, policyBean, isModify);
				policyDO.addRow(policyRow);
				devicePolicyRow = new Row("DevicePolicy");
				// The new policy row's POLICY_ID is copied into the dependent rows before anything
				// is saved, so all rows of this add share it.
				devicePolicyProp.put("policyId", policyRow.get("POLICY_ID"));
				devicePolicyRow = this.getDevicePolicyRow(devicePolicyRow, devicePolicyProp);
				policyDO.addRow(devicePolicyRow);
				if (policyAlertBean != null) {
					final Row alertRow = new Row("SMPAgentAlertSetting");
					alertRow.set("IS_ALERT_ENABLED", (Object)policyDeviceWrapperBean.get("alertEnabled"));
					alertRow.set("ALERT_TYPE", (Object)policyAlertBean.get("alertType"));
					alertRow.set("ALERT_TITLE", (Object)policyAlertBean.get("alertTitle"));
					alertRow.set("ALERT_MESSAGE", (Object)policyAlertBean.get("alertDescription"));
					policyDO.addRow(alertRow);		
					final Row policyAlertRow = new Row("PolicyToSMPAgentAlertSetting");
					policyAlertRow.set("POLICY_ID", policyRow.get("POLICY_ID"));
					policyAlertRow.set("ALERT_ID", alertRow.get("ALERT_ID"));
					policyDO.addRow(policyAlertRow);						
				}
				if (deviceAuditSettingBean != null) {
					final Row auditRow = new Row("SMPAuditSetting");				
					auditRow.set("IS_REPORT_ENABLED", (Object)deviceAuditSettingBean.get("isAuditEnabled"));
					auditRow.set("DATA_COLLECTION_INTERVAL", (Object)deviceAuditSettingBean.get("dataCollectionInterval"));
					auditRow.set("UNIT_OF_TIME", (Object)deviceAuditSettingBean.get("unitOfTime"));
					auditRow.set("AUDIT_TYPE", (Object)deviceAuditSettingBean.get("auditType"));
					policyDO.addRow(auditRow);					
					final Row policyAuditRow = new Row("PolicyToSMPAuditSetting");
					policyAuditRow.set("POLICY_ID", policyRow.get("POLICY_ID"));
					policyAuditRow.set("AUDIT_SETTING_ID", auditRow.get("AUDIT_SETTING_ID"));
					policyDO.addRow(policyAuditRow);
					
				}
			}	
			// Old file access and shadow rows are removed before they are refilled below, so they
			// are not duplicated.
			if (isModify) {
				this.deleteExistingFileAccessSettings(devicePolicyID);
				this.deleteExistingFileShadowSettings(policyID);
			}
			// This and line 219 dereference the file access bean on every path, so
			// fileAccessProperties must be supplied.
			if(!isBluetoothEnabled){
				policyFileAccessSettingsBean.put("blockFileTransferViaBluetooth", Boolean.FALSE);
			}
			// Platform 1 gets file access rows unless isRSDNoChange holds without Bluetooth
			// enabled. Platform 2 gets them only when isRSDNoChange is false. Other platforms get
			// none.
			if(( platformId==1 && (!isRSDNoChange || isBluetoothEnabled)) 
					|| (platformId==2 && !isRSDNoChange)) {
				policyDO = this.fillFileAccessRow(devicePolicyRow, policyFileAccessSettingsBean, policyDO, customerID);

			}
			if ( fileShadowingEnabled && !fileShadowPath.isEmpty()) {
		     	policyDO = this.fillFileShadowRow(policyDeviceWrapperBean, policyRow, policyDO, customerID);	
			}			
			// With an empty supportedDeviceBeans list the old bus mapping is kept, and busiDs is
			// empty, so nothing is re-added.
			if (isModify && supportedDeviceBeans.size() > 0) {
			    this.deleteExistingPolicyBusMap(devicePolicyID);
			}
			for (final Long devToBusID : busiDs) {
				final Row deviceToBusRow = new Row("PolicyToAllowedBusRel");
				// This POLICY_ID column holds the device policy id, not the policy id.
				deviceToBusRow.set("POLICY_ID", (Object) (isModify ? devicePolicyID : devicePolicyRow.get("DEVICE_POLICY_ID")));
				deviceToBusRow.set("DEVTOBUS_ID", (Object) devToBusID);
				policyDO.addRow(deviceToBusRow);
			}
			// whiteListNameBeans must be present, though it may be empty. A null list fails in the
			// loop below.
			final List<HashMap<String, Object>> whiteListNameBeans = (ArrayList) policyDeviceWrapperBean
					.get("whiteListNameBeans");
			if (isModify) {
			    // Whitelist links are always rebuilt on modify, even when the new list is empty.
			    this.deleteExistingPolicyWhitelistMap(policyBean);
			}
			       for (final HashMap<String, Object> whiteListNameBean : whiteListNameBeans) {
				     final Row policyToWhiteListRow = new Row("PolicyToWhitelistRel");
				     policyToWhiteListRow.set("POLICY_ID", (Object) (isModify ? policyID
						     : devicePolicyRow.get("POLICY_ID")));
				     policyToWhiteListRow.set("WHITELIST_ID", (Object) whiteListNameBean
						     .get("whitelistID"));
				     policyDO.addRow(policyToWhiteListRow);
				     // Restores the caller's saved choices on the same bean just before building
				     // each trusted row. This must stay after line 221, or the general row would
				     // get these values too.
				     if (isRSDTrusted && Long.parseLong(whiteListNameBean.get("supportedDeviceID").toString()) == 2) {	
					    policyFileAccessSettingsBean.put("blockUSBCopy", blockUSBCopy);
					    policyFileAccessSettingsBean.put("enableFileRead", enableReadOnly);
					    policyFileAccessSettingsBean.put("allowEncrypted", allowEncrypt);
					    policyDO = this.fillWhiteListFileAccessRow(
							    policyToWhiteListRow,
							    policyFileAccessSettingsBean,
							    policyDO,
							    customerID);	
					    if ( fileShadowingEnabled && !fileShadowPath.isEmpty()) {
					     	policyDO = this.fillFileShadowRowForTD(policyDeviceWrapperBean, policyRow, policyDO, policyToWhiteListRow, customerID);	
					    }
					}

			}
            // The customer link is deleted and re-added, so exactly one link for this policy and
            // customer remains.
            if (isModify) {
	            criteria = new Criteria(new Column("PolicyToCustomerRel", "POLICY_ID"), policyBean.get("policyID"), 0);
				criteria = criteria.and(new Criteria(new Column("PolicyToCustomerRel", "CUSTOMER_ID"), (Object)customerID, 0));
	            final DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToCustomerRel");
	            deleteQuery.setCriteria(criteria);
	            SyMUtil.getPersistence().delete(deleteQuery);
            }
            final Row policyToCustomerRelROW = new Row("PolicyToCustomerRel");
            policyToCustomerRelROW.set("CUSTOMER_ID", (Object)customerID);
            policyToCustomerRelROW.set("POLICY_ID", (Object)(isModify ? policyID : devicePolicyRow.get("POLICY_ID")));
            policyDO.addRow(policyToCustomerRelROW);
			policyDO = SyMUtil.getPersistence().add(policyDO);
			// On add, the generated id is read back from the saved object.
			policyID = (isModify ? policyID : ((Long)policyDO.getRow(baseTable).get("POLICY_ID")));
		}
		catch (DataAccessException e) {
			SyMLogger.error(DCMDataProvider.SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", (Throwable)e);
			throw e;
		}

		return policyID;
	}

	
}
