/*
 * Handles queued directory events for device control by turning each payload into metadata and
 * auto-created custom group changes. processData reads the item's type and passes its JSON payload
 * to one of four handlers: domain added, computer added, computer renamed, or agent moved. A new
 * domain gets domain-level and master metadata for each audit, policy or whitelist file that
 * exists, and collection metadata for each dynamic group collection. Computer events keep the
 * groups named DCP_<name>_CG in step with each machine's domain and remote office through one add
 * helper and one remove helper. Handler exceptions are logged in processData and go no further.
 */
package com.me.smp.dcm.core.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMCustomGroupingHandler;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.som.core.DcMetaDataObject;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupEvent;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.eventlog.EventConstant;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.service.DCPCGListenerImpl;
import com.me.smp.dcm.core.util.DCMMetaDataUtil;
import com.me.smp.dcm.core.util.DCMSyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Overrides the queue processor's processData, which is the entry point for every queued item; the
 * two public helpers can also be called on their own.
 */
public class DCMSoMListenerDataProcessor extends DCQueueDataProcessor {

    @Override
    public void processData(DCQueueData qData) {
        try {
            // The item's type picks the handler; any value other than 1, 4, 5 or 6 is ignored
            // without logging beyond the line below.
            int dataType = qData.queueDataType;
            if (logger == null) {
            	logger = Logger.getLogger(DCQueueDataProcessor.class.getName());
            }
            logger.log(Level.INFO, "DCMSoMListenerDataProcessor: {0}", dataType);
            logger.log(Level.FINE, "q data : {0}", qData.queueData);
            switch (dataType) {
                case 1:
                    // Type 1 arrives as JSON text and is parsed here, while types 4 to 6 already
                    // hold a JSONObject; a payload of the wrong kind throws ClassCastException,
                    // which reaches the catch below.
                    JSONObject jsonObject = new JSONObject((String) qData.queueData);
                    domainAdded(jsonObject);
                    break;
                case 4:    
                     jsonObject = (JSONObject) qData.queueData;
                    computerAdded(jsonObject);
                    break;  
                case 5:    
                    jsonObject = (JSONObject) qData.queueData;
                   computerRenamed(jsonObject);
                   break;  
                case 6:    
                    jsonObject = (JSONObject) qData.queueData;
                    computerAgentMoved(jsonObject);    
                   break;
                default:
                    break;
            }
        } catch (Exception ex) {
        	// Every exception from a handler stops here and is logged as a warning, not rethrown,
        	// so the item counts as processed whether or not the handler finished.
        	logger.log(Level.WARNING, "DCM processData Exception", ex);
        }
    }

