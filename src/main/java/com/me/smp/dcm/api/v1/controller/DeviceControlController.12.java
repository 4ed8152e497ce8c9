package com.me.smp.dcm.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.api.v1.model.AuditWrapperBean;
import com.me.smp.dcm.api.v1.model.DevicePolicyWrapperBean;
import com.me.smp.dcm.api.v1.model.PolicyDeviceWrapperBean;
import com.me.smp.dcm.api.v1.model.SupportedDeviceBean;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.constant.DCMDataConstants;
import com.me.smp.dcm.core.dataprovider.DCMModuleDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.TemporaryAccessDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("device")
public class DeviceControlController {

    private static Logger logger = Logger.getLogger("SMPAPILogger");

    private void validateUserEditPolicyScope(Long policyId, DCUser user, boolean isDCMAdmin) throws Exception {
        Long scope = user.getScope();
        Long loginId = user.getLoginID();
        Long userId = user.getUserID();
        boolean isCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
        if (isDCMAdmin) {
            // Admins are checked only when their scope is not full or group sharing is off. Every
            // custom group on the policy must be in the login's groups. With policy groups [10,
            // 11] and user groups [10], the remaining [11] rejects the edit.
            if (scope != 0 || !isCGShareSettingsEnabled) {
                logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
                List<Long> customGroupIDs = new SMPPolicyDataProvider().getCustomGroupIDAssociatedToPolicy(policyId, "Device");
                if(customGroupIDs.size() > 0) {
                    List<Long> userCustomGroupIDs = new SMPResourceService().getLoginIdBasedCGList(loginId, "DeviceControl");
                    // Removes in place from the list the provider returned. What is left are the
                    // policy's groups the user cannot reach.
                    customGroupIDs.removeAll(userCustomGroupIDs);
                    if(customGroupIDs.size() > 0) {
                        throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_EDIT_CG_ERROR"));
                    }
                }
            }
        } else {
            logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
            HashMap<String, Object> policyDetails = new DCMDataProvider().getDevicePolicy(policyId, "Device");
            // Non-admins may edit only policies they created, and even then not one whose
            // actionType is 2.
            if (!policyDetails.get("createdUserID").equals(userId)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_EDIT_TECH_ERROR"));
            } else {
                if (2 == (int) policyDetails.get("actionType")) {
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_EDIT_TECH_ERROR"));
                }
            }
        }
    }

    private void validateUserDeletePolicyScope(List<Long> policies, DCUser user, boolean isDCMAdmin) throws Exception {
        for (Long policyId : policies) {
            validateUserDeletePolicyScope(policyId, user, isDCMAdmin);
        }
    }

    private void validateUserDeletePolicyScope(Long policyId, DCUser user, boolean isDCMAdmin) throws Exception {
        Long scope = user.getScope();
        Long loginId = user.getLoginID();
        Long userId = user.getUserID();
        boolean isCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
        if (isDCMAdmin) {
            if (scope != 0 || !isCGShareSettingsEnabled) {
                logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
                List<Long> customGroupIDs = new SMPPolicyDataProvider().getCustomGroupIDAssociatedToPolicy(policyId, "Device");
                if(customGroupIDs.size() > 0) {
                    List<Long> userCustomGroupIDs = new SMPResourceService().getLoginIdBasedCGList(loginId, "DeviceControl");
                    customGroupIDs.removeAll(userCustomGroupIDs);
                    if(customGroupIDs.size() > 0) {
                        throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_DELETE_CG_ERROR"));
                    }
                }
            }
        } else {
            logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
            HashMap<String, Object> policyDetails = new DCMDataProvider().getDevicePolicy(policyId, "Device");
            // Same rule as for edit. Only the error message differs.
            if (!policyDetails.get("createdUserID").equals(userId)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_DELETE_TECH_ERROR"));
            } else {
                if (2 == (int) policyDetails.get("actionType")) {
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_DELETE_TECH_ERROR"));
                }
            }
        }
    }

