/*
 * Runs the addon lifecycle for the device-control module and manages the SecureUSB application
 * agent that depends on it. Callbacks receive a status code where 1 or 2 enables and 0 disables,
 * and an optional "customer_id" in the JSON. Enabling stores the per-customer enabled flag,
 * switches the module's scheduled workflows on, regenerates metadata, seeds default policies and
 * file extensions, and updates the addon cache; disabling reverses the scheduler, flag and cache
 * steps. Apart from this, validateForEnableUSBAppAgent reads the agent statuses that
 * getMeApplicationAgentStatusMap returns and picks a code, and enableDCPDriverForUSBConfiguration
 * then writes the matching SecureUSB status.
 */
package com.me.smp.dcm.core.addon;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.manageengine.service.MEAgentHandler;
import com.me.dc.server.addons.listener.FreeAddOnsComputerListener;
import com.me.dc.server.addons.utils.AddOnsCacheUtil;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.devicemanagement.framework.webclient.schedulereport.ScheduleReportUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPAddonUtil;
import com.me.smp.common.util.SMPPolicyUtil;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.dataprovider.DCMModuleDataProvider;
import com.me.smp.dcm.core.service.DCPServiceUtil;
import com.me.smp.dcm.core.service.DefaultFileExtensionService;
import com.me.smp.dcm.core.service.DefaultPolicyService;
import com.me.smp.dcm.core.util.DCMSyMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves both as the addon application handler and as the listener for computer changes under the
 * free edition; callbacks that need no work are empty or return fixed values.
 */
public class DCMAddonHandler implements AddOnsApplicationHandler, FreeAddOnsComputerListener {
    /**
     * Shared by every method here, so all handler output goes to the one "DCMLogger" log.
     */
    Logger logger = Logger.getLogger("DCMLogger");
    /**
     * Table and column names for checksum rows; getCheckSumDO spells the same names as literals
     * rather than using these constants.
     */
    public static final String CHECKSUM_TABLE = "ChecksumValues";
    public static final String CHECKSUM_ID = "CHECKSUM_ID";
    public static final String DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String CHECKSUM_VAL = "CHECKSUM_VAL";

    /**
     * When the DeviceControl addon applies and the security edition is free, clears this module's
     * collections except those targeting the free-edition custom group. Any failure, including a
     * null or empty array, ends in the catch block and is only logged.
     */
    @Override
    public void computersModified(Long[] resourceIds) {
        try {
            SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
            boolean addonState = securityAddOnFlags.isAddonApplicable("DeviceControl");
            if (addonState) {
                logger.log(Level.INFO, "DCP Addon is in Active State");
                if (securityAddOnFlags.isSecurityFreeEdition()) {
                    logger.log(Level.INFO, "DCP Addon license state in free edition");
                    // Only the first resource's customer is used, so all ids passed in one call
                    // are treated as belonging to that customer.
                    Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceIds[0]);
                    new SMPPolicyUtil().clearAllCollectionWithoutFreeEditionCGTarget(DCMConstants.CONFIG_DCM, customerId);
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, " *** Exception in computerModified Method of DCMAddonHandler *** ", e);
        }
    }

    @Override
    public boolean addOnStatusUpdated(int status, JSONObject jsonObject) {
        return true;
    }

    /**
     * Runs before per-customer handling: status 1 or 2 stores the enabled flag and turns
     * schedulers on; status 0 turns schedulers off first, then stores the flag as false. Returns
     * false only if an exception is thrown.
     */
    @Override
    public boolean addOnPreHandlingForCustomer(int status, JSONObject jsonObject) {
        String sourceMethod = "addOnPreHandlingForCustomer";
        try {
            // The fallback is evaluated even when "customer_id" is present; on MSP setups it is
            // -1, which makes isDCMModuleEnabled skip the stored flag.
            Long customerID = jsonObject.optLong("customer_id", CustomerInfoUtil.getInstance().isMSP() ? -1L : CustomerInfoUtil.getInstance().getCustomerId().longValue());
            // isDCMModuleEnabled returns the value it is given, so with status 1 or 2 this test is
            // true and serves to store the flag before enabling.
            if ((status == 1 || status == 2) && this.isDCMModuleEnabled(true, customerID)) {
                this.logger.fine("dcp -- addOnPreHandling " + status + " invoked");
                this.enableDeviceCtrlModule();
            }
            if (status == 0) {
                this.disableDeviceCtrlModule();
                this.isDCMModuleEnabled(false, customerID);
            }
            return true;
        }
        catch (Exception ex) {
            this.logger.log(Level.INFO, "Exception occurred while enabling DCM addon", ex);
            return false;
        }
    }

