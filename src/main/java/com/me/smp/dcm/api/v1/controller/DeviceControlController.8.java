package com.me.smp.dcm.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.api.v1.model.DeviceManagerWrapper;
import com.me.smp.dcm.api.v1.model.FavReportWrapper;
import com.me.smp.dcm.api.v1.model.FavouriteReportWrapperBean;
import com.me.smp.dcm.api.v1.model.FileOperationType;
import com.me.smp.dcm.api.v1.model.FileOperationTypeWrapper;
import com.me.smp.dcm.api.v1.model.FileShadowSettingsBean;
import com.me.smp.dcm.api.v1.model.OnDemandReportBean;
import com.me.smp.dcm.api.v1.model.TrustedDeviceFileAccessBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.constant.DCMDataConstants;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FavouriteReportDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IDCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IPolicyDataProvider;
import com.me.smp.dcm.core.metracking.METrackerDeviceControlService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

/*
 * REST endpoints for device control: trusted device file access, file operation types,
 * SMTP status, on-demand reports, device manager lookups, favourite reports and MEtrack events.
 */
@Path("device")
public class DeviceControlController {

	private static Logger logger = Logger.getLogger("SMPAPILogger");

	private static String sourceClass = "DeviceControlController";


	/**
	 * One service instance is shared by all handlers of this controller instance.
	 */
	DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();

	/**
	 * Get TrustedDeviceFileAccess report
	 * 
	 * @param whiteListId
	 * @param policyId
	 * @param resourceId
	 * @param userId
	 * @return TrustedDeviceFileAccessBean
	 * @throws DCAPIException
	 */

