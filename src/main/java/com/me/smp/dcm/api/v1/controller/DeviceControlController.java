package com.me.smp.dcm.api.v1.controller;
import com.adventnet.iam.security.UploadedFileItem;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.dcm.api.v1.model.BusTypeWrapperBean;
import com.me.smp.dcm.api.v1.model.DeviceCustomNameWrapper;
import com.me.smp.dcm.api.v1.model.DeviceInstancePathWrapperBean;
import com.me.smp.dcm.api.v1.model.ExistingDeviceBean;
import com.me.smp.dcm.api.v1.model.SupportedAuditDeviceWrapperBean;
import com.me.smp.dcm.api.v1.model.SupportedDeviceBean;
import com.me.smp.dcm.api.v1.model.SupportedDeviceBusTypesBean;
import com.me.smp.dcm.api.v1.model.SupportedDeviceWrapperBean;
import com.me.smp.dcm.api.v1.model.WhiteListDeviceBean;
import com.me.smp.dcm.api.v1.model.WhiteListNameBean;
import com.me.smp.dcm.api.v1.model.WhiteListNameWrapperBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DeviceAuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IDCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IDeviceAuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IWhiteListDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

/**
 * REST resource for device control under the "device" path. Every endpoint logs unexpected
 * failures with their cause and returns only a generic 500 to the client.
 */
@Path("device")
public class DeviceControlController {

	/**
	 * One service instance per controller instance, shared by the upload endpoint's validation and
	 * processing steps.
	 */
	DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();

	/**
	 *  Static logger used across methods of this class to log information
	 */
	private static Logger logger = Logger.getLogger("SMPAPILogger");
	
	/**
	 *  Static variable used across methods of this class to identify the error source class
	 */
	private static String sourceClass = DeviceControlController.class.getSimpleName();