    /**
     * Regenerates metadata and finishes enabling or disabling for one customer. With a customer id
     * of -1 or lower nothing runs and true is returned. The result reflects only the metadata step
     * unless a later step throws, in which case false is returned.
     */
    @Override
    public boolean addOnPostHandlingForCustomer(int status, JSONObject jsonObject) {
        String sourceMethod = "addOnPostHandlingForCustomer";
        boolean dsMetaUpdateStatus = true;
        Long customerId = jsonObject.optLong("customer_id", CustomerInfoUtil.getInstance().isMSP() ? -1L : CustomerInfoUtil.getInstance().getCustomerId().longValue());
        try {
            if (customerId > -1L) {
                // Runs for every status, including 0, before any status-specific step.
                dsMetaUpdateStatus = new SMPAddonUtil().updatedDSMetaDataFiles(customerId);
                this.logger.log(Level.INFO, "Status of meta data generation: {0}", dsMetaUpdateStatus);
                if (dsMetaUpdateStatus) {
                    this.logger.log(Level.INFO, "Trigger agents to install addOn components (On demand NS call): {0}", dsMetaUpdateStatus);
                }
                // Seeding of default policies, file extensions and the audit file happens only on
                // enable, after the flag has been stored.
                if ((status == 1 || status == 2) && this.isDCMModuleEnabled(true, customerId)) {
                    new DefaultPolicyService().fillDefaultPolicy(customerId);
                    new DefaultFileExtensionService().fillDefaultFileExtensions(customerId);
                    DCPServiceUtil.generateAuditFileAndMeta(customerId);
                }
                // Cache entry for "DeviceControl" is added or refreshed on enable and removed on
                // status 0; other status values leave the cache unchanged.
                if (status == 1 || status == 2) {
                    AddOnsCacheUtil.addOrUpdateAddOnsParamsCache("DeviceControl");
                }
                if (status == 0) {
                    AddOnsCacheUtil.removeAddOnInCache("DeviceControl");
                }
            }
            return dsMetaUpdateStatus;
        }
        catch (Exception ex) {
            this.logger.log(Level.INFO, "Exception occurred while post handling DCM addon", ex);
            return false;
        }
    }

    @Override
    public void addOnPreHandlingRevert(int status, JSONObject jsonObject) {
        String sourceMethod = "addOnPreHandlingRevert";
    }

    @Override
    public void addOnPostHandlingRevert(int staus, JSONObject jsonObject) {
    }

    /**
     * Handles a dependent addon changing state; only the device-audit daily workflow is switched
     * here, unlike the full list from dcmWorkFlowNames.
     */
    @Override
    public boolean dependentAddOnPreHandling(int agentStatus, JSONObject jsonObject) {
        try {
            this.logger.fine("dcp -- dependentAddOnPreHandling " + agentStatus + " invoked");
            ArrayList<String> workFlowNames = new ArrayList<String>();
            workFlowNames.add("DCMDeviceAuditDailyTasks");
            if (agentStatus == 1 || agentStatus == 2) {
                // Policies are trashed only when the caller sets "trashPolicies"; trashDCMPolicies
                // catches its own errors, so the schedulers are still enabled if trashing fails.
                if (jsonObject.optBoolean("trashPolicies", Boolean.FALSE)) {
                    this.trashDCMPolicies();
                }
                this.changeSchedulerState(workFlowNames, true);
            } else if (agentStatus == 0) {
                this.changeSchedulerState(workFlowNames, false);
            }
            return true;
        }
        catch (Exception ex) {
            this.logger.log(Level.INFO, "Exception occurred while post handling dependent DCM addon", ex);
            return false;
        }
    }

    /**
     * Only regenerates metadata and returns its status; unlike addOnPostHandlingForCustomer, the
     * customer id is passed on even when it falls back to -1.
     */
    @Override
    public boolean dependentAddOnPostHandling(int agentStatus, JSONObject jsonObject) {
        boolean dsMetaUpdateStatus = true;
        Long customerId = jsonObject.optLong("customer_id", CustomerInfoUtil.getInstance().isMSP() ? -1L : CustomerInfoUtil.getInstance().getCustomerId().longValue());
        try {
            dsMetaUpdateStatus = new SMPAddonUtil().updatedDSMetaDataFiles(customerId);
            this.logger.log(Level.INFO, "Status of meta data generation: {0}", dsMetaUpdateStatus);
            return dsMetaUpdateStatus;
        }
        catch (Exception ex) {
            this.logger.log(Level.INFO, "Exception occurred while post handling dependent DCM addon", ex);
            return false;
        }
    }