	@GET
	@Path("/summary/dcmwhitelistfileaccess")
	@Produces({
		 MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public TrustedDeviceFileAccessBean getTrustedDeviceFileAccess(@QueryParam("whiteListId") String whiteListId, @QueryParam("policyId") String policyId, @QueryParam("resourceId") String resourceId, @QueryParam("userId") String userId) throws DCAPIException {
		String sourceMethod = "getTrustedDeviceFileAccess";
		logger.log(Level.INFO, "Invoked API : " + sourceMethod);
		TrustedDeviceFileAccessBean trustedDeviceFileAccessBean = null;
		FileShadowSettingsBean fileShadowSettings = new FileShadowSettingsBean();
		try {
			String regex = "\\d+";
			// At least one of resourceId or policyId must be present. When both are given, the
			// resourceId branch below is taken and policyId is only format-checked.
			if (resourceId == null && policyId == null) {
				logger.log(Level.WARNING, "Both computer id/ policy id is not provided");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Insufficient data", new String[0]);
			}
			// matches() tests the whole string, so "", "-5" or " 5" are rejected. A digit string
			// too long for a long (for example 20 nines) passes here, but Long.parseLong then
			// throws and the generic catch returns a 500 rather than a 400.
			if (whiteListId == null || !whiteListId.matches(regex)) {
				logger.log(Level.WARNING, "Provided computer id/ user id is not a valid digit");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided Id should be a digit", new String[0]);
			}
			if (resourceId != null && !resourceId.matches(regex)) {
				logger.log(Level.WARNING, "Provided computer id/ user id is not a valid digit");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided Id should be a digit", new String[0]);
			}
			if (policyId != null && !policyId.matches(regex)) {
				logger.log(Level.WARNING, "Provided policy id/ user id is not a valid digit");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided Id should be a digit", new String[0]);
			}
			// userId is optional. It only selects the per-user lookups in the resource branch and
			// is ignored on the policy path.
			if (userId != null && !userId.matches(regex)) {
                logger.log(Level.WARNING, "Provided computer id/ user id is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided Id should be a digit", new String[0]);
            }
			if (resourceId == null) {
				// Always true here, since the check above rejects requests with both ids missing.
				if (policyId != null) {
					// Both the policy and the whitelist must belong to the caller's customer
					// before any data is read. Either failing gives 401.
					if (!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyId))) || !validateWhiteListCustomerRel(Long.valueOf(Long.parseLong(whiteListId)))) {
						throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID/whitelistId provided not in scope", new String[0]);
					}
					trustedDeviceFileAccessBean = dcmBeanProcessService.getPolicyWhitelistFileAccess(Long.parseLong(policyId), Long.parseLong(whiteListId));
					fileShadowSettings=dcmBeanProcessService.getPolicyWhiteListFileShadowSettings(Long.parseLong(policyId), Long.parseLong(whiteListId));

				}
			} else {
				// The resource and the whitelist are both scope-checked. A whitelist outside the
				// customer is refused even for an in-scope computer.
				if (!validateResourceCustomerRel(Long.parseLong(resourceId)) || !validateWhiteListCustomerRel(Long.valueOf(Long.parseLong(whiteListId)))) {
					throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceId/whitelistId provided not in scope", new String[0]);
				}
				// Without a userId the computer-level access and shadow settings are returned.
				// With one, the per-user variants are used.
				if(userId==null){
					trustedDeviceFileAccessBean = dcmBeanProcessService.getWhitelistFileAccess(Long.valueOf(Long.parseLong(resourceId)), Long.valueOf(Long.parseLong(whiteListId)));
					fileShadowSettings=dcmBeanProcessService.getResourceWhiteListFileShadowSettings(Long.parseLong(resourceId), Long.parseLong(whiteListId));

				}
				else{
					trustedDeviceFileAccessBean = dcmBeanProcessService.getWhitelistFileAccess(Long.valueOf(Long.parseLong(resourceId)), Long.valueOf(Long.parseLong(whiteListId)), Long.valueOf(Long.parseLong(userId)));
					fileShadowSettings=dcmBeanProcessService.getResourceUserWhiteListFileShadowSettings(Long.parseLong(resourceId), Long.parseLong(userId), Long.parseLong(whiteListId));
				}
					
			}
			// fileShadowSettings starts as an empty bean, so it is replaced only when one of the
			// service branches above ran.
			trustedDeviceFileAccessBean.setFileShadowSettings(fileShadowSettings);
		} catch (DCAPIException sme) {
			logger.log(Level.SEVERE, "Exception while forming getTrustedDeviceFileAccess response", sme);
			throw sme;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
		}
		return trustedDeviceFileAccessBean;
	}
	
	@GET
	@Path("/fileoperationtypes")
	@Produces({
		 MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public FileOperationTypeWrapper getFileOperationTypesWithCount() throws DCAPIException {
		String sourceMethod = "getFileOperationTypesWithCount";
		logger.log(Level.INFO, "Invoked API : " + sourceMethod);
		FileOperationTypeWrapper fileOperationTypeWrapper = new FileOperationTypeWrapper();
		try {
			IPolicyDataProvider policyDataProvider = new DCMDataProvider();
			List<HashMap<String,Object>> mapList = policyDataProvider.getFileOperationTypesWithAuditCount();
			List<FileOperationType> fileOperationTypes = new ArrayList<>();
			// A null result from the provider yields an empty list in the response, not an error.
			if(mapList!=null) {
				for (HashMap<String,Object> map : mapList) {
					FileOperationType fileOperationType = new FileOperationType();
					fileOperationType.fillDataFromMap(map);
					fileOperationTypes.add(fileOperationType);
				}
			}
			fileOperationTypeWrapper.setFileOperationTypes(fileOperationTypes);
			
		}  catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
		}
		return fileOperationTypeWrapper;
	}
	
	@GET
	@Path("/smtp")
	@Produces({
		 MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public String isSMTPConfigured(@QueryParam("customerId") String customerId) throws DCAPIException {
		String sourceMethod = "isSMTPConfigured";
		org.json.JSONObject jsonObject = new org.json.JSONObject() ;
		try{
			jsonObject.put("isMailConfigured", false);
			IDCMDataProvider idcmDataProvider = new DCMDataProvider();
			jsonObject.put("isMailConfigured", idcmDataProvider.isSMTPConfigured());
		}
		catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
		}
	  // The reply is a JSON string with a single isMailConfigured flag, built by hand rather than
	  // through a bean.
	  return jsonObject.toString();
	}
	
	@GET
	@Path("/ondemandreports")
	@Produces({
		 MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public OnDemandReportBean fetchReportFromAgent(@QueryParam("viewName") String viewName, @QueryParam("resourceId") String resourceId) throws DCAPIException {
		String sourceMethod = "fetchReportFromAgent";
		OnDemandReportBean onDemandReportBean = new OnDemandReportBean();
		try {
			// Agent request code for the requested report view; 0 when the view is unknown
			int ondemandCode = 0;
			boolean state = false;
			// FILE_REPORT_VIEWS is checked first, so a view name listed in both arrays resolves to
			// 503 and never to 502. A null or unlisted name leaves the code at 0.
			if (viewName != null && Arrays.asList(DCMDataConstants.FILE_REPORT_VIEWS).contains(viewName)) {
				ondemandCode = 503;
			}
			else if(viewName!=null && Arrays.asList(DCMDataConstants.DEVICE_REPORT_VIEWS).contains(viewName)) {
				ondemandCode = 502;
			}
			else if(viewName != null && viewName.trim().equalsIgnoreCase("DeviceManagerView")) {
				ondemandCode = 504;
			} 
			else if (viewName!=null && viewName.trim().equalsIgnoreCase("FileShadowAuditView")) {
			    ondemandCode = 505;
			}
			// Validating computer id
			String regex = "\\d+";
			// The id is validated and authorized even when the view is unknown. An unknown view
			// therefore gets the VIEW_NAME_MISSING reply only for a valid, authorized computer;
			// otherwise the request fails with 400 or 403.
			if (resourceId == null || !resourceId.matches(regex)) {
				logger.log(Level.WARNING, "Provided computer Id is not a valid digit");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						"computerID should be a digit", new String[0]);
			}
			if (!SMPUtil.isAuthorizedResource(Long.valueOf(Long.parseLong(resourceId)),DCMConstants.DCP_SUPPORTED_PLATFORM)) {
				logger.log(Level.WARNING, "User don't have access to the selected computer/Computer is not managed");
				throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE,
						"You don't have access to the selected computer/Computer is not managed", new String[0]);
			} 
			if(ondemandCode > 0) {
				// Failures while contacting the agent are caught here and reported as a false
				// status with REQUEST_FAILED, not as an HTTP error. Only failures outside this
				// block become a 500.
				try {
					AgentRequestHandler agentRequestHandler = AgentRequestHandler.getInstance();
					// When NIO is disabled no request is sent and state stays false, so the
					// success status and message are not set.
					if (agentRequestHandler.isNIOEnabled()) {
						state = DCMApiFactoryProvider.getDCMMetaDataApi().sendRequest(Long.parseLong(resourceId), ondemandCode, new Properties(), Boolean.FALSE);
					}
					if (state) {
						onDemandReportBean.setStatus(true);
						onDemandReportBean.setMessage(I18N.getMsg("smp.ondemand.REPORT_REQUEST_SUCCESS", new Object[0]));
					}
				} catch (Exception ex) {
					logger.log(Level.SEVERE, "Unable to contact agent directly. Exception while forming addUpdateTemporaryAccessPolicy response", ex);
					onDemandReportBean.setStatus(false);
					onDemandReportBean.setMessage(I18N.getMsg("smp.ondemand.REQUEST_FAILED", new Object[0]));
				} 
			}
			else {
				onDemandReportBean.setStatus(false);
				onDemandReportBean.setMessage(I18N.getMsg("smp.ondemand.VIEW_NAME_MISSING", new Object[0]));
			}
		} catch (DCAPIException sme) {
			logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
			throw sme;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR,
					"Internal Server Error!", new String[0]);
		}
		return onDemandReportBean;
	}
	
	/**
	 * Get Device Manager details for a computer
	 * 
	 * @param resourceId
	 * @return DeviceManagerWrapper
	 * @throws DCAPIException
	 */
	@GET
	@Path("/devicemanagers/{resourceId}")
	@Produces({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public DeviceManagerWrapper getDeviceManager(@PathParam("resourceId") String resourceId) throws DCAPIException {
		String sourceMethod = "getDeviceManager";
		DeviceManagerWrapper deviceManagerWrapper = null;
		try {
			// validating resource id
			String regex = "\\d+";
			if (resourceId == null || !resourceId.matches(regex)) {
				logger.log(Level.WARNING, "Provided computer id is not a valid digit");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						"computerID should be a digit", new String[0]);
			}
			// The customer relation is checked first and answers 401. The user-scope check that
			// follows answers 403, so the order decides which status a caller sees.
			if (!validateResourceCustomerRel(Long.parseLong(resourceId))) {
				throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
						"ComputerId provided not in scope", new String[0]);
			}
			if (!SMPUtil.isAuthorizedResource(Long.valueOf(Long.parseLong(resourceId)),DCMConstants.DCP_SUPPORTED_PLATFORM)) {
				throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED,
						"Computer provided not in User scope", new String[0]);
			}
			deviceManagerWrapper = dcmBeanProcessService.getDeviceManager(Long.parseLong(resourceId));
		} catch (DCAPIException sme) {
			logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
			throw sme;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR,
					"Internal Server Error!", new String[0]);
		}
		return deviceManagerWrapper;
	}
	
	/**
	 * Get Device Manager status for a computer
	 * 
	 * @param resourceId
	 * @return DeviceManagerWrapper
	 * @throws DCAPIException
	 */
	@GET
	@Path("/devicemanagers")
	@Produces({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public DeviceManagerWrapper getDeviceManagerStatus(@QueryParam("resourceId") String resourceId) throws DCAPIException {
		String sourceMethod = "getDeviceManagerStatus";
		DeviceManagerWrapper deviceManagerWrapper = null;
		try {
			String regex = "\\d+";
			if (resourceId == null || !resourceId.matches(regex)) {
				logger.log(Level.WARNING, "Provided computer id is not a valid digit");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						"computerID should be a digit", new String[0]);
			}
			// Same two-step scope check as getDeviceManager: customer relation (401) before user
			// scope (403).
			if (!validateResourceCustomerRel(Long.parseLong(resourceId))) {
				throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
						"ComputerId provided not in scope", new String[0]);
			}
			if (!SMPUtil.isAuthorizedResource(Long.valueOf(Long.parseLong(resourceId)),DCMConstants.DCP_SUPPORTED_PLATFORM)) {
				throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED,
						"Computer provided not in User scope", new String[0]);
			}
			deviceManagerWrapper = dcmBeanProcessService.getDeviceManagerStatus(Long.parseLong(resourceId));
		} catch (DCAPIException sme) {
			logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
			throw sme;
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR,
					"Internal Server Error!", new String[0]);
		}
		return deviceManagerWrapper;
	}

	@GET
	@Path("/dcmfavreports")
	@Produces({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public FavouriteReportWrapperBean getFavouriteReports() throws DCAPIException {
		
		String sourceMethod = "getFavouriteReport";
		FavouriteReportWrapperBean favouriteReportWrapperBean = new FavouriteReportWrapperBean();
		try {
			// The user comes from the authenticated session, so a caller only ever sees their own
			// favourites.
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			favouriteReportWrapperBean.fillFavouriteReportBeans(new FavouriteReportDataProvider().getFavouriteReports(userID));
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR,
					"Internal Server Error!", new String[0]);
		}		
		return favouriteReportWrapperBean;
	}
	
	@POST
    @Path("/dcmfavreports")
    @Produces({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    @Consumes({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public FavReportWrapper addFavReport(FavReportWrapper favReportWrapper) throws DCAPIException {
        String sourceMethod = "addFavReport";
        try {
        	Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        	// The session user id is put into the map after fetchAsMap, overwriting any userId the
        	// body may carry. A report is therefore always stored against the caller.
        	HashMap<String, Object> map = favReportWrapper.getDcmfavreport().fetchAsMap();
        	map.put("userId", userID);
        	Long moduleId = new FavouriteReportDataProvider().addUpdateFavouriteReport(map);
        	// The id returned by the provider is narrowed to int for the bean. Values above
        	// Integer.MAX_VALUE would wrap.
        	favReportWrapper.getDcmfavreport().setModuleId(moduleId.intValue());
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }        
        return favReportWrapper;
    }
	
	@PUT
    @Path("/dcmfavreports/{moduleId}")
    @Produces({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    @Consumes({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public FavReportWrapper addFavReport(@PathParam("moduleId") Long moduleId,FavReportWrapper favReportWrapper) throws DCAPIException {
        String sourceMethod = "addFavReport";
        try {
        	// As in the POST handler, the session user overrides any userId in the body.
        	Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        	HashMap<String, Object> map = favReportWrapper.getDcmfavreport().fetchAsMap();
        	map.put("userId", userID);
        	// The stored report's id comes from the provider's return value, replacing the path
        	// value before it is copied into the response.
        	moduleId = new FavouriteReportDataProvider().addUpdateFavouriteReport(map);
        	favReportWrapper.getDcmfavreport().setModuleId(moduleId.intValue());
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }        
        return favReportWrapper;
    }
	
	@POST
	@Path("/metrack")
	@Produces({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	@Consumes({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public String fillMEtrack(String action) throws DCAPIException{
		String sourceMethod = "fillMEtrack"; // No I18N
		try{
			// Any failure while recording the event is returned as a 500. On success only the
			// localized success text is sent back.
			new METrackerDeviceControlService().updateInstallationPopupEvent(action);
			return I18N.getMsg("dc.common.SUCCESS", new Object[0]);
		}catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
		}
	}
}
