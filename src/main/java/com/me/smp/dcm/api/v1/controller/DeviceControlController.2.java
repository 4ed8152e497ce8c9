package com.me.smp.dcm.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.dcm.api.v1.model.SelectedList;
import com.me.smp.dcm.api.v1.model.WhiteListBean;
import com.me.smp.dcm.api.v1.model.WhiteListDeviceBean;
import com.me.smp.dcm.api.v1.model.WhiteListVendorBean;
import com.me.smp.dcm.api.v1.model.WhiteListWrapperBean;
import com.me.smp.dcm.api.v1.model.WhitelistCreatedBean;
import com.me.smp.dcm.api.v1.model.WhitelistCreatedWrapperBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IPolicyDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IWhiteListDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import java.util.ArrayList;
import java.util.Arrays;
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
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.json.simple.JSONObject;

/**
 * JAX-RS resource for whitelists under "device". Known failures reach the client as DCAPIException
 * with their own status. Anything unexpected becomes a 500 with "Internal Server Error!".
 */
@Path("device")
public class DeviceControlController {
	private static Logger logger = Logger.getLogger("SMPAPILogger");
	private static String sourceClass = "DeviceControlController";
	DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
	
	
	
	/**
	 * Creates a new whitelist. A whitelist id must not be supplied in the body.
	 * @throws DCAPIException
	 */
	@POST
	@Path("/whitelists")
	@Produces({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	@Consumes({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	public WhitelistCreatedWrapperBean createWhiteList(WhiteListWrapperBean whiteListWrapperBean) throws DCAPIException
	{
		// The test passes for a null, zero or negative id, so POST can only create. A positive id
		// is refused because addUpdateWhiteList would treat it as an update of an existing list.
		if (!(whiteListWrapperBean.getWhitelistID() != null && whiteListWrapperBean.getWhitelistID() > 0)) {
			return addUpdateWhiteList(whiteListWrapperBean);
		} else {
			logger.log(Level.WARNING, "Provided whitelist id is not a valid");
			throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided whitelist id is not a valid");
		}
	}
	
	/**
	 * Creates or updates a whitelist with its device, device pattern and vendor relations.
	 * @throws DCAPIException
	 */
	public WhitelistCreatedWrapperBean addUpdateWhiteList(WhiteListWrapperBean whiteListWrapperBean) throws DCAPIException
	{
		String sourceMethod	= "addUpdateWhiteList";
		WhitelistCreatedWrapperBean wlaiCreatedWapperBean = new WhitelistCreatedWrapperBean();
		WhitelistCreatedBean wlaiCreatedBean = new WhitelistCreatedBean();
		String i18n = "smp.dcm.event.WL_CREATION_SUCCESS";
		int eventId = 15000;
		String oneLineMethodName = "TRUSTED_DEVICE_CREATION_SUCCESS";
		JSONObject oneLineLoggerObj = new JSONObject();
		// Starts empty so a failure event logged before the login lookup finishes still has a
		// value.
		String loginUser = "";//No I18N
		// A missing id becomes 0, which selects the create events. Any positive id selects the
		// update events 15002 and TRUSTED_DEVICE_UPDATE_SUCCESS.
		Long whitelistID = whiteListWrapperBean.getWhitelistID() != null ? whiteListWrapperBean.getWhitelistID().longValue():0L;
		if(whitelistID > 0){
			i18n = "smp.dcm.event.WL_UPDATION_SUCCESS";
			eventId = 15002;
			oneLineMethodName = "TRUSTED_DEVICE_UPDATE_SUCCESS";
		}
		// This runs outside the try, so a failure here reaches the caller unconverted and with no
		// event or one-line log.
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
		try
		{
			loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			logger.log(Level.INFO,"Invoked createWhiteList API");
			
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			IWhiteListDataProvider whiteListDataProvider=new WhiteListDataProvider();
			logger.log(Level.FINEST,"Going to invoke fillWhiteListDeviceMap");
			// All three lookups must run before setWhiteList and the relation writes, because
			// those later calls read the same maps after the fill methods have changed them.
			whiteListWrapperBean.fillWhiteListDeviceMap(whiteListDataProvider.getDeviceIDFromDB(whiteListWrapperBean.fetchWhiteListDeviceMap(),customerID));

			logger.log(Level.FINEST,"Going to invoke fillWhiteListDevicePatternMap");
			whiteListWrapperBean.fillWhiteListDevicePatternMap(whiteListDataProvider.getDevicePatternIDFromDB(whiteListWrapperBean.fetchWhiteListDevicePatternMap()));

			logger.log(Level.FINEST,"Going to invoke fillWhiteListVendorMap");
			whiteListWrapperBean.fillWhiteListVendorMap(whiteListDataProvider.getVendorIDFromDB(whiteListWrapperBean.fetchWhiteListVendorMap()));

			logger.log(Level.FINEST,"Going to invoke fillWhiteListDeviceMap");
            // The id returned by setWhiteList replaces the one from the body. If it is not
            // positive, the relation writes and JSON generation below are skipped, yet the
            // response and the success event still go out with that id.
            whitelistID = whiteListDataProvider.setWhiteList(whiteListWrapperBean.fetchMap(),userID,customerID);

			// The stored id is written back to the bean so callers such as updateWhiteList see the
			// saved id.
			whiteListWrapperBean.setWhitelistID(whitelistID);

			if(whitelistID > 0){
				whiteListDataProvider.addupdateWhitelistToDeviceTypeRel(whitelistID,whiteListWrapperBean.getSupportedDeviceID());

				logger.log(Level.INFO,"whitelist created id: ",whitelistID);

				whiteListDataProvider.addUpdateWhitelistVendorRelation(whitelistID,whiteListWrapperBean.fetchWhiteListVendorMap());
				logger.log(Level.FINEST,"whitelist to vendor relation created ");
				whiteListDataProvider.addUpdateWhitelistDeviceRelation(whitelistID,whiteListWrapperBean.fetchWhiteListDeviceMap());
				logger.log(Level.FINEST,"whitelist to device relation created ");
				whiteListDataProvider.addUpdateWhitelistDevicePatternRelation(whitelistID,whiteListWrapperBean.fetchWhiteListDevicePatternMap());
				logger.log(Level.FINEST,"whitelist to device pattern relation created ");

				// generating whitelist JSON File
				dcmBeanProcessService.generateWhiteListJSON(whitelistID,customerID);
				// generating whitelist Metafile
				dcmBeanProcessService.generateWhiteListMetaJSON(customerID);
			}

			wlaiCreatedBean.setiD(whitelistID);
			wlaiCreatedBean.setWhitelistType(whiteListWrapperBean.getWhitelistType());
			wlaiCreatedWapperBean.setWhitelistCreatedBean(wlaiCreatedBean);
			Object remarksArgs = whiteListWrapperBean.getWhitelistName();
			oneLineLoggerObj.put("WHITE_LIST_ID",whitelistID);
			oneLineLoggerObj.put("WHITE_LIST_NAME",whiteListWrapperBean.getWhitelistName());
			oneLineLoggerObj.put("WHITE_LIST_TYPE",whiteListWrapperBean.getWhitelistType());
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
		}
		catch(Exception ex)
		{
			// eventId is 15002 only on the update path, so an update failure maps to 15003 and a
			// create failure to 15001.
			if(eventId == 15002){
				eventId = 15003;
				oneLineMethodName = "TRUSTED_DEVICE_UPDATE_FAILED";
			}
			else
			{
				eventId = 15001;
				oneLineMethodName = "TRUSTED_DEVICE_CREATION_FAILED";
			}
			Object remarksArgs = whiteListWrapperBean.getWhitelistName();
			oneLineLoggerObj.put("WHITE_LIST_NAME",whiteListWrapperBean.getWhitelistName());
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
			// Every exception here, a DCAPIException from a data call included, leaves as a
			// generic 500.
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response", ex);
			throw new DCAPIException( Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
		finally
		{
			// This runs on success and on failure alike. oneLineMethodName has already been
			// switched to the failed name in the catch, and on failure the object holds only the
			// name.
			SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);//No I18N
		}
		return wlaiCreatedWapperBean;
	}
	

	/**
	 * Updates a whitelist and regenerates the device policies and collections that use it.
	 * @throws DCAPIException
	 */
	@PUT
	@Path("/whitelists/{whiteListID}")
	@Produces({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	@Consumes({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	public WhitelistCreatedWrapperBean updateWhiteList(WhiteListWrapperBean whiteListWrapperBean,@PathParam("whiteListID") String whiteListID, @Context SecurityContext securityContext) throws DCAPIException
	{
		String sourceMethod	= "updateWhiteList";
		Boolean isDrafted = false;
		
		try
		{
			WhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
			
			// The scope and ownership checks use the id from the body. The path id is passed on
			// only to updateWhiteListSummary.
			if (!validateWhiteListCustomerRel(whiteListWrapperBean.getWhitelistID())) {
				throw new DCAPIException( Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD.EDIT_DM_ERROR"));
			}
			// The second argument is 1 for edit here and 2 in trashWhitelistByID.
			Boolean isRelated = validateUserToTrustedDevice(Arrays.asList(whiteListWrapperBean.getWhitelistID()), 1);
			if (!isRelated) {
				throw new DCAPIException( Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD.EDIT_DM_ERROR"));
			}
			// Both checks above have already run, so the summary path is authorised too. It
			// returns before the type check, the relation rewrite and any policy regeneration.
			if (whiteListWrapperBean.getSummaryRequest() != null && whiteListWrapperBean.getSummaryRequest().booleanValue() == true) {
				return updateWhiteListSummary(whiteListWrapperBean, whiteListID);
			}
			
			// The type is read from the stored record. A missing value fails on unboxing and ends
			// as a 500.
			int whiteListType = (Integer) whiteListDataProvider.getWhiteListDetails(whiteListWrapperBean.getWhitelistID()).get("whitelistType");
			// Only a change from stored type 1 to requested type 2 sets isDrafted and runs the
			// extra validation.
			if (whiteListType == 1 && whiteListWrapperBean.getWhitelistType() == 2) {
				isDrafted = true;
				validateTDTypeChangeToUser(whiteListWrapperBean.getWhitelistID());
			}
			
			logger.log(Level.INFO,"Invoked updateWhiteList API");
			
			WhitelistCreatedWrapperBean wlaiCreatedWapperBean = addUpdateWhiteList(whiteListWrapperBean);
			logger.log(Level.FINEST,"whitelist updated");
			
			IPolicyDataProvider policyDataProvider = new DCMDataProvider();
			List<Long> policyIDs = policyDataProvider.getPolicies(wlaiCreatedWapperBean.getWhitelistCreatedBean().getiD());
			logger.log(Level.FINEST,"policies related to whitelist fetched. Count: {0}", policyIDs.size());
			
			// The order below matters. Drafted lists are removed from policies first, then policy
			// versions are bumped, then the policy JSON and meta are rebuilt, then collection
			// versions and XML, and then per-collection metadata.
			if (policyIDs.size() > 0) {
				if (isDrafted) {
					whiteListDataProvider.removeTrashedTDFromDevicePolicies(Arrays.asList(whiteListWrapperBean.getWhitelistID()));
				}
				
				policyDataProvider.updateDevicePolicyVersion(policyIDs, wlaiCreatedWapperBean.getWhitelistCreatedBean().getiD());
				logger.log(Level.FINEST, "Version updated for those device policies");
				dcmBeanProcessService.validateWLandGeneratePolicyJSON(policyIDs);
				dcmBeanProcessService.generateDevicePolicyMetaJSON(CustomerInfoUtil.getInstance().getCustomerId());
				logger.log(Level.FINEST,"Device policies meta file recreated");
				ArrayList<Long> collectionIds  = new ArrayList<Long>(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIDs, false).keySet());
	          	ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
	         	configHandlerCore.updateVersionsAndGenerateXml(collectionIds);
				logger.log(Level.FINEST,"Collection Version updated for those device policies and xml regenerated");
				Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
				// One osType is computed for the whole policy set and used for every collection in
				// the loop.
				int osType = new DCMDataProvider().osPlatformPolicyContains(policyIDs);
				DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
				for(Long colId: collectionIds){
					dcmConfigHandler.generateDCMMetaData(colId, customerID,osType);
				}
			}
			// This runs whether or not any policy referenced the whitelist.
			if (whiteListWrapperBean.getWarningStatus() == 2) {
				updateTDUserWarningStatus(true);
			}
	        return wlaiCreatedWapperBean;
		}
		catch (DCAPIException sme) 
		{
			logger.log(Level.SEVERE, "Exception while updating the whitelist response", sme);
			throw sme;
		}
		catch (Exception ex)
		{
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response", ex);
			throw new DCAPIException( Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
	}
	
	/**
	 * Updates only the summary details via updateWhiteListSummaryDetails and logs rename events,
	 * 15006 on success and 15007 on failure. The path id argument is not read.
	 */
	public WhitelistCreatedWrapperBean updateWhiteListSummary(WhiteListWrapperBean whiteListWrapperBean,String whiteListID) throws DCAPIException
	{
		String sourceMethod	= "updateWhiteListSummary";
		WhitelistCreatedWrapperBean wlaiCreatedWapperBean = new WhitelistCreatedWrapperBean();
		WhitelistCreatedBean wlaiCreatedBean = new WhitelistCreatedBean();
		String i18n = "smp.dcm.event.WL_RENAME_SUCCESS";
		int eventId = 15006;
		String oneLineMethodName = "TRUSTED_DEVICE_RENAME_SUCCESS";
		JSONObject oneLineLoggerObj = new JSONObject();
		String loginUser = "";//No I18N
		// Set inside the try so the failure event can carry the name whenever the login lookup
		// succeeded.
		Object remarksArgs = null;
		DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
		try
		{
			loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			remarksArgs = whiteListWrapperBean.getWhitelistName();
			logger.log(Level.INFO,"Invoked updateWhiteListSummary API");
			
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			IWhiteListDataProvider whiteListDataProvider=new WhiteListDataProvider();

			wlaiCreatedBean.setiD(whiteListDataProvider.updateWhiteListSummaryDetails(whiteListWrapperBean.fetchMap(),userID));

			wlaiCreatedWapperBean.setWhitelistCreatedBean(wlaiCreatedBean);
			oneLineLoggerObj.put("WHITE_LIST_ID",whiteListWrapperBean.getWhitelistID());
			oneLineLoggerObj.put("WHITE_LIST_NAME",whiteListWrapperBean.getWhitelistName());
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
		}
		catch (DCAPIException sme) 
		{
			eventId = 15007;
			oneLineMethodName = "TRUSTED_DEVICE_RENAME_FAILED";
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
			logger.log(Level.SEVERE, "Exception while forming getWhitelistByID response", sme);
			throw sme;
		}
		catch(Exception ex)
		{
			eventId = 15007;
			oneLineMethodName = "TRUSTED_DEVICE_RENAME_FAILED";
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response", ex);
			throw new DCAPIException( Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
		finally
		{
			SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);//No I18N
		}
		return wlaiCreatedWapperBean;
	}
	
	/**
	 * Returns null when the stored record has no positive id. JAX-RS sends a null entity as an
	 * empty 204 response.
	 */
	@GET
	@Path("/whitelists/{whiteListID}")
	@Produces({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	public WhiteListWrapperBean getWhitelistByID(@PathParam("whiteListID") String whiteListID) throws DCAPIException
	{
		String sourceMethod	= "getWhiteListByID";
		WhiteListWrapperBean whiteListWrapperBean = null;
		try
		{
			logger.log(Level.INFO,"Invoked getWhitelistByID API for whitelist id: ",whiteListID);
			
			IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
			String regex = "\\d+";
			// The regex allows only digits, which rejects signs, spaces and empty strings. A digit
			// string above Long.MAX_VALUE still matches: "9223372036854775808" makes parseLong
			// throw, and the request ends as a 500, not a 400.
			if(whiteListID == null || !whiteListID.matches(regex))
			{
				logger.log(Level.WARNING,"Provided whitelist id is not a valid digit");
				throw new DCAPIException( Response.Status.BAD_REQUEST,DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID should be a digit");
			}
			
			// The scope is checked before any details are read, so an id outside scope gets 401
			// even when the record exists.
			if (!validateWhiteListCustomerRel(Long.valueOf(Long.parseLong(whiteListID)))) {
				throw new DCAPIException( Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "whiteListID provided not in scope");
			}
			
			WhiteListBean whiteListBean = new WhiteListBean();
			whiteListBean.fillDataFromMap(whiteListDataProvider.getWhiteListDetails(Long.parseLong(whiteListID)));
			
			if(whiteListBean.getWhitelistID() != null && whiteListBean.getWhitelistID() > 0){
				whiteListWrapperBean = new WhiteListWrapperBean();
				whiteListWrapperBean.setWhiteListBean(whiteListBean);
				List<WhiteListDeviceBean> whiteListDeviceBeans  = new ArrayList<WhiteListDeviceBean>();
				// Device patterns reuse WhiteListDeviceBean and are filled the same way as
				// devices.
				List<WhiteListDeviceBean> whiteListDevicePatternBeans  = new ArrayList<WhiteListDeviceBean>();
				List<WhiteListVendorBean> whiteListVendorBeans = new ArrayList<WhiteListVendorBean>();
				List<HashMap<String, Object>> mapList  = whiteListDataProvider.getWhiteListedDevice(whiteListBean.getWhitelistID());
				for(HashMap<String, Object> map : mapList)
				{
					WhiteListDeviceBean whiteListDeviceBean = new WhiteListDeviceBean();
					whiteListDeviceBean.fillDataFromMap(map);
					whiteListDeviceBeans.add(whiteListDeviceBean);
				}
				whiteListWrapperBean.setWhiteListDeviceBeans(whiteListDeviceBeans);

				mapList  = whiteListDataProvider.getWhiteListedDevicePattern(whiteListBean.getWhitelistID());
				for(HashMap<String, Object> map : mapList)
				{
					WhiteListDeviceBean whiteListDeviceBean = new WhiteListDeviceBean();
					whiteListDeviceBean.fillDataFromMap(map);
					whiteListDevicePatternBeans.add(whiteListDeviceBean);
				}
				whiteListWrapperBean.setWhiteListDevicePatternBeans(whiteListDevicePatternBeans);

				mapList  = whiteListDataProvider.getWhiteListedVendor(whiteListBean.getWhitelistID());
				for(HashMap<String, Object> map : mapList)
				{
					WhiteListVendorBean whiteListVendorBean = new WhiteListVendorBean();
					whiteListVendorBean.fillDataFromMap(map);
					whiteListVendorBeans.add(whiteListVendorBean);
				}
				whiteListWrapperBean.setWhiteListVendorBeans(whiteListVendorBeans);
				// Marked false so the returned bean, if sent back unchanged in a PUT, takes the
				// full update path.
				whiteListWrapperBean.setSummaryRequest(false);
				whiteListWrapperBean.setWarningStatus(validateTDUserWarning(Long.parseLong(whiteListID)));
			}
		}
		catch (DCAPIException sme) 
		{
			logger.log(Level.SEVERE, "Exception while forming getWhitelistByID response", sme);
			throw sme;
		}
		catch(Exception ex)
		{
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response", ex);
			throw new DCAPIException( Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
		
		return whiteListWrapperBean;

	}	
	
	/**
	 * Moves the selected whitelists to trash.
	 * @param selectedList - ids of the whitelists to trash
	 * @return - ids returned by the trash operation
	 * @throws DCAPIException
	 */
	@PUT
	@Path("/whitelists/trash")
	@Produces({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	@Consumes({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	public List trashWhitelistByID(SelectedList selectedList, @Context SecurityContext securityContext) throws DCAPIException
	{
		String sourceMethod	= "trashWhiteListByID";
		List<Long> whitelistIds = new ArrayList<>();
		
		try
		{
			// Both the scope and the user checks run on the whole selection before
			// trashTrustedDevice is called.
			if (!validateWhiteListCustomerRel(selectedList.getIds())) {
				throw new DCAPIException( Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "whiteListID provided not in scope");
			}
			
			Boolean isRelated = validateUserToTrustedDevice(selectedList.getIds(), 2);
			if (!isRelated) {
				throw new DCAPIException( Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD_TRASH_DM_ERROR"));
			}
			
			// The ids returned by trashTrustedDevice are sent as the response, so the initial
			// empty list is never returned.
			whitelistIds = trashTrustedDevice(selectedList.getIds());
			
			return whitelistIds;
		}
		catch (DCAPIException sme) 
		{
			logger.log(Level.SEVERE, "Exception while forming trashWhitelistByID response", sme);
			throw sme;
		}
		catch (Exception ex)
		{
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response", ex);
			throw new DCAPIException( Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}

	}	
}