    @Override
    public void addOrModifyAddonsForBulkResources(JSONObject jsonObject) {
    }

    @Override
    public boolean isResourceApplicableForAddon(Long resourceId) {
        return true;
    }

    @Override
    public boolean isGroupApplicableForAddon(Long groupId) {
        return true;
    }

    @Override
    public void addAddonForResource(Long resourceId) {
    }

    @Override
    public void removeAddonForResource(Long resourceId) {
    }

    /**
     * Fixed count, independent of any stored licence data.
     */
    @Override
    public int getLicensedResourceCountForAddon() {
        return 100;
    }

    @Override
    public void addOnResourceLimitExceedHandling() {
    }

    @Override
    public String getAddonApplicationName() {
        return "DCM";
    }

    /**
     * Roles come from the device-control privileges attached to the default admin role; an empty
     * list yields an empty array.
     */
    @Override
    public String[] getListOfApplicationRolesToBeHandled() {
        List<String> dcmRoles = new DCMModuleDataProvider().getDCMRolePrivileges(DMUserHandler.getDefaultAdminRole());
        return dcmRoles.toArray(new String[0]);
    }

    @Override
    public void generateAddonMetaFile() {
    }

    @Override
    public void rolesUpdated() {
    }

    @Override
    public Set<Long> getViewIdListToBeHandled() {
        // Returns the report view ids filed under category 800.
        return ScheduleReportUtil.getViewIdsUnderCategory(800);
    }

    /**
     * Looks up checksum rows by download URL after turning every backslash into a forward slash,
     * so "a\b\c.exe" is matched as "a/b/c.exe". A null URL throws before any query runs.
     */
    public static DataObject getCheckSumDO(String downloadURL) throws DataAccessException {
        downloadURL = downloadURL.replace('\\', '/');
        Criteria criteria = new Criteria(new Column("ChecksumValues", "DOWNLOAD_URL"), downloadURL, 0, false);
        SelectQuery query = new SelectQueryImpl(Table.getTable("ChecksumValues"));
        query.setCriteria(criteria);
        query.addSelectColumn(new Column("ChecksumValues", "*"));
        return DataAccess.get(query);
    }

    /**
     * Enables without the stand-alone module pruning.
     */
    public void enableDeviceCtrlModule() {
        this.enableDeviceCtrlModule(false);
    }

    /**
     * In stand-alone mode the module list is first cut down to the device-control modules, then
     * every workflow from dcmWorkFlowNames has its schedulers enabled.
     */
    public void enableDeviceCtrlModule(boolean isStandAlone) {
        this.logger.info("enableDeviceCtrlModule invoked");
        if (isStandAlone) {
            DCPServiceUtil.retainOnlySpecifiedModules(DCPServiceUtil.getDCPModules());
        }
        this.changeSchedulerState(this.dcmWorkFlowNames(), true);
    }

    public void createDeviceCtrlSchedulers() {
        DCPServiceUtil.createDeviceCtrlSchedulers();
    }

    /**
     * Disables schedulers for the same workflow list that enabling uses, so feature-dependent
     * workflows are covered in both directions.
     */
    public void disableDeviceCtrlModule() {
        this.logger.info("disableDeviceCtrlModule invoked");
        this.changeSchedulerState(this.dcmWorkFlowNames(), false);
    }

    /**
     * Stores the given status as the customer parameter "DCP_ADDON_ENABLED" and the matching
     * global property, then returns the argument unchanged. For a null id or an id of -1 or lower
     * nothing is stored, but the status is still returned.
     */
    public boolean isDCMModuleEnabled(boolean status, Long customerID) throws Exception {
        if (customerID != null && customerID > -1L) {
            CustomerParamsHandler.getInstance().addOrUpdateParameter("DCP_ADDON_ENABLED", status + "", customerID);
            CustomerInfoUtil.setIsDCPAddonEnabledProperty(status + "");
        }
        this.logger.info("isDCMModuleEnabled invoked -- " + status);
        return status;
    }

