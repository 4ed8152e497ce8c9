/*
 * Runs device-control startup and maintenance work as a service lifecycle handler.
 * synchronousInitiate runs the parent's system-level and org-level setup and then this class's
 * org-level steps, and asynchronousInitiate runs further one-time repairs. Most steps follow the
 * same pattern: read a flag from the SyM or UES parameter store, do the work, then delete or reset
 * the flag so the work does not repeat on the next start. Several org-level steps do not
 * regenerate inline but submit FileRegenerationTask or DeviceControlStartUpTask to the
 * "deviceCtrlPool" scheduler pool. Almost all of this work is skipped on MSP setups.
 */
package com.me.smp.dcm.core.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.roles.handler.RoleHandlerImpl;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.api.v1.model.CustomGroupBean;
import com.me.smp.common.util.UESParamUtil;
import com.me.smp.dcm.core.handler.DCMAuditMetaGenerator;
import com.me.smp.dcm.core.handler.DeviceControlStartUpTask;
import com.me.smp.dcm.core.handler.FileRegenerationTask;

import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCPOpService extends DCPService implements ServiceHandlerAPI {

    /**
     * Assigned in the constructor, so it is set before any lifecycle method runs.
     */
    private Logger logger = null;

    public DCPOpService() {
        logger = Logger.getLogger(DCPOpService.class.getName());
    }

    /**
     * Nothing is prepared at initialization, and all work happens in the initiate methods.
     */
    @Override
    public void initialize() {

    }

    @Override
    public void asynchronousInitiate() {
        logger.log(Level.INFO, "Inside asynchronousInitiate of DCPOPService");
        // Every step below sits inside the non-MSP branch, so on MSP this method only logs.
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        // This one Properties object is shared: the audit branch adds customerId to it, and the
        // same object is later passed to FileRegenerationTask, so that task receives customerId
        // only when the audit branch ran.
        Properties properties = new Properties();
        if (!isMSP) {
            String fileGenerationNeeded = SyMUtil.getSyMParameter("regenerateDCPFilesServerStartUp");
            if (fileGenerationNeeded != null && fileGenerationNeeded.equals("true")) {
                // The flag is stored as the negation of the result: a successful regeneration
                // (true) sets it to "false", so it is skipped on the next start, while a failure
                // keeps "true" so the next start retries.
                SyMUtil.updateSyMParameter("regenerateDCPFilesServerStartUp", String.valueOf(!DCPServiceUtil.whitelistAndPolicyAndCollectionFileRegeneration()));
            }
            String regenerateDcpAuditSettingsFile = UESParamUtil.getUESParameterFromDB("REGENERATE_DCP_AUDIT_SETTINGS_FILE");
            if (regenerateDcpAuditSettingsFile != null && regenerateDcpAuditSettingsFile.equals("true")) {
                properties.put("customerId",CustomerInfoUtil.getInstance().getDefaultCustomer());
                new DCMAuditMetaGenerator().executeTask(properties);
                // The same audit flag is also read and deleted in handleOrg.
                UESParamUtil.deleteUESParameter("REGENERATE_DCP_AUDIT_SETTINGS_FILE");
            }
            if(CustomerInfoUtil.isDCPAddonEnabled() || CustomerInfoUtil.isDCPProduct()){
                String regenerateDCMRSDBlockFiles = SyMUtil.getSyMParameter("regenerateDCMPolicyAndCollectionFiles");
                String defaultValueFAS = UESParamUtil.getUESParameterFromDB("DCP_ALLOW_ENCRYPTED_DEFAULT");
                String regenerateDcpPolicyWtExt = UESParamUtil.getUESParameterFromDB("REGENERATE_DCP_POLICY_WT_EXT");
                String regenerateDcpPolicyExtUser = UESParamUtil.getUESParameterFromDB("REGENERATE_DCP_POLICY_EXT_USER");
                // Because && binds tighter than ||, the unparenthesized first pair still groups
                // correctly, and any one of the four flags triggers a single synchronous
                // regeneration. None of the four flags is cleared here.
                if (regenerateDCMRSDBlockFiles != null && regenerateDCMRSDBlockFiles.equals("true") || (defaultValueFAS != null && defaultValueFAS.equals("true"))||(regenerateDcpPolicyWtExt != null && regenerateDcpPolicyWtExt.equals("true")) || (regenerateDcpPolicyExtUser != null && regenerateDcpPolicyExtUser.equals("true"))){
                    FileRegenerationTask fileregenerationTask = new FileRegenerationTask();
                    fileregenerationTask.executeTask(properties);
                }

                String isDeleteDefaultPolicyFile = UESParamUtil.getUESParameterFromDB("DCM_DEFAULT_POLICY_DELETION");
                // Any non-null value triggers the deletion, not only "true", and the value itself
                // is passed on.
                if(isDeleteDefaultPolicyFile!=null){
                    DCPServiceUtil.deleteDefaultPolicyFiles(isDeleteDefaultPolicyFile);
                }

                String exUserGrpCleanup = SyMUtil.getSyMParameter("EX_USERGRP_CLEANUP");
                if (exUserGrpCleanup != null && exUserGrpCleanup.equalsIgnoreCase("true")) {
                    Boolean isSuccess = DCPServiceUtil.deleteRemovedUserGroupsFromDCM(CustomerInfoUtil.getInstance().getDefaultCustomer());
                    // The flag is deleted only on success, so a failed cleanup is retried on the
                    // next start.
                    if (isSuccess) {
                        SyMUtil.deleteSyMParameter("EX_USERGRP_CLEANUP");
                    }
                }
            }
            String removeInconsistentBusTypes = UESParamUtil.getUESParameter("DCP_REMOVE_INCONSISTENT_BUS_TYPES");
            if(removeInconsistentBusTypes != null && removeInconsistentBusTypes.equalsIgnoreCase("true")) {
                Boolean isUpdate = DCPServiceUtil.processAndRegenerateFilesForInconsistentBusTypes(CustomerInfoUtil.getInstance().getDefaultCustomer());
                // Same retry rule: the flag stays set until the update reports success.
                if(isUpdate) {
                    UESParamUtil.deleteUESParameter("DCP_REMOVE_INCONSISTENT_BUS_TYPES");
                }
            }

            String regenerateWhitelistsAndCollections = UESParamUtil.getUESParameter("DCP_REGENERATE_WHITELISTS_AND_COLLECTIONS");
            if (regenerateWhitelistsAndCollections!=null && regenerateWhitelistsAndCollections.equalsIgnoreCase("true")) {
                // Selects rows whose paths still hold the escaped form "&amp;".
                String compareString = "*&amp;*";

                // Both the path column and the parent column are matched against the same pattern,
                // so a row qualifies if either one still holds the escaped text.
                Criteria dipCriteria = new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"), compareString, 2);
                dipCriteria = dipCriteria.or(new Criteria(Column.getColumn("DeviceInstance", "PARENT_DEVICE_INSTANCE_ID"), compareString, 2));
                // The ids of the DeviceInstance rows that were unescaped are kept to choose what
                // to regenerate, whereas the result for DeviceInstanceDetails below is not used.
                Set<Long> deviceInstanceIds = DCPServiceUtil.unEscapeExistingPaths("DeviceInstance", dipCriteria);

                dipCriteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "PARENT_DEVICE_INSTANCE_ID"), compareString, 2);
                DCPServiceUtil.unEscapeExistingPaths("DeviceInstanceDetails", dipCriteria);

                // Regenerates whitelist policies and collections for the default customer, limited
                // to the instances returned at the DeviceInstance step.
                DCPServiceUtil.regenerateWhitelistPoliciesAndCollection(deviceInstanceIds,CustomerInfoUtil.getInstance().getDefaultCustomer());
            }
        }
    }

    @Override
    public void synchronousInitiate() {
        handleSystem();
        handleOrg();
    }

    @Override
    public void destroy() {
        // Shutdown only logs, and no resources are released here.
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Destroying DCPOpService Service...");
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
    }

    public void handleSystem() {
        super.handleSystem();
    }

    public void handleOrg() {
        super.handleOrg();
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        // Every per-customer call in handleOrg uses this id, whereas asynchronousInitiate uses
        // getDefaultCustomer.
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        if (!isMSP) {
            String key = SyMUtil.getSyMParameter("DCM_KEYBOARD_INCL");
            // This flag is compared to "Yes" ignoring case, while most other flags in this method
            // are compared to "true".
            if (key!=null && key.equalsIgnoreCase("Yes")) {
                DCPServiceUtil.addKeyboardToExistingPolicy();
                SyMUtil.deleteSyMParameter("DCM_KEYBOARD_INCL");
            }
            String mailTemplateUpdate = SyMUtil.getSyMParameter("DCM_MAIL_TEMPLATE_UPDATE");
            if (mailTemplateUpdate!=null && mailTemplateUpdate.equals("true")) {
                DCPServiceUtil.updateBlockDeviceMailTemplate();
                SyMUtil.deleteSyMParameter("DCM_MAIL_TEMPLATE_UPDATE");
            }
            String taMailTemplateUpdate = UESParamUtil.getUESParameter("DCM_TA_MAIL_TEMPLATE_UPDATE");
            if (taMailTemplateUpdate!=null && taMailTemplateUpdate.equals("true")) {
                DCPServiceUtil.updateAgentReqMailTemplate(customerID);
                UESParamUtil.deleteUESParameter("DCM_TA_MAIL_TEMPLATE_UPDATE");
            }
            String dcpCollnToResUpdate = UESParamUtil.getUESParameter("DCP_DCG_COLLNTORES_UPDATE");
            if (dcpCollnToResUpdate!=null && dcpCollnToResUpdate.equals("true")) {
                // Existing collection-to-resource rows are removed first, and targets are then
                // re-added from the collection details read afterwards for this customer.
                DCPServiceUtil.deleteDCPExistingCollnToResourceRow();
                HashMap<Long, CustomGroupBean> collectionDetails = DCPServiceUtil.getDCPExistingCollnIDs(customerID);
                DCPServiceUtil.addTargetsToCollection(collectionDetails,customerID);
                UESParamUtil.deleteUESParameter("DCP_DCG_COLLNTORES_UPDATE");
            }
            String regenerateDcpAuditSettingsFile = UESParamUtil.getUESParameterFromDB("REGENERATE_DCP_AUDIT_SETTINGS_FILE");
            if (regenerateDcpAuditSettingsFile != null && regenerateDcpAuditSettingsFile.equals("true")) {
                DCPServiceUtil.generateAuditFileAndMeta(customerID);
                UESParamUtil.deleteUESParameter("REGENERATE_DCP_AUDIT_SETTINGS_FILE");
            }
            String updateDcmFsDomainFilter = UESParamUtil.getUESParameterFromDB("UPDATE_DCM_FS_DOMAIN_FILTER");
            if (updateDcmFsDomainFilter != null && updateDcmFsDomainFilter.equals("true")) {
                DCPServiceUtil.modifyFSScheduleReportFilter();
                DCPServiceUtil.updateDefaultVendorDetailsToUnknown();
                UESParamUtil.deleteUESParameter("UPDATE_DCM_FS_DOMAIN_FILTER");
            }
            String defaultValueFAS = UESParamUtil.getUESParameterFromDB("DCP_ALLOW_ENCRYPTED_DEFAULT");
            if (defaultValueFAS != null && defaultValueFAS.equals("true")) {
                // This flag is not cleared here, so the regeneration is queued again on every
                // start while it stays "true".
                asyncRegeneratePolicyAndCollection(customerID);
            }
            String isDCPTAPopulation = SyMUtil.getSyMParameterFromDB("DCP_TA_MODULE_POPULATION");
            if (isDCPTAPopulation != null && isDCPTAPopulation.equals("true")) {
                // Module extensions are set before user module roles are handled, and the flag is
                // deleted only after both calls.
                DMApplicationHandler.setDCModulesInExtn();
                RoleHandlerImpl.getInstance().handleUserModuleRoles();
                SyMUtil.deleteSyMParameter("DCP_TA_MODULE_POPULATION");
            }
        }
        if (!isMSP) {
            // Schedulers are created on every non-MSP start, with no flag guarding the call.
            DCPServiceUtil.createDeviceCtrlSchedulers();
            if (CustomerInfoUtil.isDCPProduct()) {
                // On the point product, each start resets show_only_patch, refills default
                // policies and extensions, activates and posts agent settings, and adjusts the
                // agent refresh cycle.
                SyMUtil.updateSyMParameter("show_only_patch", "false");
                //Enabling Default Policy and Default Block Extension Static Files -(Regenerating Files Initially)
                logger.log(Level.INFO, "Default Policy Files Regeneration started");
                new DefaultPolicyService().fillDefaultPolicy(customerID);
                new DefaultFileExtensionService().fillDefaultFileExtensions(customerID);
                logger.log(Level.INFO, "Default Policy Files Regeneration Ended");

                DCPServiceUtil.activateConfigAgentSettings(customerID);
                DCPServiceUtil.postAgentSettings(customerID);

                DCPServiceUtil.modifyAgentRefreshCycle();
                logger.log(Level.INFO, "DCP Point Product Task completed");
            }
        }

        // Tasks applicable to both the add-on and the point product
        if (CustomerInfoUtil.isDCPAddonEnabled() || CustomerInfoUtil.isDCPProduct()) {
            String regenerateDCMRSDBlockFiles = SyMUtil.getSyMParameter("regenerateDCMPolicyAndCollectionFiles");
            if (regenerateDCMRSDBlockFiles != null && regenerateDCMRSDBlockFiles.equals("true")) {
                // Each matching flag queues its own task, so if three regeneration flags are
                // "true", three FileRegenerationTask runs are submitted for the same customer.
                asyncRegeneratePolicyAndCollection(customerID);
            }

            String regenerateDcpPolicyWtExt = UESParamUtil.getUESParameterFromDB("REGENERATE_DCP_POLICY_WT_EXT");
            if (regenerateDcpPolicyWtExt != null && regenerateDcpPolicyWtExt.equals("true")) {
                asyncRegeneratePolicyAndCollection(customerID);
            }

            String regenerateDcpPolicyExtUser = UESParamUtil.getUESParameterFromDB("REGENERATE_DCP_POLICY_EXT_USER");
            if (regenerateDcpPolicyExtUser != null && regenerateDcpPolicyExtUser.equals("true")) {
                asyncRegeneratePolicyAndCollection(customerID);
            }

            String isDeleteDefaultPolicyFile = UESParamUtil.getUESParameterFromDB("DCM_DEFAULT_POLICY_DELETION");
            if(isDeleteDefaultPolicyFile!=null){
                // As in asynchronousInitiate, any non-null value is enough. If
                // DCP_REMOVE_INCONSISTENT_BUS_TYPES is also "true", the startup task is submitted
                // twice.
                asyncDCPStartUpTask(customerID);
            }

            String handleSlot = SyMUtil.getSyMParameter("TRANSFER_SMP_SLOT");
            // The flag is deleted right after the update, with no success check.
            if(handleSlot!=null && handleSlot.equalsIgnoreCase("Yes")){
                DCPServiceUtil.updateSMPAppliedSlotToAgentSlot();
                SyMUtil.deleteSyMParameter("TRANSFER_SMP_SLOT");
            }

            String removeInconsistentBusTypes = UESParamUtil.getUESParameter("DCP_REMOVE_INCONSISTENT_BUS_TYPES");
            if(removeInconsistentBusTypes != null && removeInconsistentBusTypes.equalsIgnoreCase("true")){
                asyncDCPStartUpTask(customerID);
            }

            String regenerateDcpPolicyExcludedUser = UESParamUtil.getUESParameter("REGENERATE_POLICIES_WITH_EXC_USRGRP");
            if (regenerateDcpPolicyExcludedUser != null && regenerateDcpPolicyExcludedUser.equalsIgnoreCase("true")) {
                asyncRegeneratePolicyAndCollection(customerID);
            }
        }
        if (!isMSP) {
            String exUserGrpCleanup = SyMUtil.getSyMParameter("EX_USERGRP_CLEANUP");
            if (exUserGrpCleanup != null && exUserGrpCleanup.equalsIgnoreCase("true")) {
                // This only queues regeneration, and the flag is left for asynchronousInitiate,
                // which deletes it after a successful cleanup.
                asyncRegeneratePolicyAndCollection(customerID);
            }
            String modVendorNames = UESParamUtil.getUESParameter("DCP_MODIFY_VENDOR_NAME");
            if (modVendorNames != null && modVendorNames.equalsIgnoreCase("true")) {
                // The vendor-name flag is not cleared here, so the update runs on every start
                // while the flag stays "true".
                DCPServiceUtil.updateExistingVendorDetailsToUnknown();
            }
        }
    }


    /**
     * Submits FileRegenerationTask by class name to the "deviceCtrlPool" pool with the customer id
     * in its properties and the current time as scheduler time, then returns without waiting. A
     * failure to submit is only logged.
     */
    public void asyncRegeneratePolicyAndCollection(Long customerID) {
        try {
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "RegenerateDCMPolicyFilesAndCollections");
            taskInfoMap.put("schedulerTime", Long.valueOf(System.currentTimeMillis()));
            Properties taskProp = new Properties();
            taskProp.put("CustomerID", customerID);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(FileRegenerationTask.class.getCanonicalName(),
                    taskInfoMap, taskProp, "deviceCtrlPool");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while RegenerateDCMFilesAndCollections method : {0}", e);
        }
    }

    /**
     * Submits DeviceControlStartUpTask in the same way as asyncRegeneratePolicyAndCollection, with
     * the same pool and customer id property. Submission errors are logged and not rethrown.
     */
    public void asyncDCPStartUpTask(Long customerID){
        logger.log(Level.INFO, "Entered into asyncDCPStartUpTask");
        try {
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "DCMStartUpActivities");
            taskInfoMap.put("schedulerTime", Long.valueOf(System.currentTimeMillis()));
            Properties taskProp = new Properties();
            taskProp.put("CustomerID", customerID);
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(DeviceControlStartUpTask.class.getCanonicalName(),
                    taskInfoMap, taskProp, "deviceCtrlPool");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occurred at asyncDCPStartUpTask",ex);
        }
    }
}
