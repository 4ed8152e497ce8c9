package com.me.smp.dcm.api.v1.controller;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.api.v1.model.helpermodel.ResourceNameBean;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.api.v1.model.AuditWrapperBean;
import com.me.smp.dcm.api.v1.model.ComputerNameWrapper;
import com.me.smp.dcm.api.v1.model.SelectedList;
import com.me.smp.dcm.api.v1.model.SystemSummaryBean;
import com.me.smp.dcm.api.v1.model.SystemUserSummaryBean;
import com.me.smp.dcm.api.v1.service.AuditBeanProcessService;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.json.simple.JSONObject;

/**
 * Device control REST endpoints. Unexpected failures are logged and reported only as a generic 500
 * DCAPIException.
 */
@Path("device")
public class DeviceControlController {

    private static Logger logger = Logger.getLogger("SMPAPILogger");
    private static String sourceClass = DeviceControlController.class.getSimpleName();

    DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();

    /**
     * Restores trashed temporary-access policies for the current customer and returns the
     * requested ids unchanged. Success and failure both write an event log entry and a one-line
     * security log entry.
     */
    @PUT
    @Path("/temporaryaccess/restore")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public List restoreTemporaryAccess(SelectedList policies, @Context SecurityContext securityContext) throws DCAPIException {
        String sourceMethod = "restoreTemporaryAccess";
        // These start as the success values. The catch blocks overwrite them so the event log and
        // the finally block report the failure instead.
        String i18n = "smp.dcm.event.TEMPORARY_ACCESS_RESTORE_SUCCESS";
        int eventId = 15208;
        String oneLineMethodName = "TEMPORARY_ACCESS_RESTORE_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        // If a failure happens before these are filled, loginUser stays empty and remarksArgs
        // stays null, so the failure event carries no user or policy names.
        String loginUser = "";
        Object remarksArgs = null;

        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {

            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();

            // Customer ownership is checked before availability, so ids of another customer get
            // 401 regardless of their state.
            if (!validatePolicyCustomerRel(policies.getIds())){
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }
            if (!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "TemporaryAccess", true, null)){
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not in trash");
            }

            logger.log(Level.INFO, "Invoked restoreTemporaryAccess  API");
         
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // Names are resolved before the scope check and the restore, so a later failure event
            // can still name the policies.
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME", remarksArgs);

            DCUser user = (DCUser) securityContext.getUserPrincipal();
            // Runs before restorePolicy, so nothing is restored if this check throws.
            validateUserDeleteTempAccessScope(policies.getIds(), user);
            smpPolicyDataProvider.restorePolicy(policies.getIds(), CustomerInfoUtil.getInstance().getCustomerId());

            // If this call throws, the generic catch also writes a failure event, even though the
            // restore has already happened.
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming restoreTemporaryAccess response", sme);

            i18n = "smp.dcm.event.TEMPORARY_ACCESS_RESTORE_FAILED";
            eventId = 15209;
            oneLineMethodName = "TEMPORARY_ACCESS_RESTORE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            throw sme;
        } catch (Exception ex) {
            i18n = "smp.dcm.event.TEMPORARY_ACCESS_RESTORE_FAILED";
            eventId = 15209;
            oneLineMethodName = "TEMPORARY_ACCESS_RESTORE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }finally{
            // Runs on both success and failure. oneLineMethodName tells which outcome is logged.
            SecurityOneLineLogger.log("Device Control",oneLineMethodName , oneLineLoggerObj, Level.INFO);
        }

