package com.me.smp.dcm.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.smp.common.alerts.AlertAPIUtil;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.restapi.annotations.ValidSMPPolicy;
import com.me.smp.common.util.SMPTransactionUtil;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.api.v1.model.SelectedList;
import com.me.smp.dcm.api.v1.model.TACreatedWrapperBean;
import com.me.smp.dcm.api.v1.model.TAMailBean;
import com.me.smp.dcm.api.v1.model.TemporaryAccessWrapperBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.api.v1.service.StreamingOutputImpl;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.dataprovider.dcm.ITemporaryAccessDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.TemporaryAccessDataProvider;
import com.me.smp.dcm.core.handler.temporaryaccess.TemporaryAccessHandler;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.transaction.TransactionManager;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.StreamingOutput;

import org.json.simple.JSONObject;

/**
 * Each endpoint that takes a policy ID checks the policy against the user's customer first, then
 * checks the policy's computer against the user's scope.
 */
@Path("device")
public class DeviceControlController {

    private static Logger logger = Logger.getLogger("SMPAPILogger");
    /**
     * This is used as the source class in logp calls, next to each method's sourceMethod.
     */
    private static String sourceClass = DeviceControlController.class.getSimpleName();
    DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();

    /**
     * Get the Temporary Access details.
     */
    @GET
    @Path("/temporaryaccess/{policyID}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public TemporaryAccessWrapperBean getTemporaryAccessDetails(@PathParam("policyID") String policyID)
    throws DCAPIException {
        final String sourceMethod = "getTemporaryAccessDetails";
        TemporaryAccessWrapperBean temporaryAccessWrapperBean = null;
        long policyIDLong;
        try {
            logger.log(Level.INFO, "Invoked getPolicyDetails  API  with policyID: ", policyID);
            ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
            // Digits only: this rejects null, empty, signed and non-numeric IDs with 400. A digit
            // string beyond the long range, such as 99999999999999999999, still passes here, and
            // parseLong then throws into the generic catch, giving 500.
            String regex = "\\d+";
            if (policyID == null || !policyID.matches(regex)) {
                logger.log(Level.WARNING, "Provided policyId is not a valid digit");
                throw new DCAPIException(Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Temporary Access Policy ID should be a digit");
            }

            // The customer check runs before any policy data is read, so a policy of another
            // customer is rejected with 401 and nothing about it is loaded.
            if(!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID)))){
                logger.log(Level.WARNING, "user and policy customer Id mismatched");
                throw new DCAPIException(Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }

            policyIDLong = Long.parseLong(policyID);
            // The computer scope is checked against the computer stored on the policy, not against
            // anything the caller sends.
            Long resourceId = temporaryAccessDataProvider.getTAPolicyResource(policyIDLong, false);
            if(!SMPUtil.isAuthorizedResource(resourceId, DCMConstants.DCP_SUPPORTED_PLATFORM)){
                logger.log(Level.WARNING, "User don't have access to the selected computer/Computer is not managed");
                throw new DCAPIException(Status.FORBIDDEN, DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "You don't have access to the selected computer/Computer is not managed");
            }

            temporaryAccessWrapperBean = new TemporaryAccessWrapperBean();
            temporaryAccessWrapperBean.fillDataFromMap(temporaryAccessDataProvider.getTemporaryAccessDetails(policyIDLong, "TemporaryAccess"));
            logger.log(Level.FINEST, "Temporary access policy details fetched.");
        }
        catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming getTemporaryAccessDetails response", sme);
            throw sme;
        }
        catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }
        return temporaryAccessWrapperBean;
    }

    /**
     * Add the Temporary Access policy.
     */
    @POST
    @Path("/temporaryaccess")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    @Consumes({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public TACreatedWrapperBean addTemporaryAccessPolicy(TemporaryAccessWrapperBean temporaryAccessWrapperBean)
    throws DCAPIException {
        // false selects the create path of the shared add/update method. The update endpoint
        // passes true.
        Boolean isModify = false;
        logger.log(Level.INFO, "Invoked addTemporaryAccessPolicy  API");

        // There is no try block here, so exceptions from the scope check or from the shared
        // add/update path reach the caller unwrapped.
        if(!SMPUtil.isAuthorizedResource(temporaryAccessWrapperBean.getComputerID(), DCMConstants.DCP_SUPPORTED_PLATFORM)){
            throw new DCAPIException(Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED, "Computer provided not in User scope");
        }

        return addUpdateTemporaryAccessPolicy(temporaryAccessWrapperBean,isModify);
    }

    /**
     * Send the access code file to the mail id.
     */
    @POST
    @Path("/temporaryaccess/{policyId}/mail")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    @Consumes({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public TACreatedWrapperBean sendTemporaryAccessCodeMail(@PathParam("policyId") String policyId, TAMailBean taMailBean)
    throws DCAPIException {
        final String sourceMethod = "sendTemporaryAccessCodeMail";
        TACreatedWrapperBean taCreatedWrapperBean = null;
        try {
            // This ID is not checked against a pattern first, so a non-numeric value throws
            // NumberFormatException and returns 500, not 400 as the GET endpoint does.
            if(!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyId)))){
                throw new DCAPIException(Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }

            ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
            Long resourceId = temporaryAccessDataProvider.getTAPolicyResource(Long.parseLong(policyId), false);
            if(!SMPUtil.isAuthorizedResource(resourceId, DCMConstants.DCP_SUPPORTED_PLATFORM)){
                logger.log(Level.WARNING, "User don't have access to the selected computer/Computer is not managed");
                throw new DCAPIException(Status.FORBIDDEN, DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "You don't have access to the selected computer/Computer is not managed");
            }

            // This check comes before any code rotation, so no code is changed when mail cannot be
            // sent.
            if(!ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()){
                logger.log(Level.WARNING, "Mail server not configured. but try TA mail.");
                throw new DCAPIException(Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Configure mail server to sent email.");
            }
            TemporaryAccessHandler temporaryAccessHandler = new TemporaryAccessHandler();
            // The code is rotated before the details are read, so the map below and the mailed
            // file hold the new code rather than the stale one.
            if (temporaryAccessHandler.validateTAUpdateTime(Long.parseLong(policyId))) {
                temporaryAccessHandler.updateNewEncryptedTACode(Long.parseLong(policyId));
            }

            taMailBean.setSubject(I18N.getMsg("smp.dcm.TA_MAIL_KEY"));
            HashMap<String, Object> map = temporaryAccessDataProvider.getTemporaryAccessDetails(Long.parseLong(policyId), "TemporaryAccess");
            // The map must contain accessCode and policyName. A missing key throws
            // NullPointerException, which the generic catch turns into 500.
            String content = map.get("accessCode").toString();
            taMailBean.setBodyContent(dcmBeanProcessService.getTAMailBody(I18N.getMsg("smp.dcm.ta.mailtemplate.ACCESS_KEY"), map));
            String file = dcmBeanProcessService.generateTAKFile(map.get("policyName").toString(), content);
            // When no file is produced, the mail is still sent, without an attachment.
            taMailBean.setAttachment(file != null ? new String[]{file} : null);
            MailDetails mailObj = dcmBeanProcessService.getMailObject(taMailBean);
            ApiFactoryProvider.getMailSettingAPI().sendMail(mailObj);
            // The temporary access code file is removed by policy name once sendMail has returned.
            dcmBeanProcessService.deleteTAKFile(map.get("policyName").toString());
            taCreatedWrapperBean = new TACreatedWrapperBean();
            taCreatedWrapperBean.setPolicyID(Long.parseLong(policyId));
            return taCreatedWrapperBean;
        }
        catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming trashTemporaryAccess response", sme);
            throw sme;
        }
        catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }
    }

    /**
     * Get the Access code for Temporary Access policy.
     */
    @GET
    @Path("/temporaryaccess/accesscode/{policyID}")
    public Response getAccessFile(@PathParam("policyID") String policyID) throws DCAPIException {
        final String sourceMethod = "getAccessFile";
        logger.log(Level.INFO, "Invoked getAccessFile temporaryaccess  API");

        try {
            long policyIDLong;
            // As in the mail endpoint, a non-numeric ID throws NumberFormatException. Here any
            // non-API exception is only logged, and the method returns null.
            if(!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID)))){
                throw new DCAPIException(Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }

            ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
            Long resourceId = temporaryAccessDataProvider.getTAPolicyResource(Long.parseLong(policyID), false);
            if(!SMPUtil.isAuthorizedResource(resourceId, DCMConstants.DCP_SUPPORTED_PLATFORM)){
                logger.log(Level.WARNING, "User don't have access to the selected computer/Computer is not managed");
                throw new DCAPIException(Status.FORBIDDEN, DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "You don't have access to the selected computer/Computer is not managed");
            }

            TemporaryAccessHandler temporaryAccessHandler = new TemporaryAccessHandler();
            // The access code is rotated before the stream is built, so the downloaded file
            // carries the current code.
            if (temporaryAccessHandler.validateTAUpdateTime(Long.parseLong(policyID))) {
                temporaryAccessHandler.updateNewEncryptedTACode(Long.parseLong(policyID));
            }
            policyIDLong = Long.parseLong(policyID);
            TemporaryAccessWrapperBean temporaryAccessWrapperBean = new TemporaryAccessWrapperBean();
            temporaryAccessWrapperBean.fillDataFromMap(temporaryAccessDataProvider.getTemporaryAccessDetails(policyIDLong, "TemporaryAccess"));
            // The policy name becomes both a local file name and part of the content-disposition
            // header, so names that fail this check end the request with a null Response, which
            // JAX-RS sends as 204 No Content.
            if (FileUploadUtil.hasVulnerabilityInFileName(temporaryAccessWrapperBean.getPolicyName())) {
                logger.log(Level.WARNING, "Invalid Policy name");
                return null;
            }
            StreamingOutput streamingOutput = new StreamingOutputImpl(Long.parseLong(policyID));
            // The same StreamingOutput is written once here into a local file named after the
            // policy, relative to the process working directory, and again by the runtime as the
            // response body.
            try (OutputStream output = new FileOutputStream(temporaryAccessWrapperBean.getPolicyName() + ".tac")) {
                streamingOutput.write(output);
            }
            // The download name is the policy name plus ".tac". This relies on the file name check
            // above.
            return Response.ok(streamingOutput, "application/octet-stream").header("content-disposition", "attachment; filename = " + temporaryAccessWrapperBean.getPolicyName() + ".tac")
                    .build();

        }
        catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
            throw sme;
        }
        catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
        }
        return null;
    }

    /**
     * Update the Temporary Access policy.
     */
    @PUT
    @Path("/temporaryaccess/{policyID}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    @Consumes({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    @ValidSMPPolicy(policyType = "TemporaryAccess")
    public TACreatedWrapperBean updateTemporaryAccessPolicy(@PathParam("policyID") String policyID, TemporaryAccessWrapperBean temporaryAccessWrapperBean, @Context SecurityContext securityContext)
    throws DCAPIException {
        final String sourceMethod = "updateTemporaryAccessPolicy";
        Boolean isModify = true;
        logger.log(Level.INFO, "Invoked updateTemporaryAccessPolicy  API");
        try {
            if(!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID)))){
                throw new DCAPIException(Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }

            if(!SMPUtil.isAuthorizedResource(temporaryAccessWrapperBean.getComputerID(), DCMConstants.DCP_SUPPORTED_PLATFORM)){
                throw new DCAPIException(Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED, "Computer provided not in User scope");
            }

            // A summary request returns before any action type handling, so it changes only the
            // name and description and skips the state change validation.
            if (temporaryAccessWrapperBean.getSummaryRequest()) {
                logger.log(Level.FINE, "Method just to update name and description");
                return updateTemporaryAccessPolicySummary(temporaryAccessWrapperBean);
            }
            // action type 5 declines the temporary access request
            if (temporaryAccessWrapperBean.getActionType().intValue() == 5) {
                return declineTemporaryAccessPolicy(temporaryAccessWrapperBean);
            }
            // The state change is validated only for requests that are neither summary updates nor
            // declines.
            validateTAStateChange(temporaryAccessWrapperBean.getPolicyID(), temporaryAccessWrapperBean.getActionType());

            return addUpdateTemporaryAccessPolicy(temporaryAccessWrapperBean,isModify);
        }
        catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming updateTemporaryAccessDetails response", sme);
            throw sme;
        }
        catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }
    }

    /**
     * Trash the Temporary access policy.
     */
    @PUT
    @Path("/temporaryaccess/trash")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public List trashTemporaryAccess(SelectedList policies, @Context SecurityContext securityContext) throws DCAPIException {
        final String sourceMethod = "trashTemporaryAccess";
        String msgKey = "smp.dcm.event.TEMPORARY_ACCESS_TRASH_SUCCESS";
        // 15204 is the success event code and 15205 the failure code. Every failure path changes
        // msgKey, eventLogCode and oneLineKey together so the event log and the one-line log
        // agree.
        int eventLogCode = 15204;
        String oneLineKey = "TEMPORARY_ACCESS_TRASH_SUCCESS";

        JSONObject oneLineLoggerObj = new JSONObject();
        // Until they are filled in, loginUser stays empty and remarksArgs null, so failures in the
        // scope or availability checks log their event with these defaults.
        String loginUser = "";
        Object remarksArgs = null;
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();

        try{
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();

            // The order is customer scope, then policy availability, then name lookup, so names
            // are fetched only for IDs that passed both checks.
            if(!validatePolicyCustomerRel(policies.getIds())){
                throw new DCAPIException(Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }
            if(!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "TemporaryAccess", false, null)){
                throw new DCAPIException(Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not available");
            }
            logger.log(Level.INFO, "Invoked trashTemporaryAccess  API");

            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME", remarksArgs);

            DCUser user = (DCUser) securityContext.getUserPrincipal();
            // The per-user delete scope is checked before the transaction starts, so a rejection
            // here needs no rollback.
            validateUserDeleteTempAccessScope(policies.getIds(), user);

            // The transaction spans only trashPolicy. It is committed before the alert cleanup and
            // the event log entry.
            TransactionManager transactionManager = SMPTransactionUtil.startTransaction();
            try {
                final boolean status = smpPolicyDataProvider.trashPolicy(policies.getIds());
                logger.log(Level.FINEST, "Temporary access policy trashed.");
                SMPTransactionUtil.commitTransaction(transactionManager);
                // Alerts are cleared and the success event is logged only when trashPolicy reports
                // true. On false, the IDs are still returned with no event.
                if (status) {
                    AlertAPIUtil alertAPIUtil = new AlertAPIUtil();
                    ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();

                    for (Long policyID : policies.getIds()) {
                        // Each trashed policy's computerID is looked up to clear that computer's
                        // agent request alert. The cast expects a Long under this key.
                        HashMap<String, Object> taDetails = temporaryAccessDataProvider.getTemporaryAccessDetails(policyID, "TemporaryAccess");
                        alertAPIUtil.removeTAAgentRequestAlertWithPolicy((Long) taDetails.get("computerID"));
                    }
                    dcEventLogUtil.addEvent(eventLogCode, loginUser, null, msgKey, remarksArgs, true);
                }
            }
            catch (DCAPIException sme) {
                SMPTransactionUtil.rollBackTransaction(transactionManager);
                msgKey = "smp.dcm.event.TEMPORARY_ACCESS_TRASH_FAILED";
                eventLogCode = 15205;
                oneLineKey = "TEMPORARY_ACCESS_TRASH_FAILED";
                dcEventLogUtil.addEvent(eventLogCode, loginUser, null, msgKey, remarksArgs, true);
                logger.log(Level.SEVERE, "Exception while forming trashTemporaryAccess response", sme);
                throw sme;
            }
            catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while forming trashTemporaryAccess response", ex);
                SMPTransactionUtil.rollBackTransaction(transactionManager);
                msgKey = "smp.dcm.event.TEMPORARY_ACCESS_TRASH_FAILED";
                eventLogCode = 15205;
                oneLineKey = "TEMPORARY_ACCESS_TRASH_FAILED";

                logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
                throw new DCAPIException(Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
            }finally {
                // The one-line security log uses whatever key is current, so the catch blocks
                // above must switch oneLineKey to the failure key before this runs.
                SecurityOneLineLogger.log("Device Control",oneLineKey, oneLineLoggerObj, Level.INFO);
            }
        }
        catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming trashTemporaryAccess response", sme);
            msgKey = "smp.dcm.event.TEMPORARY_ACCESS_TRASH_FAILED";
            eventLogCode = 15205;
            oneLineKey = "TEMPORARY_ACCESS_TRASH_FAILED";
            dcEventLogUtil.addEvent(eventLogCode, loginUser, null, msgKey, remarksArgs, true);
            throw sme;
        }
        catch (Exception ex) {
            msgKey = "smp.dcm.event.TEMPORARY_ACCESS_TRASH_FAILED";
            eventLogCode = 15205;
            oneLineKey = "TEMPORARY_ACCESS_TRASH_FAILED";
            dcEventLogUtil.addEvent(eventLogCode, loginUser, null, msgKey, remarksArgs, true);
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }finally {
            SecurityOneLineLogger.log("Device Control",oneLineKey, oneLineLoggerObj, Level.INFO);
        }

        // The ID list is returned exactly as the caller sent it.
        return policies.getIds();
    }

}
