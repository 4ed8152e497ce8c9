package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.alerts.AlertAPIUtil;
import com.me.smp.common.metracking.METrackerSMPService;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Builds and clears the device control policy rows, and raises or clears approval and decline
 * alerts, for IPolicyDataProvider and IDCMDataProvider.
 */
public class DCMDataProvider implements IPolicyDataProvider,IDCMDataProvider {
	
	private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");
	
	
	/**
	 * Builds the per-whitelist file access row, keyed by the POLICY_TD_ID of the given whitelist
	 * row, and adds it to policyDO. enableFileRead must be a non-null Boolean; a null is unboxed
	 * into a NullPointerException, which is logged and rethrown. blockFileCreation is required the
	 * same way in the non-read-only branch.
	 */
	private DataObject fillWhiteListFileAccessRow(Row policyWhiteListRow, HashMap<String, Object> policyDeviceWrapperBean, DataObject policyDO,Long customerID) throws DataAccessException {
		String sourceMethod = "fillWhiteListFileAccessRow";

		String[] extensions =  null;

		try {

			Row fileAccessRow = new Row("DPTDFileAccessControl");

			fileAccessRow.set("POLICY_TD_ID", policyWhiteListRow.get("POLICY_TD_ID"));

			fileAccessRow.set("ENABLE_READONLY", policyDeviceWrapperBean.get("enableFileRead"));
			fileAccessRow.set("BLOCK_COPY_FILE_FROM_USB_OPERATION", policyDeviceWrapperBean.get("blockUSBCopy"));
			fileAccessRow.set("BLOCK_EXECUTE_FILE_OPERATION", policyDeviceWrapperBean.get("blockFileExecution"));
			fileAccessRow.set("ALLOW_ENCRYPTED_DEVICE", policyDeviceWrapperBean.get("allowEncrypted"));
			fileAccessRow.set("BLOCK_READ_FILE_OPERATION", Boolean.FALSE);
			// Read-only mode overrides the bean's creation, size and extension settings. Create,
			// modify, rename and delete are all blocked, filtering is off, and the size limit is
			// 0.
			if((Boolean) policyDeviceWrapperBean.get("enableFileRead")){
				fileAccessRow.set("BLOCK_CREATE_FILE_OPERATION", Boolean.TRUE);
				fileAccessRow.set("BLOCK_MODIFY_FILE_OPERATION", Boolean.TRUE);
				fileAccessRow.set("BLOCK_RENAME_FILE_OPERATION", Boolean.TRUE);
				fileAccessRow.set("BLOCK_DELETE_FILE_OPERATION", Boolean.TRUE);
				fileAccessRow.set("FILE_TYPE_FILTERING_ENABLED", Boolean.FALSE);
				fileAccessRow.set("BLOCK_CREATE_FILE_SIZE", 0L);
				
			}else{
			    // Splitting does not trim, so " pdf" keeps its leading space. A value made only of
			    // commas, such as ",", yields an empty array, which the length checks below treat
			    // like no extensions.
			    if(policyDeviceWrapperBean.get("fileExtension") != null && !policyDeviceWrapperBean.get("fileExtension").toString().isEmpty())
	            {
	                extensions =  (policyDeviceWrapperBean.get("fileExtension").toString()).split(",");
	            }
			    // Type filtering is on only when creation is blocked and at least one extension
			    // was given. For example, blockFileCreation true with "exe,bat" gives TRUE, and
			    // blockFileCreation true with an empty string gives FALSE.
			    fileAccessRow.set("FILE_TYPE_FILTERING_ENABLED", ((Boolean) policyDeviceWrapperBean.get("blockFileCreation"))? ((extensions!=null && extensions.length > 0) ? Boolean.TRUE : Boolean.FALSE): Boolean.FALSE );
			    fileAccessRow.set("BLOCK_CREATE_FILE_OPERATION", ((Boolean) policyDeviceWrapperBean.get("blockFileCreation"))? Boolean.TRUE: Boolean.FALSE);
				fileAccessRow.set("BLOCK_MODIFY_FILE_OPERATION", Boolean.FALSE);
				fileAccessRow.set("BLOCK_RENAME_FILE_OPERATION", Boolean.FALSE);
				fileAccessRow.set("BLOCK_DELETE_FILE_OPERATION", Boolean.FALSE);
				fileAccessRow.set("BLOCK_CREATE_FILE_SIZE",  policyDeviceWrapperBean.get("maxFileSize"));
				
			    // Extension rows depend only on the list being non-empty, not on
			    // blockFileCreation, so they are written even when filtering stays off.
			    if(extensions != null && extensions.length > 0) {
				    // One PolicyTDToFileExtension row is added per id key in the returned map, all
				    // with the same POLICY_TD_ID.
				    HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(extensions,customerID);
		            for (Long key : extensionMap.keySet()) {
		                Row fileEXTNRow = new Row("PolicyTDToFileExtension");
		                fileEXTNRow.set("POLICY_TD_ID", policyWhiteListRow.get("POLICY_TD_ID"));
		                fileEXTNRow.set("EXT_ID", key);
		                policyDO.addRow(fileEXTNRow);
		            }
			    }
				
			}
			policyDO.addRow(fileAccessRow);

			return policyDO;

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to fetch DevicePolicyRow:", ex);
			throw ex;
		}

	}