    /**
     * Always includes the audit and trash-cleanup daily workflows; the file-audit and file-shadow
     * workflows are added only when the "FA" and "FS" features are supported, so the list has two
     * to four names.
     */
    private List<String> dcmWorkFlowNames() {
        ArrayList<String> workFlowNames = new ArrayList<String>();
        workFlowNames.add("DCMDeviceAuditDailyTasks");
        workFlowNames.add("DCMTrashCleanupDailyTasks");
        DCMModuleDataProvider dcmModuleDataProvider = new DCMModuleDataProvider();
        if (dcmModuleDataProvider.isFeatureSupported("FA")) {
            workFlowNames.add("DCMFileAuditDailyTasks");
        }
        if (dcmModuleDataProvider.isFeatureSupported("FS")) {
            workFlowNames.add("DCMFileShadowDailyTasks");
        }
        return workFlowNames;
    }

    /**
     * A workflow can own several schedulers; each scheduler name found for each workflow is set to
     * the given state. Workflows with no schedulers are skipped silently.
     */
    private void changeSchedulerState(List<String> taskNames, boolean dcStatus) {
        for (String taskName : taskNames) {
            List schedulerList = ApiFactoryProvider.getSchedulerAPI().getScheduleNamesForWorkflow(taskName);
            this.logger.log(Level.SEVERE, "SuspendScheduler invoked.. taskName->{0}, scheduler list-{1} ", new Object[]{taskName, schedulerList});
            for (Object o : schedulerList) {
                String schedulerName = String.valueOf(o);
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(dcStatus, schedulerName);
            }
        }
    }