	/**
	 * Gathers all the supported devices
	 *
	 * @return Returns SupportedDeviceWrapperBean that contains the set of supported device beans object.
	 */
	@GET
	@Path("/supportedDevices")
	@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public SupportedDeviceWrapperBean getSupportedDevices(@QueryParam("platformId") Integer platformId) throws DCAPIException {
		String sourceMethod = "getSupportedDevices";

		/**
		 * Response Object.
		 */
		SupportedDeviceWrapperBean wrapper = new SupportedDeviceWrapperBean();

		IDCMDataProvider dcmDataProvider = new DCMDataProvider();

		try {
			logger.log(Level.INFO, "Invoked getSupportedDevices API");

			// A missing platformId is sent to the provider as 0.
			if(platformId == null){
				platformId = 0;
			}

			logger.info("getSupportedDevices API - platform Id" + platformId);

			/**
			 * holds all the supported devices as a list of maps.
			 */
			List<HashMap<String, Object>> mapList = dcmDataProvider.getSupportedDevices(false, platformId);

			/**
			 * contains the list of supported device bean object.
			 */
			List<SupportedDeviceBean> supportedDeviceBeans = new ArrayList<>();

			// One bean per provider row, kept in the provider's order. An empty result yields an
			// empty list rather than null.
			for (HashMap<String, Object> map : mapList) {
				SupportedDeviceBean supportedDeviceBean = new SupportedDeviceBean();
				supportedDeviceBean.fillDataFromMap(map);

				supportedDeviceBeans.add(supportedDeviceBean);
			}

			wrapper.setSupportedDeviceBeans(supportedDeviceBeans);

			logger.log(Level.FINEST, "gathered SupportedDevices count:",  wrapper.getSupportedDeviceBeans().size());

			return wrapper;

		} catch (Exception ex) {
			// Any failure, including a provider error, is logged with its cause and returned to
			// the client only as a generic 500.
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
	}
	/**
	 * Gathers all the supported devices along with device count
	 *
	 * @return Returns SupportedAuditDeviceWrapperBean that contains the set of supported device beans object.
	 */
	@GET
	@Path("/supportedauditdevices")
	@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public SupportedAuditDeviceWrapperBean getSupportedDeviceswithCount(@QueryParam("viewName") String viewName) throws DCAPIException {
		String sourceMethod = "getSupportedDeviceswithCount";

		/**
		 * Response Object.
		 */
		SupportedAuditDeviceWrapperBean wrapper = new SupportedAuditDeviceWrapperBean();

		IDCMDataProvider dcmDataProvider = new DCMDataProvider();
		try {
			// Only these four view names, matched ignoring case, take the counted path and drop
			// devices whose count is zero. A null or unrecognised view falls through to the plain
			// supported-device list below, which is returned without that filter.
			if(viewName != null) {
				if (viewName.equalsIgnoreCase("DeviceAuditByTypeView")) {
					wrapper = getSupportedDevicesReportWithCount(false,false);
					return removeDeviceWithNoCount(wrapper);
				}
				if (viewName.equalsIgnoreCase("RestrictedDeviceAuditByTypeView")) {
					wrapper = getSupportedDevicesReportWithCount(true,false);
					return removeDeviceWithNoCount(wrapper);
				}
				if (viewName.equalsIgnoreCase("DCMDeviceByTypeView")) {
					wrapper = getSupportedDevicesReportWithCount(false,true);
					return removeDeviceWithNoCount(wrapper);
				}

				if (viewName.equalsIgnoreCase("DeviceSystemView")) {
					wrapper = getSupportedDeviceStatusByComputer();
					return removeDeviceWithNoCount(wrapper);
				}
			}

			logger.log(Level.INFO, "Invoked getSupportedDevices API");
			/**
			 * holds all the supported devices as a list of maps.
			 */
			List<HashMap<String, Object>> mapList = dcmDataProvider.getSupportedDevices(true);

			/**
			 * contains the list of supported device bean object.
			 */
			List<SupportedDeviceBean> supportedDeviceBeans = new ArrayList<>();

			for (HashMap<String, Object> map : mapList) {
				SupportedDeviceBean supportedDeviceBean = new SupportedDeviceBean();
				supportedDeviceBean.fillDataFromMap(map);

				supportedDeviceBeans.add(supportedDeviceBean);
			}

			wrapper.setSupportedDeviceBeans(supportedDeviceBeans);

			logger.log(Level.FINEST, "gathered SupportedDevices count:",  wrapper.getSupportedDeviceBeans().size());

			return wrapper;

		} catch (Exception ex) {
			// DCAPIExceptions from the helper methods are caught here too and re-raised as a new
			// 500, so the view branches and the default branch fail the same way.
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
	}

	/**
	 * Builds the per-device counted list for the audit views. isBlocked and isUnique are forwarded
	 * to the provider unchanged, and any failure is logged and reported as a 500.
	 */
	private SupportedAuditDeviceWrapperBean getSupportedDevicesReportWithCount(Boolean isBlocked, Boolean isUnique) throws DCAPIException {
		String sourceMethod = "getSupportedDevicesReportWithCount";

		/**
		 * Response Object.
		 */
		SupportedAuditDeviceWrapperBean wrapper = new SupportedAuditDeviceWrapperBean();

		IDCMDataProvider dcmDataProvider = new DCMDataProvider();

		try {
			logger.log(Level.INFO, "Invoked getSupportedDevices API");
			/**
			 * holds all the supported devices as a list of maps.
			 */
			List<HashMap<String, Object>> deviceProps = dcmDataProvider.getSupportedDevicesAudit(true, isBlocked,isUnique);

			/**
			 * contains the list of supported device bean object.
			 */
			List<SupportedDeviceBean> supportedDeviceBeans = new ArrayList<>();

			for (HashMap<String, Object> map : deviceProps) {
				SupportedDeviceBean supportedDeviceBean = new SupportedDeviceBean();
				supportedDeviceBean.fillDataFromMap(map);

				supportedDeviceBeans.add(supportedDeviceBean);
			}

			wrapper.setSupportedDeviceBeans(supportedDeviceBeans);

			logger.log(Level.FINEST, "gathered SupportedDevices count:",  wrapper.getSupportedDeviceBeans().size());

			return wrapper;

		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
	}

	/**
	 * Builds the counted list for the per-computer status view. Any failure is logged and reported
	 * as a 500.
	 */
	private SupportedAuditDeviceWrapperBean getSupportedDeviceStatusByComputer() throws DCAPIException {
		String sourceMethod = "getSupportedDeviceStatusByComputer";

		/**
		 * Response Object.
		 */
		SupportedAuditDeviceWrapperBean wrapper = new SupportedAuditDeviceWrapperBean();

		IDCMDataProvider dcmDataProvider = new DCMDataProvider();

		try {
			logger.log(Level.INFO, "Invoked getSupportedDevices API");
			/**
			 * holds all the supported devices as a list of maps.
			 */
			List<HashMap<String, Object>> deviceProps = dcmDataProvider.getSupportedDevicesStatusByCount(true);

			/**
			 * contains the list of supported device bean object.
			 */
			List<SupportedDeviceBean> supportedDeviceBeans = new ArrayList<>();

			for (HashMap<String, Object> map : deviceProps) {
				SupportedDeviceBean supportedDeviceBean = new SupportedDeviceBean();
				supportedDeviceBean.fillDataFromMap(map);

				supportedDeviceBeans.add(supportedDeviceBean);
			}

			wrapper.setSupportedDeviceBeans(supportedDeviceBeans);

			logger.log(Level.FINEST, "gathered SupportedDevices count:",  wrapper.getSupportedDeviceBeans().size());

			return wrapper;

		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
	}

	/**
	 * Keeps only beans whose device count is above zero, so counts 3, 0 and 1 leave two beans. The
	 * wrapper passed in is modified and returned rather than copied, and its bean list must not be
	 * null.
	 */
	private SupportedAuditDeviceWrapperBean removeDeviceWithNoCount(SupportedAuditDeviceWrapperBean wrapper) {
		List<SupportedDeviceBean> supportedDeviceBeans= wrapper.getSupportedDeviceBeans();
		List<SupportedDeviceBean> resultList = new ArrayList<>();

		for(SupportedDeviceBean supportedDeviceBean : supportedDeviceBeans) {
			if (supportedDeviceBean.getDeviceCount() > 0) {
				resultList.add(supportedDeviceBean);
			}
		}
		wrapper.setSupportedDeviceBeans(resultList);
		return wrapper;
	}

	/**
	 * Used to get supported devices bustypes
	 * @return Returns BusTypeWrapperBean object
	 */
	@GET
	@Path("/busTypes")
	@Produces({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	public BusTypeWrapperBean getBusTypes() throws DCAPIException {
		String sourceMethod = "getBusTypes";
		BusTypeWrapperBean busTypeWrapperBean = new BusTypeWrapperBean();

		IDCMDataProvider dcmDataProvider = new DCMDataProvider();
		try {
			logger.log(Level.INFO, "Invoked getSupportedDevices API");

			List<HashMap<String, Object>> mapList = dcmDataProvider.getBusTypes();
			List<SupportedDeviceBusTypesBean> supportedDeviceBusTypesBeans = new ArrayList<SupportedDeviceBusTypesBean>();
			for (HashMap<String, Object> map : mapList) {
				SupportedDeviceBusTypesBean supportedDeviceBusTypesBean = new SupportedDeviceBusTypesBean();
				supportedDeviceBusTypesBean.fillDataFromMap(map);

				supportedDeviceBusTypesBeans.add(supportedDeviceBusTypesBean);
			}

			busTypeWrapperBean.setSupportedDeviceBusTypesBeans(supportedDeviceBusTypesBeans);

			logger.log(Level.FINEST, "gathered SupportedDevices count:",  busTypeWrapperBean.getSupportedDeviceBusTypesBeans().size());


		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response",ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}

		return busTypeWrapperBean;
	}

	/**
	 * Used to get device instance paths of a supported device
	 *
	 * @param  existingDeviceBean which tells which supported device to search with
	 * @return Returns DeviceInstancePathWrapperBean object
	 */
	@POST
	@Path("/deviceinstancepaths")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	@Produces({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	public DeviceInstancePathWrapperBean getDeviceInstancePaths(ExistingDeviceBean existingDeviceBean) throws DCAPIException {
		String sourceMethod = "getDeviceInstancePaths";
		DeviceInstancePathWrapperBean deviceInstancePathWrapperBean = new DeviceInstancePathWrapperBean();

		String supportedDeviceId = null;
		String start = null;
		String limit = null;
		HashMap<String,String> searchMap = null;
		Long supportedId = null;
		// A null body leaves the id, paging and search options null, and the provider is called
		// with those nulls.
		if(existingDeviceBean != null){
			supportedDeviceId = existingDeviceBean.getSupportedDeviceId();
			// A missing or empty id becomes null. A non-numeric id throws NumberFormatException
			// here, outside the try block, so it is not converted into a DCAPIException.
			supportedId = (supportedDeviceId != null && !supportedDeviceId.isEmpty())? Long.parseLong(supportedDeviceId) : null;
			start = existingDeviceBean.getStartIndex();
			limit = existingDeviceBean.getLimit();
			searchMap =	existingDeviceBean.getSearchOptions();
		}
		// Set before the lookup so the response echoes the requested id even when no paths are
		// found or the id is null.
		deviceInstancePathWrapperBean.setId(supportedId);
		try {
			logger.log(Level.INFO, "Invoked getDeviceInstancePaths API for supported_device_id: ",  supportedDeviceId);
			// Paths are looked up with the current customer's id.
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			IDeviceAuditDataProvider deviceAuditDataProvider = new DeviceAuditDataProvider();
			List<HashMap<String, Object>> mapList = deviceAuditDataProvider.getDiscoveredDeviceInstancePaths(supportedId,customerID,start,limit,searchMap);
			List<WhiteListDeviceBean> whiteListDeviceBeans = new ArrayList<WhiteListDeviceBean>();
			for (HashMap<String, Object> map : mapList) {
				WhiteListDeviceBean whiteListDeviceBean = new WhiteListDeviceBean();
				whiteListDeviceBean.fillDataFromMap(map);

				whiteListDeviceBeans.add(whiteListDeviceBean);
			}

			deviceInstancePathWrapperBean.setDeviceInstancePaths(whiteListDeviceBeans);


			// Logs only when at least one path was found.
			if(deviceInstancePathWrapperBean.getDeviceInstancePaths()!= null && deviceInstancePathWrapperBean.getDeviceInstancePaths().size() > 0){
				logger.log(Level.FINEST, "Fetched device instance paths count: ", deviceInstancePathWrapperBean.getDeviceInstancePaths().size());

			}

		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response",ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}

		return deviceInstancePathWrapperBean;
	}

	/**
	 * Updates the custom name of the device
	 *
	 * @param deviceCustomNameWrapper wrapper holding the device instance id and its new custom name
	 * @return Returns a CreatedWrapperBean with the device instance id, or -1 when the update failed.
	 * @throws DCAPIException
	 */
	@PUT
	@Path("/customname/devices")
	@Consumes({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	@Produces({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	public CreatedWrapperBean updateCustomNameForDevice(DeviceCustomNameWrapper deviceCustomNameWrapper) throws DCAPIException {
		String sourceMethod = "UpdateCustomNameForDevice";
		CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
		String i18n = "smp.dcm.event.CUSTOM_DEVICE_UPDATED";
		int eventId = 15503;
		String loginUser = "";
		Object remarksArgs = null;
		String oneLineMethodName = "CUSTOM_DEVICE_NAME_EDIT_SUCCESS";
		JSONObject oneLineLoggerObj = new JSONObject();
		try {
			logger.log(Level.INFO, "Invoked updateCustomDeviceNameForDevice API for Device ");
			// Fetched first so that the event entry names the logged-in user.
			loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();

			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			if(deviceCustomNameWrapper != null && deviceCustomNameWrapper.getDeviceBean() != null) {
				Long deviceInstanceId = deviceCustomNameWrapper.getDeviceBean().getDeviceInstanceId();
				String customName = deviceCustomNameWrapper.getDeviceBean().getCustomDeviceName();
				// Requires a positive instance id and a name that is not blank after trimming. The
				// name is passed on as given, untrimmed.
				if(deviceInstanceId != null && deviceInstanceId > 0 && customName != null && !customName.trim().isEmpty()) {
					DCMDataProvider dcmDataProvider = new DCMDataProvider();
					// When the provider reports false, the returned id becomes -1 and the request
					// still completes without an exception, so callers must check the id to detect
					// a failed update.
					deviceInstanceId = dcmDataProvider.updateCustomNameForDevice(deviceInstanceId, customName, customerId)?deviceInstanceId:-1L;
					createdWrapperBean.setiD(deviceInstanceId);
					// log the oneline
					oneLineLoggerObj.put("DEVICE_ID",deviceInstanceId);
					DCEventLogUtil.getInstance().addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
				}
				else{
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
							"Input device data is not valid");
				}
			}
			else{
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						"Input device data is empty");
			}
		}
		catch(DCAPIException sme) {
			oneLineMethodName = "CUSTOM_DEVICE_NAME_EDIT_FAILED";
			logger.log(Level.SEVERE,"Exception while updating device custom name response",sme);
			throw sme;
		}
		catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response",ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
		finally {
			// Runs on every path, so each request writes exactly one security log entry. DEVICE_ID
			// is present only when the update was attempted.
			SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
		}

		return  createdWrapperBean;
	}


	/**
	 * This method is used to upload device instance data file.
	 *
	 * @param request request context
	 * @return Returns DeviceInstancePathWrapperBean holding the device instance paths read from the uploaded file
	 * @throws DCAPIException
	 */
	@POST
	@Path("/deviceinstancedatafiles")
	@Consumes({MediaType.MULTIPART_FORM_DATA})
	@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public DeviceInstancePathWrapperBean uploadDeviceInstancePaths2(@Context HttpServletRequest request) throws DCAPIException {
		String sourceMethod = "uploadDeviceInstancePaths2";

		DeviceInstancePathWrapperBean deviceInstancePathWrapperBean = new DeviceInstancePathWrapperBean();
		try {
			logger.log(Level.INFO, "Invoked uploadDeviceInstancePaths API");

			// Both lookups read the same form field. The item is used for validation and the file
			// for processing.
			File csvFormFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFile(request, "deviceInstanceFile");
			UploadedFileItem fileitem = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFileItem(request, "deviceInstanceFile");
			// A missing typeId becomes 0 and is then refused by the range check as a bad request.
			// A non-numeric value raises NumberFormatException, which the generic handler turns
			// into a 500.
			Integer typeId = (request.getParameter("typeId") == null) ? 0 : Integer.parseInt(request.getParameter("typeId"));

			boolean isValidFile = false;
			// Only type ids 1 to 18 inclusive are accepted, and the file is validated only after
			// the type id passes.
			if (typeId >= 1 && typeId <= 18) {
				isValidFile = dcmBeanProcessService.validateDIPFile(fileitem);
			} else {
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						"Provided type id is not valid");
			}

			// If the file fails validation, the response is returned without device instance paths
			// rather than as an error.
			if (isValidFile) {
				logger.log(Level.FINEST, "uploaded file is valid");
				Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
				deviceInstancePathWrapperBean.setDeviceInstancePaths(dcmBeanProcessService.processUploadedDIPFile(csvFormFile, customerID, typeId));
				logger.log(Level.FINEST, "uploaded file processed successfully", deviceInstancePathWrapperBean.getDeviceInstancePaths().size());
			}
		}
		catch (DCAPIException sme) {
			logger.log(Level.SEVERE, "Exception while forming uploadDeviceInstancePaths response", sme);
			throw sme;
		}
		catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
		return deviceInstancePathWrapperBean;
	}

	/**
	 * Gathers all the whitelist names for the supported device and customer id
	 *
	 * @param supportedDeviceId  String that has the supported device id.
	 * @return Returns WhiteListNameWrapperBean that contains the set of whitelist beans object.
	 */
	@GET
	@Path("/whitelistNames")
	@Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public WhiteListNameWrapperBean getWhiteLists(@QueryParam("supportedId")  String supportedDeviceId) throws DCAPIException {
		String sourceMethod = "getWhiteLists";

		/**
		 * Response Object.
		 */
		WhiteListNameWrapperBean wrapper = new WhiteListNameWrapperBean();

		IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();

		try {
			logger.log(Level.INFO, "Invoked getWhiteLists API");

			// Whitelists are read with the current customer's id. supportedDeviceId is passed on
			// as the raw query string and may be null.
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

			/**
			 * contains the list of WhiteListNameBean object.
			 */
			List<WhiteListNameBean> whiteListNameBeans = new ArrayList<WhiteListNameBean>();

			/**
			 * holds all the whitelists as a list of maps.
			 */
			List<HashMap<String, Object>> mapList = whiteListDataProvider.getWhitelists(supportedDeviceId,customerID);

			for (HashMap<String, Object> map : mapList) {
				WhiteListNameBean whiteListNameBean = new WhiteListNameBean();
				whiteListNameBean.fillDataFromMap(map);

				whiteListNameBeans.add(whiteListNameBean);
			}

			wrapper.setWhiteListBeans(whiteListNameBeans);

			logger.log(Level.FINEST, "response whitelist count" ,  wrapper.getWhiteListBeans().size());


		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response",ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}

		return wrapper;
	}
}