	/**
	 * STATUS, actionType and, for decline or approve, PLATFORM_ID are unboxed from Integer. A null
	 * in any of them throws, and the error is logged and rethrown.
	 */
	private void triggerAlertEvents(HashMap<String, Object> policyBean,
			Row policyRow) {
		String sourceMethod = "triggerAlertEvents";

		try {
			AlertAPIUtil alertAPIUtil = new AlertAPIUtil();

			// 5 = declined status / decline action, 1 = waiting for approval, 2 = approve action
			if ((Integer) policyRow.get("STATUS") != 5 && (Integer) policyBean.get("actionType") != 5) {

				alertAPIUtil.removePolicyDeclineRequestAlert((Long) policyRow
						.get("MODIFIED_BY"));
			}

			// A decline is acted on only while the policy waits for approval (status 1). Otherwise
			// only a warning is logged and no alert or count changes.
			if ((Integer) policyBean.get("actionType") == 5) {
				
				if((Integer) policyRow.get("STATUS") != 1){
					SyMLogger.warning(SM_LOGGER, "DCMDataProvider", sourceMethod, "Policy is not waiting for approval. So can't be declined.");
				}else {
					// Decline action.
					alertAPIUtil
							.addPolicyDeclineRequestAlert((Long) policyBean.get("modifiedUserID"));

					Long techID = (Long) policyRow.get("CREATED_BY");
					alertAPIUtil.removePolicyApprovalRequestAlert(techID);

					new METrackerSMPService().updatePolicyApprovalCount("Declined", (Integer) policyRow.get("PLATFORM_ID"));
				}
			} else if ((Integer) policyBean.get("actionType") == 2 && (Integer) policyRow.get("STATUS") == 1) {
				Long techID = (Long) policyRow.get("CREATED_BY");
				alertAPIUtil.removePolicyApprovalRequestAlert(techID);
				new METrackerSMPService().updatePolicyApprovalCount("Approved", (Integer) policyRow.get("PLATFORM_ID"));
			}

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Exception while triggerAlertEvents:", ex);
			throw ex;
		}
	}

	/**
	 * Removes the device-level file access row and its extension mappings. The two deletes run one
	 * after the other, and a failure in the second leaves the first already done.
	 */
	private void deleteExistingFileAccessSettings(Long devicePolicyID) throws DataAccessException {
		String sourceMethod = "deleteExistingFileAccessSettings";

		try {
			Criteria criteria = new Criteria(Column.getColumn("DPFileAccessControl", "DEVICE_POLICY_ID"), devicePolicyID,0);
			DeleteQuery deleteQuery = new DeleteQueryImpl("DPFileAccessControl");

			deleteQuery.setCriteria(criteria);

			SyMUtil.getPersistence().delete(deleteQuery);

			criteria = new Criteria(Column.getColumn("PolicyToFileExtension", "DEVICE_POLICY_ID"), devicePolicyID,0);
			deleteQuery = new DeleteQueryImpl("PolicyToFileExtension");

			deleteQuery.setCriteria(criteria);

			SyMUtil.getPersistence().delete(deleteQuery);

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to deleteExistingFileAccessSettings:", ex);
			throw ex;
		}
	}