    private void domainAdded(JSONObject jsonObject) throws Exception {
        if (jsonObject == null) {
            return;
        }
        // Both keys must be present; otherwise the event is dropped silently.
        if (!jsonObject.has("netBiasName") || !jsonObject.has("customerId")) {
            return;
        }
        // The customer id is read as any Number and widened, so an Integer or a Long in the JSON
        // both work.
        Long customerID = ((Number) jsonObject.get("customerId")).longValue();
        String netBiasName = (String) jsonObject.get("netBiasName");
        if (customerID == null || netBiasName == null) {
            return;
        }
        
        // Audit settings metadata is handled first, then policy and whitelist metadata, each only
        // when its JSON file already exists.
        generateAuditSettingMetadata(customerID,netBiasName);
        DCMMetaDataUtil dcmMetaDataUtil = new DCMMetaDataUtil();
		// Both paths are built from per-customer directories and fixed file names; only the
		// existence checks below use them.
		String whiteListfileName = dcmMetaDataUtil.checkAndCreateWhielistDir(customerID)+File.separator+"whitelist-details.json";
		String policyFileName = dcmMetaDataUtil.checkAndCreateDeviceControlPolicyDir(customerID)+File.separator+"device-policy-meta-data.json";
		if (ApiFactoryProvider.getFileAccessAPI().isFileExists(policyFileName)) {
			addUpdateDomainMetaAndMasterMeta("device-policy-meta-data", customerID,netBiasName);
		}
		if (ApiFactoryProvider.getFileAccessAPI().isFileExists(whiteListfileName)) {
			addUpdateDomainMetaAndMasterMeta("whitelist-details", customerID,netBiasName);
		}
        // Collection metadata is produced only for a positive customer id; a zero or negative id
        // stops after the file-based metadata above.
        if (customerID > 0) {
            // Each entry describes one collection tied to a dynamic custom group of devices for
            // this customer.
            List<HashMap<String, Object>> collectionIdList = new SMPPolicyDataProvider().getCollectionIDsForDynamicCGs(customerID, "Device");
        	HashMap<String, List<Long>> domainResourceMap = new HashMap<String, List<Long>>();
			for (HashMap<String, Object> collectionIdMap : collectionIdList) {
				Long collectionId = (Long) collectionIdMap.get("COLLECTION_ID");
				// Entries with a missing, zero or negative collection id are skipped.
				if (collectionId != null && collectionId > 0) {
					String collnDataDirPath = DCMetaDataUtil.getInstance().getCollnFolderPath(customerID, collectionId);
					// The same key is put again for each valid collection, so the map holds at
					// most one entry: the new domain with an empty list. It only records that at
					// least one valid collection was found.
					domainResourceMap.put(netBiasName, new ArrayList<>());
					ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
					// Each valid collection's metadata in its own folder is updated for the new
					// domain.
					configHandlerCore.addorUpdateCollectionMetaData(collectionId, collnDataDirPath, netBiasName);
				}
			}
			// The DCM metadata is generated once for the domain, no matter how many collections
			// were updated; if none were valid the map stays empty and this is skipped.
			if(!collectionIdList.isEmpty() && !domainResourceMap.isEmpty()) {
				Integer applyType = 2;
				Integer platFormID = 1;
				Integer targetType = 1;
				new DCMConfigHandler().generateDCMMetaData(customerID, 0L, 4, domainResourceMap, targetType, applyType, platFormID, Integer.valueOf(DCMConstants.CONFIG_DCM), 101);
			}
        }
    }
    
    /**
     * Checks the device, file and file shadow audit settings files in turn; each that exists gets
     * the full domain and master metadata refresh under its own key.
     */
    private void generateAuditSettingMetadata(Long customerId, String domainName) throws SyMException {
        DCMMetaDataUtil dcmMetaDataUtil = new DCMMetaDataUtil();
        String fileName = dcmMetaDataUtil.checkAndCreateDeviceSettingDir(customerId)+File.separator+"device-audit-settings.json";
        if (ApiFactoryProvider.getFileAccessAPI().isFileExists(fileName)) {
            addUpdateDomainMetaAndMasterMeta("device-audit-settings", customerId, domainName);
        }
        fileName = dcmMetaDataUtil.checkAndCreateDeviceSettingDir(customerId)+File.separator+"file-audit-settings.json";
        if (ApiFactoryProvider.getFileAccessAPI().isFileExists(fileName)) {
            addUpdateDomainMetaAndMasterMeta("file-audit-settings", customerId, domainName);
        }
        fileName = dcmMetaDataUtil.checkAndCreateDeviceSettingDir(customerId)+File.separator+"fileshadow-audit-settings.json";
        if (ApiFactoryProvider.getFileAccessAPI().isFileExists(fileName)) {
            addUpdateDomainMetaAndMasterMeta("fileshadow-audit-settings", customerId, domainName);
        }
    }

	/**
	 * Runs four steps in order: records the key for the domain, generates metadata for this one
	 * domain and key, registers the key in the master repository as customer-wise data, then
	 * regenerates the customer's master metadata. Because the last step runs on every call, one
	 * domainAdded can regenerate master metadata up to five times.
	 */
	public void addUpdateDomainMetaAndMasterMeta(String metaDataKey, Long customerID, String domainName) throws SyMException {
		SoMApiFactoryProvider.getDcMetaDataAPI().addOrUpdateMetaData(metaDataKey, customerID, domainName);
		DcMetaDataObject dcMetaDataObject = new DcMetaDataObject(customerID, new HashSet<>(Arrays.asList(domainName)), Boolean.FALSE, Boolean.FALSE, new String[] { metaDataKey }, "DEVICE_CONTROL_PLUS");
		 SoMApiFactoryProvider.getDcMetaDataAPI().generateMetaData(dcMetaDataObject);
		 SoMApiFactoryProvider.getDcMetaDataAPI().addOrUpdateMasterRepository(metaDataKey,null,null,DCMetaDataUtil.DS_CUSTOMER_WISE_DATA, customerID);
		 SoMApiFactoryProvider.getDcMetaDataAPI().generateMasterMetaData(customerID);
	}