        return policies.getIds();
    }

    /**
     * Same flow as restoreTemporaryAccess, but it deletes the policies. The login name comes from
     * the request principal.
     */
    @PUT
    @Path("/temporaryaccess/delete")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public List deleteTemporaryAccess(SelectedList policies, @Context SecurityContext securityContext) throws DCAPIException {
        String sourceMethod = "deleteTemporaryAccess";
        String i18n = "smp.dcm.event.TEMPORARY_ACCESS_DELETE_SUCCESS";
        int eventId = 15210;
        String loginUser = "";
        Object remarksArgs = null;
        String oneLineMethodName = "TEMPORARY_ACCESS_DELETE_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();

        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            if (!validatePolicyCustomerRel(policies.getIds())){
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }
            if (!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "TemporaryAccess", true, null)){
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not available");
            }

            logger.log(Level.INFO, "Invoked restoreTemporaryAccess  API");
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME", remarksArgs);

            DCUser user = (DCUser) securityContext.getUserPrincipal();
            // Set before the scope check, so a scope failure event still records the user.
            loginUser = user.getName();
            validateUserDeleteTempAccessScope(policies.getIds(), user);
            // Reached only after the customer, availability and user scope checks have all passed.
            smpPolicyDataProvider.deletePolicy(policies.getIds(), CustomerInfoUtil.getInstance().getCustomerId());

            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming restoreTemporaryAccess response", sme);

            i18n = "smp.dcm.event.TEMPORARY_ACCESS_DELETE_FAILED";
            eventId = 15211;
            oneLineMethodName =  "TEMPORARY_ACCESS_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            throw sme;
        } catch (Exception ex) {
            i18n = "smp.dcm.event.TEMPORARY_ACCESS_DELETE_FAILED";
            eventId = 15211;
            oneLineMethodName =  "TEMPORARY_ACCESS_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }finally{
            SecurityOneLineLogger.log("Device Control",oneLineMethodName , oneLineLoggerObj, Level.INFO);
        }

        return policies.getIds();
    }


    /**
     * Validation runs before anything is written. isModify false selects the create path of the
     * shared add/update logic.
     */
    @POST
    @Path("/auditsettings")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    @Consumes({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public CreatedWrapperBean addAuditSetting(AuditWrapperBean auditWrapperBean) throws DCAPIException {
        validateAuditWrapperBean(auditWrapperBean);
        Boolean isModify = Boolean.FALSE;
        logger.log(Level.INFO, "Invoked addAuditSetting  API");
        return addUpdateAuditSetting(auditWrapperBean, isModify);
    }

    /**
     * Same validation as addAuditSetting. isModify true selects the update path.
     */
    @PUT
    @Path("/auditsettings/{customerID}")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    @Consumes({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public CreatedWrapperBean updateAuditSetting(@PathParam("customerID") String customerId, AuditWrapperBean auditWrapperBean) throws DCAPIException {
        validateAuditWrapperBean(auditWrapperBean);
        Boolean isModify = Boolean.TRUE;
        logger.log(Level.INFO, "Invoked addAuditSetting  API");
        return addUpdateAuditSetting(auditWrapperBean, isModify);
    }

    @GET
    @Path("/auditsettings/{customerID}")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public AuditWrapperBean getAuditSetting(@PathParam("customerID") String customerID) throws DCAPIException {
        String sourceMethod = "getAuditSetting";
        AuditWrapperBean auditWrapperBean = null;
        try {
            logger.log(Level.INFO, "Invoked getAuditSetting  API");
            AuditBeanProcessService auditBeanProcessService = new AuditBeanProcessService();

            // The customer is taken from CustomerInfoUtil for the current request.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            auditWrapperBean = auditBeanProcessService.getAuditSetting(customerId);
            logger.log(Level.FINEST, "audit setting fetched for the customer.");

            return auditWrapperBean;

        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }
    }

    /**
     * startIndex, limit, searchStr and viewType are passed to the data provider as received and
     * may be null.
     */
    @GET
    @Path("/computerresources")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public ComputerNameWrapper getManagedComputers(@QueryParam("resourceID") String resourceStr, @QueryParam("searchStr") String computerStr, @QueryParam("startIndex") String startIndex, @QueryParam("limit") String limit, @QueryParam("smart") Boolean smart, @QueryParam("viewType") String viewType) throws DCAPIException {
        String sourceMethod = "getManagedComputers";
        logger.log(Level.INFO, "Invoked API : " + sourceMethod);

        ComputerNameWrapper computerNameWrapper = new ComputerNameWrapper();
        try {
            // An absent smart parameter counts as false.
            smart = smart == null ? false : smart.booleanValue();
            // A missing or non-digit resourceID becomes -1. A digit string too long for a long
            // makes parseLong throw, and that case ends as a 500.
            Long resourceID = resourceStr != null && resourceStr.matches("\\d+") ? Long.parseLong(resourceStr) : -1L;
            List<HashMap<String, Object>> mapList = new DCMDataProvider().getManagedComputers(resourceID, computerStr, CustomerInfoUtil.getInstance().getCustomerId(), startIndex, limit, smart,viewType);

            List<ResourceNameBean> resources = new ArrayList<>();
            // Each row becomes one bean, in row order. An empty result gives an empty computer
            // list.
            for (HashMap<String, Object> map : mapList) {
                ResourceNameBean resourceNameBean = new ResourceNameBean();
                resourceNameBean.fillDataFromMap(map);
                resources.add(resourceNameBean);
            }
            computerNameWrapper.setComputers(resources);

            return computerNameWrapper;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }
    }

    /**
     * At least one id is required. When both are given, resourceId wins and policyId is ignored.
     */
    @GET
    @Path("/summary/dcmpolicysummaries")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public SystemSummaryBean getSystemPolicySummary(@QueryParam("policyId") String policyId, @QueryParam("resourceId") String resourceId) throws DCAPIException {
        String sourceMethod = "getSystemPolicySummary";
        logger.log(Level.INFO, "Invoked API : " + sourceMethod);

        SystemSummaryBean systemSummaryBean = null;
        try {
            // Read up front but used only by the policy branch.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String regex = "\\d+";
            if (resourceId == null && policyId == null) {
                logger.log(Level.WARNING, "Computer id / Policy id not received");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Computer id / Policy id not received");
            } else if (resourceId != null) {
                // Checks run in this order: digits only, then user scope for the supported
                // platform, then customer relation. An empty string fails the regex and gives 400.
                if (!resourceId.matches(regex)) {
                    logger.log(Level.WARNING, "Provided computer id is not a valid digit");
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID should be a digit");
                }else if((!SMPUtil.isAuthorizedResource(Long.valueOf(Long.parseLong(resourceId)),DCMConstants.DCP_SUPPORTED_PLATFORM))){
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in User scope");
                }else if (!validateResourceCustomerRel(Long.parseLong(resourceId))){
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in scope");
                }


                systemSummaryBean = dcmBeanProcessService.getSystemPolicySummary(Long.valueOf(Long.parseLong(resourceId)));
            } else if (policyId != null) {
                if (!policyId.matches(regex)) {
                    logger.log(Level.WARNING, "Provided computer id is not a valid digit");
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID should be a digit");
                }else if (!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyId)))){
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
                }

                // The summary is computed for the logged-in user's login id.
                systemSummaryBean = dcmBeanProcessService.getPolicySummary(Long.parseLong(policyId), loginID);
            }
        } catch (DCAPIException sme) {
            // keep the request/authorization status instead of turning it into an internal error
            throw sme;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }

        return systemSummaryBean;
    }

    /**
     * Both ids must be digit-only strings. A missing, empty or non-digit value for either one
     * gives 400.
     */
    @GET
    @Path("/summary/dcmuserpolicysummaries")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public SystemUserSummaryBean getSystemSummary(@QueryParam("resourceId") String resourceId, @QueryParam("userId") String userId) throws DCAPIException {
        String sourceMethod = "getSystemSummary";
        logger.log(Level.INFO, "Invoked API : " + sourceMethod);

        SystemUserSummaryBean systemUserSummaryBean = null;
        try {
            String regex = "\\d+";
            if (resourceId != null && resourceId.matches(regex) && userId != null && userId.matches(regex)) {
            	// Customer relation is checked before user scope here, the reverse of
            	// getSystemPolicySummary. Both must pass before the summary is read.
            	if (!validateResourceCustomerRel(Long.parseLong(resourceId))){
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in scope");
                }
            	if((!SMPUtil.isAuthorizedResource(Long.valueOf(Long.parseLong(resourceId)),DCMConstants.DCP_SUPPORTED_PLATFORM))){
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in User scope");
                }
            	
                systemUserSummaryBean = dcmBeanProcessService.getSystemPolicySummary(Long.valueOf(Long.parseLong(resourceId)), Long.valueOf(Long.parseLong(userId)));
            } else {
                logger.log(Level.WARNING, "Provided computer id/ user id is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided Id should be a digit");
            }
        } catch (DCAPIException sme) {
            // keep the request/authorization status instead of turning it into an internal error
            throw sme;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }

        return systemUserSummaryBean;
    }
}
