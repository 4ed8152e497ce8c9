package com.me.smp.dcm.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupCoreUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.api.v1.model.helpermodel.UserNameBean;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.api.v1.model.PolicyCollectionWrapperBean;
import com.me.smp.dcm.api.v1.model.SelectedList;
import com.me.smp.dcm.api.v1.model.SystemUserWrapperBean;
import com.me.smp.dcm.api.v1.model.UserNameWrapperBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IDCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IPolicyDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IWhiteListDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

/**
 * JAX-RS resource for device-control endpoints under "device". Every method reports errors as
 * DCAPIException: its own checks keep their status, and any other exception becomes a 500 with a
 * generic message.
 */
@Path("device")
public class DeviceControlController {

    private static Logger logger = Logger.getLogger("SMPAPILogger");

    private static String sourceClass = "DeviceControlController";
    
    /**
     * One service instance per controller instance, shared by every endpoint method here.
     */
    DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();

    /**
     * method to restore the trusted devices which is inside the trash
     *
     * @param whiteListIDs
     * @return
     * @throws DCAPIException
     */
    @PUT
    @Path("/whitelists/restore")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    @Consumes({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public java.util.List restoreWhitelistByID(SelectedList whiteListIDs) throws DCAPIException {
        final String sourceMethod = "restoreWhiteListByID";
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        String i18n = "smp.dcm.event.WL_RESTORE_SUCCESS";
        int eventId = 15008;
        String oneLineMethodName = "TRUSTED_DEVICE_RESTORE_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        // If getLoginName throws, loginUser keeps this initial value and the failure event is
        // logged with it.
        String loginUser = "";
        Object remarksArgs = null;
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            logger.log(Level.INFO, "Invoked restoreWhitelistByID API");
            IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
            // Fetching the logged-in user and validating the whitelists
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // Scope is checked before trash state. An out-of-scope id therefore gets UNAUTHORIZED
            // and never reaches the trash lookup.
            if (!validateWhiteListCustomerRel(whiteListIDs.getIds())) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "whiteListID provided not in scope",new String[0]);
            }
            if(!whiteListDataProvider.isWhiteListAvailable(whiteListIDs.getIds(), true)) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID provided not in trash",new String[0]);
            }
            // This is the last gate before the restore. All three checks take the whole id list,
            // so a single failing id rejects the entire request.
            if (!validateUserToTrustedDevice(whiteListIDs.getIds(), 3)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD.RESTORE_DELETE_ERROR", new Object[0]),new String[0]);
            }
            // Restoring
            remarksArgs = dcmBeanProcessService.trimTrialingComma(whiteListDataProvider.getWhiteListNames(whiteListIDs.getIds()));
            oneLineLoggerObj.put("WHITE_LIST_NAME", remarksArgs);
            whiteListDataProvider.restoreWhiteList(whiteListIDs.getIds());
            // Logging the event
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming restoreWhitelistByID response", sme);
            // Failure uses event 15009 in place of 15008. remarksArgs is still null if the failure
            // came before the names were fetched.
            eventId = 15009;
            oneLineMethodName = "TRUSTED_DEVICE_RESTORE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            throw sme;
        } catch (Exception ex) {
            eventId = 15009;
            oneLineMethodName = "TRUSTED_DEVICE_RESTORE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw  new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!",new String[0]);
        } finally {
            // Runs on success and on failure. The catch blocks switch oneLineMethodName to the
            // FAILED value before this line runs.
            SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO); //No I18N
        }
        // Echoes the ids from the request unchanged.
        return whiteListIDs.getIds();
    }

    /**
     * Activate a trusted device using whitelistID.
     *
     * @param whiteListID
     * @return
     * @throws DCAPIException
     */
    @PUT
    @Path("/whitelists/publish/{whiteListID}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    @Consumes({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public CreatedWrapperBean activateWhitelistByID(@PathParam("whiteListID") String whiteListID
    ) throws DCAPIException {
        final String sourceMethod = "activateWhitelistByID";
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        List<Long> whiteListIDs = new ArrayList<>();
        try {
            logger.log(Level.INFO, "Invoked restoreWhitelistByID API for whitelist id: ", whiteListID);
            IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
            String regex = "\\d+"; //No I18N
            // The digit-only check rejects null, signs and blanks with a 400. A digit string too
            // large for a long still makes parseLong throw, and that surfaces as a 500.
            if (whiteListID == null || !whiteListID.matches(regex)) {
                logger.log(Level.WARNING, "Provided whitelist id is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID should be a digit",new String[0]);
            }
            whiteListIDs.add(Long.parseLong(whiteListID));
            // Validating WhiteList Associated
            if (!validateWhiteListCustomerRel(whiteListIDs)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "whiteListID provided not in scope",new String[0]);
            }
            // The steps that follow must keep this order. They activate the whitelist, bump the
            // versions of its device policies, rebuild the policy meta JSON, re-version the
            // collections, and then regenerate per-collection metadata. Each step reads what the
            // previous one wrote.
            whiteListDataProvider.activateWhiteList(whiteListIDs);
            createdWrapperBean.setiD(Long.parseLong(whiteListID));
            logger.log(Level.FINEST, "whitelist updated");

            //update the associated device policies
            IPolicyDataProvider policyDataProvider = new DCMDataProvider();
            // The id comes back from the bean, which holds the same value parsed from the path.
            List<Long> policyIDs = policyDataProvider.getPolicies(createdWrapperBean.getiD());
            dcmBeanProcessService.validateWLandGeneratePolicyJSON(policyIDs);
            logger.log(Level.FINEST, "policies related to whitelist fetched. Count: ", policyIDs.size());
            policyDataProvider.updateDevicePolicyVersion(policyIDs, createdWrapperBean.getiD());
            logger.log(Level.FINEST, "Version updated for those device policies");
            
            //regenerate device policy meta json
            dcmBeanProcessService.generateDevicePolicyMetaJSON(CustomerInfoUtil.getInstance().getCustomerId());
            logger.log(Level.FINEST, "Device policies meta file recreated");
            
            //Generate DC meta json
            //get collection ids
            ArrayList<Long> collectionIds = new ArrayList<>(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIDs, false).keySet());

            //create new version for the collection
            ConfigHandlerCore configHandlerCore = new ConfigHandlerCore(); 
            configHandlerCore.updateVersionsAndGenerateXml(collectionIds);
            
            // The OS type is computed once across all affected policies and applied to every
            // collection in the loop.
            int osType = new DCMDataProvider().osPlatformPolicyContains(policyIDs);
            DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            for (Long colId : collectionIds) {
                dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
            }
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming restoreWhitelistByID response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw  new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!",new String[0]);
        }
        return createdWrapperBean;
    }

    /**
     * method to Delete the trusted devices which is inside the trash
     *
     * @param whiteListIDs
     * @return
     * @throws DCAPIException
     */
    @PUT
    @Path("/whitelists/delete")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    @Consumes({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public java.util.List deleteWhitelistByID(SelectedList whiteListIDs) throws DCAPIException {
        // Mirrors restoreWhitelistByID, using delete and the 15010/15011 events.
        final String sourceMethod = "deleteWhitelistByID";
        String i18n = "smp.dcm.event.WL_DELETE_SUCCESS";
        int eventId = 15010;
        String oneLineMethodName = "TRUSTED_DEVICE_DELETE_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        String loginUser = "";
        Object remarksArgs = null;
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
            // Fetching the logged-in user and validating the whitelists
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            if (!validateWhiteListCustomerRel(whiteListIDs.getIds())) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "whiteListID provided not in scope",new String[0]);
            }
            if(!whiteListDataProvider.isWhiteListAvailable(whiteListIDs.getIds(), true)) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID provided not in trash",new String[0]);
            }
            // The delete path passes 4 to the same user check that restore calls with 3.
            if (!validateUserToTrustedDevice(whiteListIDs.getIds(), 4)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD.RESTORE_DELETE_ERROR", new Object[0]),new String[0]);
            }
            // Deleting
            remarksArgs = dcmBeanProcessService.trimTrialingComma(whiteListDataProvider.getWhiteListNames(whiteListIDs.getIds()));
            oneLineLoggerObj.put("WHITE_LIST_NAME", remarksArgs);
            // Runs only after the scope, trash and user checks. A rejected request never deletes
            // anything.
            whiteListDataProvider.deleteWhiteList(whiteListIDs.getIds());
            // Logging the event
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming deleteWhitelistByID response", sme);
            // Event 15011 replaces 15010 on failure. The finally block then logs
            // TRUSTED_DEVICE_DELETE_FAILED.
            eventId = 15011;
            oneLineMethodName = "TRUSTED_DEVICE_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            throw sme;
        } catch (Exception ex) {
            eventId = 15011;
            oneLineMethodName = "TRUSTED_DEVICE_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw  new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!",new String[0]);
        } finally {
            SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO); //No I18N
        }
        return whiteListIDs.getIds();
    }

    /**
     * method to return the users for search
     *
     * @param userStr
     * @param startIndex
     * @param limit
     * @param smart
     * @param viewType
     * @return
     * @throws DCAPIException
     */
    @GET
    @Path("/users")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public UserNameWrapperBean getUsersForSearch(@QueryParam("searchStr") String userStr, @QueryParam("startIndex") String startIndex, @QueryParam("limit") String limit, @QueryParam("smart") Boolean smart,
                                                 @QueryParam("viewType") String viewType)
            throws DCAPIException {
        final String sourceMethod = "getUsersForSearch";
        UserNameWrapperBean users = null;
        try {
            logger.log(Level.INFO, "Invoked getUsersForSearch API with search string: ", userStr);
            // smart is optional and defaults to false when the query omits it.
            smart = smart == null ? false : smart;
            users = new UserNameWrapperBean();
            IDCMDataProvider dcmDataProvider = new DCMDataProvider();
            List<HashMap<String, Object>> mapList = dcmDataProvider.getUsersAlternate(userStr, startIndex, limit, smart, viewType);
            List<UserNameBean> userNameBeans = new ArrayList();
            // Each row map becomes one UserNameBean. An empty result gives an empty users list,
            // not null.
            for (HashMap<String, Object> map : mapList) {
                UserNameBean userNameBean = new UserNameBean();
                userNameBean.fillDataFromMap(map);
                userNameBeans.add(userNameBean);
            }
            users.setUsers(userNameBeans);
            logger.log(Level.FINEST, "Users obtained for the search. Count:", users.getUsers().size());
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw  new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!",new String[0]);
        }
        return users;
    }

    /**
     * method to return the system users of a resource for search,
     * or the users for search when no resource is given
     *
     * @param resourceId
     * @param userStr
     * @param startIndex
     * @param limit
     * @return
     * @throws DCAPIException
     */
    @GET
    @Path("/systemusers")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public SystemUserWrapperBean getSystemUsersForSearch(@QueryParam("resourceId") String resourceId, @QueryParam("searchStr") String userStr,
                                                         @QueryParam("startIndex") String startIndex,
                                                         @QueryParam("limit") String limit)
            throws DCAPIException {
        final String sourceMethod = "getSystemUsersForSearch";
        SystemUserWrapperBean users = null;
        try {
            logger.log(Level.INFO, "Invoked getUsersForSearch API with search string: ", userStr);
            users = new SystemUserWrapperBean();
            IDCMDataProvider dcmDataProvider = new DCMDataProvider();
            List<HashMap<String, Object>> mapList;
            // With a resourceId, the resource must pass both the customer check and the user
            // authorization check for the supported platform. Only then are its system users
            // listed.
            if (resourceId != null) {
                // resourceId is not digit-checked. A non-numeric value makes parseLong throw, and
                // the caller sees a 500.
                if (!validateResourceCustomerRel(Long.parseLong(resourceId))) {
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in scope",new String[0]);
                }
                if (!SMPUtil.isAuthorizedResource(Long.parseLong(resourceId), DCMConstants.DCP_SUPPORTED_PLATFORM)) {
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in User scope",new String[0]);
                }
                // In this branch startIndex and limit are ignored and only the search string
                // filters.
                mapList = dcmDataProvider.getSystemUsers(Long.parseLong(resourceId), userStr);
            } else {
                // Without a resource, this falls back to the general user search with smart off
                // and no viewType.
                mapList = dcmDataProvider.getUsersAlternate(userStr, startIndex, limit, Boolean.FALSE, null);
            }
            List<UserNameBean> userNameBeans = new ArrayList();
            for (HashMap<String, Object> map : mapList) {
                UserNameBean userNameBean = new UserNameBean();
                userNameBean.fillDataFromMap(map);
                userNameBeans.add(userNameBean);
            }
            users.setUsers(userNameBeans);
            logger.log(Level.FINEST, "Users obtained for the search. Count:", users.getUsers().size());
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw  new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!",new String[0]);
        }
        return users;
    }



    /**
     * method to fetch the associated policies to be deployed in a CG
     * @param groupID
     * @param requestContext
     * @return
     * @throws DCAPIException
     *
     */
    @GET
    @Path("/policy/dpcollections/{groupID}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public PolicyCollectionWrapperBean getGroupPolicyDeployDetails(@PathParam("groupID") String groupID,
                                                                   @Context ContainerRequestContext requestContext
    ) throws DCAPIException {
        final String sourceMethod = "getGroupPolicyDeployDetails";
        PolicyCollectionWrapperBean policyCollectionWrapperBean = null;
        try {
            // The principal must be a DCUser. Any other principal type throws ClassCastException
            // and the caller sees a 500.
            DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            // Holders of Common_Write skip the group membership and scope checks below.
            boolean isAdmin = dcUser.isUserInRole("Common_Write");

            // Sharing settings are read before groupID is validated, so they are fetched even for
            // requests later rejected with a 400.
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            Map<String, Boolean> settings = CustomGroupCoreUtil.getStaticCGShareSettings(customerId);
            // A sharing key missing from the settings counts as disabled, which sends non-admin
            // users through the stricter group check.
            Boolean isEqualSetSharingEnabled =  settings.get("EQUAL_SET_SHARING") !=null?settings.get("EQUAL_SET_SHARING"): Boolean.FALSE;
            Boolean isSubSetSharingEnabled =  settings.get("SUB_SET_SHARING") !=null?settings.get("SUB_SET_SHARING"): Boolean.FALSE;
            Boolean isSuperSetSharingEnabled =  settings.get("SUPER_SET_SHARING") !=null?settings.get("SUPER_SET_SHARING"): Boolean.FALSE;

            logger.log(Level.INFO, "Invoked getGroupPolicyDeployDetails API with groupID: ", groupID);
            ISMPPolicyDataProvider policyDataProvider = new SMPPolicyDataProvider();
            String regex = "\\d+"; //No I18N
            if (groupID == null || !groupID.matches(regex)) {
                logger.log(Level.WARNING, "Provided groupID is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "groupID should be a digit",new String[0]);
            }
            // The group must belong to the current customer before any per-user check runs.
            if (!validateResourceCustomerRel(Long.parseLong(groupID))) {
                logger.log(Level.WARNING, "Provided groupID is not belongs to the current customer");
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "No access, Provided groupID belongs to other customer",new String[0]);
            }

            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Long loginId =  ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Long scopeID =  dcUser.getScope();
            // The per-group access check runs only for users without Common_Write, and only when
            // at least one of the three sharing modes is off. Such a user passes if listed on the
            // group; otherwise the module-scope check decides.
            if ((!isEqualSetSharingEnabled || !isSubSetSharingEnabled || !isSuperSetSharingEnabled) && !isAdmin) {
                logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
                // Membership is tested by login id, while the module-scope check below also takes
                // the user id and scope.
                if (!SoMUserHandler.getUserListForCG(Long.parseLong(groupID)).contains(loginId)) {
                    if ((new SMPResourceService()).isOutOfScopeCGBasedOnModule(Long.parseLong(groupID), userID, loginId, scopeID, "DEVICE_CONTROL")) {
                        logger.log(Level.WARNING, "user {0} is not a authorized user", new Object[]{loginId});
                        // This endpoint answers FORBIDDEN here, while the scope checks elsewhere
                        // in this class answer UNAUTHORIZED.
                        throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED, "You don't have access to the selected group",new String[0]);
                    }
                }
            }
            Long collectionID = policyDataProvider.getCollectionIDAssociatedToGroup(Long.parseLong(groupID), "Device");
            // A null or non-positive collection id means no device policies are mapped to the
            // group. That is reported as a 400, not as an empty result.
            if (collectionID == null || collectionID < 1) {
                logger.log(Level.WARNING, "No collections mapped with the provided group id.");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "GroupID has no polices mapped.",new String[0]);
            }
            //Construct output object
            policyCollectionWrapperBean = dcmBeanProcessService.constructGrouppolicyBean(Long.parseLong(groupID), "Device");
            logger.log(Level.FINEST, "Deployment data fetched for the group");
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming getGroupPolicyDeployDetails response", sme);
            throw sme;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw  new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!",new String[0]);
        }
        return policyCollectionWrapperBean;
    }

}