    private void computerAdded(JSONObject jsonObject) throws Exception {
        try {
            if (jsonObject == null) {
                return;
            }
            if ((!jsonObject.has("resourceId")) || (!jsonObject.has("customerId"))) {
                return;
            }

            // Both values are cast straight to Long, so a payload holding Integer values throws
            // ClassCastException, which is logged and rethrown below.
            Long customerID = (Long) jsonObject.get("customerId");
            Long resourceID = (Long) jsonObject.get("resourceId");

            logger.log(Level.INFO,"DCM - computersAdded start with resourceId: {0}", resourceID);
            String domainName = DCMSyMUtil.getDomainNameForResourceID(resourceID, 1);
            logger.log(Level.INFO,"DCM - computersAdded Domain Name: {0}", domainName);
            // The machine's domain must resolve to a resource id above 1; otherwise no group is
            // touched.
            Long domainResourceId = SoMADUtil.getInstance().getResourceIDForDomain(domainName, customerID);
            if (domainResourceId != null && domainResourceId > 1) {
              addUpdateAutoCreatedCG(customerID, resourceID, domainName);
              // The remote office group is added only when the dcp_ro_disabled parameter exists
              // and is not "true"; an absent parameter means no office group.
              if((SyMUtil.getSyMParameter("dcp_ro_disabled")!=null) && (!SyMUtil.getSyMParameter("dcp_ro_disabled").equalsIgnoreCase("true"))){
                  String remoteOfficeName = DCMApiFactoryProvider.getDCMMetaDataApi().getRemoteOfficeName(resourceID);
                  // Example: office "Branch A" becomes "ro_Branch A", then "ro_Branch_A" after the
                  // replace below, so the group is DCP_ro_Branch_A_CG; a null office name gives
                  // DCP_ro_Local_Office_CG.
                  remoteOfficeName = "ro_".concat((remoteOfficeName == null) ? "Local Office" : remoteOfficeName);
                  logger.log(Level.INFO,"DCM - computersAdded Remote office Name: {0}", remoteOfficeName);
                  remoteOfficeName = remoteOfficeName.replace(" ", "_");
                  addUpdateAutoCreatedCG(customerID, resourceID, remoteOfficeName);
              }
            }
            
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception in DCMSoMListenerImpl.computersAdded - ", e);
            throw e;
        }
    }