	private void deleteExistingPolicyBusMap(Long devicePolicyID) throws DataAccessException {
		String sourceMethod = "deleteExistingPolicyBusMap";

		try {
			// This POLICY_ID column holds the device policy id, matching the DEVICE_POLICY_ID join
			// in getPolicyQuery, so the caller must pass the device policy id here.
			Criteria criteria = new Criteria(new Column("PolicyToAllowedBusRel", "POLICY_ID"), devicePolicyID,0);
			DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToAllowedBusRel");
			deleteQuery.setCriteria(criteria);

			SyMUtil.getPersistence().delete(deleteQuery);

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to deleteExistingPolicyBusMap:", ex);
			throw ex;
		}
	}

	private void deleteExistingPolicyWhitelistMap(HashMap<String, Object> policyBean) throws DataAccessException {
		String sourceMethod = "deleteExistingPolicyWhitelistMap";

		try {
			Criteria criteria = new Criteria(new Column("PolicyToWhitelistRel", "POLICY_ID"), policyBean.get("policyID"),0);
			DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToWhitelistRel");
			deleteQuery.setCriteria(criteria);

			SyMUtil.getPersistence().delete(deleteQuery);

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to deleteExistingPolicyWhitelistMap:", ex);
			throw ex;
		}
	}
	
	/**
	 * Builds the full policy read across device, alert, audit, whitelist, file access, extension
	 * and file shadow tables, selecting every column of every joined table.
	 */
	private SelectQuery getPolicyQuery(){
		Criteria joinCriteria = new Criteria(Column.getColumn("PolicyToWhitelistRel","WHITELIST_ID"),Column.getColumn("WhitelistDetails","WHITELIST_ID"), 0);
		
		joinCriteria = joinCriteria.and(new Criteria(new Column("WhitelistDetails", "WHITELIST_TYPE"),Integer.valueOf(1),0));
		
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
		selectQuery.addJoin(new Join("Policy", "DevicePolicy",new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },2));
		
