package com.me.smp.dcm.core.dataprovider.dcm;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.dcm.api.v1.model.CredentialsBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Reads and updates device policy data and resolves policy ids from whitelists. Every public
 * method logs its exceptions instead of throwing them.
 */
public class DCMDataProvider implements IPolicyDataProvider, IDCMDataProvider {

    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");

    @Override
    public HashMap<String, Object> getDevicePolicy(Long policyID, String policyType) {
        String sourceMethod = "getDevicePolicy";
        String baseTable = "Policy";
        DataObject policyDO = null;
        HashMap<String, Object> policyDeviceWrapperBean = null;
        Properties policyBean = null;
        List<HashMap<String, Object>> supportedDeviceBeans = new ArrayList<>();
        try {
            Integer blockedDevice = new Integer(0);
            Integer enabledDevice = new Integer(0);
            Integer readonlyDevice = new Integer(0);
            Integer nochangeDevice = new Integer(0);
            
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            policyDO = getDevicePolicyDataObject(policyID, policyType);
            // A missing or empty policy makes the method return null rather than an empty map.
            if (policyDO != null && !policyDO.isEmpty()) {
                List<Long> busIDs = new ArrayList<>();
                Row policyRow = policyDO.getFirstRow(baseTable);
                Row devicePolicyRow = policyDO.getFirstRow("DevicePolicy");
                Row policyAlertRow = policyDO.getFirstRow("SMPAgentAlertSetting");
                Row policyAuditRow = policyDO.getFirstRow("SMPAuditSetting");
                Iterator policyBusIterator = policyDO.getRows("PolicyToAllowedBusRel");
                Row dpFileRow = policyDO.getRow("DPFileAccessControl");
                Row dpTDFileRow = policyDO.getRow("DPTDFileAccessControl");
                Iterator fileExtnIterator = null;
                // Extensions are read from FileExtensions when that table is in the data object,
                // otherwise from FileExtn. Both supply an EXTENSIONS column.
                if(policyDO.containsTable("FileExtensions")){
                	fileExtnIterator = policyDO.getRows("FileExtensions");
                }
                else{
                	fileExtnIterator = policyDO.getRows("FileExtn");
                }
                Row fileExtRow;
                StringBuilder extnBuilder = new StringBuilder();
                while (fileExtnIterator.hasNext()) {
                    fileExtRow = (Row) fileExtnIterator.next();
                    extnBuilder.append(fileExtRow.get("EXTENSIONS"));
                    extnBuilder.append(",");
                }
                Long devToBusID;
                while (policyBusIterator.hasNext()) {
                    Row busrow = (Row) policyBusIterator.next();
                    devToBusID = (Long) busrow.get("DEVTOBUS_ID");
                    busIDs.add(devToBusID);
                }
                Iterator policyWhiteListIterator = policyDO.getRows("WhitelistDetails");
                List<HashMap<String, Object>> whiteListNameBeans = new ArrayList();
                while (policyWhiteListIterator.hasNext()) {
                    Row whiteListRow = (Row) policyWhiteListIterator.next();
                    HashMap<String, Object> whiteListNameBean = new HashMap<>();
                    whiteListNameBean.put("whitelistID", (Long) whiteListRow.get("WHITELIST_ID"));
                    whiteListNameBean.put("whitelistName", (String) whiteListRow.get("WHITELIST_NAME"));
                    whiteListNameBean.put("createdUserID", (Long) whiteListRow.get("CREATED_BY"));
                    whiteListNameBean.put("createdUser", smpPolicyDataProvider.getAppUserName((Long) whiteListRow.get("CREATED_BY")));
                    // Each whitelist is looked up again by id to find its device type. If that row
                    // is missing, the next line throws and the whole call returns null, because
                    // the wrapper map has not been created yet.
                    whiteListRow = policyDO.getRow("WhitelistToDeviceType", new Criteria(Column.getColumn("WhitelistToDeviceType", "WHITELIST_ID"), whiteListNameBean.get("whitelistID"), 0));
                    whiteListNameBean.put("supportedDeviceID", (Long) whiteListRow.get("SUPPORTED_DEVICE_TYPE_ID"));
                    whiteListNameBeans.add(whiteListNameBean);
                }
                policyDeviceWrapperBean = new HashMap<>();
                policyDeviceWrapperBean.put("autorunEnabled", (Integer) devicePolicyRow.get("DISABLE_AUTORUN"));
                policyDeviceWrapperBean.put("isMultiConfigrationEnabled", false);
                policyDeviceWrapperBean.put("description", (String) policyRow.get("DESCRIPTION"));
                policyDeviceWrapperBean.put("policyID", (Long) policyRow.get("POLICY_ID"));
                policyDeviceWrapperBean.put("policyName", (String) policyRow.get("POLICY_NAME"));
                policyDeviceWrapperBean.put("createdTime", (Long) policyRow.get("CREATED_TIME"));
                policyDeviceWrapperBean.put("modifiedTime", (Long) policyRow.get("MODIFIED_TIME"));
                policyDeviceWrapperBean.put("policyType", (String) policyRow.get("POLICY_TYPE"));
                policyDeviceWrapperBean.put("createdUserID", (Long) policyRow.get("CREATED_BY"));
                policyDeviceWrapperBean.put("modifiedUserID", (Long) policyRow.get("MODIFIED_BY"));
                policyDeviceWrapperBean.put("createdUser", smpPolicyDataProvider.getAppUserName((Long) policyRow.get("CREATED_BY")));
                policyDeviceWrapperBean.put("modfiedUser", smpPolicyDataProvider.getAppUserName((Long) policyRow.get("MODIFIED_BY")));
                policyDeviceWrapperBean.put("actionType", (Integer) policyRow.get("STATUS"));
                policyDeviceWrapperBean.put("monitoringEnabled", (Boolean) devicePolicyRow.get("ENABLE_MONITORING"));
                policyDeviceWrapperBean.put("platformID", (Integer) policyRow.get("PLATFORM_ID"));
                blockedDevice = (Integer) devicePolicyRow.get("DISABLED_DEVICES");
                enabledDevice = (Integer) devicePolicyRow.get("ENABLED_DEVICES");
                nochangeDevice = (Integer) devicePolicyRow.get("NO_CHANGE_DEVICES");
                readonlyDevice = (Integer) devicePolicyRow.get("READONLY_DEVICES");
                // The supported-device beans returned here are changed in place with statusCode
                // and isAllowed before they are put in the result.
                supportedDeviceBeans = getSupportedDevices(Boolean.FALSE, (Integer) policyRow.get("PLATFORM_ID"));
                // Status code from the device bitmasks: 1 enabled, 2 read-only, 4 no change, 3 blocked
                for (HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans) {
                    // A device matches a mask only when every bit of its id is set in that mask.
                    // For example, id 4 matches mask 6 (4 & 6 = 4) but not mask 3 (4 & 3 = 0). The
                    // first match wins, so a device in both the enabled and blocked masks gets
                    // code 1. A device in no mask gets no statusCode entry. An id of 0 always
                    // matches the enabled mask.
                    if ((((Long) supportedDeviceBean.get("supportedDeviceID")).longValue() & enabledDevice.intValue()) == ((Long) supportedDeviceBean.get("supportedDeviceID")).longValue()) {
                        supportedDeviceBean.put("statusCode", new Integer(1));
                    } else if ((((Long) supportedDeviceBean.get("supportedDeviceID")).longValue() & readonlyDevice.intValue()) == ((Long) supportedDeviceBean.get("supportedDeviceID")).longValue()) {
                        supportedDeviceBean.put("statusCode", new Integer(2));
                    } else if ((((Long) supportedDeviceBean.get("supportedDeviceID")).longValue() & nochangeDevice.intValue()) == ((Long) supportedDeviceBean.get("supportedDeviceID")).longValue()) {
                        supportedDeviceBean.put("statusCode", new Integer(4));
                    } else if ((((Long) supportedDeviceBean.get("supportedDeviceID")).longValue() & blockedDevice.intValue()) == ((Long) supportedDeviceBean.get("supportedDeviceID")).longValue()) {
                        supportedDeviceBean.put("statusCode", new Integer(3));
                        // Only blocked devices get their bus types checked against the allowed bus
                        // ids. contains relies on Long.equals, so devToBusID must hold a Long for
                        // a match.
                        List<HashMap<String, Object>> busBeans = (ArrayList) supportedDeviceBean.get("busTypesBeans");
                        for (HashMap<String, Object> supportedDeviceBusTypeBean : busBeans) {
                            if (busIDs.contains(supportedDeviceBusTypeBean.get("devToBusID"))) {
                                supportedDeviceBusTypeBean.put("isAllowed", true);
                            }
                        }
                    }
                }
                
                HashMap<String, Object> policyAlertBean= new HashMap<>();
                policyAlertBean.put("alertType", (Integer) policyAlertRow.get("ALERT_TYPE"));
                policyAlertBean.put("alertTitle", (String) policyAlertRow.get("ALERT_TITLE"));
                policyAlertBean.put("alertDescription", (String) policyAlertRow.get("ALERT_MESSAGE"));
                
                HashMap<String, Object> deviceAuditSettingBean = new HashMap<>();
                deviceAuditSettingBean.put("isAuditEnabled", (Boolean) policyAuditRow.get("IS_REPORT_ENABLED"));
                deviceAuditSettingBean.put("dataCollectionInterval", (Integer) policyAuditRow.get("DATA_COLLECTION_INTERVAL"));
                deviceAuditSettingBean.put("unitOfTime", (String) policyAuditRow.get("UNIT_OF_TIME"));
                deviceAuditSettingBean.put("auditType", (Integer) policyAuditRow.get("AUDIT_TYPE"));
                
                policyDeviceWrapperBean.put("summaryRequest", false);
                policyDeviceWrapperBean.put("supportedDeviceBeans", supportedDeviceBeans);
                policyDeviceWrapperBean.put("whiteListNameBeans", whiteListNameBeans);
                policyDeviceWrapperBean.put("alertEnabled", (Boolean) policyAlertRow.get("IS_ALERT_ENABLED"));
                policyDeviceWrapperBean.put("policyAlertBean", policyAlertBean);
                policyDeviceWrapperBean.put("auditSetting", deviceAuditSettingBean);
                
                HashMap<String, Object> fileAccessSettingBean = new HashMap<>();
                // With no DPFileAccessControl row, fileAccessProperties is an empty map and has no
                // fileExtension key, even if extensions were read.
                if (dpFileRow != null) {
                    // When the DPTDFileAccessControl row exists, its values replace the base row
                    // for these six settings. Bluetooth transfer is always read from the base row.
                    if (dpTDFileRow != null) {
                        fileAccessSettingBean.put("enableFileRead", (Boolean) dpTDFileRow.get("ENABLE_READONLY"));
                        fileAccessSettingBean.put("blockUSBCopy", (Boolean) dpTDFileRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION"));
                        fileAccessSettingBean.put("blockFileExecution", (Boolean) dpTDFileRow.get("BLOCK_EXECUTE_FILE_OPERATION"));
                        fileAccessSettingBean.put("allowEncrypted", (Boolean) dpTDFileRow.get("ALLOW_ENCRYPTED_DEVICE"));
                        fileAccessSettingBean.put("blockFileCreation", (Boolean) dpTDFileRow.get("BLOCK_CREATE_FILE_OPERATION"));
                        fileAccessSettingBean.put("maxFileSize", (Long) dpTDFileRow.get("BLOCK_CREATE_FILE_SIZE"));
                    } else {
                        fileAccessSettingBean.put("enableFileRead", (Boolean) dpFileRow.get("ENABLE_READONLY"));
                        fileAccessSettingBean.put("blockUSBCopy", (Boolean) dpFileRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION"));
                        fileAccessSettingBean.put("blockFileExecution", (Boolean) dpFileRow.get("BLOCK_EXECUTE_FILE_OPERATION"));
                        fileAccessSettingBean.put("allowEncrypted", (Boolean) dpFileRow.get("ALLOW_ENCRYPTED_DEVICE"));
                        fileAccessSettingBean.put("blockFileCreation", (Boolean) dpFileRow.get("BLOCK_CREATE_FILE_OPERATION"));
                        fileAccessSettingBean.put("maxFileSize", (Long) dpFileRow.get("BLOCK_CREATE_FILE_SIZE"));
                    }
                    fileAccessSettingBean.put("blockFileTransferViaBluetooth", (Boolean) dpFileRow.get("BLOCK_FILE_TRANSFER_BLUETOOTH"));
                    if (extnBuilder.length() > 0) {
                        // Removes the trailing separator, for example "exe,dll," becomes
                        // "exe,dll". The length check keeps an empty list as "" instead of calling
                        // lastIndexOf on nothing.
                        extnBuilder = extnBuilder.deleteCharAt(extnBuilder.lastIndexOf(","));
                    }
                    fileAccessSettingBean.put("fileExtension", extnBuilder.toString());
                }
                policyDeviceWrapperBean.put("fileAccessProperties", fileAccessSettingBean);
                // File shadowing counts as enabled only when a PolicyToFileShadowRel row exists.
                // Its config and path rows are then read with getFirstRow, without a null check.
                Row policyFileShadowRelRow = policyDO.getRow("PolicyToFileShadowRel");
                if(policyFileShadowRelRow != null){                	
                	Row fileShadowConfigRow = policyDO.getFirstRow("FileShadowConfig");
                	Row fsConfigToRSPathRow = policyDO.getFirstRow("FSConfigToRSPathRel");
                	Iterator exclExtnRowsIterator = policyDO.getRows("EXCLUDED_FILE_EXTENSIONS");
                	Row exclExtnRow;
                	StringBuilder exclExtnBuilder = new StringBuilder();
                	while (exclExtnRowsIterator.hasNext()) {
                		exclExtnRow = (Row) exclExtnRowsIterator.next();
                		exclExtnBuilder.append(exclExtnRow.get("EXTENSIONS"));
                		exclExtnBuilder.append(",");
                	}
                	if(exclExtnBuilder.length() > 0){
                		// Same trailing-comma trim as for the file extensions above.
                		exclExtnBuilder = exclExtnBuilder.deleteCharAt(exclExtnBuilder.lastIndexOf(","));
                	}
                	List<CredentialsBean> credentialDetailsList = new ArrayList<>();
                	Iterator credentialRowIterator = policyDO.getRows("PolicyToCredentialRel");
                	CredentialsBean credentialsBean;
                	while (credentialRowIterator.hasNext()) {
                		credentialsBean = new CredentialsBean();
                		Row credentialRow = (Row) credentialRowIterator.next();
                		// Ids are stored as strings. A null CREDENTIAL_ID or CREDENTIAL_UUID
                		// throws here, and the map built so far is returned.
                		credentialsBean.setCredID(credentialRow.get("CREDENTIAL_ID").toString());
                		credentialsBean.setCredUUID(credentialRow.get("CREDENTIAL_UUID").toString());
                		credentialDetailsList.add(credentialsBean);
                	}
                	policyDeviceWrapperBean.put("fileShadowingEnabled", true);
                	policyDeviceWrapperBean.put("fileShadowPath", fsConfigToRSPathRow.get("REMOTE_SHADOW_PATH"));
                	policyDeviceWrapperBean.put("maxFileShadowSize", fileShadowConfigRow.get("MAX_FILE_SHADOW_SIZE"));
                	policyDeviceWrapperBean.put("includeHiddenFiles", fileShadowConfigRow.get("INCLUDE_HIDDEN_FILES"));
                	policyDeviceWrapperBean.put("includeSubDirectories", fileShadowConfigRow.get("INCLUDE_SUB_DIRECTORIES"));
                	policyDeviceWrapperBean.put("excludedFileExtensions", exclExtnBuilder.toString());
                	policyDeviceWrapperBean.put("credentialDetails", credentialDetailsList);
                }
                else{
                	policyDeviceWrapperBean.put("fileShadowingEnabled", false);
                }
            }
        } catch (Exception e) {
            // A failure is logged and the result is whatever was built so far: null before the
            // wrapper map exists, or a partly filled map after it.
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", (Throwable) e);
        }
        return policyDeviceWrapperBean;
    }

    @Override
    public void setMetaFileForPolicy(Long policyID, String path) {
        String sourceMethod = "setMetaFileForPolicy";
        DataObject policyDO = null;
        try {
            // The update applies only to the first Policy row that matches the id. A missing
            // policy leaves the database unchanged without any error.
            policyDO = SyMUtil.getPersistence().get("Policy", new Criteria(new Column("Policy", "POLICY_ID"), policyID, 0));
            if (!policyDO.isEmpty()) {
                Row policyRow = policyDO.getRow("Policy");
                policyRow.set("POLICY_META_FILE", path);
                policyDO.updateRow(policyRow);
                SyMUtil.getPersistence().update(policyDO);
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", (Throwable) e);
        }
    }

    @Override
    public boolean isDevicePolicyCollection(Long collectionID) {
        String sourceMethod = "isDevicePolicyCollection";
        Boolean result = Boolean.FALSE;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
            selectQuery.addJoin(new Join("CfgDataToCollection", "CFGDataToPolicy", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, 2));
            selectQuery.addJoin(new Join("CFGDataToPolicy", "Policy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, 2));
            // True only when the collection is linked through config data to a policy of type
            // "Device". Any query error gives false.
            Criteria criteria = new Criteria(new Column("CfgDataToCollection", "COLLECTION_ID"), collectionID, 0);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), "Device", 0));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("Policy", "*"));
            DataObject collectionDO = SyMUtil.getPersistence().get(selectQuery);
            if (!collectionDO.isEmpty()) {
                result = Boolean.TRUE;
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", (Throwable) e);
        }
        return result;
    }

    @Override
    public List<Long> getPolicies(Long whitelistID) {
        // Wraps the single id so both overloads share one query.
        List<Long> whitelistIDs = new ArrayList<>();
        whitelistIDs.add(whitelistID);
        return getPolicies(whitelistIDs);
    }

    @Override
    public List<Long> getPolicies(List<Long> whitelistIDs) {
        String sourceMethod = "getPolicies";
        List<Long> policyID = new ArrayList<>();
        try {
            // If no customer id is set, unboxing it for the comparison below throws, and an empty
            // list is returned.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("PolicyToWhitelistRel"));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "PolicyToCustomerRel", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, 2));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "WhitelistDetails", new String[] { "WHITELIST_ID" }, new String[] { "WHITELIST_ID" }, 2));
            selectQuery.addJoin(new Join("PolicyToWhitelistRel", "Policy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, 2));
            selectQuery.addSelectColumn(Column.getColumn("PolicyToWhitelistRel", "*"));
            // The whole id array is passed with comparator 8, so rows match when their whitelist
            // is any of the given ids. An empty list yields no policy ids.
            Criteria criteria = new Criteria(new Column("PolicyToWhitelistRel", "WHITELIST_ID"), whitelistIDs.toArray(), 8);
            criteria = criteria.and(new Criteria(new Column("Policy", "IS_DELETED"), false, 0));
            // Only policies that are not deleted and have STATUS 2 are returned.
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), 0));
            // A customer id of 0 or less applies no customer filter. A positive id requires both
            // the whitelist and the policy to belong to that customer.
            if (customerId > 0L) {
                criteria = criteria.and(new Criteria(Column.getColumn("WhitelistDetails", "CUSTOMER_ID"), customerId, 0));
                criteria = criteria.and(new Criteria(Column.getColumn("PolicyToCustomerRel", "CUSTOMER_ID"), customerId, 0));
            }
            selectQuery.setCriteria(criteria);
            DataObject policyDO = SyMUtil.getPersistence().get(selectQuery);
            Long appPolicyID;
            if (!policyDO.isEmpty()) {
                Iterator iterator = policyDO.getRows("PolicyToWhitelistRel");
                while (iterator.hasNext()) {
                    Row policyRow = (Row) iterator.next();
                    // A policy linked to several of the given whitelists appears once, in the
                    // order it was first seen.
                    if (!policyID.contains((Long) policyRow.get("POLICY_ID"))) {
                        SyMLogger.info(SM_LOGGER, "DCMDataProvider", sourceMethod, "policyID : " + policyRow.get("POLICY_ID"));
                        appPolicyID = (Long) policyRow.get("POLICY_ID");
                        policyID.add(appPolicyID);
                    }
                }
            }
        } catch (Exception e) {
            SyMLogger.error(SM_LOGGER, "DCMDataProvider", sourceMethod, "Exception : ", (Throwable) e);
        }
        return policyID;
    }

}