    private void computerRenamed(JSONObject jsonObject) throws Exception {
        try {
            logger.log(Level.INFO,"DCMSOMListener computerRenamed Invoked ");
            if (jsonObject == null) {
                return;
            }
            // domainChanged is required as well; when it is false the rename changes no group.
            if ((!jsonObject.has("resourceId")) || (!jsonObject.has("customerId")) || (!jsonObject.has("domainChanged"))) {
                return;
            }
            Long customerID;
            customerID = (Long) jsonObject.get("customerId");
            Long memberResourceId = (Long) jsonObject.get("resourceId");
            boolean isDomainChanged = (Boolean) jsonObject.get("domainChanged");
            if (isDomainChanged) {
                logger.log(Level.INFO,"Inside Computer Domain Changed Event " + memberResourceId);
                // Fetches every auto-created group that lists this machine as a member, keyed by
                // group id.
                HashMap<Long, String> autoCGs = getAutoDomainCGwithMemberId(memberResourceId);
                if (autoCGs.size() > 0) {

                    for (Long cgid : autoCGs.keySet()) {
                        // Names starting with DCP_ro_ are remote office groups, which a domain
                        // change leaves in place.
                        if (!autoCGs.get(cgid).startsWith("DCP_ro_")) {
                            // The stored group name and id are passed, so the remover uses the
                            // name as it is without adding the DCP_ and _CG parts again.
                            removeMemberFromAutoCreatedCG(customerID, memberResourceId, autoCGs.get(cgid), cgid);
                        }
                    }
                }
                // Every auto group of the member whose name matches DCP_*_CG is cleared above,
                // except remote office groups, and only the group for the new domain is added
                // back here.
                addUpdateAutoCreatedCG(customerID, memberResourceId, DCMSyMUtil.getDomainNameForResourceID(memberResourceId, 1));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception in DCMSoMListenerImpl.computerRenamed - ", e);
            throw e;
        }
    }

    private void computerAgentMoved(JSONObject jsonObject) throws Exception {
        try {

            if (jsonObject == null) {
                return;
            }
            // All four keys must be present, though each value is still unboxed below and a null
            // value fails there.
            if ((!jsonObject.has("resourceId")) || (!jsonObject.has("customerId")) || (!jsonObject.has("oldBOID")) || (!jsonObject.has("newBOID"))) {
                return;
            }

            Long customerID = (Long) jsonObject.get("customerId");
            Long resourceID = (Long) jsonObject.get("resourceId");
            Long oldBOID = (Long) jsonObject.get("oldBOID");
            Long newBOID = (Long) jsonObject.get("newBOID");
            logger.log(Level.INFO, "old bo: {0}, new BO: {1}", new Object[]{oldBOID, newBOID});
            String remoteOfficeName = null;
            // Only office ids above 1 are looked up; any other id, or an id with no row, yields
            // the Local Office group name.
            if (newBOID > 1) {
                remoteOfficeName = getRemoteOfficeName(newBOID);
            }
            remoteOfficeName = "ro_".concat((remoteOfficeName == null) ? "Local Office" : remoteOfficeName);
            logger.log(Level.FINE, "computersAdded Remote office Name: {0}", remoteOfficeName);
            remoteOfficeName = remoteOfficeName.replace(" ", "_");
            logger.log(Level.FINE, "computersAdded Remote office Name: {0}", remoteOfficeName);
            // The resource joins the new office group before it leaves the old one. When both ids
            // give the same name, the removal is skipped.
            addUpdateAutoCreatedCG(customerID, resourceID, remoteOfficeName);
            // Kept so the old office name can be compared with it below.
            String newRemoteOfficeName = remoteOfficeName;

            if (oldBOID != null) {
                remoteOfficeName = null;
                // Same naming as for the new office: ids of 1 or below, or ids with no stored row,
                // map to ro_Local_Office.
                if (oldBOID > 1) {
                    remoteOfficeName = getRemoteOfficeName(oldBOID);
                }
                remoteOfficeName = "ro_".concat((remoteOfficeName == null) ? "Local Office" : remoteOfficeName);
                logger.log(Level.FINE,"computersAdded Remote office Name: {0}", remoteOfficeName);
                remoteOfficeName = remoteOfficeName.replace(" ", "_");
                logger.log(Level.INFO,"computersAdded Remote office Name: {0}", remoteOfficeName);
                if (!remoteOfficeName.equals(newRemoteOfficeName)) {
                    // A null group id makes the remover build DCP_<name>_CG and look the group up
                    // by that name.
                    removeMemberFromAutoCreatedCG(customerID, resourceID, remoteOfficeName, null);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception in DCMSoMListenerImpl.computerAgentMoved - ", e);
            throw e;
        }
    }

    /**
     * Adds one resource to the group named DCP_<autoName>_CG, creating the group if it does not
     * exist; a null autoName does nothing. Example: domain CORP gives DCP_CORP_CG.
     */
    private void addUpdateAutoCreatedCG(Long customerId, Long resourceId, String autoName) throws Exception {
        HashMap cgDetails = new HashMap();
        if (autoName != null) {
            String cgName = "dcp".toUpperCase() + "_";
            cgName = cgName.concat(autoName).concat("_CG");
            List<Long> groupmembers = null;
            if (customerId == null) {
                // With no customer id given, it is taken from the resource's own customer.
                customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
            }
            // The group is found by name; a null or non-positive id means it does not exist yet
            // and will be created.
            Long cgId = ResourceDataProvider.getResourceID(cgName, customerId);
            if (cgId != null && cgId > 0) {
                cgDetails.put("groupId", cgId);
                // The current members are read and the resource appended, so the details below
                // carry the whole member list rather than only the new resource.
                groupmembers = SoMCustomGroupingHandler.getGroupMemberIdList(cgId);
                if (groupmembers != null) {
                    groupmembers.add(resourceId);
                } else {
                    groupmembers = new ArrayList<>();
                    groupmembers.add(resourceId);
                }
            } else {
                groupmembers = new ArrayList<>();
                groupmembers.add(resourceId);
            }
            cgDetails.put("groupName", cgName);
            cgDetails.put("description", I18N.getMsg("smp.dcm.DOMAIN_CG_DESC"));
            cgDetails.put("groupCategory", "1");
            cgDetails.put("groupType", new Integer(1));
            String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            loginName = (loginName != null) ? loginName : ApiFactoryProvider.getAuthUtilAccessAPI().getSystemUserName();
            cgDetails.put("loginName", loginName);
            cgDetails.put("resourceIds", groupmembers);
            cgDetails.put("isOtherProductCG", false);
            cgDetails.put("isAutoCreateCG", true);
            // An existing group is updated with a user id resolved from the login name, falling
            // back to the system user; a missing group is created instead.
            if (cgId != null && cgId > 0) {
                Long userId = DMUserHandler.getUserID(loginName);
                userId = (userId != null) ? userId : DMUserHandler.getUserID(EventConstant.DC_SYSTEM_USER);
                cgDetails.put("userId", userId);
                DCMApiFactoryProvider.getDCMMetaDataApi().updateCustomGroup(cgDetails, customerId);
            } else {
                DCMApiFactoryProvider.getDCMMetaDataApi().createCustomGroup(cgDetails, customerId);
            }
            String i18n = "desktopcentral.admin.customGroup.created_successfuly";
            String args = cgName;
            // Event 1201 with the creation message is logged on both the create and the update
            // path.
            DCEventLogUtil.getInstance().addEvent(1201, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, args, false, customerId);
            // Only an existing group's listener gets a modified event; a newly created group gets
            // none from here.
            if (cgId != null && cgId > 0) {
                new DCPCGListenerImpl().customGroupModified(new CustomGroupEvent(cgId, customerId, new Properties()));
            }
        }
    }

    /**
     * Removes one resource from an auto-created group, updating the group while members remain and
     * deleting it once it would be empty. With cgId given, autoName is taken as the full group
     * name; with cgId null, the name is built as DCP_<autoName>_CG and looked up.
     */
    private void removeMemberFromAutoCreatedCG(Long customerId, Long resourceId, String autoName, Long cgId) throws Exception {
        HashMap cgDetails = new HashMap();
        if (autoName != null) {
            if (customerId == null) {
                customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);
            }
            String cgName = autoName;
            if (cgId == null) {
                cgName = "dcp".toUpperCase() + "_";
                cgName = cgName.concat(autoName).concat("_CG");
                cgId = ResourceDataProvider.getResourceID(cgName, customerId);
            }
            List<Long> groupmembers = null;
            // When no group is found, nothing happens and no event is logged.
            if (cgId != null && cgId > 0) {
                cgDetails.put("groupId", cgId);
                groupmembers = SoMCustomGroupingHandler.getGroupMemberIdList(cgId);
                if (groupmembers != null) {
                    // Because resourceId is a Long, List.remove(Object) applies, removing the
                    // first equal element rather than an index.
                    groupmembers.remove(resourceId);
                }
                String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                loginName = (loginName != null) ? loginName : ApiFactoryProvider.getAuthUtilAccessAPI().getSystemUserName();
                cgDetails.put("loginName", loginName);
                Long userId = DMUserHandler.getUserID(loginName);
                userId = (userId != null) ? userId : DMUserHandler.getUserID(EventConstant.DC_SYSTEM_USER);
                cgDetails.put("userId", userId);
                // Members remain, so the group is updated with the shortened list, event 1202 is
                // logged and listeners get a modified event.
                if (groupmembers != null && groupmembers.size() > 0) {
                    cgDetails.put("groupName", cgName);
                    cgDetails.put("description", I18N.getMsg("smp.dcm.DOMAIN_CG_DESC"));
                    cgDetails.put("groupCategory", "1");
                    cgDetails.put("groupType", new Integer(1));
                    cgDetails.put("resourceIds", groupmembers);
                    cgDetails.put("isOtherProductCG", false);
                    cgDetails.put("isAutoCreateCG", true);
                    DCMApiFactoryProvider.getDCMMetaDataApi().updateCustomGroup(cgDetails, customerId);
                    String i18n = "desktopcentral.admin.customGroup.updated_successfully";
                    String args = cgName;
                    DCEventLogUtil.getInstance().addEvent(1202, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, args, false, customerId);
                    if (cgId != null && cgId > 0) {
                        new DCPCGListenerImpl().customGroupModified(new CustomGroupEvent(cgId, customerId, new Properties()));
                    }
                } else {
                    // The list is empty or null, so event 1203 is logged first and the group is
                    // then deleted with details holding only the id, login name and user id.
                    String i18n = "desktopcentral.admin.customGroup.deleted_successfully";
                    String args = cgName;
                    DCEventLogUtil.getInstance().addEvent(1203, ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName(), null, i18n, args, false, customerId);
                    if (cgId != null && cgId > 0) {
                        DCMApiFactoryProvider.getDCMMetaDataApi().deleteCustomGroup(cgId, customerId, cgDetails);
                        new DCPCGListenerImpl().customGroupDeleted(new CustomGroupEvent(cgId, customerId, new Properties()));
                    }
                }
            }
        }
    }

    /**
     * Reads the branch office row with the given id and returns its name, or null when there is no
     * such row; any failure is logged and rethrown as SyMException with code 1002.
     */
    public String getRemoteOfficeName(Long boId) throws SyMException {
        String remoteOfficeName = null;
        try {
            Criteria criteria = new Criteria(
                    Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), boId, QueryConstants.EQUAL);

            DataObject dataObj = SyMUtil.getPersistence().get("BranchOfficeDetails", criteria);
            Row remRow = dataObj.getFirstRow("BranchOfficeDetails");
            logger.log(Level.INFO, "Resource row for : " + boId + " is :" + remRow);
            if (remRow != null) {
                remoteOfficeName = (String) remRow.get("BRANCH_OFFICE_NAME");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while getting RO Name for RO ID : " + boId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
        logger.log(Level.INFO, "Returning RO Name : " + remoteOfficeName);

        return remoteOfficeName;
    }

    /**
     * Returns group id to name for each group that has the given resource as a member, has group
     * type 1 and category 1 or 5, and has a name matching the DCP_*_CG pattern; the map is empty
     * when none match.
     */
    private HashMap<Long, String> getAutoDomainCGwithMemberId(Long memberId) throws Exception {
        HashMap<Long, String> autoCG = new HashMap<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
            Criteria cgJoinCriteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), QueryConstants.EQUAL);
            cgJoinCriteria = cgJoinCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL));
            cgJoinCriteria = cgJoinCriteria.and(new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new Integer[]{1, 5}, QueryConstants.IN));
            cgJoinCriteria = cgJoinCriteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), memberId, QueryConstants.EQUAL));
            // The join condition carries the member, type and category filters, so only matching
            // membership rows take part.
            selectQuery.addJoin(new Join("CustomGroup", "CustomGroupMemberRel", cgJoinCriteria, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // wildcard match on auto-created group names
            selectQuery.setCriteria(new Criteria(Column.getColumn("Resource", "NAME"), "DCP_*_CG", 2));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            DataObject cgDO = DataAccess.get(selectQuery);
            if (!cgDO.isEmpty()) {
                Iterator iterator = cgDO.getRows("Resource");
                while (iterator.hasNext()) {
                    Row cgRow = (Row) iterator.next();
                    if (cgRow != null) {
                        // Both values are converted through toString, so the id is parsed whatever
                        // numeric type the row holds.
                        autoCG.put(Long.parseLong(cgRow.get("RESOURCE_ID").toString()), cgRow.get("NAME").toString());
                    }
                }
            }
            return autoCG;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while getting auto domain CG for Resource ID : " + memberId, ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }
    }
}