		selectQuery.addJoin(new Join("Policy", "PolicyToSMPAgentAlertSetting",new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },2));
		selectQuery.addJoin(new Join("PolicyToSMPAgentAlertSetting", "SMPAgentAlertSetting",new String[] { "ALERT_ID" }, new String[] { "ALERT_ID" },2));
		selectQuery.addJoin(new Join("Policy", "PolicyToSMPAuditSetting",new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },2));
		selectQuery.addJoin(new Join("PolicyToSMPAuditSetting", "SMPAuditSetting",new String[] { "AUDIT_SETTING_ID" }, new String[] { "AUDIT_SETTING_ID" },2));
		
		selectQuery.addJoin(new Join("Policy", "PolicyToWhitelistRel",new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },1));
		// The WHITELIST_TYPE 1 condition sits in the join criteria, so it narrows which
		// WhitelistDetails rows are attached through this join.
		selectQuery.addJoin(new Join("PolicyToWhitelistRel", "WhitelistDetails", joinCriteria ,1));
		selectQuery.addJoin(new Join("WhitelistDetails","WhitelistToDeviceType",new String[]{"WHITELIST_ID"},new String[]{"WHITELIST_ID"},1));
		
		
		selectQuery.addJoin(new Join("DevicePolicy", "PolicyToAllowedBusRel",new String[] { "DEVICE_POLICY_ID" }, new String[] { "POLICY_ID" },1));
		selectQuery.addJoin(new Join("DevicePolicy", "DPFileAccessControl",new String[] { "DEVICE_POLICY_ID" }, new String[] { "DEVICE_POLICY_ID" },1));
		selectQuery.addJoin(new Join("DevicePolicy", "PolicyToFileExtension",new String[] { "DEVICE_POLICY_ID" }, new String[] { "DEVICE_POLICY_ID" },1));
		selectQuery.addJoin(new Join("PolicyToFileExtension", "FileExtensions",new String[] { "EXT_ID" }, new String[] { "EXT_ID" },1));
		selectQuery.addJoin(new Join("Policy", "PolicyToFileShadowRel",new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" },1));
		selectQuery.addJoin(new Join("PolicyToFileShadowRel", "FileShadowConfig",new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },1));
		selectQuery.addJoin(new Join("PolicyToFileShadowRel", "PolicyToCredentialRel",new String[] { "POLICY_FILESHADOW_ID" }, new String[] { "POLICY_FILESHADOW_ID" },1));
		selectQuery.addJoin(new Join("FileShadowConfig", "FileShadowToExclExtnRel",new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },1));
		// FileExtensions is joined three times, so the later joins carry aliases. Columns from
		// this join are named under EXCLUDED_FILE_EXTENSIONS, and those from the whitelist
		// extension join under FileExtn.
		selectQuery.addJoin(new Join("FileShadowToExclExtnRel", "FileExtensions",new String[] { "EXCLUDED_EXTN_ID" }, new String[] { "EXT_ID" },"FileShadowToExclExtnRel","EXCLUDED_FILE_EXTENSIONS",1));
		
		selectQuery.addJoin(new Join("FileShadowConfig", "FSConfigToRSPathRel",new String[] { "FILESHADOW_CONFIG_ID" }, new String[] { "FILESHADOW_CONFIG_ID" },1));
		selectQuery.addJoin(new Join("PolicyToCredentialRel", "Credential",new String[] { "CREDENTIAL_ID" }, new String[] { "CREDENTIAL_ID" },1));
		
		selectQuery.addJoin(new Join("PolicyToWhitelistRel", "DPTDFileAccessControl",new String[] { "POLICY_TD_ID" }, new String[] { "POLICY_TD_ID" },1));
		
		selectQuery.addJoin(new Join("PolicyToWhitelistRel", "PolicyTDToFileExtension",new String[] { "POLICY_TD_ID" }, new String[] { "POLICY_TD_ID" },1));
		selectQuery.addJoin(new Join("PolicyTDToFileExtension", "FileExtensions",new String[] { "EXT_ID" }, new String[] { "EXT_ID" },"PolicyTDToFileExtension", "FileExtn",1));
		
		selectQuery.addSelectColumn(new Column(null, "*"));
		
		return selectQuery;
		
	}
	private void deleteExistingFileShadowSettings(Long policyID) throws DataAccessException {
		String sourceMethod = "deleteExistingFileShadowSettings";

		try {
			
			Criteria criteria = new Criteria(Column.getColumn("PolicyToFileShadowRel", "POLICY_ID"), policyID,0);
			DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyToFileShadowRel");
			deleteQuery.setCriteria(criteria);
			new FileShadowConfigDataProvider().delete(deleteQuery);

		} catch (Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to deleteExistingFileShadowSettings:", ex);
			throw ex;
		}
	}
	
	private DataObject fillFileShadowRow(HashMap<String, Object> policyDeviceWrapperBean, Row policyRow, DataObject policyDO, Long customerID) throws DataAccessException {
		String sourceMethod = "fillFileShadowRow";

		try {
			Row fileShadowConfigRow = getFileShadowConfigRow(policyDeviceWrapperBean);
			// The relation row copies FILESHADOW_CONFIG_ID from the config row, so the config row
			// must be built first.
			Row policyFileShadowRelRow = getPolicyToFileShadowRelRow(fileShadowConfigRow,policyRow);
			policyDO.addRow(fileShadowConfigRow);
			policyDO.addRow(policyFileShadowRelRow);
			policyDO = addFSConfigRSPathRow(policyDeviceWrapperBean, fileShadowConfigRow, policyDO);
			policyDO = addExclFileExtensionRows(policyDeviceWrapperBean, policyDO, fileShadowConfigRow, customerID);
			// Credentials are mapped to the policy-to-file-shadow relation row, not to the config
			// row.
			policyDO = addCredentialMappings(policyDeviceWrapperBean, policyFileShadowRelRow, policyDO, customerID);
			return policyDO;
		}
		catch(Exception ex) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod,
					"Unable to execute fillFileShadowRow:", ex);
			throw ex;
		}
		
	}
	
	/**
	 * Same as fillFileShadowRow but for a whitelist entry: no PolicyToFileShadowRel row and no
	 * credential mappings are added. The config is linked through policyToWhiteListRow instead.
	 */
	private DataObject fillFileShadowRowForTD(HashMap<String, Object> policyDeviceWrapperBean, Row policyRow, DataObject policyDO,Row policyToWhiteListRow, Long customerID) throws DataAccessException {
		String sourceMethod = "fillFileShadowRowForTD";
		try
		{
			Row fileShadowConfigRow = getFileShadowConfigRow(policyDeviceWrapperBean);
			policyDO.addRow(fileShadowConfigRow);
			policyDO = addFSConfigRSPathRow(policyDeviceWrapperBean, fileShadowConfigRow, policyDO);
			policyDO = addExclFileExtensionRows(policyDeviceWrapperBean, policyDO, fileShadowConfigRow, customerID);
			policyDO = addPolicyTDFileShadowRelRow(policyDO, fileShadowConfigRow, policyToWhiteListRow);
			return policyDO;
		} catch (Exception exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute fillFileShadowRowForTD:", exp);
			throw exp;
		}
				
	}

	/**
	 * Failures are logged and not rethrown, so the caller may get null or a partly filled row.
	 */
	private Row getFileShadowConfigRow(HashMap<String, Object> policyDeviceWrapperBean) {
		String sourceMethod = "getFileShadowConfigRow";
		Row fileShadowConfigRow = null;
		try
		{
			fileShadowConfigRow = new Row("FileShadowConfig");
			fileShadowConfigRow.set("MAX_FILE_SHADOW_SIZE", policyDeviceWrapperBean.get("maxFileShadowSize"));
			fileShadowConfigRow.set("INCLUDE_HIDDEN_FILES", policyDeviceWrapperBean.get("includeHiddenFiles"));
			fileShadowConfigRow.set("INCLUDE_SUB_DIRECTORIES", policyDeviceWrapperBean.get("includeSubDirectories"));
		}
		catch(Exception exp)
		{
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute getFileShadowConfigRow:", exp);
		}
		return fileShadowConfigRow;
	}
	
	/**
	 * Failures are logged and not rethrown. A null config or policy row yields a partly filled or
	 * null relation row.
	 */
	private Row getPolicyToFileShadowRelRow(Row fileShadowConfigRow, Row policyRow) {
		String sourceMethod = "getPolicyToFileShadowRelRow";
		Row policyFileShadowRelRow = null;
		try
		{
			policyFileShadowRelRow = new Row("PolicyToFileShadowRel");
			policyFileShadowRelRow.set("POLICY_ID", policyRow.get("POLICY_ID"));
			policyFileShadowRelRow.set("FILESHADOW_CONFIG_ID", fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
		}
		catch(Exception exp)
		{
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute getPolicyToFileShadowRelRow:", exp);
		}
		return policyFileShadowRelRow;
	}
	
	/**
	 * Adds exactly one remote shadow path row for the given config.
	 */
	private DataObject addFSConfigRSPathRow(HashMap<String,Object> policyDeviceWrapperBean, Row fileShadowConfigRow, DataObject policyDO) throws DataAccessException {
		String sourceMethod = "addFSConfigRSPathRow";
		Row fsConfigToRSPathRow = null;
		try
		{
			fsConfigToRSPathRow = new Row("FSConfigToRSPathRel");
			fsConfigToRSPathRow.set("FILESHADOW_CONFIG_ID", fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
			fsConfigToRSPathRow.set("REMOTE_SHADOW_PATH", policyDeviceWrapperBean.get("fileShadowPath"));
			policyDO.addRow(fsConfigToRSPathRow);
			return policyDO;
		} catch(DataAccessException exp) {
			SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Unable to execute addFSConfigRSPathRow:", exp);
			throw exp;
		}

	}

}