    private void validateUserRestorePolicyScope(List<Long> policies, Long userId) throws Exception {
        for (Long policyId : policies) {
            validateUserRestorePolicyScope(policyId, userId);
        }
    }

    /**
     * Restore has no admin path. Only the creator of the policy passes, compared by user ID.
     */
    private void validateUserRestorePolicyScope(Long policyId, Long userId) throws Exception {
        logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{userId});
        HashMap<String, Object> policyDetails = new DCMDataProvider().getDevicePolicy(policyId, "Device");
        if (!policyDetails.get("createdUserID").equals(userId)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_RESTORE_TECH_ERROR"));
        }
    }

    private Boolean validateUserToTrustedDevice(List<Long> whiteListIds, int whiteListType) throws Exception {
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // Full-scope Device Control admins skip every ownership check and always get true.
        boolean isDCPAdminFullScoped = (DMUserHandler.isUserInRole(loginID, "DeviceControlMgmt_Admin") && DMUserHandler.getLoginScope(loginID) == 0);
        Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        if (!isDCPAdminFullScoped) {
            HashMap<Long, Long> whiteListCreatedUserBean = new WhiteListDataProvider().getWhiteListCreatedUserDetails(whiteListIds);
            // Types 1, 3 and 4 need every entry to be created by the current user. Type 2 also
            // needs no policy to use the entry. Any other type is refused. An empty map passes.
            switch (whiteListType) {
                case 1:
                case 3:
                case 4:
                    for (Long whiteListId : whiteListCreatedUserBean.keySet()) {
                        if (!whiteListCreatedUserBean.get(whiteListId).equals(userID)) {
                            return false;
                        }
                    }
                    break;
                case 2:
                    DCMDataProvider dcmDataProvider = new DCMDataProvider();
                    for (Long whiteListId : whiteListCreatedUserBean.keySet()) {
                        if (!whiteListCreatedUserBean.get(whiteListId).equals(userID) || !dcmDataProvider.getPolicies(whiteListId).isEmpty()) {
                            return false;
                        }
                    }
                    break;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns 1 only when the user has not turned off the warning and the entry's policies have at
     * least one associated collection. Otherwise it returns 0.
     */
    private int validateTDUserWarning(Long whiteListId) throws Exception {
        Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        int warningStatus = getUserWarningStatus(userId);
        if (warningStatus == 1) {
            List<Long> policyIds = new DCMDataProvider().getPolicies(whiteListId);
            ArrayList<Long> collectionIds = policyIds.size() > 0 ? new ArrayList<>(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIds, false).keySet()) : new ArrayList<>();
            warningStatus = collectionIds.size() > 0 ? 1 : 0;
        }
        return warningStatus;
    }

    private void validateTDTypeChangeToUser(Long whiteListId) throws Exception {
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        boolean isDCPAdminFullScoped = (DMUserHandler.isUserInRole(loginId, "DeviceControlMgmt_Admin") && DMUserHandler.getLoginScope(loginId) == 0);
        List<Long> policyIds = new DCMDataProvider().getPolicies(whiteListId);
        ArrayList<Long> collectionIds = policyIds.size() > 0 ? new ArrayList<>(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIds, false).keySet()) : new ArrayList<>();

        // A full-scope admin is blocked only when the entry's policies have collections. Anyone
        // else is blocked if any policy uses the entry at all.
        if (isDCPAdminFullScoped) {
            if (!collectionIds.isEmpty()) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD_DRAFT_ADMIN_ERROR"));
            }
        } else if (!policyIds.isEmpty()) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD_DRAFT_TECH_ERROR"));
        }

    }

    private void validateUserDeleteTempAccessScope(List<Long> policies, DCUser user) throws Exception {
        Long loginId = user.getLoginID();
        user.getUserID();
        // Only users without full scope are checked. Every resource of the listed temporary access
        // policies must be authorized for the supported platforms.
        if (user.getScope() != 0) {
            logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
            Set<Long> resourceIds = new TemporaryAccessDataProvider().getTemporaryAccessResources(policies);
            List<Long> resourceList = new ArrayList<>(resourceIds);
            if (!SMPUtil.isAuthorizedResource(resourceList, DCMConstants.DCP_SUPPORTED_PLATFORM)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TA.DELETE_DM_ERROR"));
            }
        }
    }
    
    private void validateTAStateChange(Long policyId, Integer newState) throws Exception{
        Integer currentState = new TemporaryAccessDataProvider().getPolicyStatus(policyId, "TemporaryAccess");
        // A policy in state 2 or 6 cannot move to state 5 or 0. Every other transition passes this
        // check.
        if((currentState.intValue() == 2 || currentState.intValue() == 6) && (newState.intValue() == 5 || newState.intValue() == 0)) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, I18N.getMsg("smp.dcm.TA.PUBLISH_DEGRADE_ERROR"));
        }
    }

    /**
     * Returns true when the path is restricted. A null or empty path returns false.
     */
    private boolean validateSharePath(String path) {
        boolean isInValid = false;
        if(path != null && !path.isEmpty()) {
            isInValid = isRestrictedStorePath(path);
        }
        return isInValid;
    }
    
    private void validateSupportedDevices(PolicyDeviceWrapperBean policyDeviceWrapperBean) throws Exception {
        List supportedDevices = DCMDataConstants.WIN_SUPPORTED_DEVICES_ID;
        // Platform ID 2 uses the Mac list. Any other ID uses the Windows list.
        if(policyDeviceWrapperBean.getPlatformID().intValue() == 2) {
            supportedDevices = DCMDataConstants.MAC_SUPPORTED_DEVICES_ID;
        }
        List<SupportedDeviceBean> selectedSupportedDeviceBeans = policyDeviceWrapperBean.getSupportedDeviceBeans();
        // The selection must have the same count as the platform's list, and no selected ID may be
        // outside that list. A shorter selection fails even if every ID in it is valid.
        if (supportedDevices.size() == selectedSupportedDeviceBeans.size()) {
            List selectedSupportedDevices = selectedSupportedDeviceBeans.stream().map(devices -> devices.getSupportedDeviceID().intValue()).collect(Collectors.toList());
            selectedSupportedDevices.removeAll(supportedDevices);
            if(!selectedSupportedDevices.isEmpty()) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided Devices are not supported for platform " + policyDeviceWrapperBean.getPlatformID());
            }
        } else {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided Devices are not supported for platform " + policyDeviceWrapperBean.getPlatformID());
        }
    }
    
    private boolean isRestrictedStorePath(String storeLocation) {
        try {
            storeLocation = ApiFactoryProvider.getFileAccessAPI().getCanonicalPath(storeLocation);
            String driveLetter = System.getenv("SystemDrive");
            driveLetter = driveLetter.toLowerCase();
            // The path, the drive letter and the server home are all lowercased, so the
            // comparisons ignore case.
            storeLocation = storeLocation.toLowerCase();
            // Both slash styles are mapped to the local separator so that mixed input compares the
            // same way.
            storeLocation = storeLocation.replace("/", File.separator);
            storeLocation = storeLocation.replace("\\", File.separator);
            // The trailing separator makes prefix checks match whole segments. "c:\data" becomes
            // "c:\data\", so it no longer prefixes a server home "c:\data2\x" or a folder
            // "c:\database\".
            if(!storeLocation.endsWith(File.separator)) {
                storeLocation += File.separator;
            }
            String serverPath = SyMUtil.getServerHomeDir().toLowerCase();
            // The path is restricted if it is under the server home, if the server home is under
            // it (so an ancestor folder is also rejected), if it holds a ".." segment, or if it is
            // under one of the listed system folders of the system drive.
            if(storeLocation.startsWith(serverPath) || serverPath.startsWith(storeLocation)
                    || storeLocation.contains(File.separator+".."+File.separator)
                    || storeLocation.startsWith(driveLetter+File.separator+"program files"+File.separator)
                    || storeLocation.startsWith(driveLetter+File.separator+"program files (x86)"+File.separator)
                    || storeLocation.startsWith(driveLetter+File.separator+"programdata"+File.separator)
                    || storeLocation.startsWith(driveLetter+File.separator+"windows"+File.separator)
                    || storeLocation.startsWith(driveLetter+File.separator+"users"+File.separator)
            ) {
                return true;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while Validating file path", e);
        }
        return false;
    }

    @GET
    @Path("/supportedFeatures")
    @Produces({"application/json", "text/plain"})
    public HashMap<String, Integer> getSupportedFeatures() {
        return new DCMModuleDataProvider().getSupportedFeatures();
    }
    
    private void validateAuditWrapperBean(AuditWrapperBean auditWrapperBean) throws DCAPIException {
        DCMModuleDataProvider dcmModuleDataProvider = new DCMModuleDataProvider();

        // Each enabled audit option needs its feature code to be supported. The first option that
        // fails decides the error.
        if (auditWrapperBean.getFileReportEnabled() && !dcmModuleDataProvider.isFeatureSupported("FA")) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "File Audit feature is not supported");
        }

        if (auditWrapperBean.getFileShadowReportEnabled() && !dcmModuleDataProvider.isFeatureSupported("FS")) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "File Shadow feature is not supported");
        }
		
        if (auditWrapperBean.getArchieveEnabled() && !dcmModuleDataProvider.isFeatureSupported("ARCH")) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Archive feature is not supported");
        }
    }
    
    private void validateDevicePolicyWrapperBean(DevicePolicyWrapperBean devicePolicyWrapperBean) throws DCAPIException {
        // Shadowing on a device policy needs the same "FS" feature as the audit file shadow
        // report.
        if (devicePolicyWrapperBean.getDevice().getFileShadowingEnabled() && !new DCMModuleDataProvider().isFeatureSupported("FS")) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "File Shadow feature is not supported");
        }
    }
    
    /**
     * Returns 0 when any UserParams row exists for this user and parameter. PARAM_VALUE is not
     * read, so a stored false also gives 0. A lookup failure leaves 1.
     */
    private int getUserWarningStatus(Long userId) {
        String sourceMethod = "getUserWarningStatus";
        int status = 1; //show warning message.
        try {
            Row userParamsRow = new Row("UserParams");
            userParamsRow.set("USER_ACCOUNT_ID", userId);
            userParamsRow.set("PARAM_NAME", "DCP_TD_DISABLE_WARNING");
            DataObject dataObj = SyMUtil.getPersistence().get("UserParams", userParamsRow);
            if (dataObj.size("UserParams") > 0) {
                status = 0;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + "Exception while checking whether to display warning for user id" + userId, ex);
        }
        return status;
    }

    /**
     * Writes the flag for the current user. Failures are logged and not passed to the caller.
     */
    private void updateTDUserWarningStatus(Boolean status) {
        String sourceMethod = "updateTDUserWarningStatus";
        logger.log(Level.INFO, "Entered into:: {0}", sourceMethod);
        try {
            DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
            Row userParamsRow = new Row("UserParams");
            userParamsRow.set("USER_ACCOUNT_ID", ApiFactoryProvider.getAuthUtilAccessAPI().getUserID());
            userParamsRow.set("PARAM_NAME", "DCP_TD_DISABLE_WARNING");
            userParamsRow.set("PARAM_VALUE", status);
            dataObject.addRow(userParamsRow);
            SyMUtil.getPersistence().update(dataObject);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + "Exception while updating warning status::", ex);
        }
    }
}
