package com.me.smp.dcm.api.v1.controller;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.util.ConfigCollectionUtilCore;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.restapi.annotations.ValidSMPPolicy;
import com.me.smp.common.util.SMPCtrlRequestUtil;
import com.me.smp.common.util.SMPLogUtil;
import com.me.smp.common.util.SMPPolicyUtil;
import com.me.smp.dcm.api.v1.model.DeviceCreatedWrapper;
import com.me.smp.dcm.api.v1.model.DevicePolicyWrapperBean;
import com.me.smp.dcm.api.v1.model.GroupCreatedWrapperBean;
import com.me.smp.dcm.api.v1.model.PolicyCollectionWrapperBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import com.me.smp.dcm.core.metracking.METrackerDeviceControlService;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

@Path("device")
public class DeviceControlController {

    private static Logger logger = Logger.getLogger("SMPAPILogger");
    private static String sourceClass = "DeviceControlController";
    DCMBeanProcessService dcmBeanProcessService= new DCMBeanProcessService();

    @PUT
    @Path("/policy/dpcollections/trash/{groupID}")
    @Produces({"application/json", "text/plain"})
    public CreatedWrapperBean deleteDevicePolicyToCollectionMapping(@PathParam("groupID") String groupID, @Context ContainerRequestContext requestContext) throws DCAPIException {
        String sourceMethod = "deleteDevicePolicyToCollectionMapping";
        CreatedWrapperBean createdWrapperBean = null;
        String i18n = "smp.dcm.event.POLICY_DEPLOYMENT_DELETE_SUCCESS";
        int eventID = 15304;
        String oneLineMethodName = "POLICY_DEPLOYMENT_DELETE_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        String loginUser = "";
        Object remarksArgs = null;
        Long loginID = 0L;
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            DCUser dcUser = (DCUser)requestContext.getSecurityContext().getUserPrincipal();
            String regex = "\\d+";
            if (groupID == null || !groupID.matches(regex)) {
                logger.log(Level.WARNING, "Provided groupID is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "groupID should be a digit", new String[0]);
            }
            if (!this.validateResourceCustomerRel(Long.parseLong(groupID))) {
                logger.log(Level.WARNING, "Provided groupID is not belongs to the current customer");
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "No access, Provided groupID belongs to other customer", new String[0]);
            }
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            remarksArgs =new SMPPolicyDataProvider().getCollectionName(Long.parseLong(groupID),"Device");
            oneLineLoggerObj.put("COLLECTION_NAME",remarksArgs);
            logger.log(Level.INFO, "Invoked deleteDevicePolicyToCollectionMapping API with groupID: ", groupID);
            loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            new SMPResourceService().isCGAccessible(loginID, Long.parseLong(groupID), "DeviceControl", false);
            createdWrapperBean = new SMPPolicyUtil().deletePolicyCollectionMapping(groupID,"Device");
            dcEventLogUtil.addEvent(eventID, loginUser,  null, i18n, remarksArgs, true);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming deleteDevicePolicyToCollectionMapping response", sme);
            i18n = "smp.dcm.event.POLICY_DEPLOYMENT_DELETE_FAILED";
            eventID = 15305;
            oneLineMethodName = "POLICY_DEPLOYMENT_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventID, loginUser,  null, i18n, remarksArgs, true);
            throw sme;
        } catch (Exception ex) {
            i18n = "smp.dcm.event.POLICY_DEPLOYMENT_DELETE_FAILED";
            eventID = 15305;
            oneLineMethodName = "POLICY_DEPLOYMENT_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventID, loginUser,  null, i18n, remarksArgs, true);
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);

        }
        finally {
            SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        return createdWrapperBean;
    }


    @POST
    @Path("/policy/dpcollections")
    @Produces({"application/json", "text/plain"})
    @Consumes({"application/json", "text/plain"})
    public GroupCreatedWrapperBean addDevicePolicyToCollection(PolicyCollectionWrapperBean policyCollectionWrapperBean, @Context ContainerRequestContext requestContext) throws DCAPIException {
        String sourceMethod = "addDevicePolicyToCollection";
        ISMPPolicyDataProvider dcmDataProvider = new SMPPolicyDataProvider();
        boolean modify = false;
        Long loginId = null;
        String mimeVersion = "";
        Long customerID;
        DCUser dcUser;
        try {
            logger.log(Level.INFO, "Invoked addDevicePolicyToCollection API with groupID: ", policyCollectionWrapperBean.getResourceID());
            loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            customerID = SMPCtrlRequestUtil.getCustomerIdFromReq(requestContext);
            dcUser = SMPCtrlRequestUtil.getUser(requestContext);
            mimeVersion = ConfigCollectionUtilCore.getInstance().getMimeVersionFromContentType(requestContext);
            if (!this.validateResourceCustomerRel(policyCollectionWrapperBean.getResourceID())) {
                logger.log(Level.WARNING, "Provided groupID is not belongs to the current customer");
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "No access, Provided groupID belongs to other customer", new String[0]);
            }
            new SMPResourceService().isCGAccessible(loginId, policyCollectionWrapperBean.getResourceID(), "DeviceControl", false);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while associating policy", sme);
            throw sme;
        } catch (Exception ex) {
            SMPLogUtil.addLog(logger, Level.SEVERE, "{0} :: {1} :: Exception while forming response ", new Object[]{sourceClass, sourceMethod}, ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }

        Long collectionID = dcmDataProvider.getCollectionIDAssociatedToGroup(policyCollectionWrapperBean.getResourceID(), customerID, "Device");
        if (collectionID != null && collectionID > 0L) {
            logger.log(Level.WARNING, "No collection mapped with the provided group");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "GroupID already mapped with policies.Please edit existing instead on creating.", new String[0]);
        }
        return this.addUpdateDevicePolicyToCollection(policyCollectionWrapperBean, modify, customerID, dcUser, mimeVersion);
    }

    @PUT
    @Path("/policy/dpcollections/{groupId}")
    @Produces({"application/json", "text/plain"})
    @Consumes({"application/json", "text/plain"})
    public GroupCreatedWrapperBean updateDevicePolicyToCollection(PolicyCollectionWrapperBean policyCollectionWrapperBean, @PathParam("groupId") String groupId, @Context ContainerRequestContext requestContext, @Context HttpServletRequest httpServletRequest) throws DCAPIException {
        String sourceMethod = "updateDevicePolicyToCollection";
        boolean modify = true;
        Long loginId = null;
        String mimeVersion = "";
        Long customerID;
        DCUser dcUser;
        try {
            logger.log(Level.INFO, "Invoked addDevicePolicyToCollection API with groupID: ", policyCollectionWrapperBean.getResourceID());
            loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            customerID = SMPCtrlRequestUtil.getCustomerIdFromReq(requestContext);
            dcUser = SMPCtrlRequestUtil.getUser(requestContext);
            mimeVersion = ConfigCollectionUtilCore.getInstance().getMimeVersionFromContentType(requestContext);
            new SMPResourceService().isCGAccessible(loginId, policyCollectionWrapperBean.getResourceID(), "DeviceControl", false);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while associating policy", sme);
            throw sme;
        } catch (Exception ex) {
            SMPLogUtil.addLog(logger, Level.SEVERE, "{0} :: {1} :: Exception while forming response", new Object[]{sourceClass, sourceMethod}, ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }

        Long groupID = policyCollectionWrapperBean.getResourceID();
        if (groupID != null && groupID >= 1L) {
            if (!this.validateResourceCustomerRel(groupID)) {
                logger.log(Level.WARNING, "Provided groupID is not belongs to the current customer");
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "No access, Provided groupID belongs to other customer", new String[0]);
            } else {
                return this.addUpdateDevicePolicyToCollection(policyCollectionWrapperBean, modify, customerID, dcUser, mimeVersion);
            }
        } else {
            logger.log(Level.WARNING, "Provided groupId is invalid");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "GroupID is not valid", new String[0]);
        }
    }


    @Path("/devicepolicies")
    @Produces({"application/json", "text/plain"})
    @Consumes({"application/json", "text/plain"})
    @POST
    public DeviceCreatedWrapper addDevicePolicy(DevicePolicyWrapperBean devicePolicyWrapperBean) throws DCAPIException {
        logger.log(Level.INFO, "Invoked addDevicePolicy API");
        validateDevicePolicyWrapperBean(devicePolicyWrapperBean);
        // Action type 1 counts as a policy creation for tracking; platform defaults to 1 when unset
        if(devicePolicyWrapperBean.getDevice().getActionType() == 1){
            Integer platformID = devicePolicyWrapperBean.getDevice().getPlatformID();
            platformID = (platformID > 0 ? platformID : 1);
            new METrackerDeviceControlService().updateTechPolicyCreationCount(platformID);
        }
        return addUpdateDevicePolicy(devicePolicyWrapperBean.getDevice(), false);
    }


    @Path("/devicepolicies/{policyID}")
    @Produces({"application/json", "text/plain"})
    @Consumes({"application/json", "text/plain"})
    @PUT
    @ValidSMPPolicy(policyType = "Device")
    public DeviceCreatedWrapper updateDevicePolicy(DevicePolicyWrapperBean devicePolicyWrapperBean, @PathParam("policyID") String policyID, @Context ContainerRequestContext requestContext) throws DCAPIException {
        String sourceMethod = "updatePolicy";
        logger.log(Level.INFO, "Invoked updateDevicePolicy API");
        try {
            validateDevicePolicyWrapperBean(devicePolicyWrapperBean);
            if (!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID)))) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[0]);
            }
            DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            boolean isAdmin = user.isUserInRole("Common_Write");
            boolean isDCMAdmin = user.isUserInRole("DeviceControlMgmt_Admin");
            if (!isAdmin) {
                validateUserEditPolicyScope(devicePolicyWrapperBean.getDevice().getPolicyID(), user, isDCMAdmin);
            }
            if (devicePolicyWrapperBean.getDevice().getSummaryRequest()) {
                logger.log(Level.FINE, "Method just to update name and description");
                return updateDevicePolicySummary(devicePolicyWrapperBean.getDevice());

            }
            return addUpdateDevicePolicy(devicePolicyWrapperBean.getDevice(), true);

        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while updating policy", sme);
            throw sme;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }
    }


    @PUT
    @Path("/devicepolicies/decline/{policyID}")
    @Produces({"application/json", "text/plain"})
    @ValidSMPPolicy(policyType = "Device", policyStatus = 1)
    public CreatedWrapperBean DeclinePolicy(@PathParam("policyID") String policyID) throws DCAPIException {
        String sourceMethod = "DeclinePolicy";
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        String i18n = "smp.dcm.event.DEVICE_POLICY_DECLINE_SUCCESS";
        int eventID = 15112;
        String loginUser = "";
        Object remarksArgs = null;
        String oneLineMethodName = "DEVICE_POLICY_DECLINED_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            logger.log(Level.INFO, "Invoked publish policy API");
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            String regex = "\\d+";
            if (policyID == null || !policyID.matches(regex)) {
                logger.log(Level.WARNING, "Provided policyID is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID should be a digit", new String[0]);
            }
            if (!this.validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID)))) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[0]);
            }
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            remarksArgs = smpPolicyDataProvider.getPolicyName(Long.parseLong(policyID));
            oneLineLoggerObj.put("POLICY_ID",policyID);
            oneLineLoggerObj.put("POLICY_NAME",remarksArgs);
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Boolean result = smpPolicyDataProvider.declinePolicy(Long.parseLong(policyID), userID, customerID);
            if (result) {
                createdWrapperBean.setiD(Long.parseLong(policyID));
                dcEventLogUtil.addEvent(eventID, loginUser,  null, i18n, remarksArgs, true);
            }

        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming PolicyStatus response", sme);
            i18n = "smp.dcm.event.DEVICE_POLICY_DECLINE_FAILED";
            eventID = 15113;
            oneLineMethodName = "DEVICE_POLICY_DECLINED_FAILED";
            dcEventLogUtil.addEvent(eventID, loginUser,  null, i18n, remarksArgs, true);
            throw sme;
        } catch (Exception ex) {
            i18n = "smp.dcm.event.DEVICE_POLICY_DECLINE_FAILED";
            eventID = 15113;
            oneLineMethodName = "DEVICE_POLICY_DECLINED_FAILED";
            dcEventLogUtil.addEvent(eventID, loginUser,  null, i18n, remarksArgs, true);
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }
        finally {
            SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
        return createdWrapperBean;
    }


    @PUT
    @Path("/devicepolicies/publish/{policyID}")
    @Produces({"application/json", "text/plain"})
    @ValidSMPPolicy(policyType = "Device")
    public CreatedWrapperBean PolicyStatus(@PathParam("policyID") String policyID) throws DCAPIException {
        String sourceMethod = "PolicyStatus";
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        try {
            logger.log(Level.INFO, "Invoked publish policy API");
            SMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            String regex = "\\d+";
            if (policyID == null || !policyID.matches(regex)) {
                logger.log(Level.WARNING, "Provided policyID is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID should be a digit", new String[0]);
            }
            if(!this.validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID)))){
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[0]);
            }
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Boolean result = smpPolicyDataProvider.publishPolicy(Long.parseLong(policyID), userID, customerID);
            if (result) {
                logger.log(Level.FINEST,"Policy published successfully");
                dcmBeanProcessService.generateDevicePolicyJSON(Long.parseLong(policyID), customerID);
                logger.log(Level.FINEST,"Device Policy Json regenerated");

                ArrayList<Long> policyIDs = new ArrayList<>();
                policyIDs.add(Long.parseLong(policyID));
                int osType = new DCMDataProvider().osPlatformPolicyContains(policyIDs);
                ArrayList<Long> collectionList = new ArrayList<>(smpPolicyDataProvider.getCollectionAssociatedToPolicy(policyIDs, false).keySet());
                if(collectionList.size() > 0) {
                    logger.log(Level.FINEST,"Collection associated with those policies are increased version and regenerated.");
                    ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
                    configHandlerCore.updateVersionsAndGenerateXml(collectionList);

                    DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
                    for(Long colId : collectionList) {
                        dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
                    }
                }

                dcmBeanProcessService.generateWhiteListMetaJSON(customerID);
                logger.log(Level.FINEST,"Whitelist meta json regenerated.");

                dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
                logger.log(Level.FINEST,"Device policy meta json regenerated.");
                createdWrapperBean.setiD(Long.parseLong(policyID));
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming PolicyStatus response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }
        return createdWrapperBean;
    }

}
