package com.me.smp.dcm.api.v1.controller;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPPolicyUtil;
import com.me.smp.common.util.SMPResourceUtil;
import com.me.smp.common.util.SMPTransactionUtil;
import com.me.smp.dcm.api.v1.model.DevicePolicyWrapperBean;
import com.me.smp.dcm.api.v1.model.PolicyDeployGetWrapperBean;
import com.me.smp.dcm.api.v1.model.PolicyDeviceWrapperBean;
import com.me.smp.dcm.api.v1.model.PolicyStatusBean;
import com.me.smp.dcm.api.v1.model.SelectedList;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IPolicyDataProvider;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.transaction.TransactionManager;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

@Path("device")
public class DeviceControlController {

    private static Logger logger = Logger.getLogger("SMPAPILogger");
    private static String sourceClass = "DeviceControlController";
    DCMBeanProcessService dcmBeanProcessService=new DCMBeanProcessService();

    @Path("/devicepolicies/trash")
    @PUT
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public List trashPolicyDetails(SelectedList policies, @Context ContainerRequestContext requestContext) throws DCAPIException {

        String sourceMethod = "trashPolicyDetails";
        List<Long> trashPolicyIDs = new ArrayList<Long>();
        String i18n = "smp.dcm.event.DEVICE_POLICY_TRASH_SUCCESS";
        // Success event id. The catch blocks replace it with the matching failure id.
        int eventId = 15104;
        String oneLineMethodName="DEVICE_POLICY_TRASH_SUCCESS";
        JSONObject oneLineLoggerObj=new JSONObject();
        // Stays empty if validation fails before the login name is read, so early failure events
        // carry an empty user.
        String loginUser = "";
        Object remarksArgs = null;
        int targetResourceType = -1;
        HashMap<String,List<Long>> domainResourceMap = new HashMap();
        ArrayList<Long> deleteCollectionIDs = new ArrayList<Long>();
        ArrayList<Long> editCollectionIDs = new ArrayList<Long>();
        int osType = -1;
        logger.log(Level.INFO, "Invoked trash policy API");
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {

            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            // The customer-scope check runs before the availability check. IDs from another
            // customer therefore get 401, not 400.
            if (!validatePolicyCustomerRel(policies.getIds())) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[]{});
            }
            // A false flag means the policies must not be in trash. Restore and delete pass true
            // instead.
            if(!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "Device", false, null)){
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not available", new String[]{});
            }
            // Trash takes the user name from the auth util, while restore and delete take it from
            // the request principal.
            loginUser= ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME",remarksArgs);
            DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            boolean isAdmin = dcUser.isUserInRole("Common_Write");
            boolean isDCMAdmin = dcUser.isUserInRole("DeviceControlMgmt_Admin");
            // Users with Common_Write skip the per-user scope check. Other users are checked, and
            // the DeviceControlMgmt_Admin flag is passed along.
            if(!isAdmin) {
                validateUserDeletePolicyScope(policies.getIds(),dcUser,isDCMAdmin);
            }
            HashMap<Long,Boolean> collectionHashMap= smpPolicyDataProvider.getCollectionAssociatedToPolicy(policies.getIds(), true);
            logger.log(Level.FINEST,"Collection associated with those policies are fetched.");
            // A true value puts the collection on the delete list and a false value on the edit
            // list. Per the log message below, true marks collections that hold only the trashed
            // policies.
            for(Map.Entry<Long, Boolean> entry : collectionHashMap.entrySet()) {
                if(entry.getValue()){
                    deleteCollectionIDs.add(entry.getKey());
                }
                else{
                    editCollectionIDs.add(entry.getKey());
                }
            }

            // Trashing and the platform lookup share one transaction, so a failure in either rolls
            // back both. The collection lists above were read before this point and are not read
            // again afterwards.
            TransactionManager transactionManager = SMPTransactionUtil.startTransaction();
            boolean status = false;
            try {
                status = smpPolicyDataProvider.trashPolicy(policies.getIds());
                osType = new DCMDataProvider().osPlatformPolicyContains(policies.getIds());
                SMPTransactionUtil.commitTransaction(transactionManager);
            } catch (DCAPIException sme) {
                logger.log(Level.SEVERE, "Exception while forming trashPolicyDetails response", sme);
                SMPTransactionUtil.rollBackTransaction(transactionManager);
                throw sme;
            } catch (Exception ex) {
                logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
                ex.printStackTrace();
                SMPTransactionUtil.rollBackTransaction(transactionManager);
                // Wraps any other error as a 500. The outer DCAPIException catch passes it on
                // unchanged.
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace(), new String[]{});
            }
            // Everything in this block runs after the commit and only when trashPolicy returned
            // true. An exception here reaches the outer catch and records a failure event, even
            // though the trash itself is already committed.
            if(status){
                logger.log(Level.FINEST,"Device policy is trashed.");
                HashMap<String,Object> metaHashMap = null;
                SMPPolicyUtil smpPolicyUtil = new SMPPolicyUtil();
                SMPResourceUtil smpResourceUtil = new SMPResourceUtil();
                for(Long collnID : deleteCollectionIDs) {
                    List<Long> resourceIds = smpPolicyDataProvider.getGroupIDAssociatedToCollection(collnID);
                    // The map is passed back in, so resource domains from every deleted collection
                    // add up into one map.
                    domainResourceMap = smpPolicyDataProvider.getDomainNameResourceMap(resourceIds,domainResourceMap);
                    try {
                        // If a lookup fails, the value from the previous collection is kept, or -1
                        // if none succeeded. So the last successful collection decides the type
                        // passed to generateMetaData.
                        targetResourceType = smpResourceUtil.getTargetResourceType(resourceIds);
                    } catch (DCAPIException e) {
                        logger.log(Level.SEVERE,"Exception occurred while processing Resources Does Not belong to a Type");
                    }
                    // Only the first deleted collection supplies the metadata map; later
                    // collections never replace it.
                    if (metaHashMap == null) {
                        metaHashMap = smpPolicyDataProvider.getCollectionMetaData(collnID);
                    }
                        smpPolicyUtil.deleteCollection(collnID, "Device");
                }
                // Metadata is generated once for all deleted collections together, using the
                // osType read inside the transaction. It is skipped when nothing was deleted.
                if (deleteCollectionIDs.size()>0 && metaHashMap != null) {
                        metaHashMap.put("osType", osType);
                        smpPolicyUtil.generateMetaData(metaHashMap, domainResourceMap, customerID, targetResourceType, "Device");
                }
                logger.log(Level.FINEST,"Collections whit that particular policy alone are deleted and meta file regenerated.");
                if(editCollectionIDs.size()>0) {
                    DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
                    // Versions and XML for all edited collections are updated before any
                    // per-collection metadata is generated.
                    dcmConfigHandler.updateVersionsAndGenerateXml(editCollectionIDs);
                    for (Long colId : editCollectionIDs) {
                        dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
                    }
                }
                logger.log(Level.FINEST,"Other Collections with this policy are increased version and meta file regenerated.");
                // The customer-wide policy meta JSON is rebuilt last, after the collection
                // changes.
                dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
                logger.log(Level.FINEST,"Policy meta file regenerated.");
            }
            // The success event is recorded even when trashPolicy returned false and no cleanup
            // ran.
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            // The response echoes the requested ids as given, not a list read back from storage.
            return policies.getIds();

        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming trashPolicyDetails response", sme);
            i18n = "smp.dcm.event.DEVICE_POLICY_TRASH_FAILED";
            eventId = 15105;
            oneLineMethodName="DEVICE_POLICY_TRASH_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            throw sme;
        } catch (Exception ex) {
            i18n = "smp.dcm.event.DEVICE_POLICY_TRASH_FAILED";
            eventId = 15105;
            oneLineMethodName="DEVICE_POLICY_TRASH_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[]{});
        }
        finally{
            // Runs on every exit, so the one-line log carries the success name unless a catch
            // replaced it.
            SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
    }

    @Path("/devicepolicies/restore")
    @PUT
    @Produces({ MediaType.APPLICATION_JSON, MediaType. TEXT_PLAIN })
    public List restorePolicyDetails(SelectedList policies, @Context ContainerRequestContext requestContext) throws DCAPIException {

        String sourceMethod = "restorePolicyDetails";
        String i18n = "smp.dcm.event.DEVICE_POLICY_RESTORE_SUCCESS";
        int eventId = 15108;
        String oneLineMethodName="DEVICE_POLICY_RESTORE_SUCCESS";
        JSONObject oneLineLoggerObj=new JSONObject();
        String loginUser = "";
        Object remarksArgs = null;
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {

            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            if (!validatePolicyCustomerRel(policies.getIds())) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[]{});
            }
            // Restore only accepts policies that are currently in trash.
            if(!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "Device", true, null)){
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not in trash", new String[]{});
            }
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME",remarksArgs);
            DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            boolean isDCMAdmin = user.isUserInRole("DeviceControlMgmt_Admin");
            loginUser= user.getName();
            // Only DeviceControlMgmt_Admin skips the restore scope check. Common_Write is not
            // consulted here, unlike trash and delete.
            if (!isDCMAdmin) {
                validateUserRestorePolicyScope(policies.getIds(), user.getUserID());
            }
            logger.log(Level.INFO, "Invoked restore policy API");
            // Restore does not rebuild the policy meta JSON, unlike trash and delete.
            smpPolicyDataProvider.restorePolicy(policies.getIds(), CustomerInfoUtil.getInstance().getCustomerId());
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            return policies.getIds();

        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming restorePolicyDetails response", sme);
            i18n = "smp.dcm.event.DEVICE_POLICY_RESTORE_FAILED";
            eventId = 15109;
            oneLineMethodName="DEVICE_POLICY_RESTORE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            throw sme;
        } catch (Exception ex) {
            i18n = "smp.dcm.event.DEVICE_POLICY_RESTORE_FAILED";
            eventId = 15109;
            oneLineMethodName="DEVICE_POLICY_RESTORE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[]{});
        }
        finally{
            SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
    }

    @Path("/devicepolicies/delete")
    @PUT
    @Produces({ MediaType.APPLICATION_JSON, MediaType. TEXT_PLAIN })
    public List deletePolicyDetails(SelectedList policies,@Context ContainerRequestContext requestContext) throws DCAPIException {

        String sourceMethod = "deletePolicyDetails";
        String i18n = "smp.dcm.event.DEVICE_POLICY_DELETE_SUCCESS";
        int eventId = 15110;
        String loginUser = "";
        Object remarksArgs = null;
        String oneLineMethodName="DEVICE_POLICY_DELETE_SUCCESS";
        JSONObject oneLineLoggerObj=new JSONObject();
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            if (!validatePolicyCustomerRel(policies.getIds())) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[]{});
            }
            // Permanent delete only accepts policies already in trash, so a live policy has to be
            // trashed first.
            if(!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "Device", true, null)){
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not available", new String[]{});
            }
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME",remarksArgs);
            DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            boolean isAdmin = user.isUserInRole("Common_Write");
            boolean isDCMAdmin = user.isUserInRole("DeviceControlMgmt_Admin");
            loginUser = user.getName();
            if(!isAdmin) {
                validateUserDeletePolicyScope(policies.getIds(), user, isDCMAdmin);
            }
            logger.log(Level.INFO, "Invoked permanent delete policy API");
            // Delete and the meta JSON rebuild run without an explicit transaction. A failure in
            // the rebuild leaves the delete in place and records a failure event.
            smpPolicyDataProvider.deletePolicy(policies.getIds(), customerID);
            dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
            logger.log(Level.FINEST,"Policy meta file regenerated.");
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            return policies.getIds();

        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming deletePolicyDetails response", sme);
            i18n = "smp.dcm.event.DEVICE_POLICY_DELETE_FAILED";
            eventId = 15111;
            oneLineMethodName="DEVICE_POLICY_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            throw sme;
        } catch (Exception ex) {
            i18n = "smp.dcm.event.DEVICE_POLICY_DELETE_FAILED";
            eventId = 15111;
            oneLineMethodName="DEVICE_POLICY_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[]{});
        }
        finally{
            SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
    }

    @Path("/devicepolicies/{policyID}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON, MediaType. TEXT_PLAIN })
    public DevicePolicyWrapperBean getPolicyDetails(@PathParam("policyID") String policyID) throws DCAPIException {
        String sourceMethod = "getPolicyDetails";
        DevicePolicyWrapperBean devicePolicyWrapperBean = null;

        try {
            logger.log(Level.INFO, "Invoked getPolicyDetails  API");
            IPolicyDataProvider dcmDataProvider = new DCMDataProvider();

            // The pattern matches digits only, so parseLong never sees a sign, spaces or letters.
            // A digit string longer than the long range still fails in parseLong and ends in the
            // generic 500 branch.
            String regex = "\\d+";
            // A null or non-numeric id is rejected with 400 before any lookup.
            if(policyID == null || !policyID.matches(regex)){
                logger.log(Level.WARNING, "Provided policyId is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST,DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyId should be a digit", new String[]{});
            }

            // Scope is checked before the policy is loaded, so out-of-scope ids never reach the
            // data provider.
            if(!validatePolicyCustomerRel(Long.parseLong(policyID))){
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[]{});
            }

            devicePolicyWrapperBean = new DevicePolicyWrapperBean();
            PolicyDeviceWrapperBean policyDeviceWrapperBean = new PolicyDeviceWrapperBean();
            // The "Device" type is fixed here, so only device policies are read through this
            // endpoint.
            policyDeviceWrapperBean.fillDataFromMap(dcmDataProvider.getDevicePolicy(Long.parseLong(policyID),"Device"));
            devicePolicyWrapperBean.setDevice(policyDeviceWrapperBean);
            logger.log(Level.FINEST,"Policy data retrived");
            return devicePolicyWrapperBean;

        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming getPolicyDetails response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[]{});
        }

    }

    @Path("/alldevicepolicies")
    @GET
    @Produces({ MediaType.APPLICATION_JSON, MediaType. TEXT_PLAIN })
    public PolicyDeployGetWrapperBean getAllDevicePolicies() throws DCAPIException {
        String sourceMethod = "getAllDevicePolicies";
        PolicyDeployGetWrapperBean policyDeployGetWrapperBean = new PolicyDeployGetWrapperBean();

        try {
            logger.log(Level.INFO, "Invoked getAllDevicePolicies  API");
            List<PolicyStatusBean> policyStatusBeans = new ArrayList<PolicyStatusBean>();
            List<HashMap<String,Object>> mapList = new DCMDataProvider().getAllPolicies("Device");
            // Each row map becomes one status bean, in the order the provider returned them. An
            // empty result gives an empty list, not an error.
            for (HashMap<String,Object> map : mapList) {
                PolicyStatusBean policyStatusBean = new PolicyStatusBean();
                policyStatusBean.fillDataFromMap(map);
                policyStatusBeans.add(policyStatusBean);
            }
            policyDeployGetWrapperBean.setPolicyStatusBeans(policyStatusBeans);
            logger.log(Level.FINEST,"Policy data retrived. Total: "+policyDeployGetWrapperBean.getPolicyStatusBeans().size());
            return policyDeployGetWrapperBean;

        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[]{});
        }

    }


}