    /**
     * Collects the custom groups linked to policies of type "Device" and deletes each group's
     * policy collection mapping. Errors are logged and not rethrown, so callers carry on.
     */
    private void trashDCMPolicies() {
        try {
            this.logger.info("Trashing DCM Policies on Addon Disable");
            List<Long> cgIDs = new ArrayList<Long>();
            SelectQuery selectQuery = new SMPPolicyDataProvider().getPolicyCustomGroupAssociationQuery();
            Criteria criteria = new Criteria(new Column("Policy", "POLICY_TYPE"), "Device", 0);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("FilterToCustomGroupRel", "*"));
            DataObject dataObject = DCMSyMUtil.getPersistence().get(selectQuery);
            // With no matching rows, the empty list is kept and the loop below does nothing.
            if (dataObject != null && !dataObject.isEmpty()) {
                cgIDs = DBUtil.getColumnValuesAsList(dataObject.getRows("FilterToCustomGroupRel"), "GROUP_RESOURCE_ID");
            }
            SMPPolicyUtil smpPolicyUtil = new SMPPolicyUtil();
            for (Long cgID : cgIDs) {
                smpPolicyUtil.deletePolicyCollectionMapping(cgID.toString(), "Device");
            }
            this.logger.log(Level.INFO, "*** Device control policies are trashed successfully in trashDCMPolicies Method of DCMAddonHandler *** ");
        }
        catch (Exception e) {
            this.logger.log(Level.SEVERE, " *** Exception in trashDCMPolicies Method of DCMAddonHandler *** ", e);
        }
    }

    /**
     * Applies the code from validateForEnableUSBAppAgent: 2 returns at once, 0 writes SecureUSB
     * status 0, and 1 writes status 1.
     */
    public void enableDCPDriverForUSBConfiguration() {
        try {
            int status = this.validateForEnableUSBAppAgent();
            if (status == 2) {
                return;
            }
            Map meApplicationAgentIDMap = this.getMeApplicationAgentIdMap(new String[]{"SecureUSB"});
            // A null map means the agent lookup failed, so there is no id to write against.
            if (meApplicationAgentIDMap == null) {
                this.logger.log(Level.INFO, "(USBAppAgent) enableDCPDriverForUSBConfiguration : meApplicationAgentIDMap came as null. So, cant update secureUSB app agent status");
                return;
            }
            // A missing SecureUSB entry becomes id 0, which updateSecureUSBAppAgentStatus treats
            // as "no agent" and only logs a failure for.
            Long secureUSBAppAgentID = (Long)((meApplicationAgentIDMap.get("SecureUSB") == null) ? Long.valueOf(0L) : meApplicationAgentIDMap.get("SecureUSB"));
            Integer secureUSBAppAgentStatus = (status == 0) ? Integer.valueOf(0) : Integer.valueOf(1);
            this.updateSecureUSBAppAgentStatus(secureUSBAppAgentID, secureUSBAppAgentStatus);
        }
        catch (Exception e) {
            this.logger.log(Level.SEVERE, "(USBAppAgent) Exception occurred in Class : DCMAddonHandler ::  Method : enableDCPDriverForUSBConfiguration.  ", e);
        }
    }

    /**
     * Sends one status entry per customer to proceedMEStatusUpdate: on MSP setups one for each
     * customer the logged-in user can see, otherwise one for the single customer. An id of 0 skips
     * the update and is logged as a failure.
     */
    public void updateSecureUSBAppAgentStatus(Long secureUSBAppAgentID, Integer secureUSBAppAgentStatus) throws Exception {
        SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
        boolean statusUpdate = false;
        if (secureUSBAppAgentID != 0L) {
            if (CustomerInfoUtil.getInstance().isMSP()) {
                Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                List<Map> customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
                JSONArray meApplicationStatusArray = new JSONArray();
                for (Map customerMap : customerList) {
                    // The customer id is read through its string form, so it parses whether the
                    // map stores a Long, an Integer or a string.
                    long customerId = Long.parseLong("" + customerMap.get("CUSTOMER_ID"));
                    JSONObject obj = new JSONObject();
                    obj.put("APPLICATION_AGENT_ID", secureUSBAppAgentID);
                    obj.put("TENANT_REF_ID", customerId);
                    obj.put("STATUS", secureUSBAppAgentStatus);
                    meApplicationStatusArray.put(obj);
                }
                statusUpdate = securityAddonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
            } else {
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                JSONArray meApplicationStatusArray = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("APPLICATION_AGENT_ID", secureUSBAppAgentID);
                obj.put("TENANT_REF_ID", customerId);
                obj.put("STATUS", secureUSBAppAgentStatus);
                meApplicationStatusArray.put(obj);
                statusUpdate = securityAddonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
            }
        }
        // Log text depends on the status written: 0 is reported as disabling, any other value as
        // enabling.
        if (statusUpdate) {
            String message = "updateSecureUSBAppAgentStatus : Enabled SecureUSB app agent. So, DCP is also enabled as dependency";
            if (secureUSBAppAgentStatus == 0) {
                message = "updateSecureUSBAppAgentStatus : Disabled SecureUSB app agent. So, DCP is also disabled as dependency";
            }
            this.logger.log(Level.INFO, message);
        } else {
            this.logger.log(Level.INFO, "updateSecureUSBAppAgentStatus : Failed to update status for SecureUSB app agent. STATUS = {0}", secureUSBAppAgentStatus);
        }
    }

    /**
     * Writes a status row, a tenant row when none exists for the current customer, and a mapping
     * row linking the two, all in a single update call.
     */
    public void updateSecureUSBAppAgentStatusFromPPM(Long secureUSBAppAgentID, Integer secureUSBAppAgentStatus) throws DataAccessException {
        DataObject meAgentDo = new WritableDataObject();
        Row meStatusRow = new Row("MeApplicationAgentStatus");
        meStatusRow.set("STATUS", secureUSBAppAgentStatus);
        meStatusRow.set("APPLICATION_AGENT_ID", secureUSBAppAgentID);
        meStatusRow.set("UPDATED_TIME", System.currentTimeMillis());
        meAgentDo.addRow(meStatusRow);
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        SelectQuery meTenantSelectQuery = new SelectQueryImpl(Table.getTable("MeTenantDetails"));
        meTenantSelectQuery.addSelectColumn(new Column("MeTenantDetails", "*"));
        meTenantSelectQuery.setCriteria(new Criteria(Column.getColumn("MeTenantDetails", "TENANT_REF_ID"), customerId, 0));
        DataObject meTenantDO = DataAccess.get(meTenantSelectQuery);
        Row meTenantRow = null;
        // The tenant row is created only when no row exists for this customer, so repeated calls
        // reuse one tenant entry.
        if (meTenantDO.isEmpty()) {
            meTenantRow = new Row("MeTenantDetails");
            meTenantRow.set("TENANT_REF_ID", customerId);
            meTenantRow.set("TENANT_TYPE", "CustomerInfo");
            meAgentDo.addRow(meTenantRow);
        } else {
            meTenantRow = meTenantDO.getRow("MeTenantDetails");
        }
        // Mapping-row ids are read from the status and tenant rows held in the same data object,
        // so they are written together in one update.
        Row meTargetMappingRow = new Row("MeApplicationAgentTargetMapping");
        meTargetMappingRow.set("ME_TENANT_ID", meTenantRow.get("ME_TENANT_ID"));
        meTargetMappingRow.set("ME_APPLICATION_AGENT_STATUS_ID", meStatusRow.get("ME_APPLICATION_AGENT_STATUS_ID"));
        meTargetMappingRow.set("PUBLISHED_TIME", System.currentTimeMillis());
        meAgentDo.addRow(meTargetMappingRow);
        DataAccess.update(meAgentDo);
        this.logger.log(Level.INFO, "updateSecureUSBAppAgentStatusFromPPM : Enabled SecureUSB app agent. So, DCP is also enabled as dependency");
    }

    /**
     * Returns 0 to disable the SecureUSB agent, 1 to enable it, or 2 for no change; any exception
     * also yields 2. Checks run in a fixed order and the first match decides.
     */
    public int validateForEnableUSBAppAgent() {
        int disableAppAgent = 0;
        int enableAppAgent = 1;
        int noChangeRequired = 2;
        try {
            // A non-empty list means at least one login holds the "SecUSB_Epr" role, which is
            // required before the agent can be enabled.
            List loginIDslist = DMUserHandler.getLoginIDsForAAARoleName("SecUSB_Epr");
            Boolean isSecureUSBEpr = !loginIDslist.isEmpty();
            String productCode = ProductUrlLoader.getInstance().getValue("productcode");
            Boolean isDCEE = productCode.equals("DCEE");
            String SECURE_USB_NAME = "SecureUSB";
            // Every product code other than "DCEE" returns 2, although the role lookup above has
            // already run.
            if (!isDCEE) {
                return noChangeRequired;
            }
            // A stored "isSecureUSBDisabled" value of "true", in any letter case, blocks every
            // change.
            if (SyMUtil.getSyMParameterFromDB("isSecureUSBDisabled") != null && SyMUtil.getSyMParameterFromDB("isSecureUSBDisabled").equalsIgnoreCase("true")) {
                return noChangeRequired;
            }
            Map meApplicationAgentStatusMap = this.getMeApplicationAgentStatusMap(new String[]{"DeviceControl", "EndpointDLP", SECURE_USB_NAME});
            if (meApplicationAgentStatusMap == null) {
                this.logger.log(Level.INFO, "validateForEnableUSBAppAgent  : meApplicationAgentStatusMap came as null. So, cant update app agents status");
                return noChangeRequired;
            }
            // DeviceControl status 1 counts as fully enabled and 2 as limited scope; a missing
            // entry counts as neither.
            Boolean isDCPAgentEnabled = meApplicationAgentStatusMap.get("DeviceControl") == null ? Boolean.valueOf(false) : (((Integer)meApplicationAgentStatusMap.get("DeviceControl")).intValue() == 1 ? Boolean.valueOf(true) : Boolean.valueOf(false));
            Boolean isDCPAgentEnabledWithLimitedScope = meApplicationAgentStatusMap.get("DeviceControl") == null ? Boolean.valueOf(false) : (((Integer)meApplicationAgentStatusMap.get("DeviceControl")).intValue() == 2 ? Boolean.valueOf(true) : Boolean.valueOf(false));
            Boolean isDLPAgentEnabled = meApplicationAgentStatusMap.get("EndpointDLP") == null ? Boolean.valueOf(false) : (((Integer)meApplicationAgentStatusMap.get("EndpointDLP")).intValue() == 1 ? Boolean.valueOf(true) : Boolean.valueOf(false));
            // SecureUSB counts as enabled for any non-zero status, not only 1.
            Boolean isUSBAgentEnabled = meApplicationAgentStatusMap.get(SECURE_USB_NAME) == null ? Boolean.valueOf(false) : (((Integer)meApplicationAgentStatusMap.get(SECURE_USB_NAME)).intValue() != 0);
            // A fully enabled device-control or DLP agent returns 2 even if SecureUSB is on.
            if (isDCPAgentEnabled) {
                this.logger.log(Level.INFO, "validateForEnableUSBAppAgent  : Device control app agent was already enabled");
                return noChangeRequired;
            }
            if (isDLPAgentEnabled) {
                return noChangeRequired;
            }
            // Example: DeviceControl 2 with SecureUSB 1 returns 0; DeviceControl 2 with SecureUSB
            // 0 returns 2.
            if (isDCPAgentEnabledWithLimitedScope) {
                if (isUSBAgentEnabled) {
                    this.logger.log(Level.INFO, "validateForEnableUSBAppAgent  : need to disable SecureUSB app agent because dcp changed to limited scope");
                    return disableAppAgent;
                }
                this.logger.log(Level.INFO, "validateForEnableUSBAppAgent  : Device control app agent was already enabled with limited scope");
                return noChangeRequired;
            }
            // Without the role, a running SecureUSB agent is set to be disabled and a stopped one
            // is left alone.
            if (!isSecureUSBEpr) {
                if (isUSBAgentEnabled) {
                    this.logger.log(Level.INFO, "validateForEnableUSBAppAgent  : need to disable SecureUSB app agent because SecureUSBEpr isn't there");
                    return disableAppAgent;
                }
                this.logger.log(Level.INFO, "validateForEnableUSBAppAgent  : has no SecureUSBEpr role to enable SecureUSB app agent");
                return noChangeRequired;
            }
            // Reached only with the role present and no DeviceControl or DLP agent fully on.
            // Example: DeviceControl missing, EndpointDLP 0, SecureUSB 0 returns 1.
            if (!isUSBAgentEnabled) {
                return enableAppAgent;
            }
            this.logger.log(Level.INFO, "validateForEnableUSBAppAgent  : SecureUSB app agent was already enabled.");
            return noChangeRequired;
        }
        catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Exception occurred in Class : DCMAddonHandler ::  Method : validateForEnableUSBAppAgent.", ex);
            return noChangeRequired;
        }
    }

    /**
     * Maps each returned agent name to its integer status. An empty name array gives null; names
     * with no matching agent are simply absent as keys, and callers read that as off.
     */
    public Map getMeApplicationAgentStatusMap(String[] meApplicationAgentNames) {
        HashMap meApplicationAgentStatusMap = null;
        try {
            if (meApplicationAgentNames.length == 0) {
                return null;
            }
            Criteria meAgentCriteria = new Criteria(Column.getColumn("MeApplicationAgent", "APPLICATION_AGENT_NAME"), meApplicationAgentNames, 8);
            JSONArray meApplicationAgents = MEAgentHandler.getInstance().getMeApplicationAgents(meAgentCriteria, null);
            meApplicationAgentStatusMap = new HashMap();
            for (int i = 0; i < meApplicationAgents.length(); ++i) {
                JSONObject meApplicationAgent = meApplicationAgents.getJSONObject(i);
                String agentName = (String)meApplicationAgent.get("APPLICATION_AGENT_NAME");
                // A STATUS value that is not an Integer throws here; the catch then returns the
                // map filled so far.
                int currentStatus = (Integer)meApplicationAgent.get("STATUS");
                meApplicationAgentStatusMap.put(agentName, currentStatus);
            }
        }
        catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Exception occurred in Class : DCMAddonHandler ::  Method : getMeApplicationAgentStatusMap.", ex);
        }
        // Null only if no lookup happened or the failure came before the map was created;
        // otherwise it may be partly filled.
        return meApplicationAgentStatusMap;
    }

    /**
     * Same pattern as getMeApplicationAgentStatusMap but keyed to agent ids, found through a name
     * lookup instead of a criteria query.
     */
    public Map getMeApplicationAgentIdMap(String[] meApplicationAgentNames) {
        HashMap meApplicationAgentIDMap = null;
        try {
            if (meApplicationAgentNames.length == 0) {
                return null;
            }
            JSONArray meApplicationAgents = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(meApplicationAgentNames);
            meApplicationAgentIDMap = new HashMap();
            for (int i = 0; i < meApplicationAgents.length(); ++i) {
                JSONObject meApplicationAgent = meApplicationAgents.getJSONObject(i);
                String agentName = (String)meApplicationAgent.get("APPLICATION_AGENT_NAME");
                // The id must be a Long; any other type throws and leaves the map holding only the
                // agents read before it.
                Long agentID = (Long)meApplicationAgent.get("APPLICATION_AGENT_ID");
                meApplicationAgentIDMap.put(agentName, agentID);
            }
        }
        catch (Exception ex) {
            this.logger.log(Level.SEVERE, "Exception occurred in Class : DCMAddonHandler ::  Method : getMeApplicationAgentIdMap.", ex);
        }
        return meApplicationAgentIDMap;
    }
}
