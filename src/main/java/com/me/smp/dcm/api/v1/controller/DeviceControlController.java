package com.me.smp.dcm.api.v1.controller;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.util.ConfigCollectionUtilCore;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupCoreUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.factory.WebclientAPIFactoryProvider;
import com.me.smp.common.alerts.AlertAPIUtil;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.api.v1.model.helpermodel.ResourceNameBean;
import com.me.smp.common.api.v1.model.helpermodel.UserNameBean;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.restapi.annotations.ValidSMPPolicy;
import com.me.smp.common.util.DIPUtil;
import com.me.smp.common.util.SMPCtrlRequestUtil;
import com.me.smp.common.util.SMPDataProviderUtil;
import com.me.smp.common.util.SMPLogUtil;
import com.me.smp.common.util.SMPPolicyUtil;
import com.me.smp.common.util.SMPResourceUtil;
import com.me.smp.common.util.SMPTransactionUtil;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.api.v1.model.AuditWrapperBean;
import com.me.smp.dcm.api.v1.model.BusTypeWrapperBean;
import com.me.smp.dcm.api.v1.model.ComputerNameWrapper;
import com.me.smp.dcm.api.v1.model.CredentialWrapperBean;
import com.me.smp.dcm.api.v1.model.DeviceCreatedWrapper;
import com.me.smp.dcm.api.v1.model.DeviceCustomNameWrapper;
import com.me.smp.dcm.api.v1.model.DeviceInstancePathWrapperBean;
import com.me.smp.dcm.api.v1.model.DeviceManagerWrapper;
import com.me.smp.dcm.api.v1.model.DevicePolicyWrapperBean;
import com.me.smp.dcm.api.v1.model.ExistingDeviceBean;
import com.me.smp.dcm.api.v1.model.FavReportWrapper;
import com.me.smp.dcm.api.v1.model.FavouriteReportWrapperBean;
import com.me.smp.dcm.api.v1.model.FileOperationType;
import com.me.smp.dcm.api.v1.model.FileOperationTypeWrapper;
import com.me.smp.dcm.api.v1.model.FileShadowSettingsBean;
import com.me.smp.dcm.api.v1.model.GroupCreatedWrapperBean;
import com.me.smp.dcm.api.v1.model.InstancePathBean;
import com.me.smp.dcm.api.v1.model.OnDemandReportBean;
import com.me.smp.dcm.api.v1.model.PolicyCollectionWrapperBean;
import com.me.smp.dcm.api.v1.model.PolicyCreatedBean;
import com.me.smp.dcm.api.v1.model.PolicyDeployGetWrapperBean;
import com.me.smp.dcm.api.v1.model.PolicyDeviceWrapperBean;
import com.me.smp.dcm.api.v1.model.PolicyStatusBean;
import com.me.smp.dcm.api.v1.model.SelectedList;
import com.me.smp.dcm.api.v1.model.SupportedAuditDeviceWrapperBean;
import com.me.smp.dcm.api.v1.model.SupportedDeviceBean;
import com.me.smp.dcm.api.v1.model.SupportedDeviceBusTypesBean;
import com.me.smp.dcm.api.v1.model.SupportedDeviceWrapperBean;
import com.me.smp.dcm.api.v1.model.SystemSummaryBean;
import com.me.smp.dcm.api.v1.model.SystemUserSummaryBean;
import com.me.smp.dcm.api.v1.model.SystemUserWrapperBean;
import com.me.smp.dcm.api.v1.model.TACreatedWrapperBean;
import com.me.smp.dcm.api.v1.model.TAMailBean;
import com.me.smp.dcm.api.v1.model.TemporaryAccessWrapperBean;
import com.me.smp.dcm.api.v1.model.TrustedDeviceFileAccessBean;
import com.me.smp.dcm.api.v1.model.UserNameWrapperBean;
import com.me.smp.dcm.api.v1.model.WhiteListBean;
import com.me.smp.dcm.api.v1.model.WhiteListDeviceBean;
import com.me.smp.dcm.api.v1.model.WhiteListNameBean;
import com.me.smp.dcm.api.v1.model.WhiteListNameWrapperBean;
import com.me.smp.dcm.api.v1.model.WhiteListVendorBean;
import com.me.smp.dcm.api.v1.model.WhiteListWrapperBean;
import com.me.smp.dcm.api.v1.model.WhitelistCreatedBean;
import com.me.smp.dcm.api.v1.model.WhitelistCreatedWrapperBean;
import com.me.smp.dcm.api.v1.service.ArchiveFileService;
import com.me.smp.dcm.api.v1.service.AuditBeanProcessService;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.api.v1.service.DCMPolicyService;
import com.me.smp.dcm.api.v1.service.StreamingOutputImpl;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.constant.DCMDataConstants;
import com.me.smp.dcm.core.dataprovider.DCMModuleDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.ArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.AuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DeviceAuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FavouriteReportDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IAuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IDCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IDeviceAuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IPolicyDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.ITemporaryAccessDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IWhiteListDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.TemporaryAccessDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import com.me.smp.dcm.core.handler.temporaryaccess.TemporaryAccessHandler;
import com.me.smp.dcm.core.metracking.METrackerDeviceControlService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.TransactionManager;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.StreamingOutput;
import org.json.simple.JSONObject;

@Path("device")
public class DeviceControlController {

	/**
	 * Single DCMBeanProcessService held by this controller object and used by the endpoints and
	 * private helpers alike for DIP file validation and parsing, whitelist and policy JSON and
	 * meta file generation, mail construction, summaries and tour or promo flags. Nothing in this
	 * class replaces it after construction.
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
		// Used only as the source method name in the severe log of the catch block; the log record
		// then points at this endpoint even though the work happens in the provider.
		String sourceMethod = "getSupportedDevices";

		/**
		 * Response Object.
		 */
		SupportedDeviceWrapperBean wrapper = new SupportedDeviceWrapperBean();

		// A new provider is created per call; nothing is cached between requests, so a change to
		// supported devices is visible on the next call.
		IDCMDataProvider dcmDataProvider = new DCMDataProvider();

		try {
			logger.log(Level.INFO, "Invoked getSupportedDevices API");

			// An absent platformId query parameter is passed on as 0 rather than null, so the
			// provider always receives a number; any other integer is forwarded unchanged.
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

			// Each provider row becomes one SupportedDeviceBean in provider order. An empty
			// provider result gives an empty list in the wrapper rather than null.
			for (HashMap<String, Object> map : mapList) {
				SupportedDeviceBean supportedDeviceBean = new SupportedDeviceBean();
				supportedDeviceBean.fillDataFromMap(map);

				supportedDeviceBeans.add(supportedDeviceBean);
			}

			wrapper.setSupportedDeviceBeans(supportedDeviceBeans);

			logger.log(Level.FINEST, "gathered SupportedDevices count:",  wrapper.getSupportedDeviceBeans().size());

			return wrapper;

		} catch (Exception ex) {
			// Any failure, including one thrown while filling a bean from a row, is logged with
			// its stack trace and replaced by a 500 carrying only the generic message.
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
		// Supported devices with per-device counts, filtered by report view. Four known view names
		// each select a dedicated provider query whose result is then cut down to devices with a
		// count above zero; any other value, or no viewName, returns the plain supported device
		// list without that filtering.
		String sourceMethod = "getSupportedDeviceswithCount";

		/**
		 * Response Object.
		 */
		SupportedAuditDeviceWrapperBean wrapper = new SupportedAuditDeviceWrapperBean();

		IDCMDataProvider dcmDataProvider = new DCMDataProvider();
		try {
			// A null viewName skips all four checks and falls through to the unfiltered list
			// below; the comparisons ignore case, so deviceauditbytypeview matches the first
			// branch.
			if(viewName != null) {
				// DeviceAuditByTypeView asks the audit query with isBlocked false and isUnique
				// false; the result is returned straight after zero-count devices are removed.
				if (viewName.equalsIgnoreCase("DeviceAuditByTypeView")) {
					wrapper = getSupportedDevicesReportWithCount(false,false);
					return removeDeviceWithNoCount(wrapper);
				}
				// RestrictedDeviceAuditByTypeView differs from the previous view only by isBlocked
				// true.
				if (viewName.equalsIgnoreCase("RestrictedDeviceAuditByTypeView")) {
					wrapper = getSupportedDevicesReportWithCount(true,false);
					return removeDeviceWithNoCount(wrapper);
				}
				// DCMDeviceByTypeView differs only by isUnique true, with isBlocked false.
				if (viewName.equalsIgnoreCase("DCMDeviceByTypeView")) {
					wrapper = getSupportedDevicesReportWithCount(false,true);
					return removeDeviceWithNoCount(wrapper);
				}

				// DeviceSystemView uses a different provider query,
				// getSupportedDevicesStatusByCount, and is filtered the same way.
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

			// Fallback path: getSupportedDevices(true) with no platform argument, mapped row by
			// row; unlike the four views, devices with a zero count stay in the list.
			for (HashMap<String, Object> map : mapList) {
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
	 * Shared builder for the three audit views: the first provider argument is fixed to true and
	 * only isBlocked and isUnique vary. A failure is thrown as a 500 DCAPIException, which the
	 * caller's generic catch then wraps into a new 500.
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

			// Rows are mapped in provider order; removeDeviceWithNoCount later keeps that order
			// for the rows it retains.
			for (HashMap<String, Object> map : deviceProps) {
				SupportedDeviceBean supportedDeviceBean = new SupportedDeviceBean();
				supportedDeviceBean.fillDataFromMap(map);

				supportedDeviceBeans.add(supportedDeviceBean);
			}

			wrapper.setSupportedDeviceBeans(supportedDeviceBeans);

			logger.log(Level.FINEST, "gathered SupportedDevices count:",  wrapper.getSupportedDeviceBeans().size());

			return wrapper;

		} catch (Exception ex) {
			// The log names this helper as the source, while the caller logs the same failure
			// again under its own name.
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
	}

	/**
	 * Builder used only for DeviceSystemView; it passes true to getSupportedDevicesStatusByCount
	 * and maps rows into SupportedDeviceBean exactly like the other builders, so the same count
	 * filter can be applied.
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
	 * Keeps only beans whose device count is above zero and writes the new list back into the
	 * wrapper it was given, so the returned object is the same instance. Example: counts 3, 0 and
	 * 5 leave two beans in their original order.
	 */
	private SupportedAuditDeviceWrapperBean removeDeviceWithNoCount(SupportedAuditDeviceWrapperBean wrapper) {
		List<SupportedDeviceBean> supportedDeviceBeans= wrapper.getSupportedDeviceBeans();
		List<SupportedDeviceBean> resultList = new ArrayList<>();

		for(SupportedDeviceBean supportedDeviceBean : supportedDeviceBeans) {
			// The comparison is strict, so a count of exactly 0 drops the device while 1 keeps it.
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
		// Lists all device bus types from the provider, one SupportedDeviceBusTypesBean per row,
		// with no filter parameters.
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

		// The wrapper is returned only after the loop completes; a provider or mapping failure
		// throws instead of returning a partly filled wrapper.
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
		// Pages through discovered device instance paths of one supported device for the current
		// customer, with optional search options, and returns them as WhiteListDeviceBean entries
		// tagged with the requested supported device id.
		String sourceMethod = "getDeviceInstancePaths";
		DeviceInstancePathWrapperBean deviceInstancePathWrapperBean = new DeviceInstancePathWrapperBean();

		String supportedDeviceId = null;
		String start = null;
		String limit = null;
		HashMap<String,String> searchMap = null;
		Long supportedId = null;
		// With a null body every request value stays null, and the provider is called with null
		// id, start, limit and search map.
		if(existingDeviceBean != null){
			supportedDeviceId = existingDeviceBean.getSupportedDeviceId();
			// A blank or absent supportedDeviceId becomes null. A non-numeric value throws
			// NumberFormatException here, before the try block, so it does not pass through the
			// 500 wrapping below.
			supportedId = (supportedDeviceId != null && !supportedDeviceId.isEmpty())? Long.parseLong(supportedDeviceId) : null;
			start = existingDeviceBean.getStartIndex();
			limit = existingDeviceBean.getLimit();
			searchMap =	existingDeviceBean.getSearchOptions();
		}
		// The response echoes the parsed id even when no path is found.
		deviceInstancePathWrapperBean.setId(supportedId);
		try {
			logger.log(Level.INFO, "Invoked getDeviceInstancePaths API for supported_device_id: ",  supportedDeviceId);
			// The customer id scopes the query; start and limit are forwarded as strings for the
			// provider to page with.
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			IDeviceAuditDataProvider deviceAuditDataProvider = new DeviceAuditDataProvider();
			List<HashMap<String, Object>> mapList = deviceAuditDataProvider.getDiscoveredDeviceInstancePaths(supportedId,customerID,start,limit,searchMap);
			List<WhiteListDeviceBean> whiteListDeviceBeans = new ArrayList<WhiteListDeviceBean>();
			// Each discovered path row fills a WhiteListDeviceBean, the same bean type
			// getWhitelistByID uses for whitelist device entries, so the client can move paths
			// straight into a whitelist.
			for (HashMap<String, Object> map : mapList) {
				WhiteListDeviceBean whiteListDeviceBean = new WhiteListDeviceBean();
				whiteListDeviceBean.fillDataFromMap(map);

				whiteListDeviceBeans.add(whiteListDeviceBean);
			}

			deviceInstancePathWrapperBean.setDeviceInstancePaths(whiteListDeviceBeans);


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
		// Renames one device instance for the current customer. The input must carry a positive
		// instance id and a non-blank name; the response id is the instance id, or -1 when the
		// provider reports that the update did not happen.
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
			// The login name is read first so the event log below can attribute the change.
			loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();

			// The customer id is passed to the update so the rename is scoped to the caller's
			// customer.
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			if(deviceCustomNameWrapper != null && deviceCustomNameWrapper.getDeviceBean() != null) {
				Long deviceInstanceId = deviceCustomNameWrapper.getDeviceBean().getDeviceInstanceId();
				String customName = deviceCustomNameWrapper.getDeviceBean().getCustomDeviceName();
				// Both conditions are required: for example id 0 or a name of only spaces is
				// rejected with 400, while id 12 with name Printer passes. The name is passed on
				// untrimmed.
				if(deviceInstanceId != null && deviceInstanceId > 0 && customName != null && !customName.trim().isEmpty()) {
					DCMDataProvider dcmDataProvider = new DCMDataProvider();
					// The provider's boolean result picks the id: true keeps the instance id,
					// false turns it into -1. Either way the response, the DEVICE_ID entry in the
					// one-line log and the event below are written.
					deviceInstanceId = dcmDataProvider.updateCustomNameForDevice(deviceInstanceId, customName, customerId)?deviceInstanceId:-1L;
					createdWrapperBean.setiD(deviceInstanceId);
					// log the oneline
					oneLineLoggerObj.put("DEVICE_ID",deviceInstanceId);
					// Event 15503 with the smp.dcm.event.CUSTOM_DEVICE_UPDATED key and no remark
					// arguments; this method writes no failure event.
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
			// Request validation failures switch the one-line log to the failed key before the 400
			// is rethrown unchanged.
			oneLineMethodName = "CUSTOM_DEVICE_NAME_EDIT_FAILED";
			logger.log(Level.SEVERE,"Exception while updating device custom name response",sme);
			throw sme;
		}
		catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response",ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
		finally {
			// Runs on every exit, so exactly one security line is written per request, carrying
			// DEVICE_ID only when the update branch was reached.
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
		// Accepts a multipart upload of device instance paths for one device type, validates it
		// and returns the parsed paths. An invalid file is not an error: the wrapper is returned
		// empty.
		String sourceMethod = "uploadDeviceInstancePaths2";

		DeviceInstancePathWrapperBean deviceInstancePathWrapperBean = new DeviceInstancePathWrapperBean();
		try {
			logger.log(Level.INFO, "Invoked uploadDeviceInstancePaths API");

			// The multipart field deviceInstanceFile is read twice: as a File for parsing and as
			// an UploadedFileItem for validation.
			File csvFormFile = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFile(request, "deviceInstanceFile");
			UploadedFileItem fileitem = WebclientAPIFactoryProvider.getFormFileAPI().getUploadedFileItem(request, "deviceInstanceFile");
			// typeId defaults to 0 when absent, which the range check then rejects; a non-numeric
			// value throws NumberFormatException and ends as a 500.
			Integer typeId = (request.getParameter("typeId") == null) ? 0 : Integer.parseInt(request.getParameter("typeId"));

			boolean isValidFile = false;
			// Only type ids 1 to 18 inclusive are accepted; for example 18 passes while 0 and 19
			// are rejected with 400 before the file is examined.
			if (typeId >= 1 && typeId <= 18) {
				isValidFile = dcmBeanProcessService.validateDIPFile(fileitem);
			} else {
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						"Provided type id is not valid");
			}

			// validateDIPFile decides whether the file is parsed at all; with false the response
			// carries no instance paths.
			if (isValidFile) {
				logger.log(Level.FINEST, "uploaded file is valid");
				Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
				// Parsing is scoped to the current customer and the chosen type; the returned list
				// replaces the wrapper's paths.
				deviceInstancePathWrapperBean.setDeviceInstancePaths(dcmBeanProcessService.processUploadedDIPFile(csvFormFile, customerID, typeId));
				logger.log(Level.FINEST, "uploaded file processed successfully", deviceInstancePathWrapperBean.getDeviceInstancePaths().size());
			}
		}
		catch (DCAPIException sme) {
			// The 400 for an invalid type keeps its status instead of being turned into a 500.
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

			// Whitelists are filtered by the raw supportedId query string, which may be null, and
			// by the caller's customer.
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

			/**
			 * contains the list of WhiteListNameBean object.
			 */
			List<WhiteListNameBean> whiteListNameBeans = new ArrayList<WhiteListNameBean>();

			/**
			 * holds all the whitelists as a list of maps.
			 */
			List<HashMap<String, Object>> mapList = whiteListDataProvider.getWhitelists(supportedDeviceId,customerID);

			// One WhiteListNameBean per provider row, in provider order.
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
		// Creation only: a null, zero or negative whitelist id goes to addUpdateWhiteList, which
		// then takes its creation branch. A positive id is rejected with 400, so an existing
		// whitelist cannot be overwritten through POST; updates use PUT whitelists/{id}.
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
		// Shared create or update path for a whitelist. It resolves the requested devices, device
		// patterns and vendors to stored ids, saves the whitelist, writes its relations and
		// regenerates the whitelist JSON and the customer's whitelist meta file. Update or
		// creation is decided only by whether the bean carries a positive id.
		String sourceMethod	= "addUpdateWhiteList";
		WhitelistCreatedWrapperBean wlaiCreatedWapperBean = new WhitelistCreatedWrapperBean();
		WhitelistCreatedBean wlaiCreatedBean = new WhitelistCreatedBean();
		// Defaults describe a creation; they are switched to the update values just below when the
		// incoming id is positive.
		String i18n = "smp.dcm.event.WL_CREATION_SUCCESS";
		int eventId = 15000;
		String oneLineMethodName = "TRUSTED_DEVICE_CREATION_SUCCESS";
		JSONObject oneLineLoggerObj = new JSONObject();
		String loginUser = "";//No I18N
		// A missing id counts as 0, so the call is treated as a creation.
		Long whitelistID = whiteListWrapperBean.getWhitelistID() != null ? whiteListWrapperBean.getWhitelistID().longValue():0L;
		// Update values: event 15002, key WL_UPDATION_SUCCESS and TRUSTED_DEVICE_UPDATE_SUCCESS.
		// The catch block relies on eventId still being 15002 to pick the update failure values.
		if(whitelistID > 0){
			i18n = "smp.dcm.event.WL_UPDATION_SUCCESS";
			eventId = 15002;
			oneLineMethodName = "TRUSTED_DEVICE_UPDATE_SUCCESS";
		}
		// Customer id and the event log utility are obtained before the try, so a failure here
		// propagates without any failure event or one-line log.
		Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
		DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
		try
		{
			loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			logger.log(Level.INFO,"Invoked createWhiteList API");
			
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			IWhiteListDataProvider whiteListDataProvider=new WhiteListDataProvider();
			logger.log(Level.FINEST,"Going to invoke fillWhiteListDeviceMap");
			// The three maps from the request are resolved to stored ids and written back into the
			// bean before the whitelist row is saved. fetchMap and the relation writes below read
			// these filled maps, so this resolution has to come first.
			whiteListWrapperBean.fillWhiteListDeviceMap(whiteListDataProvider.getDeviceIDFromDB(whiteListWrapperBean.fetchWhiteListDeviceMap(),customerID));

			logger.log(Level.FINEST,"Going to invoke fillWhiteListDevicePatternMap");
			whiteListWrapperBean.fillWhiteListDevicePatternMap(whiteListDataProvider.getDevicePatternIDFromDB(whiteListWrapperBean.fetchWhiteListDevicePatternMap()));

			logger.log(Level.FINEST,"Going to invoke fillWhiteListVendorMap");
			whiteListWrapperBean.fillWhiteListVendorMap(whiteListDataProvider.getVendorIDFromDB(whiteListWrapperBean.fetchWhiteListVendorMap()));

			logger.log(Level.FINEST,"Going to invoke fillWhiteListDeviceMap");
            // setWhiteList returns the stored id; relations and JSON files are written only when
            // it is positive.
            whitelistID = whiteListDataProvider.setWhiteList(whiteListWrapperBean.fetchMap(),userID,customerID);

			// The bean now carries the stored id, which updateWhiteList reads back through the
			// returned wrapper to find the policies that use this whitelist.
			whiteListWrapperBean.setWhitelistID(whitelistID);

			if(whitelistID > 0){
				// Relation writes run in this order: device type, vendors, devices, device
				// patterns; then the JSON for this whitelist and the meta file for all of the
				// customer's whitelists are regenerated.
				whiteListDataProvider.addupdateWhitelistToDeviceTypeRel(whitelistID,whiteListWrapperBean.getSupportedDeviceID());

				logger.log(Level.INFO,"whitelist created id: ",whitelistID);

				// The vendor relation uses the resolved vendor map filled before saving.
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

			// The response id is whatever setWhiteList returned, so a value of 0 or below reaches
			// the client when nothing was stored; the requested whitelist type is echoed back.
			wlaiCreatedBean.setiD(whitelistID);
			wlaiCreatedBean.setWhitelistType(whiteListWrapperBean.getWhitelistType());
			wlaiCreatedWapperBean.setWhitelistCreatedBean(wlaiCreatedBean);
			Object remarksArgs = whiteListWrapperBean.getWhitelistName();
			oneLineLoggerObj.put("WHITE_LIST_ID",whitelistID);
			oneLineLoggerObj.put("WHITE_LIST_NAME",whiteListWrapperBean.getWhitelistName());
			oneLineLoggerObj.put("WHITE_LIST_TYPE",whiteListWrapperBean.getWhitelistType());
			// The success event carries the whitelist name as remark and is the last step in the
			// try, so eventId still holds its starting value if anything above fails.
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
		}
		catch(Exception ex)
		{
			// 15002 means the update branch was chosen: a failed update records 15003 and
			// TRUSTED_DEVICE_UPDATE_FAILED, any other failure records 15001 and
			// TRUSTED_DEVICE_CREATION_FAILED.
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
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response", ex);
			throw new DCAPIException( Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
		finally
		{
			// Written on every exit; on success it carries the id, name and type, on failure only
			// the name.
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
		// Set when a whitelist moves from type 1 to type 2; it later detaches the whitelist from
		// its policies through removeTrashedTDFromDevicePolicies before those policies are
		// re-versioned.
		Boolean isDrafted = false;
		
		try
		{
			WhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
			
			// Customer ownership and the creator check use the id in the request body; the
			// whiteListID path segment is only handed on to updateWhiteListSummary.
			if (!validateWhiteListCustomerRel(whiteListWrapperBean.getWhitelistID())) {
				throw new DCAPIException( Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD.EDIT_DM_ERROR"));
			}
			// Operation type 1 in validateUserToTrustedDevice requires the caller to have created
			// the whitelist unless they are a device control admin with login scope 0.
			Boolean isRelated = validateUserToTrustedDevice(Arrays.asList(whiteListWrapperBean.getWhitelistID()), 1);
			if (!isRelated) {
				throw new DCAPIException( Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD.EDIT_DM_ERROR"));
			}
			// Summary requests stop here: only the summary details are written and no type check,
			// policy versioning or collection regeneration happens.
			if (whiteListWrapperBean.getSummaryRequest() != null && whiteListWrapperBean.getSummaryRequest().booleanValue() == true) {
				return updateWhiteListSummary(whiteListWrapperBean, whiteListID);
			}
			
			// The stored type is read before the update so a change from type 1 to type 2 can be
			// detected.
			int whiteListType = (Integer) whiteListDataProvider.getWhiteListDetails(whiteListWrapperBean.getWhitelistID()).get("whitelistType");
			// For that change validateTDTypeChangeToUser throws when the whitelist is still in
			// use: for a full-scope admin, when its policies sit in any collection; for other
			// users, when any policy references it.
			if (whiteListType == 1 && whiteListWrapperBean.getWhitelistType() == 2) {
				isDrafted = true;
				validateTDTypeChangeToUser(whiteListWrapperBean.getWhitelistID());
			}
			
			logger.log(Level.INFO,"Invoked updateWhiteList API");
			
			// The whitelist and its relations are stored first; everything below works on the
			// stored state and the id returned from this call.
			WhitelistCreatedWrapperBean wlaiCreatedWapperBean = addUpdateWhiteList(whiteListWrapperBean);
			logger.log(Level.FINEST,"whitelist updated");
			
			IPolicyDataProvider policyDataProvider = new DCMDataProvider();
			// Policies that reference this whitelist; when there are none, no policy, collection
			// or meta file work is done for them.
			List<Long> policyIDs = policyDataProvider.getPolicies(wlaiCreatedWapperBean.getWhitelistCreatedBean().getiD());
			logger.log(Level.FINEST,"policies related to whitelist fetched. Count: {0}", policyIDs.size());
			
			// With no referencing policies the warning flag below is still handled.
			if (policyIDs.size() > 0) {
				if (isDrafted) {
					// A drafted whitelist is detached from its policies before their versions are
					// bumped, so the regenerated policy JSON no longer includes it.
					whiteListDataProvider.removeTrashedTDFromDevicePolicies(Arrays.asList(whiteListWrapperBean.getWhitelistID()));
				}
				
				// Order: bump the policy versions, validate the whitelists and regenerate each
				// policy's JSON, regenerate the policy meta file, then bump the versions of the
				// collections holding these policies and regenerate their XML and per-collection
				// metadata.
				policyDataProvider.updateDevicePolicyVersion(policyIDs, wlaiCreatedWapperBean.getWhitelistCreatedBean().getiD());
				logger.log(Level.FINEST, "Version updated for those device policies");
				dcmBeanProcessService.validateWLandGeneratePolicyJSON(policyIDs);
				dcmBeanProcessService.generateDevicePolicyMetaJSON(CustomerInfoUtil.getInstance().getCustomerId());
				logger.log(Level.FINEST,"Device policies meta file recreated");
				// The false flag asks for every collection associated with these policies; only
				// the keys of the returned map are used.
				ArrayList<Long> collectionIds  = new ArrayList<Long>(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIDs, false).keySet());
	          	ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
	         	configHandlerCore.updateVersionsAndGenerateXml(collectionIds);
				logger.log(Level.FINEST,"Collection Version updated for those device policies and xml regenerated");
				Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
				// One OS type is computed across all affected policies and the same value is used
				// for every collection's metadata.
				int osType = new DCMDataProvider().osPlatformPolicyContains(policyIDs);
				DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
				for(Long colId: collectionIds){
					dcmConfigHandler.generateDCMMetaData(colId, customerID,osType);
				}
			}
			// Warning status 2 from the client stores the per-user flag that disables the
			// whitelist warning; afterwards getUserWarningStatus reports 0 for this user.
			if (whiteListWrapperBean.getWarningStatus() == 2) {
				updateTDUserWarningStatus(true);
			}
	        return wlaiCreatedWapperBean;
		}
		catch (DCAPIException sme) 
		{
			// Authorization failures and addUpdateWhiteList's own DCAPIException pass through with
			// their status; anything else becomes a 500.
			logger.log(Level.SEVERE, "Exception while updating the whitelist response", sme);
			throw sme;
		}
		catch (Exception ex)
		{
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response", ex);
			throw new DCAPIException( Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
	}
	
	public WhitelistCreatedWrapperBean updateWhiteListSummary(WhiteListWrapperBean whiteListWrapperBean,String whiteListID) throws DCAPIException
	{
		// Rename-style update of a whitelist's summary details, reached from updateWhiteList when
		// summaryRequest is true. It writes only what updateWhiteListSummaryDetails stores and
		// regenerates no JSON or meta files.
		String sourceMethod	= "updateWhiteListSummary";
		WhitelistCreatedWrapperBean wlaiCreatedWapperBean = new WhitelistCreatedWrapperBean();
		WhitelistCreatedBean wlaiCreatedBean = new WhitelistCreatedBean();
		String i18n = "smp.dcm.event.WL_RENAME_SUCCESS";
		int eventId = 15006;
		String oneLineMethodName = "TRUSTED_DEVICE_RENAME_SUCCESS";
		JSONObject oneLineLoggerObj = new JSONObject();
		String loginUser = "";//No I18N
		Object remarksArgs = null;
		DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
		try
		{
			loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			// The submitted name becomes the remark before any provider call, so the failure
			// events also carry it.
			remarksArgs = whiteListWrapperBean.getWhitelistName();
			logger.log(Level.INFO,"Invoked updateWhiteListSummary API");
			
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			IWhiteListDataProvider whiteListDataProvider=new WhiteListDataProvider();

			// The response id is whatever updateWhiteListSummaryDetails returns for the bean's
			// map, stored with the caller as modifying user.
			wlaiCreatedBean.setiD(whiteListDataProvider.updateWhiteListSummaryDetails(whiteListWrapperBean.fetchMap(),userID));

			wlaiCreatedWapperBean.setWhitelistCreatedBean(wlaiCreatedBean);
			oneLineLoggerObj.put("WHITE_LIST_ID",whiteListWrapperBean.getWhitelistID());
			oneLineLoggerObj.put("WHITE_LIST_NAME",whiteListWrapperBean.getWhitelistName());
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
		}
		catch (DCAPIException sme) 
		{
			// Both failure paths record event 15007 and switch the one-line key before rethrowing.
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
	 * Returns a whitelist with its devices, device patterns, vendors and the caller's warning
	 * status, after checking the id format and customer ownership. A whitelist whose details yield
	 * no positive id gives a null response.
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
			// The id must consist of digits only: null, empty, signed or decimal values give 400.
			// A digit string too long for a long passes the regex, then fails in Long.parseLong
			// and becomes a 500.
			String regex = "\\d+";
			if(whiteListID == null || !whiteListID.matches(regex))
			{
				logger.log(Level.WARNING,"Provided whitelist id is not a valid digit");
				throw new DCAPIException( Response.Status.BAD_REQUEST,DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID should be a digit");
			}
			
			// A whitelist of another customer is rejected with 401 before any detail is read.
			if (!validateWhiteListCustomerRel(Long.valueOf(Long.parseLong(whiteListID)))) {
				throw new DCAPIException( Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "whiteListID provided not in scope");
			}
			
			WhiteListBean whiteListBean = new WhiteListBean();
			// The details map fills the bean first; its id decides whether the related lists are
			// loaded at all.
			whiteListBean.fillDataFromMap(whiteListDataProvider.getWhiteListDetails(Long.parseLong(whiteListID)));
			
			// When the stored details carry no positive id the wrapper stays null and the method
			// returns null.
			if(whiteListBean.getWhitelistID() != null && whiteListBean.getWhitelistID() > 0){
				whiteListWrapperBean = new WhiteListWrapperBean();
				whiteListWrapperBean.setWhiteListBean(whiteListBean);
				List<WhiteListDeviceBean> whiteListDeviceBeans  = new ArrayList<WhiteListDeviceBean>();
				List<WhiteListDeviceBean> whiteListDevicePatternBeans  = new ArrayList<WhiteListDeviceBean>();
				List<WhiteListVendorBean> whiteListVendorBeans = new ArrayList<WhiteListVendorBean>();
				// Devices, device patterns and vendors come from three separate queries; device
				// patterns reuse WhiteListDeviceBean.
				List<HashMap<String, Object>> mapList  = whiteListDataProvider.getWhiteListedDevice(whiteListBean.getWhitelistID());
				for(HashMap<String, Object> map : mapList)
				{
					WhiteListDeviceBean whiteListDeviceBean = new WhiteListDeviceBean();
					whiteListDeviceBean.fillDataFromMap(map);
					whiteListDeviceBeans.add(whiteListDeviceBean);
				}
				whiteListWrapperBean.setWhiteListDeviceBeans(whiteListDeviceBeans);

				// The same mapList variable is reused for the pattern query; each list is copied
				// into its own bean list before the next query replaces it.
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
				// summaryRequest is set to false so that sending this bean back to PUT
				// whitelists/{id} takes the full update path rather than the summary path.
				whiteListWrapperBean.setSummaryRequest(false);
				// Warning status from validateTDUserWarning: 0 when the user has turned the
				// warning off, otherwise 1 only when the whitelist's policies belong to at least
				// one collection.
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
		// Moves the selected whitelists to trash after customer and creator checks and returns the
		// ids that were trashed, which can be fewer than requested.
		String sourceMethod	= "trashWhiteListByID";
		List<Long> whitelistIds = new ArrayList<>();
		
		try
		{
			// Every id must belong to the caller's customer. An empty id list leaves the check
			// false and is rejected with 401, and a null list fails inside the check and is
			// rejected the same way.
			if (!validateWhiteListCustomerRel(selectedList.getIds())) {
				throw new DCAPIException( Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "whiteListID provided not in scope");
			}
			
			// Operation type 2 also rejects any whitelist that a policy still references, unless
			// the caller is a device control admin with login scope 0.
			Boolean isRelated = validateUserToTrustedDevice(selectedList.getIds(), 2);
			if (!isRelated) {
				throw new DCAPIException( Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD_TRASH_DM_ERROR"));
			}
			
			// trashTrustedDevice writes its own per-whitelist events and one-line logs and
			// regenerates the affected files; the returned list holds only the ids whose trash
			// succeeded.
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
        // Restores whitelists from trash. Checks run in this order: customer ownership (401), all
        // ids in trash (400), creator check for operation type 3 (401). Any failure records event
        // 15009 with the names read so far, null before the names lookup.
        final String sourceMethod = "restoreWhiteListByID";
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        String i18n = "smp.dcm.event.WL_RESTORE_SUCCESS";
        int eventId = 15008;
        String oneLineMethodName = "TRUSTED_DEVICE_RESTORE_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        String loginUser = "";
        Object remarksArgs = null;
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            logger.log(Level.INFO, "Invoked restoreWhitelistByID API");
            IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
            // Fetching the logged-in user and validating the whitelists
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // A single id outside the customer fails the whole request.
            if (!validateWhiteListCustomerRel(whiteListIDs.getIds())) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "whiteListID provided not in scope",new String[0]);
            }
            // The true flag asks whether the ids are available in trash; ids that are not trashed
            // are rejected with 400.
            if(!whiteListDataProvider.isWhiteListAvailable(whiteListIDs.getIds(), true)) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID provided not in trash",new String[0]);
            }
            // Operation type 3 requires the caller to have created every selected whitelist unless
            // they are a full-scope device control admin.
            if (!validateUserToTrustedDevice(whiteListIDs.getIds(), 3)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD.RESTORE_DELETE_ERROR", new Object[0]),new String[0]);
            }
            // Restoring
            remarksArgs = dcmBeanProcessService.trimTrialingComma(whiteListDataProvider.getWhiteListNames(whiteListIDs.getIds()));
            // The names string has its trailing comma stripped by trimTrialingComma and serves as
            // both event remark and one-line log entry.
            oneLineLoggerObj.put("WHITE_LIST_NAME", remarksArgs);
            // Restore writes only the whitelist state; no JSON, policy version or collection file
            // is regenerated here.
            whiteListDataProvider.restoreWhiteList(whiteListIDs.getIds());
            // Logging the event
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming restoreWhitelistByID response", sme);
            // DCAPIExceptions keep their status but are still recorded as a failed restore.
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
            SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO); //No I18N
        }
        // Returns the request ids as sent, not a list read back after the restore.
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
        // Activates one whitelist and then propagates the change to every policy and collection
        // that references it. Only the digit format and customer ownership are checked before
        // activation.
        final String sourceMethod = "activateWhitelistByID";
        CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
        List<Long> whiteListIDs = new ArrayList<>();
        try {
            logger.log(Level.INFO, "Invoked restoreWhitelistByID API for whitelist id: ", whiteListID);
            IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
            String regex = "\\d+"; //No I18N
            if (whiteListID == null || !whiteListID.matches(regex)) {
                logger.log(Level.WARNING, "Provided whitelist id is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID should be a digit",new String[0]);
            }
            // The single id is wrapped in a list so the list-based customer check and provider
            // calls can be reused.
            whiteListIDs.add(Long.parseLong(whiteListID));
            // Validating WhiteList Associated
            if (!validateWhiteListCustomerRel(whiteListIDs)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "whiteListID provided not in scope",new String[0]);
            }
            // Activation is stored before any regeneration, and the response id is the parsed path
            // value.
            whiteListDataProvider.activateWhiteList(whiteListIDs);
            createdWrapperBean.setiD(Long.parseLong(whiteListID));
            logger.log(Level.FINEST, "whitelist updated");

            //update the associated device policies
            IPolicyDataProvider policyDataProvider = new DCMDataProvider();
            // Here the policy JSON is validated and regenerated before the policy versions are
            // bumped; the policy meta file, collection version bump with XML and per-collection
            // metadata follow. These calls run even when no policy references the whitelist.
            List<Long> policyIDs = policyDataProvider.getPolicies(createdWrapperBean.getiD());
            dcmBeanProcessService.validateWLandGeneratePolicyJSON(policyIDs);
            logger.log(Level.FINEST, "policies related to whitelist fetched. Count: ", policyIDs.size());
            // Policy versions are bumped with this whitelist's id, as in updateWhiteList.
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
            
            // One OS type across all referencing policies is used for every collection's metadata.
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
        // Permanently deletes whitelists from trash. It applies the same three checks as restore,
        // with operation type 4 for the creator check, and records event 15010 on success and
        // 15011 on failure.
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
            // Ownership of every id is checked before the trash state.
            if (!validateWhiteListCustomerRel(whiteListIDs.getIds())) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "whiteListID provided not in scope",new String[0]);
            }
            if(!whiteListDataProvider.isWhiteListAvailable(whiteListIDs.getIds(), true)) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID provided not in trash",new String[0]);
            }
            // Operation type 4 requires the caller to have created every selected whitelist unless
            // they are a full-scope device control admin.
            if (!validateUserToTrustedDevice(whiteListIDs.getIds(), 4)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD.RESTORE_DELETE_ERROR", new Object[0]),new String[0]);
            }
            // Deleting
            remarksArgs = dcmBeanProcessService.trimTrialingComma(whiteListDataProvider.getWhiteListNames(whiteListIDs.getIds()));
            oneLineLoggerObj.put("WHITE_LIST_NAME", remarksArgs);
            // Names were read just before, because they can no longer be read once the rows are
            // deleted.
            whiteListDataProvider.deleteWhiteList(whiteListIDs.getIds());
            // Logging the event
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming deleteWhitelistByID response", sme);
            // A failure records 15011 with the names if they were already read.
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
        // User search for device control screens: all paging and filter values are passed to
        // getUsersAlternate as strings without validation here.
        final String sourceMethod = "getUsersForSearch";
        UserNameWrapperBean users = null;
        try {
            logger.log(Level.INFO, "Invoked getUsersForSearch API with search string: ", userStr);
            // A missing smart flag is treated as false.
            smart = smart == null ? false : smart;
            users = new UserNameWrapperBean();
            IDCMDataProvider dcmDataProvider = new DCMDataProvider();
            // viewType may be null and is forwarded as is.
            List<HashMap<String, Object>> mapList = dcmDataProvider.getUsersAlternate(userStr, startIndex, limit, smart, viewType);
            List<UserNameBean> userNameBeans = new ArrayList();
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
        // Users of one computer when resourceId is given, otherwise the general user search.
        // startIndex and limit reach only the general search.
        final String sourceMethod = "getSystemUsersForSearch";
        SystemUserWrapperBean users = null;
        try {
            logger.log(Level.INFO, "Invoked getUsersForSearch API with search string: ", userStr);
            users = new SystemUserWrapperBean();
            IDCMDataProvider dcmDataProvider = new DCMDataProvider();
            List<HashMap<String, Object>> mapList;
            // With a resourceId the resource must belong to the customer (401) and be authorised
            // on the device control platforms (401), and users are then read from that resource
            // filtered by the search string.
            if (resourceId != null) {
                // A non-numeric resourceId throws NumberFormatException and is reported as a 500.
                if (!validateResourceCustomerRel(Long.parseLong(resourceId))) {
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in scope",new String[0]);
                }
                if (!SMPUtil.isAuthorizedResource(Long.parseLong(resourceId), DCMConstants.DCP_SUPPORTED_PLATFORM)) {
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in User scope",new String[0]);
                }
                mapList = dcmDataProvider.getSystemUsers(Long.parseLong(resourceId), userStr);
            } else {
                // Without a resource the search runs with smart false and no view type.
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
        // Returns the device policy deployment of one custom group. Beyond the digit and customer
        // checks, users who are not Common_Write admins face a group scope check unless all three
        // custom group sharing modes are enabled.
        final String sourceMethod = "getGroupPolicyDeployDetails";
        PolicyCollectionWrapperBean policyCollectionWrapperBean = null;
        try {
            // The principal is cast to DCUser; the Common_Write role counts as admin and skips the
            // group scope check.
            DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            boolean isAdmin = dcUser.isUserInRole("Common_Write");

            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            // A missing sharing setting counts as false, which keeps the scope check active for
            // non-admins.
            Map<String, Boolean> settings = CustomGroupCoreUtil.getStaticCGShareSettings(customerId);
            Boolean isEqualSetSharingEnabled =  settings.get("EQUAL_SET_SHARING") !=null?settings.get("EQUAL_SET_SHARING"): Boolean.FALSE;
            Boolean isSubSetSharingEnabled =  settings.get("SUB_SET_SHARING") !=null?settings.get("SUB_SET_SHARING"): Boolean.FALSE;
            Boolean isSuperSetSharingEnabled =  settings.get("SUPER_SET_SHARING") !=null?settings.get("SUPER_SET_SHARING"): Boolean.FALSE;

            logger.log(Level.INFO, "Invoked getGroupPolicyDeployDetails API with groupID: ", groupID);
            ISMPPolicyDataProvider policyDataProvider = new SMPPolicyDataProvider();
            String regex = "\\d+"; //No I18N
            // The digit check comes after the settings lookup, so a bad id still costs the
            // settings read before the 400.
            if (groupID == null || !groupID.matches(regex)) {
                logger.log(Level.WARNING, "Provided groupID is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "groupID should be a digit",new String[0]);
            }
            // A group of another customer gives 401.
            if (!validateResourceCustomerRel(Long.parseLong(groupID))) {
                logger.log(Level.WARNING, "Provided groupID is not belongs to the current customer");
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "No access, Provided groupID belongs to other customer",new String[0]);
            }

            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            Long loginId =  ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            Long scopeID =  dcUser.getScope();
            // Non-admins are checked unless equal, sub and super set sharing are all on. Example:
            // equal and sub on with super off means the check runs.
            if ((!isEqualSetSharingEnabled || !isSubSetSharingEnabled || !isSuperSetSharingEnabled) && !isAdmin) {
                logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
                // A login listed as a user of the group passes; otherwise
                // isOutOfScopeCGBasedOnModule for DEVICE_CONTROL decides, and a true result gives
                // 403.
                if (!SoMUserHandler.getUserListForCG(Long.parseLong(groupID)).contains(loginId)) {
                    if ((new SMPResourceService()).isOutOfScopeCGBasedOnModule(Long.parseLong(groupID), userID, loginId, scopeID, "DEVICE_CONTROL")) {
                        logger.log(Level.WARNING, "user {0} is not a authorized user", new Object[]{loginId});
                        throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED, "You don't have access to the selected group",new String[0]);
                    }
                }
            }
            // A group without a Device collection, null or below 1, is reported as 400 instead of
            // an empty deployment.
            Long collectionID = policyDataProvider.getCollectionIDAssociatedToGroup(Long.parseLong(groupID), "Device");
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

    /**
     * Removes the device policy collection mapping of one custom group after digit, customer and
     * group access checks, recording event 15304 on success and 15305 on failure.
     */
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
            // The collection name is read before deletion so both the success and the failure
            // event can name it.
            remarksArgs =new SMPPolicyDataProvider().getCollectionName(Long.parseLong(groupID),"Device");
            oneLineLoggerObj.put("COLLECTION_NAME",remarksArgs);
            logger.log(Level.INFO, "Invoked deleteDevicePolicyToCollectionMapping API with groupID: ", groupID);
            loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            new SMPResourceService().isCGAccessible(loginID, Long.parseLong(groupID), "DeviceControl", false);
            // Deletion of the mapping is delegated to SMPPolicyUtil for the Device type; its
            // result becomes the response.
            createdWrapperBean = new SMPPolicyUtil().deletePolicyCollectionMapping(groupID,"Device");
            // The success event is written only after the mapping deletion returned without an
            // exception.
            dcEventLogUtil.addEvent(eventID, loginUser,  null, i18n, remarksArgs, true);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming deleteDevicePolicyToCollectionMapping response", sme);
            // A validation or access failure still records the failed deployment deletion before
            // being rethrown unchanged.
            i18n = "smp.dcm.event.POLICY_DEPLOYMENT_DELETE_FAILED";
            eventID = 15305;
            oneLineMethodName = "POLICY_DEPLOYMENT_DELETE_FAILED";
            dcEventLogUtil.addEvent(eventID, loginUser,  null, i18n, remarksArgs, true);
            throw sme;
        } catch (Exception ex) {
            // Unexpected failures get the same failed key and event as validation failures but end
            // as a 500.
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


    /**
     * Creates the device policy deployment for a custom group that has none yet. Request context
     * values, customer ownership and group access are checked first, then an existing collection
     * blocks the creation.
     */
    @POST
    @Path("/policy/dpcollections")
    @Produces({"application/json", "text/plain"})
    @Consumes({"application/json", "text/plain"})
    public GroupCreatedWrapperBean addDevicePolicyToCollection(PolicyCollectionWrapperBean policyCollectionWrapperBean, @Context ContainerRequestContext requestContext) throws DCAPIException {
        String sourceMethod = "addDevicePolicyToCollection";
        ISMPPolicyDataProvider dcmDataProvider = new SMPPolicyDataProvider();
        // false selects the creation branch of addUpdateDevicePolicyToCollection.
        boolean modify = false;
        Long loginId = null;
        String mimeVersion = "";
        Long customerID;
        DCUser dcUser;
        try {
            logger.log(Level.INFO, "Invoked addDevicePolicyToCollection API with groupID: ", policyCollectionWrapperBean.getResourceID());
            loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            // Customer id, user and MIME version come from the request context rather than
            // CustomerInfoUtil; all three are passed to the deploy call.
            customerID = SMPCtrlRequestUtil.getCustomerIdFromReq(requestContext);
            dcUser = SMPCtrlRequestUtil.getUser(requestContext);
            mimeVersion = ConfigCollectionUtilCore.getInstance().getMimeVersionFromContentType(requestContext);
            // A group of another customer is rejected with 401 before the group access check.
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

        // This lookup runs outside the try, so its exceptions propagate unwrapped. A group that
        // already has a Device collection (id above 0) is refused with 400, because creation must
        // not replace an existing mapping; edits use PUT.
        Long collectionID = dcmDataProvider.getCollectionIDAssociatedToGroup(policyCollectionWrapperBean.getResourceID(), customerID, "Device");
        if (collectionID != null && collectionID > 0L) {
            logger.log(Level.WARNING, "No collection mapped with the provided group");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "GroupID already mapped with policies.Please edit existing instead on creating.", new String[0]);
        }
        // modify is still false here, so the shared method deploys a new configuration.
        return this.addUpdateDevicePolicyToCollection(policyCollectionWrapperBean, modify, customerID, dcUser, mimeVersion);
    }

    /**
     * Updates an existing device policy deployment of a custom group. The group id is taken from
     * the body; it must be at least 1 and belong to the customer before the shared method modifies
     * the collection.
     */
    @PUT
    @Path("/policy/dpcollections/{groupId}")
    @Produces({"application/json", "text/plain"})
    @Consumes({"application/json", "text/plain"})
    public GroupCreatedWrapperBean updateDevicePolicyToCollection(PolicyCollectionWrapperBean policyCollectionWrapperBean, @PathParam("groupId") String groupId, @Context ContainerRequestContext requestContext, @Context HttpServletRequest httpServletRequest) throws DCAPIException {
        // Same request-context reading as the creation endpoint, with modify true.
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
            // The group access check uses the body's resource id.
            new SMPResourceService().isCGAccessible(loginId, policyCollectionWrapperBean.getResourceID(), "DeviceControl", false);
        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while associating policy", sme);
            throw sme;
        } catch (Exception ex) {
            SMPLogUtil.addLog(logger, Level.SEVERE, "{0} :: {1} :: Exception while forming response", new Object[]{sourceClass, sourceMethod}, ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }

        // Ownership is checked after the access check; a null or zero group id gives 400 without
        // reaching the deploy logic.
        Long groupID = policyCollectionWrapperBean.getResourceID();
        if (groupID != null && groupID >= 1L) {
            if (!this.validateResourceCustomerRel(groupID)) {
                logger.log(Level.WARNING, "Provided groupID is not belongs to the current customer");
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "No access, Provided groupID belongs to other customer", new String[0]);
            } else {
                // The modification branch of the shared method looks up the current collection of
                // this group itself.
                return this.addUpdateDevicePolicyToCollection(policyCollectionWrapperBean, modify, customerID, dcUser, mimeVersion);
            }
        } else {
            logger.log(Level.WARNING, "Provided groupId is invalid");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "GroupID is not valid", new String[0]);
        }
    }


    /**
     * Creates a device policy. File shadow feature support is checked first, a policy created with
     * action type 1 is counted for tracking, and the shared addUpdateDevicePolicy does the rest.
     */
    @Path("/devicepolicies")
    @Produces({"application/json", "text/plain"})
    @Consumes({"application/json", "text/plain"})
    @POST
    public DeviceCreatedWrapper addDevicePolicy(DevicePolicyWrapperBean devicePolicyWrapperBean) throws DCAPIException {
        logger.log(Level.INFO, "Invoked addDevicePolicy API");
        // A policy with file shadowing is rejected when the FS feature is unsupported, before
        // anything is tracked or saved.
        validateDevicePolicyWrapperBean(devicePolicyWrapperBean);
        // Action type 1 counts as a policy creation for tracking; platform defaults to 1 when unset
        if(devicePolicyWrapperBean.getDevice().getActionType() == 1){
            Integer platformID = devicePolicyWrapperBean.getDevice().getPlatformID();
            // A platform id of 0 or below is counted as platform 1; for example -1 counts as 1 and
            // 2 stays 2.
            platformID = (platformID > 0 ? platformID : 1);
            new METrackerDeviceControlService().updateTechPolicyCreationCount(platformID);
        }
        // false selects the creation path, which records the caller as creator.
        return addUpdateDevicePolicy(devicePolicyWrapperBean.getDevice(), false);
    }


    /**
     * Updates a device policy after customer and edit-scope checks; summary requests only rename,
     * while full updates go through addUpdateDevicePolicy with isModify true.
     */
    @Path("/devicepolicies/{policyID}")
    @Produces({"application/json", "text/plain"})
    @Consumes({"application/json", "text/plain"})
    @PUT
    @ValidSMPPolicy(policyType = "Device")
    public DeviceCreatedWrapper updateDevicePolicy(DevicePolicyWrapperBean devicePolicyWrapperBean, @PathParam("policyID") String policyID, @Context ContainerRequestContext requestContext) throws DCAPIException {
        // Source method name used in the severe log for unexpected failures.
        String sourceMethod = "updatePolicy";
        logger.log(Level.INFO, "Invoked updateDevicePolicy API");
        try {
            validateDevicePolicyWrapperBean(devicePolicyWrapperBean);
            // Both the path id and any id in the body must belong to the customer, so a body
            // cannot name another customer's policy under a valid path id.
            if (!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID))) || (devicePolicyWrapperBean.getDevice().getPolicyID() != null && !validatePolicyCustomerRel(devicePolicyWrapperBean.getDevice().getPolicyID()))) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[0]);
            }
            DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            boolean isAdmin = user.isUserInRole("Common_Write");
            boolean isDCMAdmin = user.isUserInRole("DeviceControlMgmt_Admin");
            // Non-admins pass through validateUserEditPolicyScope: device control admins must
            // cover every custom group the policy is deployed to unless they have scope 0 with
            // sharing enabled, and other users must have created the policy and it must not have
            // action type 2.
            if (!isAdmin) {
                validateUserEditPolicyScope(devicePolicyWrapperBean.getDevice().getPolicyID(), user, isDCMAdmin);
            }
            // Summary requests skip the collection check and all JSON regeneration.
            if (devicePolicyWrapperBean.getDevice().getSummaryRequest()) {
                logger.log(Level.FINE, "Method just to update name and description");
                return updateDevicePolicySummary(devicePolicyWrapperBean.getDevice());

            }
            // Full updates are refused inside addUpdateDevicePolicy when the policy is already in
            // a collection and the action type is not 2.
            return addUpdateDevicePolicy(devicePolicyWrapperBean.getDevice(), true);

        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while updating policy", sme);
            throw sme;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }
    }


    /**
     * Declines one device policy after digit and customer checks, recording event 15112 on success
     * and 15113 on failure.
     */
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
            // A policy of another customer gives 401 before any name is read.
            if (!this.validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID)))) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[0]);
            }
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            // The policy name is read before the decline so both success and failure events carry
            // it.
            remarksArgs = smpPolicyDataProvider.getPolicyName(Long.parseLong(policyID));
            oneLineLoggerObj.put("POLICY_ID",policyID);
            oneLineLoggerObj.put("POLICY_NAME",remarksArgs);
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            // When declinePolicy returns false no event is written and the response carries no id.
            Boolean result = smpPolicyDataProvider.declinePolicy(Long.parseLong(policyID), userID, customerID);
            if (result) {
                createdWrapperBean.setiD(Long.parseLong(policyID));
                dcEventLogUtil.addEvent(eventID, loginUser,  null, i18n, remarksArgs, true);
            }

        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming PolicyStatus response", sme);
            // Every failure path records the declined-failed event and switches the one-line key
            // before rethrowing.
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


    /**
     * Publishes one device policy and, when publishing succeeds, regenerates everything that
     * depends on it.
     */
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
            // publishPolicy returns whether the policy was published; a false result returns an
            // empty CreatedWrapperBean and regenerates nothing.
            Boolean result = smpPolicyDataProvider.publishPolicy(Long.parseLong(policyID), userID, customerID);
            if (result) {
                logger.log(Level.FINEST,"Policy published successfully");
                // Order: this policy's JSON, then the collections containing it get a version bump
                // with XML and per-collection metadata, then the whitelist and policy meta files.
                dcmBeanProcessService.generateDevicePolicyJSON(Long.parseLong(policyID), customerID);
                logger.log(Level.FINEST,"Device Policy Json regenerated");

                ArrayList<Long> policyIDs = new ArrayList<>();
                policyIDs.add(Long.parseLong(policyID));
                // The OS type is computed from this single policy and reused for each collection.
                int osType = new DCMDataProvider().osPlatformPolicyContains(policyIDs);
                ArrayList<Long> collectionList = new ArrayList<>(smpPolicyDataProvider.getCollectionAssociatedToPolicy(policyIDs, false).keySet());
                // Collection work is skipped when the policy belongs to no collection.
                if(collectionList.size() > 0) {
                    logger.log(Level.FINEST,"Collection associated with those policies are increased version and regenerated.");
                    ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
                    configHandlerCore.updateVersionsAndGenerateXml(collectionList);

                    DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
                    for(Long colId : collectionList) {
                        dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
                    }
                }

                // The whitelist meta file is regenerated as well as the policy meta file.
                dcmBeanProcessService.generateWhiteListMetaJSON(customerID);
                logger.log(Level.FINEST,"Whitelist meta json regenerated.");

                dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
                logger.log(Level.FINEST,"Device policy meta json regenerated.");
                // The id is set only at the end, so a client sees an id only when every
                // regeneration step completed.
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

    /**
     * Moves device policies to trash. Collections containing only trashed policies are deleted and
     * one meta file is generated for them; other collections containing them are re-versioned.
     * Events 15104 and 15105 record the outcome.
     */
    @Path("/devicepolicies/trash")
    @PUT
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public List trashPolicyDetails(SelectedList policies, @Context ContainerRequestContext requestContext) throws DCAPIException {

        String sourceMethod = "trashPolicyDetails";
        List<Long> trashPolicyIDs = new ArrayList<Long>();
        String i18n = "smp.dcm.event.DEVICE_POLICY_TRASH_SUCCESS";
        int eventId = 15104;
        String oneLineMethodName="DEVICE_POLICY_TRASH_SUCCESS";
        JSONObject oneLineLoggerObj=new JSONObject();
        String loginUser = "";
        Object remarksArgs = null;
        // -1 until a target resource type is found; it keeps the last successful lookup across
        // deleted collections.
        int targetResourceType = -1;
        // Accumulates the domain-to-resource map across all deleted collections, because
        // getDomainNameResourceMap receives and returns it on each call.
        HashMap<String,List<Long>> domainResourceMap = new HashMap();
        ArrayList<Long> deleteCollectionIDs = new ArrayList<Long>();
        ArrayList<Long> editCollectionIDs = new ArrayList<Long>();
        int osType = -1;
        logger.log(Level.INFO, "Invoked trash policy API");
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {

            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            // Checks in order: customer ownership (401), then availability as Device policies with
            // the trash flag false (400); restore and delete pass true for the same check.
            if (!validatePolicyCustomerRel(policies.getIds())) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[]{});
            }
            // Ids that are not available in that state fail the whole request.
            if(!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "Device", false, null)){
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not available", new String[]{});
            }
            loginUser= ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME",remarksArgs);
            DCUser dcUser = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            boolean isAdmin = dcUser.isUserInRole("Common_Write");
            boolean isDCMAdmin = dcUser.isUserInRole("DeviceControlMgmt_Admin");
            // Non-admins are scope-checked policy by policy; the first failing policy aborts the
            // request before anything is trashed.
            if(!isAdmin) {
                validateUserDeletePolicyScope(policies.getIds(),dcUser,isDCMAdmin);
            }
            // Collections are split by the boolean of the returned map: true entries are deleted
            // below, false entries are kept and re-versioned.
            HashMap<Long,Boolean> collectionHashMap= smpPolicyDataProvider.getCollectionAssociatedToPolicy(policies.getIds(), true);
            logger.log(Level.FINEST,"Collection associated with those policies are fetched.");
            // The split is decided before trashing, so it reflects the collections as they were
            // before the policies left them.
            for(Map.Entry<Long, Boolean> entry : collectionHashMap.entrySet()) {
                if(entry.getValue()){
                    deleteCollectionIDs.add(entry.getKey());
                }
                else{
                    editCollectionIDs.add(entry.getKey());
                }
            }

            // Trashing and the OS type lookup share one transaction; the collection and meta
            // regeneration below runs after commit.
            TransactionManager transactionManager = SMPTransactionUtil.startTransaction();
            boolean status = false;
            try {
                status = smpPolicyDataProvider.trashPolicy(policies.getIds());
                // The OS type is read inside the transaction after the trash and is used for both
                // deleted and kept collections.
                osType = new DCMDataProvider().osPlatformPolicyContains(policies.getIds());
                SMPTransactionUtil.commitTransaction(transactionManager);
            } catch (DCAPIException sme) {
                logger.log(Level.SEVERE, "Exception while forming trashPolicyDetails response", sme);
                // Either failure inside the transaction rolls back before the outer handlers
                // record the failed trash event.
                SMPTransactionUtil.rollBackTransaction(transactionManager);
                throw sme;
            } catch (Exception ex) {
                logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
                ex.printStackTrace();
                SMPTransactionUtil.rollBackTransaction(transactionManager);
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response" + ex.getStackTrace(), new String[]{});
            }
            // When trashPolicy returns false nothing is regenerated, but the success event is
            // still written and the request ids returned.
            if(status){
                logger.log(Level.FINEST,"Device policy is trashed.");
                HashMap<String,Object> metaHashMap = null;
                SMPPolicyUtil smpPolicyUtil = new SMPPolicyUtil();
                SMPResourceUtil smpResourceUtil = new SMPResourceUtil();
                // For each collection to delete: collect its groups, merge their domain resources,
                // look up the target resource type, take metadata from the first collection only,
                // then delete the collection.
                for(Long collnID : deleteCollectionIDs) {
                    List<Long> resourceIds = smpPolicyDataProvider.getGroupIDAssociatedToCollection(collnID);
                    domainResourceMap = smpPolicyDataProvider.getDomainNameResourceMap(resourceIds,domainResourceMap);
                    // A type lookup failure is only logged, leaving the previous type, or -1 for
                    // the first collection.
                    try {
                        targetResourceType = smpResourceUtil.getTargetResourceType(resourceIds);
                    } catch (DCAPIException e) {
                        logger.log(Level.SEVERE,"Exception occurred while processing Resources Does Not belong to a Type");
                    }
                    // Only the first deleted collection's metadata is kept; later collections add
                    // only their domain resources.
                    if (metaHashMap == null) {
                        metaHashMap = smpPolicyDataProvider.getCollectionMetaData(collnID);
                    }
                        smpPolicyUtil.deleteCollection(collnID, "Device");
                }
                // One meta file covers all deleted collections, built from the first collection's
                // metadata with the policies' OS type added.
                if (deleteCollectionIDs.size()>0 && metaHashMap != null) {
                        metaHashMap.put("osType", osType);
                        smpPolicyUtil.generateMetaData(metaHashMap, domainResourceMap, customerID, targetResourceType, "Device");
                }
                logger.log(Level.FINEST,"Collections whit that particular policy alone are deleted and meta file regenerated.");
                // Collections that keep other policies are re-versioned with fresh XML and get new
                // metadata for the same OS type.
                if(editCollectionIDs.size()>0) {
                    DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
                    dcmConfigHandler.updateVersionsAndGenerateXml(editCollectionIDs);
                    for (Long colId : editCollectionIDs) {
                        dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
                    }
                }
                logger.log(Level.FINEST,"Other Collections with this policy are increased version and meta file regenerated.");
                // The policy meta file is regenerated last, after all collection changes.
                dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
                logger.log(Level.FINEST,"Policy meta file regenerated.");
            }
            // Written for both a true and a false trash status.
            dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
            return policies.getIds();

        } catch (DCAPIException sme) {
            logger.log(Level.SEVERE, "Exception while forming trashPolicyDetails response", sme);
            i18n = "smp.dcm.event.DEVICE_POLICY_TRASH_FAILED";
            // Failures record 15105 with whatever policy names were read.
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
            SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
        }
    }

    /**
     * Restores device policies from trash. The policies must be trashed and owned by the customer,
     * and callers without the device control admin role must have created each of them.
     */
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
            // Only policies in trash (flag true) can be restored; otherwise 400.
            if(!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "Device", true, null)){
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not in trash", new String[]{});
            }
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME",remarksArgs);
            DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
            // Here the device control admin role alone skips the creator check; Common_Write is
            // not consulted.
            boolean isDCMAdmin = user.isUserInRole("DeviceControlMgmt_Admin");
            loginUser= user.getName();
            // Without that role each policy's creator must be the caller; the first mismatch
            // throws with POLICY_RESTORE_TECH_ERROR.
            if (!isDCMAdmin) {
                validateUserRestorePolicyScope(policies.getIds(), user.getUserID());
            }
            logger.log(Level.INFO, "Invoked restore policy API");
            // Restore is not followed by JSON, meta or collection regeneration.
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

    /**
     * Permanently deletes trashed device policies after customer and scope checks, then
     * regenerates the policy meta file; events 15110 and 15111 record the outcome.
     */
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
            // The true flag requires the policies to be in trash, so a policy must be trashed
            // before it can be deleted.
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
            // Common_Write users skip the scope check; others go through the same per-policy
            // delete check as trash.
            if(!isAdmin) {
                validateUserDeletePolicyScope(policies.getIds(), user, isDCMAdmin);
            }
            logger.log(Level.INFO, "Invoked permanent delete policy API");
            // Deletion uses the current customer id, and only the policy meta file is regenerated
            // afterwards.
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

    /**
     * Returns one device policy, nested under device in a DevicePolicyWrapperBean, after the digit
     * and customer checks.
     */
    @Path("/devicepolicies/{policyID}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON, MediaType. TEXT_PLAIN })
    public DevicePolicyWrapperBean getPolicyDetails(@PathParam("policyID") String policyID) throws DCAPIException {
        String sourceMethod = "getPolicyDetails";
        DevicePolicyWrapperBean devicePolicyWrapperBean = null;

        try {
            logger.log(Level.INFO, "Invoked getPolicyDetails  API");
            IPolicyDataProvider dcmDataProvider = new DCMDataProvider();

            String regex = "\\d+";
            // Digits only; a value too long for a long fails later in parsing and becomes a 500.
            if(policyID == null || !policyID.matches(regex)){
                logger.log(Level.WARNING, "Provided policyId is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST,DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyId should be a digit", new String[]{});
            }

            if(!validatePolicyCustomerRel(Long.parseLong(policyID))){
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope", new String[]{});
            }

            devicePolicyWrapperBean = new DevicePolicyWrapperBean();
            PolicyDeviceWrapperBean policyDeviceWrapperBean = new PolicyDeviceWrapperBean();
            // The provider returns the policy as a map; nesting it under device gives the same
            // shape addDevicePolicy and updateDevicePolicy accept.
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

    /**
     * Lists all Device policies with their status beans, as returned by the provider.
     */
    @Path("/alldevicepolicies")
    @GET
    @Produces({ MediaType.APPLICATION_JSON, MediaType. TEXT_PLAIN })
    public PolicyDeployGetWrapperBean getAllDevicePolicies() throws DCAPIException {
        String sourceMethod = "getAllDevicePolicies";
        PolicyDeployGetWrapperBean policyDeployGetWrapperBean = new PolicyDeployGetWrapperBean();

        try {
            logger.log(Level.INFO, "Invoked getAllDevicePolicies  API");
            List<PolicyStatusBean> policyStatusBeans = new ArrayList<PolicyStatusBean>();
            // No customer or scope check is done in this method; the list is what getAllPolicies
            // returns for the Device type.
            List<HashMap<String,Object>> mapList = new DCMDataProvider().getAllPolicies("Device");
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

    /**
     * Get the Temporary Access details.
     */
    @GET
    @Path("/temporaryaccess/{policyID}")
    @Produces({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
    public TemporaryAccessWrapperBean getTemporaryAccessDetails(@PathParam("policyID") String policyID)
    throws DCAPIException {
        // Returns one temporary access policy after the digit check, the customer check and a
        // check that its computer is authorised for the caller on the supported platforms.
        final String sourceMethod = "getTemporaryAccessDetails";
        TemporaryAccessWrapperBean temporaryAccessWrapperBean = null;
        long policyIDLong;
        try {
            logger.log(Level.INFO, "Invoked getPolicyDetails  API  with policyID: ", policyID);
            ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
            String regex = "\\d+";
            // A non-digit id is rejected with 400 before any lookup.
            if (policyID == null || !policyID.matches(regex)) {
                logger.log(Level.WARNING, "Provided policyId is not a valid digit");
                throw new DCAPIException(Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Temporary Access Policy ID should be a digit");
            }

            if(!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID)))){
                logger.log(Level.WARNING, "user and policy customer Id mismatched");
                throw new DCAPIException(Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }

            policyIDLong = Long.parseLong(policyID);
            // The false flag is passed to getTAPolicyResource here and in the mail and file
            // endpoints, while the decline path passes true.
            Long resourceId = temporaryAccessDataProvider.getTAPolicyResource(policyIDLong, false);
            if(!SMPUtil.isAuthorizedResource(resourceId, DCMConstants.DCP_SUPPORTED_PLATFORM)){
                logger.log(Level.WARNING, "User don't have access to the selected computer/Computer is not managed");
                throw new DCAPIException(Status.FORBIDDEN, DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "You don't have access to the selected computer/Computer is not managed");
            }

            temporaryAccessWrapperBean = new TemporaryAccessWrapperBean();
            // Details are read under the TemporaryAccess policy type.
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
        // Creates a temporary access policy once the target computer is authorised for the caller
        // on the supported platforms.
        Boolean isModify = false;
        logger.log(Level.INFO, "Invoked addTemporaryAccessPolicy  API");

        // This check runs outside any try, so a failure is returned as 403 with no event or
        // one-line log.
        if(!SMPUtil.isAuthorizedResource(temporaryAccessWrapperBean.getComputerID(), DCMConstants.DCP_SUPPORTED_PLATFORM)){
            throw new DCAPIException(Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED, "Computer provided not in User scope");
        }

        // isModify false selects the creation values and lets type 4 requests raise an
        // agent-request alert.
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
        // Mails the access code file of one temporary access policy after customer, computer and
        // mail server checks. The code is refreshed first when due, and the attachment file is
        // removed after sending.
        final String sourceMethod = "sendTemporaryAccessCodeMail";
        TACreatedWrapperBean taCreatedWrapperBean = null;
        try {
            // A non-numeric policyId throws NumberFormatException and ends as a 500.
            if(!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyId)))){
                throw new DCAPIException(Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }

            ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
            // The policy's computer must be authorised on the supported platforms, otherwise 403.
            Long resourceId = temporaryAccessDataProvider.getTAPolicyResource(Long.parseLong(policyId), false);
            if(!SMPUtil.isAuthorizedResource(resourceId, DCMConstants.DCP_SUPPORTED_PLATFORM)){
                logger.log(Level.WARNING, "User don't have access to the selected computer/Computer is not managed");
                throw new DCAPIException(Status.FORBIDDEN, DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "You don't have access to the selected computer/Computer is not managed");
            }

            // Mail server configuration is checked before the code is refreshed or the file
            // generated, so an unconfigured server leaves the policy untouched.
            if(!ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()){
                logger.log(Level.WARNING, "Mail server not configured. but try TA mail.");
                throw new DCAPIException(Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Configure mail server to sent email.");
            }
            TemporaryAccessHandler temporaryAccessHandler = new TemporaryAccessHandler();
            // When validateTAUpdateTime reports that the code is due, a new encrypted code is
            // stored before the details are read, so the mail carries the current code.
            if (temporaryAccessHandler.validateTAUpdateTime(Long.parseLong(policyId))) {
                temporaryAccessHandler.updateNewEncryptedTACode(Long.parseLong(policyId));
            }

            // The subject is the localised TA_MAIL_KEY message regardless of what the client sent.
            taMailBean.setSubject(I18N.getMsg("smp.dcm.TA_MAIL_KEY"));
            HashMap<String, Object> map = temporaryAccessDataProvider.getTemporaryAccessDetails(Long.parseLong(policyId), "TemporaryAccess");
            // accessCode and policyName come from the details map; a missing key throws and
            // becomes a 500.
            String content = map.get("accessCode").toString();
            taMailBean.setBodyContent(dcmBeanProcessService.getTAMailBody(I18N.getMsg("smp.dcm.ta.mailtemplate.ACCESS_KEY"), map));
            // The access code file is named from the policy name and holds the access code.
            String file = dcmBeanProcessService.generateTAKFile(map.get("policyName").toString(), content);
            try {
                // The attachment is set only when generation returned a path; otherwise the mail
                // goes out without one.
                taMailBean.setAttachment(file != null ? new String[]{file} : null);
                MailDetails mailObj = dcmBeanProcessService.getMailObject(taMailBean);
                ApiFactoryProvider.getMailSettingAPI().sendMail(mailObj);
            } finally {
                // The temporary access code file is removed by policy name once sendMail has returned or failed.
                dcmBeanProcessService.deleteTAKFile(map.get("policyName").toString());
            }
            // The response carries only the policy id.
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
        // Streams the access code of one temporary access policy as a policy-name.tac download
        // after customer and computer checks, refreshing the code first when it is due.
        final String sourceMethod = "getAccessFile";
        logger.log(Level.INFO, "Invoked getAccessFile temporaryaccess  API");

        try {
            // Declared before the checks; it is assigned only once they pass.
            long policyIDLong;
            // As in the mail endpoint, a non-numeric ID throws NumberFormatException. Here any
            // non-API exception is logged and reported as a 500.
            if(!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID)))){
                throw new DCAPIException(Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }

            // The same computer authorisation as the detail and mail endpoints.
            ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
            Long resourceId = temporaryAccessDataProvider.getTAPolicyResource(Long.parseLong(policyID), false);
            if(!SMPUtil.isAuthorizedResource(resourceId, DCMConstants.DCP_SUPPORTED_PLATFORM)){
                logger.log(Level.WARNING, "User don't have access to the selected computer/Computer is not managed");
                throw new DCAPIException(Status.FORBIDDEN, DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE, "You don't have access to the selected computer/Computer is not managed");
            }

            // The refresh happens before the details are read, so the file reflects the newest
            // code.
            TemporaryAccessHandler temporaryAccessHandler = new TemporaryAccessHandler();
            if (temporaryAccessHandler.validateTAUpdateTime(Long.parseLong(policyID))) {
                temporaryAccessHandler.updateNewEncryptedTACode(Long.parseLong(policyID));
            }
            policyIDLong = Long.parseLong(policyID);
            TemporaryAccessWrapperBean temporaryAccessWrapperBean = new TemporaryAccessWrapperBean();
            temporaryAccessWrapperBean.fillDataFromMap(temporaryAccessDataProvider.getTemporaryAccessDetails(policyIDLong, "TemporaryAccess"));
            // Policy names that FileUploadUtil flags as unsuitable for a file name end the request
            // with a null return rather than an error status.
            if (FileUploadUtil.hasVulnerabilityInFileName(temporaryAccessWrapperBean.getPolicyName())) {
                logger.log(Level.WARNING, "Invalid Policy name");
                return null;
            }
            // The StreamingOutput is built from the policy id.
            StreamingOutput streamingOutput = new StreamingOutputImpl(Long.parseLong(policyID));
            // The stream is first written to a local file named after the policy, which the
            // finally block deletes at once; the StreamingOutput itself is then returned, and the
            // JAX-RS runtime calls its write method again for the response body.
            try (OutputStream output = new FileOutputStream(temporaryAccessWrapperBean.getPolicyName() + ".tac")) {
                streamingOutput.write(output);
            } finally {
                new File(temporaryAccessWrapperBean.getPolicyName() + ".tac").delete();
            }
            // The download name is the policy name followed by .tac, sent as
            // application/octet-stream.
            return Response.ok(streamingOutput, "application/octet-stream").header("content-disposition", "attachment; filename = " + temporaryAccessWrapperBean.getPolicyName() + ".tac")
                    .build();

        }
        catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
            throw sme;
        }
        catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }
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
        // Updates a temporary access policy after customer and computer checks. The request is
        // routed to a rename for summary requests, to a decline for action type 5, or to a full
        // update after the state change check.
        final String sourceMethod = "updateTemporaryAccessPolicy";
        Boolean isModify = true;
        logger.log(Level.INFO, "Invoked updateTemporaryAccessPolicy  API");
        try {
            // Both the path id and any body id must belong to the customer.
            if(!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyID))) || (temporaryAccessWrapperBean.getPolicyID() != null && !validatePolicyCustomerRel(temporaryAccessWrapperBean.getPolicyID()))){
                throw new DCAPIException(Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }

            // The body's computer must be authorised on the supported platforms, otherwise 403.
            if(!SMPUtil.isAuthorizedResource(temporaryAccessWrapperBean.getComputerID(), DCMConstants.DCP_SUPPORTED_PLATFORM)){
                throw new DCAPIException(Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED, "Computer provided not in User scope");
            }

            // Summary requests only rename and skip the state check and code regeneration.
            if (temporaryAccessWrapperBean.getSummaryRequest()) {
                logger.log(Level.FINE, "Method just to update name and description");
                return updateTemporaryAccessPolicySummary(temporaryAccessWrapperBean);
            }
            // action type 5 declines the temporary access request
            if (temporaryAccessWrapperBean.getActionType().intValue() == 5) {
                return declineTemporaryAccessPolicy(temporaryAccessWrapperBean);
            }
            // Policies currently in state 2 or 6 cannot move to 0; other transitions pass.
            // Example: current 6 and new 0 gives 400, current 0 and new 2 passes.
            validateTAStateChange(temporaryAccessWrapperBean.getPolicyID(), temporaryAccessWrapperBean.getActionType());

            // The full update re-encrypts the code and may contact the agent.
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
        // Trashes temporary access policies and removes the agent-request alert of each policy's
        // computer. Events 15204 and 15205 record the outcome, with exactly one event per request.
        final String sourceMethod = "trashTemporaryAccess";
        String msgKey = "smp.dcm.event.TEMPORARY_ACCESS_TRASH_SUCCESS";
        int eventLogCode = 15204;
        String oneLineKey = "TEMPORARY_ACCESS_TRASH_SUCCESS";

        JSONObject oneLineLoggerObj = new JSONObject();
        String loginUser = "";
        Object remarksArgs = null;
        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();

        try{
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();

            // Every policy must belong to the caller's customer; an empty list is rejected as
            // well.
            if(!validatePolicyCustomerRel(policies.getIds())){
                throw new DCAPIException(Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }
            // The false flag requires TemporaryAccess policies that are not in trash.
            if(!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "TemporaryAccess", false, null)){
                throw new DCAPIException(Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not available");
            }
            logger.log(Level.INFO, "Invoked trashTemporaryAccess  API");

            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME", remarksArgs);

            // The principal is taken from the injected SecurityContext.
            DCUser user = (DCUser) securityContext.getUserPrincipal();
            // Callers with a scope other than 0 must be authorised for all computers the policies
            // target, checked as one list.
            validateUserDeleteTempAccessScope(policies.getIds(), user);

            // Only the trash call is inside the transaction; alert removal and the success event
            // follow the commit.
            TransactionManager transactionManager = SMPTransactionUtil.startTransaction();
            try {
                final boolean status = smpPolicyDataProvider.trashPolicy(policies.getIds());
                logger.log(Level.FINEST, "Temporary access policy trashed.");
                SMPTransactionUtil.commitTransaction(transactionManager);
                // With a false status no alert is removed and no success event is written, yet the
                // ids are still returned.
                if (status) {
                    AlertAPIUtil alertAPIUtil = new AlertAPIUtil();
                    ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();

                    // Each policy's details are read after trashing to find its computer, whose
                    // agent-request alert is then removed.
                    for (Long policyID : policies.getIds()) {
                        HashMap<String, Object> taDetails = temporaryAccessDataProvider.getTemporaryAccessDetails(policyID, "TemporaryAccess");
                        alertAPIUtil.removeTAAgentRequestAlertWithPolicy((Long) taDetails.get("computerID"));
                    }
                    dcEventLogUtil.addEvent(eventLogCode, loginUser, null, msgKey, remarksArgs, true);
                }
            }
            catch (DCAPIException sme) {
                // Inner handlers roll back and set the failed values, then rethrow; the outer
                // handlers record the failure event, so it is written once.
                SMPTransactionUtil.rollBackTransaction(transactionManager);
                msgKey = "smp.dcm.event.TEMPORARY_ACCESS_TRASH_FAILED";
                eventLogCode = 15205;
                oneLineKey = "TEMPORARY_ACCESS_TRASH_FAILED";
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
            }
        }
        catch (DCAPIException sme) {
            // Reached both for validation failures and for those rethrown from the transaction
            // block.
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
            // Logged on every exit with the success or failed key.
            SecurityOneLineLogger.log("Device Control",oneLineKey, oneLineLoggerObj, Level.INFO);
        }

        return policies.getIds();
    }

    /**
     * Restores temporary access policies from trash after customer, trash state and computer scope
     * checks; events 15208 and 15209 record the outcome.
     */
    @PUT
    @Path("/temporaryaccess/restore")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public List restoreTemporaryAccess(SelectedList policies, @Context SecurityContext securityContext) throws DCAPIException {
        String sourceMethod = "restoreTemporaryAccess";
        String i18n = "smp.dcm.event.TEMPORARY_ACCESS_RESTORE_SUCCESS";
        int eventId = 15208;
        String oneLineMethodName = "TEMPORARY_ACCESS_RESTORE_SUCCESS";
        JSONObject oneLineLoggerObj = new JSONObject();
        String loginUser = "";
        Object remarksArgs = null;

        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {

            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();

            if (!validatePolicyCustomerRel(policies.getIds())){
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
            }
            // The true flag requires the policies to be in trash.
            if (!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "TemporaryAccess", true, null)){
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not in trash");
            }

            logger.log(Level.INFO, "Invoked restoreTemporaryAccess  API");
         
            loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME", remarksArgs);

            DCUser user = (DCUser) securityContext.getUserPrincipal();
            // The same computer scope check as trash, applied to callers with a scope other than
            // 0.
            validateUserDeleteTempAccessScope(policies.getIds(), user);
            // Restore uses the current customer id and is not followed by any code regeneration.
            smpPolicyDataProvider.restorePolicy(policies.getIds(), CustomerInfoUtil.getInstance().getCustomerId());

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
            SecurityOneLineLogger.log("Device Control",oneLineMethodName , oneLineLoggerObj, Level.INFO);
        }

        return policies.getIds();
    }

    /**
     * Permanently deletes trashed temporary access policies after customer, trash state and
     * computer scope checks; events 15210 and 15211 record the outcome.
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
            // Only policies in trash can be deleted.
            if (!smpPolicyDataProvider.isPolicyAvailable(policies.getIds(), "TemporaryAccess", true, null)){
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID provided not available");
            }

            logger.log(Level.INFO, "Invoked restoreTemporaryAccess  API");
            remarksArgs = dcmBeanProcessService.trimTrialingComma(smpPolicyDataProvider.getPolicyNames(policies.getIds()));
            oneLineLoggerObj.put("POLICY_NAME", remarksArgs);

            DCUser user = (DCUser) securityContext.getUserPrincipal();
            // The login name comes from the principal here rather than the auth API.
            loginUser = user.getName();
            validateUserDeleteTempAccessScope(policies.getIds(), user);
            // Deletion is scoped to the current customer id.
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
     * Creates the audit setting of the current customer after the feature check.
     */
    @POST
    @Path("/auditsettings")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    @Consumes({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public CreatedWrapperBean addAuditSetting(AuditWrapperBean auditWrapperBean) throws DCAPIException {
        // Enabling file audit, file shadow or archive on a server without the FA, FS or ARCH
        // feature fails before anything is saved.
        validateAuditWrapperBean(auditWrapperBean);
        Boolean isModify = Boolean.FALSE;
        logger.log(Level.INFO, "Invoked addAuditSetting  API");
        // isModify false is forwarded to the audit provider's save.
        return addUpdateAuditSetting(auditWrapperBean, isModify);
    }

    /**
     * Updates the audit setting of the current customer after the same feature check.
     */
    @PUT
    @Path("/auditsettings/{customerID}")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    @Consumes({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public CreatedWrapperBean updateAuditSetting(@PathParam("customerID") String customerId, AuditWrapperBean auditWrapperBean) throws DCAPIException {
        // addUpdateAuditSetting stores the setting under CustomerInfoUtil's current customer.
        validateAuditWrapperBean(auditWrapperBean);
        Boolean isModify = Boolean.TRUE;
        logger.log(Level.INFO, "Invoked addAuditSetting  API");
        // isModify true is forwarded to the audit provider's save.
        return addUpdateAuditSetting(auditWrapperBean, isModify);
    }

    /**
     * Returns the audit setting of the caller's current customer.
     */
    @GET
    @Path("/auditsettings/{customerID}")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public AuditWrapperBean getAuditSetting(@PathParam("customerID") String customerID) throws DCAPIException {
        String sourceMethod = "getAuditSetting";
        AuditWrapperBean auditWrapperBean = null;
        try {
            logger.log(Level.INFO, "Invoked getAuditSetting  API");
            AuditBeanProcessService auditBeanProcessService = new AuditBeanProcessService();

            // The customer comes from CustomerInfoUtil, so the result is the current customer's
            // setting.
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
     * Searches managed computers, optionally under one resource, for the current customer with
     * paging.
     */
    @GET
    @Path("/computerresources")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public ComputerNameWrapper getManagedComputers(@QueryParam("resourceID") String resourceStr, @QueryParam("searchStr") String computerStr, @QueryParam("startIndex") String startIndex, @QueryParam("limit") String limit, @QueryParam("smart") Boolean smart, @QueryParam("viewType") String viewType) throws DCAPIException {
        String sourceMethod = "getManagedComputers";
        logger.log(Level.INFO, "Invoked API : " + sourceMethod);

        ComputerNameWrapper computerNameWrapper = new ComputerNameWrapper();
        try {
            // A missing smart flag is treated as false.
            smart = smart == null ? false : smart.booleanValue();
            // A missing or non-digit resourceID becomes -1 rather than an error; for example 12a
            // is treated as -1 and 12 as 12.
            Long resourceID = resourceStr != null && resourceStr.matches("\\d+") ? Long.parseLong(resourceStr) : -1L;
            // startIndex, limit and viewType are forwarded unvalidated, together with the current
            // customer id.
            List<HashMap<String, Object>> mapList = new DCMDataProvider().getManagedComputers(resourceID, computerStr, CustomerInfoUtil.getInstance().getCustomerId(), startIndex, limit, smart,viewType);

            List<ResourceNameBean> resources = new ArrayList<>();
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
     * Policy summary for one computer or one policy. resourceId wins when both are sent.
     */
    @GET
    @Path("/summary/dcmpolicysummaries")
    @Produces({ MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public SystemSummaryBean getSystemPolicySummary(@QueryParam("policyId") String policyId, @QueryParam("resourceId") String resourceId) throws DCAPIException {
        String sourceMethod = "getSystemPolicySummary";
        logger.log(Level.INFO, "Invoked API : " + sourceMethod);

        SystemSummaryBean systemSummaryBean = null;
        try {
            // The login id is read up front but only the policy branch uses it.
            Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            String regex = "\\d+";
            // At least one id is required; for example resourceId 7 with policyId 9 returns the
            // computer summary and ignores the policy.
            if (resourceId == null && policyId == null) {
                logger.log(Level.WARNING, "Computer id / Policy id not received");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Computer id / Policy id not received");
            } else if (resourceId != null) {
                // Computer checks in order: digits (400), platform authorisation (401), customer
                // ownership (401).
                if (!resourceId.matches(regex)) {
                    logger.log(Level.WARNING, "Provided computer id is not a valid digit");
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID should be a digit");
                }else if((!SMPUtil.isAuthorizedResource(Long.valueOf(Long.parseLong(resourceId)),DCMConstants.DCP_SUPPORTED_PLATFORM))){
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in User scope");
                }else if (!validateResourceCustomerRel(Long.parseLong(resourceId))){
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in scope");
                }


                // The computer summary is built from the resource id alone.
                systemSummaryBean = dcmBeanProcessService.getSystemPolicySummary(Long.valueOf(Long.parseLong(resourceId)));
            } else if (policyId != null) {
                // Policy checks: digits (400), then customer ownership (401).
                if (!policyId.matches(regex)) {
                    logger.log(Level.WARNING, "Provided computer id is not a valid digit");
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID should be a digit");
                }else if (!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyId)))){
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID provided not in scope");
                }

                // The policy summary is computed for the caller's login id.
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
     * Policy summary of one user on one computer, after the digit, customer and platform checks.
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
            // Both ids must be digit strings; otherwise 400.
            if (resourceId != null && resourceId.matches(regex) && userId != null && userId.matches(regex)) {
            	if (!validateResourceCustomerRel(Long.parseLong(resourceId))){
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in scope");
                }
            	if((!SMPUtil.isAuthorizedResource(Long.valueOf(Long.parseLong(resourceId)),DCMConstants.DCP_SUPPORTED_PLATFORM))){
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceID provided not in User scope");
                }
            	
                // The summary is built from the resource and user ids.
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
		// File access report of one whitelist, either per policy or per computer with an optional
		// user, together with the matching file shadow settings.
		String sourceMethod = "getTrustedDeviceFileAccess";
		logger.log(Level.INFO, "Invoked API : " + sourceMethod);
		TrustedDeviceFileAccessBean trustedDeviceFileAccessBean = null;
		// Starts empty and is replaced in each lookup branch.
		FileShadowSettingsBean fileShadowSettings = new FileShadowSettingsBean();
		try {
			String regex = "\\d+";
			// Validation order: one of resourceId or policyId, then a digit whiteListId, then
			// digit forms of any optional ids.
			if (resourceId == null && policyId == null) {
				logger.log(Level.WARNING, "Both computer id/ policy id is not provided");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Insufficient data", new String[0]);
			}
			// The whitelist id is always required, unlike the other ids.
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
			if (userId != null && !userId.matches(regex)) {
                logger.log(Level.WARNING, "Provided computer id/ user id is not a valid digit");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided Id should be a digit", new String[0]);
            }
			// With only a policy id, the policy and whitelist must both belong to the customer and
			// the report is read per policy.
			if (resourceId == null) {
				if (policyId != null) {
					if (!validatePolicyCustomerRel(Long.valueOf(Long.parseLong(policyId))) || !validateWhiteListCustomerRel(Long.valueOf(Long.parseLong(whiteListId)))) {
						throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "policyID/whitelistId provided not in scope", new String[0]);
					}
					trustedDeviceFileAccessBean = dcmBeanProcessService.getPolicyWhitelistFileAccess(Long.parseLong(policyId), Long.parseLong(whiteListId));
					fileShadowSettings=dcmBeanProcessService.getPolicyWhiteListFileShadowSettings(Long.parseLong(policyId), Long.parseLong(whiteListId));

				}
			} else {
				// With a resource id the policy id is ignored; resource and whitelist must both
				// belong to the customer.
				if (!validateResourceCustomerRel(Long.parseLong(resourceId)) || !validateWhiteListCustomerRel(Long.valueOf(Long.parseLong(whiteListId)))) {
					throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "resourceId/whitelistId provided not in scope", new String[0]);
				}
				// Without a user id the report covers the whole computer; with one it is narrowed
				// to that user, with matching shadow settings.
				if(userId==null){
					trustedDeviceFileAccessBean = dcmBeanProcessService.getWhitelistFileAccess(Long.valueOf(Long.parseLong(resourceId)), Long.valueOf(Long.parseLong(whiteListId)));
					fileShadowSettings=dcmBeanProcessService.getResourceWhiteListFileShadowSettings(Long.parseLong(resourceId), Long.parseLong(whiteListId));

				}
				else{
					trustedDeviceFileAccessBean = dcmBeanProcessService.getWhitelistFileAccess(Long.valueOf(Long.parseLong(resourceId)), Long.valueOf(Long.parseLong(whiteListId)), Long.valueOf(Long.parseLong(userId)));
					fileShadowSettings=dcmBeanProcessService.getResourceUserWhiteListFileShadowSettings(Long.parseLong(resourceId), Long.parseLong(userId), Long.parseLong(whiteListId));
				}
					
			}
			// The bean is set on every path that reaches here: a null resourceId implies a
			// non-null policyId after the first check, so one of the branches always ran.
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
	
	/**
	 * File operation types with their audit counts, one FileOperationType per provider row.
	 */
	@GET
	@Path("/fileoperationtypes")
	@Produces({
		 MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public FileOperationTypeWrapper getFileOperationTypesWithCount() throws DCAPIException {
		// Used as the source in the severe log.
		String sourceMethod = "getFileOperationTypesWithCount";
		logger.log(Level.INFO, "Invoked API : " + sourceMethod);
		FileOperationTypeWrapper fileOperationTypeWrapper = new FileOperationTypeWrapper();
		try {
			IPolicyDataProvider policyDataProvider = new DCMDataProvider();
			List<HashMap<String,Object>> mapList = policyDataProvider.getFileOperationTypesWithAuditCount();
			List<FileOperationType> fileOperationTypes = new ArrayList<>();
			// A null provider result gives an empty list rather than null.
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
	
	/**
	 * Reports whether SMTP is configured, as a JSON text string.
	 */
	@GET
	@Path("/smtp")
	@Produces({
		 MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public String isSMTPConfigured(@QueryParam("customerId") String customerId) throws DCAPIException {
		// Source name for the severe log.
		String sourceMethod = "isSMTPConfigured";
		org.json.JSONObject jsonObject = new org.json.JSONObject() ;
		try{
			// false is stored first so the key exists; the provider's answer then replaces it.
			jsonObject.put("isMailConfigured", false);
			IDCMDataProvider idcmDataProvider = new DCMDataProvider();
			jsonObject.put("isMailConfigured", idcmDataProvider.isSMTPConfigured());
		}
		catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
		}
	  // The response body is a JSON text such as {"isMailConfigured":true}.
	  return jsonObject.toString();
	}
	
	/**
	 * Asks the agent on one computer for an on-demand report of the given view. Delivery problems
	 * are reported in the body with status false, not as HTTP errors.
	 */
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
			// Stays false unless the agent request is sent and accepted.
			boolean state = false;
			// View lists are checked in order: file report views, device report views, then
			// DeviceManagerView and FileShadowAuditView. List membership is exact and
			// case-sensitive, while the last two are compared ignoring case and surrounding
			// spaces.
			if (viewName != null && Arrays.asList(DCMDataConstants.FILE_REPORT_VIEWS).contains(viewName)) {
				ondemandCode = 503;
			}
			else if(viewName!=null && Arrays.asList(DCMDataConstants.DEVICE_REPORT_VIEWS).contains(viewName)) {
				// Device report views use request code 502, file report views 503.
				ondemandCode = 502;
			}
			else if(viewName != null && viewName.trim().equalsIgnoreCase("DeviceManagerView")) {
				// DeviceManagerView uses request code 504 and FileShadowAuditView 505.
				ondemandCode = 504;
			} 
			else if (viewName!=null && viewName.trim().equalsIgnoreCase("FileShadowAuditView")) {
			    ondemandCode = 505;
			}
			// Validating computer id
			String regex = "\\d+";
			// The computer id is validated even for an unknown view, so a bad id gives 400 before
			// the view-name message.
			if (resourceId == null || !resourceId.matches(regex)) {
				logger.log(Level.WARNING, "Provided computer Id is not a valid digit");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						"computerID should be a digit", new String[0]);
			}
			// The computer must be authorised for the caller on the supported platforms, otherwise
			// 403.
			if (!SMPUtil.isAuthorizedResource(Long.valueOf(Long.parseLong(resourceId)),DCMConstants.DCP_SUPPORTED_PLATFORM)) {
				logger.log(Level.WARNING, "User don't have access to the selected computer/Computer is not managed");
				throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.RESOURCE_NOT_IN_SCOPE,
						"You don't have access to the selected computer/Computer is not managed", new String[0]);
			} 
			// Only a known view sends anything; an unknown view returns status false with the
			// VIEW_NAME_MISSING message.
			if(ondemandCode > 0) {
				try {
					AgentRequestHandler agentRequestHandler = AgentRequestHandler.getInstance();
					// The request is sent only when NIO is enabled; otherwise state stays false
					// and neither status nor message is set.
					if (agentRequestHandler.isNIOEnabled()) {
						state = DCMApiFactoryProvider.getDCMMetaDataApi().sendRequest(Long.parseLong(resourceId), ondemandCode, new Properties(), Boolean.FALSE);
					}
					// A true send result sets status true with the REPORT_REQUEST_SUCCESS message.
					if (state) {
						onDemandReportBean.setStatus(true);
						onDemandReportBean.setMessage(I18N.getMsg("smp.ondemand.REPORT_REQUEST_SUCCESS", new Object[0]));
					}
				} catch (Exception ex) {
					// Send errors are caught here so the endpoint answers with status false and
					// REQUEST_FAILED instead of a 500.
					logger.log(Level.SEVERE, "Unable to contact agent directly. Exception while forming addUpdateTemporaryAccessPolicy response", ex);
					onDemandReportBean.setStatus(false);
					onDemandReportBean.setMessage(I18N.getMsg("smp.ondemand.REQUEST_FAILED", new Object[0]));
				} 
			}
			else {
				// Reached when no view matched or viewName was null.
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
		// Device Manager details of one computer after digit (400), customer (401) and platform
		// (403) checks.
		String sourceMethod = "getDeviceManager";
		DeviceManagerWrapper deviceManagerWrapper = null;
		try {
			// validating resource id
			String regex = "\\d+";
			// A non-digit computer id is rejected before any lookup.
			if (resourceId == null || !resourceId.matches(regex)) {
				logger.log(Level.WARNING, "Provided computer id is not a valid digit");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						"computerID should be a digit", new String[0]);
			}
			if (!validateResourceCustomerRel(Long.parseLong(resourceId))) {
				throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
						"ComputerId provided not in scope", new String[0]);
			}
			if (!SMPUtil.isAuthorizedResource(Long.valueOf(Long.parseLong(resourceId)),DCMConstants.DCP_SUPPORTED_PLATFORM)) {
				throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED,
						"Computer provided not in User scope", new String[0]);
			}
			// The details are built entirely by the bean process service.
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
		// Device Manager status of one computer with the same three checks as the details
		// endpoint.
		String sourceMethod = "getDeviceManagerStatus";
		DeviceManagerWrapper deviceManagerWrapper = null;
		try {
			// Digits only, so negative or signed ids are rejected with 400.
			String regex = "\\d+";
			if (resourceId == null || !resourceId.matches(regex)) {
				logger.log(Level.WARNING, "Provided computer id is not a valid digit");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						"computerID should be a digit", new String[0]);
			}
			if (!validateResourceCustomerRel(Long.parseLong(resourceId))) {
				throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,
						"ComputerId provided not in scope", new String[0]);
			}
			if (!SMPUtil.isAuthorizedResource(Long.valueOf(Long.parseLong(resourceId)),DCMConstants.DCP_SUPPORTED_PLATFORM)) {
				throw new DCAPIException(Response.Status.FORBIDDEN, DCAPIErrorCodes.UAC_UNAUTHORIZED,
						"Computer provided not in User scope", new String[0]);
			}
			// The status comes from the bean process service for this computer.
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

	/**
	 * Favourite reports of the calling user.
	 */
	@GET
	@Path("/dcmfavreports")
	@Produces({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	public FavouriteReportWrapperBean getFavouriteReports() throws DCAPIException {
		
		// Source name for the severe log.
		String sourceMethod = "getFavouriteReport";
		FavouriteReportWrapperBean favouriteReportWrapperBean = new FavouriteReportWrapperBean();
		try {
			// Favourites are keyed by the caller's user id from the auth API, so users see only
			// their own.
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			favouriteReportWrapperBean.fillFavouriteReportBeans(new FavouriteReportDataProvider().getFavouriteReports(userID));
		} catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR,
					"Internal Server Error!", new String[0]);
		}		
		return favouriteReportWrapperBean;
	}
	
	/**
	 * Adds a favourite report for the caller and returns the body with the stored module id.
	 */
	@POST
    @Path("/dcmfavreports")
    @Produces({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    @Consumes({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public FavReportWrapper addFavReport(FavReportWrapper favReportWrapper) throws DCAPIException {
        // Source name for the severe log.
        String sourceMethod = "addFavReport";
        try {
        	Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        	HashMap<String, Object> map = favReportWrapper.getDcmfavreport().fetchAsMap();
        	// The caller's user id is written into the map, replacing any userId sent in the body,
        	// so the favourite is stored for the caller.
        	map.put("userId", userID);
        	// addUpdateFavouriteReport returns the stored id, which is written back as an int
        	// module id; a null return throws and becomes a 500.
        	Long moduleId = new FavouriteReportDataProvider().addUpdateFavouriteReport(map);
        	favReportWrapper.getDcmfavreport().setModuleId(moduleId.intValue());
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }        
        return favReportWrapper;
    }
	
	/**
	 * PUT variant of addFavReport: the same map flow, with the moduleId path value replaced by the
	 * id the provider returns.
	 */
	@PUT
    @Path("/dcmfavreports/{moduleId}")
    @Produces({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    @Consumes({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
    public FavReportWrapper addFavReport(@PathParam("moduleId") Long moduleId,FavReportWrapper favReportWrapper) throws DCAPIException {
        // Shares its source name with the POST variant, so both log under addFavReport.
        String sourceMethod = "addFavReport";
        try {
        	Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        	HashMap<String, Object> map = favReportWrapper.getDcmfavreport().fetchAsMap();
        	map.put("userId", userID);
        	// The path value is overwritten by the provider's returned id.
        	moduleId = new FavouriteReportDataProvider().addUpdateFavouriteReport(map);
        	favReportWrapper.getDcmfavreport().setModuleId(moduleId.intValue());
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
        }        
        return favReportWrapper;
    }
	
	/**
	 * Records a tracking event for the installation popup and answers with the localised success
	 * message.
	 */
	@POST
	@Path("/metrack")
	@Produces({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	@Consumes({  MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public String fillMEtrack(String action) throws DCAPIException{
		String sourceMethod = "fillMEtrack"; // No I18N
		try{
			// The raw request body is passed as the action string.
			new METrackerDeviceControlService().updateInstallationPopupEvent(action);
			return I18N.getMsg("dc.common.SUCCESS", new Object[0]);
		}catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!", new String[0]);
		}
	}
	
	/**
	 * Tells the client whether the caller may modify a whitelist or policy. The response id echoes
	 * the id when allowed, is decided by the bean process service for non-admins, and is -5 for id
	 * 0.
	 */
	@GET
	@Path("/scopeapplicable")
	@Produces({"application/json", "text/plain"})
	public CreatedWrapperBean vaildateUserForModification(@QueryParam("policyId") String policyId,@QueryParam("whitelistId") String whitelistId, @Context ContainerRequestContext requestContext) throws DCAPIException {
		final String sourceMethod = "validateUserForModification";

		CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
		try {
			final String regex = "\\d+";
			DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
			// Common_Write counts as admin and gets the id echoed; the device control admin flag
			// is passed to the access checks of non-admins.
			boolean isAdmin = user.isUserInRole("Common_Write");
			boolean isDCMAdmin = user.isUserInRole("DeviceControlMgmt_Admin");
			// At least one id is required; otherwise 400.
			if(whitelistId==null && policyId == null) {
				logger.log(Level.WARNING, "WhiteList id / Policy id not received");
				throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Whitelist id / Policy id not received");
			}
			// whitelistId takes precedence; policyId is examined only when no whitelistId is sent.
			if(whitelistId!=null) {				
				if(!whitelistId.matches(regex)) {
					logger.log(Level.WARNING, "Provided computer id is not a valid digit");
					throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID should be a digit");
				}
				else {
					// Admins get their id echoed; non-admins get whatever vaildateWhiteListAccess
					// returns for that whitelist.
					if(Long.parseLong(whitelistId) > 0 ) {
						if(!isAdmin) {
							createdWrapperBean.setiD(dcmBeanProcessService.vaildateWhiteListAccess(user,isDCMAdmin  ,Long.parseLong(whitelistId)));
						}
						else {
							createdWrapperBean.setiD(Long.parseLong(whitelistId));
						}
					}
					else {
						// A whitelist id of 0 yields -5 rather than an error.
						createdWrapperBean.setiD((long) -5);
					}
				}
			}
			else if(policyId!=null) {
				if(!policyId.matches(regex)) {
					logger.log(Level.WARNING, "Provided policy id is not a valid digit");
					throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "policyID should be a digit");
				}
				else {
					// Same rule as for whitelists: admins get the id, non-admins get
					// vaildatePolicyAccess's result, and 0 yields -5.
					if(Long.parseLong(policyId) > 0 ) {
						if(!isAdmin) {
							createdWrapperBean.setiD(dcmBeanProcessService.vaildatePolicyAccess(user,isDCMAdmin ,Long.parseLong(policyId)));
						}else {
							createdWrapperBean.setiD(Long.parseLong(policyId));
						}
					}else {
						createdWrapperBean.setiD((long) -5);
					}
				}
				
			}
			
		}catch (DCAPIException sme) {
			throw sme;
		}catch (Exception ex) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
		return createdWrapperBean;
		
	}

	/**
	 * Creates or updates a temporary access policy inside a transaction, then encrypts its stored
	 * data as the access code, tries to deliver it to the agent when possible, and records the
	 * deploy type. Any exception, including an invalid stored id, rolls back and ends as a 500
	 * with the failure event.
	 */
	public TACreatedWrapperBean addUpdateTemporaryAccessPolicy(TemporaryAccessWrapperBean temporaryAccessWrapperBean, Boolean isModify) throws DCAPIException{
		final String sourceMethod = "addUpdateTemporaryAccessPolicy";
		CreatedWrapperBean createdWrapperBean=null;
		TACreatedWrapperBean taCreatedWrapperBean = null;
		// Values are chosen up front by isModify: events 15202 and 15200 on success, switched to
		// 15203 and 15201 in the catch block.
		String i18n = isModify?"smp.dcm.event.TEMPORARY_ACCESS_UPDATION_SUCCESS":"smp.dcm.event.TEMPORARY_ACCESS_CREATION_SUCCESS";
		int eventId= isModify?15202:15200;
		String oneLineMethodName = isModify ? "TEMPORARY_ACCESS_UPDATION_SUCCESS" : "TEMPORARY_ACCESS_CREATION_SUCCESS";
		final JSONObject oneLineLoggerObj = new JSONObject();
		String loginUser = "";
		Object remarksArgs = null;
		// Set only for new type 4 policies; it triggers the agent-request mail after commit.
		boolean isAgentReq = false;
		ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
		// The transaction starts before the try, and the same manager is later passed to commit
		// and rollback.
		TransactionManager transactionManager = SMPTransactionUtil.startTransaction();
		DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
		// A null manager is only logged; the method continues.
		if (transactionManager == null) {
			logger.log(Level.SEVERE, "Unable to get Transaction Manager Instance");
		}

		try {
			loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			remarksArgs = temporaryAccessWrapperBean.getPolicyName();
			oneLineLoggerObj.put("POLICY_NAME", remarksArgs);

			logger.log(Level.INFO, "Invoked addUpdateTemporaryAccessPolicy method");
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			// Both created and modified user are set to the caller; whether the created user is
			// kept on update is decided by addOrUpdateTemporaryAccess.
			if(userID!=null) {
				temporaryAccessWrapperBean.setCreatedUserID(userID);
				temporaryAccessWrapperBean.setModifiedUserID(userID);
			}
			createdWrapperBean = new CreatedWrapperBean();
			// The provider returns the stored policy id for the bean's map under the current
			// customer.
			createdWrapperBean.setiD(temporaryAccessDataProvider.addOrUpdateTemporaryAccess(temporaryAccessWrapperBean.fetchMap(), customerID, isModify));
			// A non-positive id counts as invalid; the generic catch below turns this into a
			// rollback and a 500.
			if (createdWrapperBean.getiD() <= 0) {
				throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Invalid PolicyID");
			}
			// New policies of TA type 4 raise an agent-request alert inside the transaction; the
			// mail follows only after commit.
			if(!isModify && temporaryAccessWrapperBean.getTempAccessType()==4){
				isAgentReq=true;
				new AlertAPIUtil().addTAAgentRequestAlert(temporaryAccessWrapperBean.getComputerID());
			}
			// Commit precedes the mail and the code generation, so those steps read the stored
			// policy.
			SMPTransactionUtil.commitTransaction(transactionManager);
			// The request mail uses the stored id and the current customer.
			if(isAgentReq){
				dcmBeanProcessService.triggerTAAgentRequestMail(createdWrapperBean.getiD(),customerID);
			}
			logger.log(Level.FINEST, "Temporary Access policy created in DB.");
			// After commit the stored policy is read back and converted to JSON; that JSON is
			// encrypted and stored as the generated code.
			String jsonDataStr = dcmBeanProcessService.convertTemporaryAccessDOToJson(temporaryAccessDataProvider.getTemporaryAccess(createdWrapperBean.getiD()));
			logger.log(Level.INFO, "Temporary Access policy data from DB is converted to JSON string.", jsonDataStr);
			// The same JSON is encrypted again below for the response access code.
			temporaryAccessDataProvider.updateTAGeneratedCode(dcmBeanProcessService.encryptJsonData(jsonDataStr),createdWrapperBean.getiD());
			logger.log(Level.FINEST, "Temporary Access policy data from DB is converted to JSON string.");
			boolean state = false;
			// Action types 2, 6 and 7 with TA type 1 set the status key smp.status.ytdeploy and
			// may send the policy to the agent immediately.
			if (((temporaryAccessWrapperBean.getActionType() == 2) || (temporaryAccessWrapperBean.getActionType() == 6) || (temporaryAccessWrapperBean.getActionType() == 7)))
			{
				if(temporaryAccessWrapperBean.getTempAccessType()==1) 
				{
					try
					{
						temporaryAccessDataProvider.updateTAStatus("smp.status.ytdeploy", createdWrapperBean.getiD());
						logger.log(Level.FINEST, "Temporary Access policy data DEPLOY_ENTITY_IMMEDIATELY.");
						// The agent is contacted only when the notification service is enabled;
						// otherwise state stays false.
						if(SoMApiFactoryProvider.getNotificationServiceAPI().isNSEnabled()) 
						{
							DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
							Row row = new Row("AgentParams");
							row.set("PARAM_NAME", "policyID");
							row.set("PARAM_VALUE", createdWrapperBean.getiD());
							dataObject.addRow(row);
							Properties agentProperties = new Properties();
							agentProperties.put("TA_DO", dataObject);
							// Request 501 carries a data object with one AgentParams row holding
							// the policy id; the returned boolean becomes state.
							state =  DCMApiFactoryProvider.getDCMMetaDataApi().sendRequest(temporaryAccessWrapperBean.getComputerID(), 501, agentProperties, Boolean.FALSE);
						}
					}
					catch (Exception ex)
					{
						// Send errors are only logged, leaving state false so the deploy type
						// below is still set.
						logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Unable to contact agent directly. Exception while forming addUpdateTemporaryAccessPolicy response", ex);
					}
				}
			}
			// When no agent accepted the request the deploy type mirrors the TA type: 4 stays 4, 3
			// stays 3, anything else becomes 1. Example: TA type 2 gives deploy type 1.
			if(!state) 
			{
				if(temporaryAccessWrapperBean.getTempAccessType()==4) 
				{
					temporaryAccessDataProvider.updateTADeployType(4, createdWrapperBean.getiD());
					logger.log(Level.FINEST, "Temporary Access policy data AGENT_DRAFT.");
				}
				else if(temporaryAccessWrapperBean.getTempAccessType()==3) {
					temporaryAccessDataProvider.updateTADeployType(3, createdWrapperBean.getiD());
					logger.log(Level.FINEST, "Temporary Access policy data DRAFT.");
				} 
				else
				{
					temporaryAccessDataProvider.updateTADeployType(1, createdWrapperBean.getiD());
					logger.log(Level.FINEST, "Temporary Access policy data DEPLOY_ENTITY.");
				}
			}

			taCreatedWrapperBean = new TACreatedWrapperBean();
			taCreatedWrapperBean.setPolicyID(createdWrapperBean.getiD());
			// DeployedToAgent only when the agent accepted the request; otherwise the response
			// reports an offline file.
			taCreatedWrapperBean.setDeploymentType(state?"DeployedToAgent":"OfflineFileGenerated");
			// The response access code is the encrypted JSON of the stored policy.
			taCreatedWrapperBean.setAccessCode(dcmBeanProcessService.encryptJsonData(jsonDataStr));

			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
		} catch (Exception ex) {
			// Every exception, including the invalid-id DCAPIException, rolls back and records the
			// failure event before a 500 is thrown.
			SMPTransactionUtil.rollBackTransaction(transactionManager);
			i18n = isModify ? "smp.dcm.event.TEMPORARY_ACCESS_UPDATION_FAILED" : "smp.dcm.event.TEMPORARY_ACCESS_CREATION_FAILED";
			oneLineMethodName = isModify ? "TEMPORARY_ACCESS_UPDATION_FAILED" : "TEMPORARY_ACCESS_CREATION_FAILED";
			eventId = isModify ? 15203 : 15201;
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		} finally {
			SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
		}
		return taCreatedWrapperBean;
	}

	/**
	 * Creates or updates a device policy. It checks role, devices and the file shadow path, stores
	 * the policy inside a transaction and, for action type 2, regenerates policy and meta files
	 * and re-versions its collections on update; action type 1 may raise an approval request
	 * alert. Events 15100 to 15103 record the outcome.
	 */
	private DeviceCreatedWrapper addUpdateDevicePolicy(PolicyDeviceWrapperBean policyDeviceWrapperBean, Boolean isModify) throws DCAPIException {
		final String sourceMethod = "addUpdateDevicePolicy";
		PolicyCreatedBean createdWrapperBean = new PolicyCreatedBean();
		// The transaction starts before the try; a null manager is only logged below.
		TransactionManager transactionManager = SMPTransactionUtil.startTransaction();
		DeviceCreatedWrapper jsonObject = new DeviceCreatedWrapper();
		String i18n = isModify ? "smp.dcm.event.DEVICE_POLICY_UPDATION_SUCCESS" : "smp.dcm.event.DEVICE_POLICY_CREATION_SUCCESS";
		int eventId = isModify ? 15102 : 15100;
		String oneLineMethodName = isModify ? "DEVICE_POLICY_UPDATION_SUCCESS" : "DEVICE_POLICY_CREATION_SUCCESS";
		final JSONObject oneLineLoggerObj = new JSONObject();
		String loginUser = "";
		Object remarksArgs = null;
		ArrayList<Long> collectionIds = null;
		IPolicyDataProvider dcmDataProvider = new DCMDataProvider();
		DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
		if (transactionManager == null) {
			logger.log(Level.SEVERE, "Unable to get Transaction Manager Instance");
		}
		try {
			loginUser = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			remarksArgs = policyDeviceWrapperBean.getPolicyName();
			oneLineLoggerObj.put("POLICY_NAME", remarksArgs);
			// Action type 2 is allowed only for holders of DeviceControlMgmt_Admin; others get
			// 400.
			if(policyDeviceWrapperBean.getActionType()== 2){
				List<String> applicableRoles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
				if(!applicableRoles.contains("DeviceControlMgmt_Admin")){
					throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "user doesn't have access to change the policy status to 2");
				}
			}
			// At least one supported device is required before the platform comparison.
			if(policyDeviceWrapperBean.getSupportedDeviceBeans().size() < 1){
				throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Supported devices are mandate for policy creation");
			}
			// validateSupportedDevices then requires exactly the platform's full device list, in
			// any order.
			validateSupportedDevices(policyDeviceWrapperBean);
			// A file shadow path inside the server home, under a system folder or containing a ..
			// segment is rejected with EXPECTATION_FAILED (417).
			if(validateSharePath(policyDeviceWrapperBean.getFileShadowWrapperBean().getFileShadowPath())) {
				logger.log(Level.INFO, "Sensitive path usage:{0}", policyDeviceWrapperBean.getFileShadowWrapperBean().getFileShadowPath());
				throw new DCAPIException(Response.Status.EXPECTATION_FAILED, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						I18N.getMsg("smp.dcm.SENSITIVE_PATH"));
			}
			logger.log(Level.INFO, "Invoked addUpdateDevicePolicy  method");
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			// The caller is recorded as modifier on every save and as creator only on creation.
			policyDeviceWrapperBean.setModifiedUserID(userID);
			// On update the stored creator is left as it was.
			if(!isModify){
				policyDeviceWrapperBean.setCreatedUserToPolicy(userID);
			}
			// Collections are looked up from the policy id in the body; on creation that is
			// whatever the client sent.
			ArrayList<Long> policyIDs = new ArrayList<>();
			policyIDs.add(policyDeviceWrapperBean.getPolicyID());
			collectionIds = new ArrayList<>(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIDs, false).keySet());
			// An update that is not action type 2 is refused while the policy is in any
			// collection.
			if(isModify && policyDeviceWrapperBean.getActionType() != 2 && !collectionIds.isEmpty()){
				throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.UAC_UNAUTHORIZED, "You cannot modify this policy as it is already associated with custom group.");
			}
			// The stored policy id becomes the response id.
			createdWrapperBean.setiD(dcmDataProvider.addDevicePolicy(policyDeviceWrapperBean.fetchMap(), isModify, customerID));
			// Commit happens before any file generation, so a later failure still rolls back on an
			// already committed transaction and records the failure event.
			SMPTransactionUtil.commitTransaction(transactionManager);
			logger.log(Level.FINEST, "Policy details persisted in DB");
			// Action type 2 policies get their JSON at once; on update their collections are
			// re-versioned with fresh XML and metadata; whitelist and policy meta files follow.
			if(policyDeviceWrapperBean.getActionType()== 2){
				dcmBeanProcessService.generateDevicePolicyJSON(createdWrapperBean.getiD(),customerID);
				logger.log(Level.FINEST, "Policy json generated with persisted data");
				// Only updates touch collections, using the list read before saving.
				if(isModify){
					int osType = new DCMDataProvider().osPlatformPolicyContains(policyIDs);
					//Versioning and generating basic XML and basic JSON in Collection
					ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
					// One OS type across the policy is used for each collection's metadata.
					configHandlerCore.updateVersionsAndGenerateXml(collectionIds);
					DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
					for(Long colId : collectionIds){
						dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
					}
					logger.log(Level.FINEST, "Collection version update and xml file generation");
				}
				// Whitelist meta is regenerated before the policy meta file.
				dcmBeanProcessService.generateWhiteListMetaJSON(customerID);
				logger.log(Level.FINEST, "Whitelist meta data json generation completed");
				dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
				logger.log(Level.FINEST, "DevicePolicy meta data json generation completed");
			}else if(policyDeviceWrapperBean.getActionType()== 1){
				//Raise an approval request alert if the user has the DCM write role but not the admin role
				List<String> applicableRoles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
				// An action type 1 save by someone without the admin role but with
				// DeviceControlMgmt_Write raises a policy approval request alert for the caller.
				if(!applicableRoles.contains("DeviceControlMgmt_Admin")){
					if(applicableRoles.contains("DeviceControlMgmt_Write")){
						AlertAPIUtil alertAPIUtil = new AlertAPIUtil();
						alertAPIUtil.addPolicyApprovalRequestAlert(userID);
					}
				}
			}
			// The response wraps the id in a DeviceCreatedWrapper.
			jsonObject.setCreatedWrapperBean(createdWrapperBean);
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
		} catch (DCAPIException sme) {
			logger.log( Level.SEVERE, "Exception while forming addUpdateDevicePolicy response", sme );
			// Validation failures are rolled back, recorded as failed and rethrown with their own
			// status.
			SMPTransactionUtil.rollBackTransaction(transactionManager);
			i18n = isModify ? "smp.dcm.event.DEVICE_POLICY_UPDATION_FAILED" : "smp.dcm.event.DEVICE_POLICY_CREATION_FAILED";
			eventId = isModify ? 15103 : 15101;
			oneLineMethodName = isModify ? "DEVICE_POLICY_UPDATION_FAILED" : "DEVICE_POLICY_CREATION_FAILED";
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
			throw sme;
		} catch (Exception ex) {
			SMPTransactionUtil.rollBackTransaction(transactionManager);
			i18n = isModify ? "smp.dcm.event.DEVICE_POLICY_UPDATION_FAILED" : "smp.dcm.event.DEVICE_POLICY_CREATION_FAILED";
			eventId = isModify ? 15103 : 15101;
			oneLineMethodName = isModify ? "DEVICE_POLICY_UPDATION_FAILED" : "DEVICE_POLICY_CREATION_FAILED";
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		} finally {
			SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
		}

		return jsonObject;
	}


	/**
	 * Deploys device policies to a custom group's collection, either as a new configuration or as
	 * a modification of the group's existing collection. It regenerates collection metadata,
	 * optionally sends the policies to the group's computers at once, regenerates the policy meta
	 * file and schedules collection-to-resource population.
	 */
	private GroupCreatedWrapperBean addUpdateDevicePolicyToCollection(PolicyCollectionWrapperBean policyCollectionWrapperBean,Boolean modify,Long customerID,DCUser dcUser,String mimeVersion) throws DCAPIException {
		String sourceMethod= "addUpdateDevicePolicyToCollection";
		GroupCreatedWrapperBean createdWrapperBean=new GroupCreatedWrapperBean();
		Hashtable collProps=null;
		// A null modify flag counts as creation.
		modify= (modify==null)?Boolean.FALSE:modify;
		//Logging events
		String i18n = modify ? "smp.dcm.event.POLICY_DEPLOYMENT_UPDATION_SUCCESS" : "smp.dcm.event.POLICY_DEPLOYMENT_CREATION_SUCCESS";
		// Events 15300 and 15302 on success, 15301 and 15303 on failure.
		int eventId = modify ? 15302 : 15300;
		
		JSONObject oneLineLoggerObj= new JSONObject();
		String oneLineLog = modify ? "POLICY_DEPLOYMENT_UPDATION_SUCCESS" : "POLICY_DEPLOYMENT_CREATION_SUCCESS";
		
		String loginUser="";
		Object remarksArgs=null;
		// Branch office ids of the customer limit which computers receive an immediate deployment.
		List<Long> branchOfficeIds=null;
		
		int osType=-1;
		int currentOSType=-1;
		Long collectionID=0L;
		// Action type 2 deploys immediately and triggers the agent request below.
		Boolean isImmediate=policyCollectionWrapperBean.getActionType()==2?Boolean.TRUE:Boolean.FALSE;
		DCEventLogUtil dcEventLogUtil =DCEventLogUtil.getInstance();	
		try {
			loginUser= ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			// Read inside the try, so a lookup failure is reported as a failed deployment.
			branchOfficeIds=new SMPResourceService().getBranchOfficeIds(customerID,false);
			remarksArgs=policyCollectionWrapperBean.getName();
			oneLineLoggerObj.put("COLLECTION_NAME", remarksArgs);

			// The stored category of the group must equal the one in the body; null or negative
			// also fails.
			Integer cgCategory= ResourceDataProvider.getCGCategoryID(policyCollectionWrapperBean.getResourceID(), customerID);
			// The DCAPIException thrown here is caught by the generic handler below and reported
			// as a 500 with the failure event.
			if(cgCategory==null || cgCategory<0 || (cgCategory!=policyCollectionWrapperBean.getCgCategory())) {
				logger.log(Level.WARNING, "Provided CG : {0} category is different {1}",new Object[] { policyCollectionWrapperBean.getResourceID(),policyCollectionWrapperBean.getCgCategory()});
				throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Selected CG category is different");

			}
			logger.log(Level.INFO, "Invoked addUpdateDevicePolicyToCollection  method");
			DCMPolicyService dcmPolicyService= new DCMPolicyService();
			DCMConfigHandler dcmConfigHandler=new DCMConfigHandler();
			DCMDataProvider dcmDataProvider=new DCMDataProvider();
			// Creation deploys a new DCM configuration and reads the new collection id from the
			// returned properties.
			if(!modify) {
				// The collection fields are built from the request bean.
				HashMap configFieldsMap=(HashMap) dcmBeanProcessService.createMapFields(policyCollectionWrapperBean);
				collProps=dcmPolicyService.deployConfiguration(DCMConstants.CONFIG_DCM, isImmediate, configFieldsMap, customerID, dcUser, mimeVersion);
				// The OS type of the new collection drives its metadata.
				collectionID=(Long)collProps.get("collectionId");
				currentOSType=dcmDataProvider.osPlatformCollectionContains(collectionID);
				dcmConfigHandler.generateDCMMetaData(collectionID,customerID,currentOSType);
			}else {
				// Modification first finds the group's current Device collection.
				collectionID= new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(policyCollectionWrapperBean.getResourceID(), customerID, "Device");
				// The OS type is read before and after the modification.
				osType=dcmDataProvider.osPlatformCollectionContains(collectionID);
				collProps=dcmPolicyService.deployModifiedConfiguration(customerID, dcUser, mimeVersion, collectionID, isImmediate, policyCollectionWrapperBean);
				currentOSType=dcmDataProvider.osPlatformCollectionContains(collectionID);
				// When it changed, 4 is used for the metadata; elsewhere in this method 4 selects
				// every supported platform.
				if(currentOSType!=osType) {
					osType = 4;
				}
				dcmConfigHandler.generateDCMMetaData(collectionID,customerID,osType);
			}
			createdWrapperBean.setResourceID(policyCollectionWrapperBean.getResourceID());
			// The response collection id is taken from the deploy properties, not from the local
			// variable.
			createdWrapperBean.setCollectionID(Long.parseLong(collProps.get("collectionId").toString()));
			oneLineLoggerObj.put("COLLECTION_IDS", collectionID);
			oneLineLoggerObj.put("DEPLOY_IMMEDIATELY", isImmediate);
			// Immediate deployment only; otherwise the computers are not contacted here.
			if(isImmediate) {
				// OS type 4 targets all supported platforms, any other value only itself; for
				// example currentOSType 2 gives a list holding 2.
				List<Integer> platformIds = currentOSType== 4?DCMConstants.DCP_SUPPORTED_PLATFORM:Arrays.asList(currentOSType);
				// An empty or missing computer list in the request is filled from the group's
				// computers, filtered by platform, category and branch offices.
				if((policyCollectionWrapperBean.getComputerList()==null || policyCollectionWrapperBean.getComputerList().isEmpty())) {
					List<Long> computerList= new SMPResourceUtil().getComputersForCG(policyCollectionWrapperBean.getResourceID(), policyCollectionWrapperBean.getCgCategory(), platformIds, customerID,branchOfficeIds);
					policyCollectionWrapperBean.setComputerList(computerList);
				}
				// Nothing is sent when the group has no matching computers.
				if(policyCollectionWrapperBean.getComputerList()!=null && !policyCollectionWrapperBean.getComputerList().isEmpty()) {
					// Agent on-demand request DCMApplyPolicyTask on the deviceCtrlPool with code
					// 500 for those computers.
					new SMPUtil().invokeAgentOnDemandRequest("DCMApplyPolicyTask", "deviceCtrlPool",500,policyCollectionWrapperBean.getComputerList());
				}
			}
			// The policy meta file is regenerated after every deployment.
			dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
			// The success event precedes the asynchronous population, which is scheduled with code
			// 1000 for the new or modified collection.
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true); 

			//populating
			new SMPDataProviderUtil().handleCollnToResourcePopulationAsync(policyCollectionWrapperBean.getResourceID(),policyCollectionWrapperBean.getCgCategory(), createdWrapperBean.getCollectionID(), 
					DCMConstants.DCP_SUPPORTED_PLATFORM, "deviceCtrlPool", 1000);

		} catch (Exception ex) {
			// Every failure, including the category check, is reported as a 500 with the failure
			// event for creation or update.
			i18n = modify
					? "smp.dcm.event.POLICY_DEPLOYMENT_UPDATION_FAILED"
							: "smp.dcm.event.POLICY_DEPLOYMENT_CREATION_FAILED";
			eventId = modify
					? 15303
					: 15301;
			oneLineLog = modify ? "POLICY_DEPLOYMENT_UPDATION_FAILED" : "POLICY_DEPLOYMENT_CREATION_FAILED";
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true); 
			SMPLogUtil.addLog(logger, Level.SEVERE, "{0} :: {1} :: Exception while forming response ",new Object[]{sourceClass,sourceMethod}, ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR,
					DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
		finally {
			SecurityOneLineLogger.log("Device Control", oneLineLog, oneLineLoggerObj, Level.INFO);
		}
		return createdWrapperBean;
	}

	/**
	 * Credentials of the caller's login grouped by domain type, converted for JSON output.
	 */
	@GET
	@Path("/credentialMappings")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public CredentialWrapperBean getCredentialList() throws DCAPIException {
		// Source name for the severe log.
		String sourceMethod= "getCredentials";
		TreeMap<String,List<HashMap<String,Object>>> credentialMap;
		CredentialWrapperBean wrapperBean = new CredentialWrapperBean();
		try{
			logger.log(Level.INFO, "Invoked getCredentialList method");
			// The provider's result is cast to a TreeMap of property lists keyed by domain type
			// name.
			TreeMap<String, List<Properties>> credentialProperties= (TreeMap) DCMApiFactoryProvider.getDCMMetaDataApi().getDomainTypeCredentialForUser(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
			logger.log(Level.FINE, "credprop:{0}",new Object[] {credentialProperties.toString()});
			// Each Properties entry becomes a plain HashMap so the bean can be filled.
			credentialMap= convertCredentialPropToMap(credentialProperties);
			wrapperBean.fillCredentialListwithMap(credentialMap);
			return wrapperBean;
		}
		catch(Exception exp){
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response" , exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
	}

	/**
	 * Splits an instance path into vendor, product and serial number, preferring the parent
	 * instance path and falling back to the device instance path.
	 */
	@POST
	@Path("/splitinstancepath")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public HashMap splitInstancePath(InstancePathBean instancePathBean) throws DCAPIException
	{
		// Source name for logs.
		String sourceMethod= "splitinstancepath";

		HashMap hashMap=new HashMap<>();
		
		try {
			String parentInstancePath=instancePathBean.getParentInstancePath();
			String deviceInstancePath=instancePathBean.getDeviceInstancePath();
			Long type=instancePathBean.getDeviceTypeId();
			String vendorID="";
	        String productID="";
	        String serialNo="";
	        boolean dip=false;
	        // Vendor, product and serial come from the parent path first; a null parent path is a
	        // 400.
	        if (parentInstancePath !=null)
	        {
	        	logger.fine(sourceMethod+" pip - "+parentInstancePath+" dip - "+deviceInstancePath+" type - "+type);
            	// An empty vendor from the parent path switches to the device path.
            	vendorID=DIPUtil.convertDIPtoVendorID(parentInstancePath);
                // With a vendor found, an empty product also switches to the device path.
                if(!vendorID.isEmpty())
                {
                	productID=DIPUtil.convertDIPtoProductID(parentInstancePath);
                    if(!productID.isEmpty())
                    	{
                    		serialNo=DIPUtil.convertDIPtoSerialNo(parentInstancePath);
                			
                    	}
                			
                	else
                	{
                		// dip marks the fallback to the device instance path.
                		dip=true;
                	}
                         
                }
                else
	                {
	      				dip=true;
	                }
	         }
	         else
	         {
	      			// The parent path is required even when the device path alone would be enough.
	      			logger.log(Level.WARNING, sourceMethod, "Provided parentInstancePath is not a valid");
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "parentInstancePath can't not be empty");
	         }
	         // In the fallback all three values are taken from the device path, replacing anything
	         // found in the parent path.
	         if(dip) {
	        	        	
	        	// A null device path is a 400 only when the fallback is needed.
	        	if(deviceInstancePath!=null)
	        	{
	        		vendorID=DIPUtil.convertDIPtoVendorID(deviceInstancePath);
	        		productID=DIPUtil.convertDIPtoProductID(deviceInstancePath);
	        		serialNo=DIPUtil.convertDIPtoSerialNo(deviceInstancePath);
	        	}
				else {
				         logger.log(Level.WARNING, sourceMethod, "Provided deviceInstancePath is not a valid");
				         throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "deviceInstancePath can't not be empty");
				}

	         }
			
		        // Keys returned: vendorHexID, productHexID, serialNo.
		        hashMap.put("vendorHexID", vendorID.isEmpty()?"":vendorID);
		        hashMap.put("productHexID", productID.isEmpty()?"":productID);
		        // Without a serial number the whole parent instance path is returned as serialNo;
		        // for example vendor and product found but no serial gives serialNo equal to the
		        // parent path.
		        hashMap.put("serialNo", serialNo.isEmpty()?parentInstancePath:serialNo);
		   
		    return hashMap;
		}
		catch (DCAPIException sme) {
			logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
			throw sme;
		}
		catch (Exception exp) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response" , exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}

	}

	/**
	 * Stores the DIP tour status of a user.
	 */
	@POST
	@Path("/diptour")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Boolean updateDIPTour(@QueryParam("userID") String userID,@QueryParam("status") String status,@Context SecurityContext securityContext) throws DCAPIException {
		// Source name for logs.
		String sourceMethod= "updateDIPTour";
		boolean value=false;
		try{
			// The principal's user id is used; the userID query value is only a fallback when the
			// principal has no positive id.
			DCUser dcUser=(DCUser)securityContext.getUserPrincipal();
			Long userId= dcUser.getUserID();
			// In that fallback a blank or missing value gives 400, and a non-numeric one becomes a
			// 500.
			if(userId==null || userId<1) {
				if(userID==null|| userID.trim().isEmpty()) {
					logger.log(Level.WARNING, "{0} Provided userID is not a valid  {1}",new Object[] { sourceMethod, userID });
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "userID can't not be empty");
				}else{
					userId=Long.parseLong(userID);
				}
			}
			// status is parsed with Boolean.parseBoolean, so anything other than true, ignoring
			// case, stores false.
			value =dcmBeanProcessService.addOrUpdateDIPTourStatus(userId,Boolean.parseBoolean(status));
		}
        catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
            throw sme;
        }
        catch (Exception exp) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response" , exp);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }
        return value;
	}

	/**
	 * Reads the DIP tour status of a user with the same principal-first user id rule.
	 */
	@GET
	@Path("/diptour/{userID}")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Boolean getDIPTour(@PathParam("userID") String userID, @Context SecurityContext securityContext)
			throws DCAPIException {
		String sourceMethod= "getDIPTour";
		boolean status=false;
		try{
			// The path userID is used only when the principal has no positive id.
			DCUser dcUser=(DCUser)securityContext.getUserPrincipal();
			Long userId= dcUser.getUserID();
			if(userId==null || userId<1) {
				if(userID==null|| userID.trim().isEmpty()) {
					logger.log(Level.WARNING, "{0} Provided userID is not a valid  {1}",new Object[] { sourceMethod, userID });
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "userID can't not be empty");
				}else{
					userId=Long.parseLong(userID);
				}
			}
			// The stored status for the chosen user is returned.
			status=dcmBeanProcessService.getDIPTourStatus(userId);
		}
            catch (DCAPIException sme) {
                logger.log(Level.SEVERE, "{0} Exception while forming response  {1}",new Object[] { sourceMethod, sme });
                throw sme;
            }
            catch (Exception exp) {
                logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response" , exp);
                throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR,"Internal Server Error!");
            }
            return status;
	}
	
	/**
	 * Stores the Mac promo status of a user with the same user id rule as the tour endpoint.
	 */
	@POST
	@Path("/macpromo")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Boolean updateMacPromo(@QueryParam("userID") String userID,@QueryParam("status") String status,@Context SecurityContext securityContext) throws DCAPIException {
		String sourceMethod= "updateMacPromo";
		boolean value=false;
		try{
			// The principal's user id wins over the query value.
			DCUser dcUser=(DCUser)securityContext.getUserPrincipal();
			Long userId= dcUser.getUserID();
			if(userId==null || userId<1) {
				if(userID==null|| userID.trim().isEmpty()) {
					logger.log(Level.WARNING, "{0} Provided userID is not a valid  {1}",new Object[] { sourceMethod, userID });
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "userID can't not be empty");
				}else{
					userId=Long.parseLong(userID);
				}
			}
			// A missing status parses as false.
			value =dcmBeanProcessService.addOrUpdateMacPromoStatus(userId,Boolean.parseBoolean(status));
		}
        catch (DCAPIException sme) {
            logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
            throw sme;
        }
        catch (Exception exp) {
            logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response" , exp);
            throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
        }
        return value;
	}

	/**
	 * Reads whether the Mac promo is pending for a user.
	 */
	@GET
	@Path("/macpromo/{userID}")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Boolean getMacPromo(@PathParam("userID") String userID, @Context SecurityContext securityContext)
			throws DCAPIException {
		String sourceMethod= "getMacPromo";
		// Defaults to true; it is replaced by the stored status only when the DCPMacPromo server
		// parameter is true.
		boolean status=true;
		try{
			DCUser dcUser=(DCUser)securityContext.getUserPrincipal();
			Long userId= dcUser.getUserID();
			if(userId==null || userId<1) {
				if(userID==null|| userID.trim().isEmpty()) {
					logger.log(Level.WARNING, "{0} Provided userID is not a valid  {1}",new Object[] { sourceMethod, userID });
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "userID can't not be empty");
				}else{
					userId=Long.parseLong(userID);
				}
			}
			// A missing parameter leaves the promo not applicable and the default true is
			// returned.
			Object dcpMacPromo = SyMUtil.getSyMParameter("DCPMacPromo");
			boolean dcpMacPromoApplicable = (dcpMacPromo != null) && Boolean.parseBoolean(dcpMacPromo.toString());			
			// Only then is the user's stored status read.
			if(dcpMacPromoApplicable){
				status=dcmBeanProcessService.getMacPromoStatus(userId);
			}
		}
		catch (DCAPIException sme) {
			logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
			throw sme;
		}
		catch (Exception exp) {
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response" , exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR,"Internal Server Error!");
		}
		return status;
	}
	/**
	 * Reschedules collection-to-resource population for every custom group linked to a collection.
	 */
	@PUT
	@Path("/c2rSync/{collectionID}")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Boolean removeOldTargetsInCollnToResource(@PathParam("collectionID") String collectionID, @Context SecurityContext securityContext)
			throws DCAPIException {
		// Source name for logs.
		String sourceMethod = "removeOldTargetsInCollnToResource";
		boolean status =false;
		try{
			logger.info(sourceMethod+" invoke");
			// A non-numeric id throws NumberFormatException and becomes a 500; values below 1 give
			// 400.
			if(collectionID==null || Long.parseLong(collectionID)<1) {
				logger.log(Level.WARNING, sourceMethod, " collection id is empty.");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "collectionID is empty.");
			}
			// Group details are looked up by collection id.
			DataObject dataObject=new SMPPolicyDataProvider().getCGDetailsUsingCollectionId(Long.parseLong(collectionID));
			// An empty result means no such collection and gives 400.
			if(dataObject.isEmpty()) {
				logger.log(Level.WARNING, sourceMethod, " No such collection exist.");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "No such collection exist");
			}
			// Only CustomGroup rows are used.
			if(dataObject.containsTable("CustomGroup")) {
				Iterator iterator= dataObject.getRows("CustomGroup");
				SMPDataProviderUtil smpDataProviderUtil= new SMPDataProviderUtil();
				while(iterator.hasNext()) {
					Row cgRow=(Row) iterator.next();
					// Each group schedules an asynchronous population with its own id and category
					// and code 1002.
					smpDataProviderUtil.handleCollnToResourcePopulationAsync((Long)cgRow.get("RESOURCE_ID"), (Integer) cgRow.get("GROUP_CATEGORY"),
							Long.parseLong(collectionID), DCMConstants.DCP_SUPPORTED_PLATFORM, "deviceCtrlPool", 
							1002);
					// status becomes true once at least one group row was found.
					status=true;
				}
			}else {
				// Details without a CustomGroup table are logged and answered with false.
				logger.log(Level.WARNING, sourceMethod, " No such collectionID exist.");
			}
		}
		catch (DCAPIException sme) {
			logger.log(Level.SEVERE, sourceMethod + " Exception while forming response", sme);
			throw sme;
		}
		catch (Exception exp) {
			logger.log(Level.SEVERE, sourceMethod,exp.getMessage());
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Exception while forming response"+exp.getStackTrace());
		}
		return status;
	}
	
	/**
	 * API to add device Audit settings
	 */

	private CreatedWrapperBean addUpdateAuditSetting(AuditWrapperBean auditWrapperBean,Boolean isModify) throws DCAPIException {
		// Saves archive and audit settings for the current customer and regenerates the device,
		// file and file shadow audit JSON files. Event 15501 records success and 15502 an
		// unexpected failure.
		String sourceMethod = "addUpdateAuditSetting";
		// Key used for the success event and replaced only for unexpected failures.
		String eventLogStr = "smp.dcm.event.AUDIT_SETTING_UPDATED";
		int EventLogCode=15501;
		String oneLineMethodName="AUDIT_SETTINGS_UPDATED_SUCCESS";
		JSONObject oneLineLoggerObj = new JSONObject();
		String loginUser="";
		Object remarksArgs=null;
		CreatedWrapperBean createdWrapperBean=null;
		DCEventLogUtil dcEventLogUtil=DCEventLogUtil.getInstance();
		try{
			loginUser=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			createdWrapperBean = new CreatedWrapperBean();
			logger.log(Level.INFO, "Invoked addUpdateDeviceAuditSetting  method");
			Long customerID=CustomerInfoUtil.getInstance().getCustomerId();
			IAuditDataProvider dcmDataProvider =new AuditDataProvider();
			auditWrapperBean.setCustomerID(customerID);
			// The archive map is taken after the customer id is set on the bean, so it carries
			// that customer.
			HashMap archivemap = auditWrapperBean.fetchAsMap();
			// moduleId 1 is added to the archive map only.
			archivemap.put("moduleId", 1);
			// A custom archive path, anything other than the default path compared ignoring case,
			// must not point at a restricted location; the default path skips this check.
			if(auditWrapperBean.getArchieveEnabled() && !AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH.equalsIgnoreCase(auditWrapperBean.getArchievePath())){
				if(validateSharePath(auditWrapperBean.getArchievePath())){
				logger.log(Level.INFO, "Sensitive path usage:{0}", auditWrapperBean.getArchievePath());
				throw new DCAPIException(Response.Status.EXPECTATION_FAILED, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, I18N.getMsg("smp.dcm.SENSITIVE_PATH"));
				}
			}
			// Reachability is checked for every enabled archive path, including the default.
			if(auditWrapperBean.getArchieveEnabled() && !new ArchiveFileService().isArchiveLocationReachable(auditWrapperBean.getArchievePath())){
				throw new DCAPIException(Response.Status.EXPECTATION_FAILED, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, I18N.getMsg("smp.dcm.archive.INVALID_PATH"));
			}
			// Archive settings are saved before the audit settings.
			ArchiveDataProvider dcmarchiveprov = new ArchiveDataProvider();
			dcmarchiveprov.addupdateArchiveSetting(archivemap);
			// The audit provider's returned id becomes the response id; the map is fetched again
			// from the bean.
			createdWrapperBean.setiD(dcmDataProvider.addUpdateAuditSetting(auditWrapperBean.fetchAsMap(), isModify));
			logger.log(Level.FINEST, "Device Audit Setting persisted in DB");
			// Device, file and file shadow audit JSON files are regenerated in that order after
			// both saves.
			dcmBeanProcessService.generateDeviceAuditJSON(customerID);
			logger.log(Level.INFO, "Device audit settings json generated");
			logger.log(Level.FINEST, "File Audit Setting persisted in DB");
			dcmBeanProcessService.generateFileAuditJSON(customerID);
			logger.log(Level.INFO, "File audit settings json generated");
			logger.log(Level.FINEST, "File Shadow Audit Setting persisted in DB");
			dcmBeanProcessService.generateFileShadowAuditJSON(customerID);
			logger.log(Level.INFO, "File Shadow Audit settings json generated");
			dcEventLogUtil.addEvent(EventLogCode, loginUser, null, eventLogStr, remarksArgs,true);
		}
		catch(DCAPIException sme){
			// Validation failures mark the one-line log as failed; no event is written on this
			// path.
			logger.log(Level.SEVERE,"Exception while saving audit and archive settings response",sme);
			oneLineMethodName="AUDIT_SETTINGS_UPDATED_FAILED";
			throw sme;
		}
		catch(Exception ex){
			// Unexpected failures record 15502 with the failure key.
			eventLogStr = "smp.dcm.event.AUDIT_SETTING_UPDATE_FAIL";
			EventLogCode=15502;
			oneLineMethodName="AUDIT_SETTINGS_UPDATED_FAILED";
			dcEventLogUtil.addEvent(EventLogCode, loginUser, null, eventLogStr, remarksArgs,true);
			logger.logp(Level.SEVERE,sourceClass, sourceMethod,"Exception while forming response",ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}finally{
			SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
		}
		return createdWrapperBean;
	}
	/**
	 * Renames a device policy by writing its summary details only; events 15106 and 15107 record
	 * the outcome.
	 */
	public DeviceCreatedWrapper updateDevicePolicySummary(PolicyDeviceWrapperBean policyDeviceWrapperBean) throws DCAPIException
	{
		// Source name for logs.
		String sourceMethod="updateDevicePolicySummary";
		DeviceCreatedWrapper deviceCreatedWrapper=new DeviceCreatedWrapper();
		PolicyCreatedBean createdWrapperBean = new PolicyCreatedBean();
		String eventLogStr = "smp.dcm.event.DEVICE_POLICY_RENAME_SUCCESS";
		int EventLogcode=15106;
		String loginUser="";
		Object remarksArgs=null;
		String oneLineMethodName="DEVICE_POLICY_RENAME_SUCCESS";
		JSONObject oneLineLoggerObj = new JSONObject();
		DCEventLogUtil dcEventLogUtil=DCEventLogUtil.getInstance();
		try 
		{
			loginUser=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			remarksArgs=policyDeviceWrapperBean.getPolicyName();
			oneLineLoggerObj.put("POLICY_NAME", remarksArgs);
			IPolicyDataProvider dcmDataProvider=new DCMDataProvider();
			
			// Only the summary fields are written; no JSON, meta file or collection update
			// follows.
			createdWrapperBean.setiD(dcmDataProvider.updateDevicePolicySummary(policyDeviceWrapperBean.fetchMap()));
			deviceCreatedWrapper.setCreatedWrapperBean(createdWrapperBean);
			dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
		} catch(Exception ex) {
			// Any failure records the rename failure before a 500 is thrown.
			eventLogStr = "smp.dcm.event.DEVICE_POLICY_RENAME_FAILED";
			EventLogcode=15107;
			oneLineMethodName="DEVICE_POLICY_RENAME_FAILED";
			dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response",ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}finally{
			SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
		}
		return deviceCreatedWrapper;
	}

	/**
	 * Renames a temporary access policy by writing its summary details only; events 15206 and
	 * 15207 record the outcome.
	 */
	public TACreatedWrapperBean updateTemporaryAccessPolicySummary(TemporaryAccessWrapperBean temporaryAccessWrapperBean) throws DCAPIException
	{
		String sourceMethod="updateTemporaryAccessPolicySummary";
		TACreatedWrapperBean taCreatedWrapperBean=null;
		String eventLogStr = "smp.dcm.event.TEMPORARY_ACCESS_RENAME_SUCCESS";
		int EventLogcode=15206;
		String loginUser="";
		Object remarksArgs=null;
		String oneLineMethodName="TEMPORARY_ACCESS_RENAME_SUCCESS";
		JSONObject oneLineLoggerObj = new JSONObject();
		DCEventLogUtil dcEventLogUtil=DCEventLogUtil.getInstance();
		try 
		{
			loginUser=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			remarksArgs=temporaryAccessWrapperBean.getPolicyName();
			oneLineLoggerObj.put("POLICY_NAME", remarksArgs);
			ITemporaryAccessDataProvider temporaryAccessDataProvider=new TemporaryAccessDataProvider();
			CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
			// The provider's returned id is passed into the response.
			createdWrapperBean.setiD(temporaryAccessDataProvider.updateTemporaryAccessPolicySummary(temporaryAccessWrapperBean.fetchMap()));
			taCreatedWrapperBean =new TACreatedWrapperBean();
			taCreatedWrapperBean.setPolicyID(createdWrapperBean.getiD());
			dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
		} 
		catch(Exception ex) 
		{
			eventLogStr = "smp.dcm.event.TEMPORARY_ACCESS_RENAME_FAILED";
			EventLogcode=15207;
			oneLineMethodName="TEMPORARY_ACCESS_RENAME_FAILED";
			dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response",ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}finally{
			SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
		}
		return taCreatedWrapperBean;
	}
	
	/**
	 * Declines a temporary access policy and removes its computer's agent-request alert when
	 * checkNoAgentTARequest allows it. Events 15212 and 15213 record the outcome.
	 */
	public TACreatedWrapperBean declineTemporaryAccessPolicy(TemporaryAccessWrapperBean temporaryAccessWrapperBean) throws DCAPIException
	{
		String sourceMethod="declineTemporaryAccessPolicy";
		TACreatedWrapperBean taCreatedWrapperBean=null;
		String eventLogStr = "smp.dcm.event.TEMPORARY_ACCESS_DECLINE_SUCCESS";
		int EventLogcode=15212;
		String loginUser="";
		Object remarksArgs=null;
		String oneLineMethodName="TEMPORARY_ACCESS_DECLINE_SUCCESS";
		JSONObject oneLineLoggerObj = new JSONObject();
		DCEventLogUtil dcEventLogUtil=DCEventLogUtil.getInstance();
		try 
		{
			loginUser=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			remarksArgs=temporaryAccessWrapperBean.getPolicyName();
			oneLineLoggerObj.put("POLICY_NAME", remarksArgs);
			ITemporaryAccessDataProvider temporaryAccessDataProvider=new TemporaryAccessDataProvider();
			CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
			// The provider's returned id becomes the response policy id.
			createdWrapperBean.setiD(temporaryAccessDataProvider.declineTemporaryAccessPolicy(temporaryAccessWrapperBean.getPolicyID()));
			// The computer is looked up with the true flag after the decline.
			Long computerId = temporaryAccessDataProvider.getTAPolicyResource(temporaryAccessWrapperBean.getPolicyID(), true);
			// A computer id of 0 or below skips alert handling.
			if(computerId > 0) {
				// The alert is removed only when checkNoAgentTARequest returns true for that
				// computer.
				boolean remove = temporaryAccessDataProvider.checkNoAgentTARequest(computerId);
				if(remove) {
					AlertAPIUtil alApi = new AlertAPIUtil();
					alApi.removeTAAgentRequestAlertWithPolicy(computerId);
				}
			}
			taCreatedWrapperBean =new TACreatedWrapperBean();
			taCreatedWrapperBean.setPolicyID(createdWrapperBean.getiD());
			dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
		} 
		catch(Exception ex) 
		{
			eventLogStr = "smp.dcm.event.TEMPORARY_ACCESS_DECLINE_FAILED";
			EventLogcode=15213;
			oneLineMethodName="TEMPORARY_ACCESS_DECLINE_FAILED";
			dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response",ex);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}finally{
			SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
		}
		return taCreatedWrapperBean;
	}
	
	/**
	 * True only when the session customer equals the resource's customer.
	 */
	private boolean validateResourceCustomerRel(Long resourceId) {
		String sourceMethod="validateResourceCustomerRel";
		boolean res=false;
		try
		{

			// Any exception, for example a null session customer failing in equals, counts as not
			// related.
			Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
			Long resourceCustId=CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);

			// A resource with no customer gives a null on the right-hand side and so false.
			if(customerId.equals(resourceCustId)){
				res=true;
			}
		}catch(Exception ex){
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response",ex);
			res=false;
		}
		return res;
	}
	/**
	 * An empty list returns false, since res starts false and no iteration sets it.
	 */
	private boolean validatePolicyCustomerRel(List<Long> policyIds) {
		String sourceMethod="validatePolicyCustomerRel";
		boolean res=false;
		try
		{

			// every policy must belong to the customer; stop at the first one that does not
			for(Long policyId:policyIds){
				res=validatePolicyCustomerRel(policyId);
				if(!res){
					break;
				}
			}
		}catch(Exception ex){
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response",ex);
			res=false;
		}
		// Exceptions while iterating, such as a null list, also give false.
		return res;
	}
	/**
	 * Compares the session customer with the policy's customer; both are logged at INFO level.
	 */
	private boolean validatePolicyCustomerRel(Long policyId) {
		String sourceMethod="validatePolicyCustomerRel";
		boolean res=false;
		try
		{

			Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
			// A policy unknown to the provider gives a null customer, so the result is false.
			Long policyCustId=new SMPPolicyDataProvider().getPolicyCustomerId(policyId);
			logger.log(Level.INFO, "User Customer Id: ",customerId);
			logger.log(Level.INFO, "policy Customer Id: ",policyCustId);

			// equals on Long compares values.
			if(customerId.equals(policyCustId)){
				res=true;
			}
		}catch(Exception ex){
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response",ex);
			res=false;
		}
		return res;
	}
	/**
	 * Same rule as for policies: an empty or null list gives false.
	 */
	private boolean validateWhiteListCustomerRel(List<Long> whiteListIds) {
		String sourceMethod="validateWhiteListCustomerRel";
		boolean res=false;
		try
		{

			// every whitelist must belong to the customer; stop at the first one that does not
			for(Long whiteListId:whiteListIds){
				res=validateWhiteListCustomerRel(whiteListId);
				if(!res){
					break;
				}
			}
		}catch(Exception ex){
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response",ex);
			res=false;
		}
		// The first unrelated whitelist decides the result.
		return res;
	}
	/**
	 * True only when the whitelist's customer matches the session customer.
	 */
	private boolean validateWhiteListCustomerRel(Long whiteListId) {
		String sourceMethod="validateWhiteListCustomerRel";
		boolean res=false;
		try
		{

			Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
			// A null customer for the whitelist gives false.
			Long wlCustId=new WhiteListDataProvider().getWhiteListCustomerId(whiteListId);

			if(customerId.equals(wlCustId)){
				res=true;
			}
		}catch(Exception ex){
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response",ex);
			res=false;
		}
		return res;
	}
	/**
	 * Trashes whitelists one by one, bumping the versions of the policies that use them, then
	 * regenerates the whitelist meta file, each affected policy's JSON, the affected collections
	 * and the policy meta file. Returns only the ids whose trash succeeded.
	 */
	private List<Long> trashTrustedDevice(List<Long> whiteListIds) throws Exception {
		List<Long> trashedWhitelist = new ArrayList<>();
		HashMap<Long, Boolean> collectionHashMap = new HashMap<>();
		String eventLogStr = "smp.dcm.event.WL_TRASH_SUCCESS";
		int EventLogcode=15004;
		String loginUser="";
		Object remarksArgs=null;
		String oneLineMethodName="TRUSTED_DEVICE_TRASH_SUCCESS";
		JSONObject oneLineLoggerObj = new JSONObject();
		
		IWhiteListDataProvider whiteListDataProvider=new WhiteListDataProvider();
		IPolicyDataProvider policyDataProvider = new DCMDataProvider();
		DCEventLogUtil dcEventLogUtil=DCEventLogUtil.getInstance();
		Long customerID=CustomerInfoUtil.getInstance().getCustomerId();
		// Policies are collected for all selected whitelists up front; each successfully trashed
		// whitelist passes this full list with its own id to updateDevicePolicyVersion.
		List<Long> policyIDs = policyDataProvider.getPolicies(whiteListIds);
		logger.log(Level.FINEST, "Fetched policies with the selected whitelist", policyIDs.size());
		// Collections are looked up only when policies exist; otherwise the map stays empty and no
		// collection work runs.
		if(policyIDs.size() > 0){
			collectionHashMap = new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIDs, false);
			logger.log(Level.FINEST, "Fetched collections mapped with those policies with the selected whitelist", collectionHashMap.size());
		}
		// Each whitelist gets its own success event and one-line log.
		for (Long whiteListID : whiteListIds) {
			loginUser=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			// The name is read before trashing so the events can carry it.
			remarksArgs = whiteListDataProvider.getWhiteListDetails(whiteListID).get("whitelistName");
			oneLineLoggerObj.put("WHITE_LIST_NAME", remarksArgs);
			try {
				logger.log(Level.INFO, "Invoked trashWhitelistByID API for whitelist id: ",whiteListID);
				// A false status skips the version bump and the id is left out of the result, yet
				// a success event is still written.
				boolean status = whiteListDataProvider.trashWhiteList(whiteListID);
				logger.log(Level.FINEST, "Whitelist trashed in the database");
				if (status) {
					trashedWhitelist.add(whiteListID);
					// Versions are bumped per trashed whitelist, using the policy list collected
					// before the loop.
					policyDataProvider.updateDevicePolicyVersion(policyIDs,whiteListID);
					logger.log(Level.FINEST, "Mapped policies version updated");
				}
				dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
			}catch(Exception ex){
				// A failure records 15005 and stops the loop, leaving earlier whitelists trashed
				// and no files regenerated.
				EventLogcode=15005;
				oneLineMethodName="TRUSTED_DEVICE_TRASH_FAILED";
				dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
				throw ex;
			}
			finally{
				SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
			}
		}
		// Regeneration after the loop: whitelist meta file, JSON for every affected policy, then
		// collections and the policy meta file.
		dcmBeanProcessService.generateWhiteListMetaJSON(customerID);
		logger.log(Level.FINEST, "Whitelist meta json generated");
		// Each policy's JSON is regenerated even if some of the selected whitelists were not
		// trashed.
		for (Long policyID : policyIDs) {
			dcmBeanProcessService.generateDevicePolicyJSON(policyID, customerID);
		}
		logger.log(Level.FINEST, "Device policy json generated.");
		// Collections are re-versioned with XML and given metadata for the policies' shared OS
		// type.
		if(collectionHashMap.size() > 0){
			ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
			configHandlerCore.updateVersionsAndGenerateXml(new ArrayList<Long>(collectionHashMap.keySet()));
			logger.log(Level.FINEST, "Collection version updated and files generated.");
			// One OS type across all affected policies is used for each collection.
			int osType = new DCMDataProvider().osPlatformPolicyContains(policyIDs);
			ArrayList<Long> collectionIds = new ArrayList<>(collectionHashMap.keySet());
			DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
			for(Long colId : collectionIds) {
				dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
			}
		}
		dcmBeanProcessService.generateDevicePolicyMetaJSON(CustomerInfoUtil.getInstance().getCustomerId());
		logger.log(Level.FINEST, "Device policy meta json generated.");
		return trashedWhitelist;
	}
	/**
	 * Copies each Properties entry into a HashMap with string keys and keeps the TreeMap's name
	 * order; a null input gives an empty map. Example: domainA with one Properties holding user=x
	 * becomes domainA mapped to a list with one map holding user=x.
	 */
	private TreeMap<String, List<HashMap<String, Object>>> convertCredentialPropToMap(TreeMap<String, List<Properties>> credPorp) {
		TreeMap<String, List<HashMap<String, Object>>> credMap = new TreeMap<String, List<HashMap<String, Object>>>();
		// Without credentials the result is empty rather than null.
		if (credPorp != null) {
			for (String name : credPorp.keySet()) {
				List<HashMap<String, Object>> maps = new ArrayList<HashMap<String, Object>>();
				for (Properties properties : credPorp.get(name)) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					for (Object key : properties.keySet()) {
						map.put(key.toString(), properties.get(key));
					}
					maps.add(map);
				}
				credMap.put(name, maps);
			}
		}
		return credMap;
	}

    /**
     * Edit check for non-admin callers. A device control admin passes when they have scope 0 and
     * sharing enabled, or when every custom group the policy is deployed to is in their
     * DeviceControl group list; other users must have created the policy, and its action type must
     * not be 2.
     */
    private void validateUserEditPolicyScope(Long policyId, DCUser user, boolean isDCMAdmin) throws Exception {
        Long scope = user.getScope();
        Long loginId = user.getLoginID();
        Long userId = user.getUserID();
        // A missing or non-true isCompCGShareSettingsEnabled parameter counts as false.
        boolean isCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
        // Device control admins take the group coverage path; everyone else takes the creator
        // path.
        if (isDCMAdmin) {
            // Scope 0 with sharing enabled skips the group comparison entirely.
            if (scope != 0 || !isCGShareSettingsEnabled) {
                logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
                List<Long> customGroupIDs = new SMPPolicyDataProvider().getCustomGroupIDAssociatedToPolicy(policyId, "Device");
                if(customGroupIDs.size() > 0) {
                    List<Long> userCustomGroupIDs = new SMPResourceService().getLoginIdBasedCGList(loginId, "DeviceControl");
                    // Removing the user's groups leaves the uncovered ones; for example a policy
                    // in groups 5 and 7 and a user seeing 5 leaves 7, so the edit is refused.
                    customGroupIDs.removeAll(userCustomGroupIDs);
                    if(customGroupIDs.size() > 0) {
                        throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_EDIT_CG_ERROR"));
                    }
                }
            }
        } else {
            // Non-admins may edit only policies they created.
            logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
            HashMap<String, Object> policyDetails = new DCMDataProvider().getDevicePolicy(policyId, "Device");
            // The stored createdUserID must equal the caller's user id.
            if (!policyDetails.get("createdUserID").equals(userId)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_EDIT_TECH_ERROR"));
            } else {
                // Even the creator cannot edit a policy whose action type is 2.
                if (2 == (int) policyDetails.get("actionType")) {
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_EDIT_TECH_ERROR"));
                }
            }
        }
    }

    /**
     * Each policy is checked in turn; the first failing one throws and stops the request.
     */
    private void validateUserDeletePolicyScope(List<Long> policies, DCUser user, boolean isDCMAdmin) throws Exception {
        for (Long policyId : policies) {
            validateUserDeletePolicyScope(policyId, user, isDCMAdmin);
        }
    }

    /**
     * Same rules as the edit check, with delete messages.
     */
    private void validateUserDeletePolicyScope(Long policyId, DCUser user, boolean isDCMAdmin) throws Exception {
        Long scope = user.getScope();
        Long loginId = user.getLoginID();
        Long userId = user.getUserID();
        boolean isCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
        if (isDCMAdmin) {
            // Scope 0 with sharing enabled lets a device control admin delete without the group
            // comparison.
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
            // Non-admins may delete only policies they created and whose action type is not 2.
            logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
            HashMap<String, Object> policyDetails = new DCMDataProvider().getDevicePolicy(policyId, "Device");
            if (!policyDetails.get("createdUserID").equals(userId)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_DELETE_TECH_ERROR"));
            } else {
                if (2 == (int) policyDetails.get("actionType")) {
                    throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_DELETE_TECH_ERROR"));
                }
            }
        }
    }

    /**
     * Each policy is checked; the first mismatch throws.
     */
    private void validateUserRestorePolicyScope(List<Long> policies, Long userId) throws Exception {
        for (Long policyId : policies) {
            validateUserRestorePolicyScope(policyId, userId);
        }
    }

    /**
     * Restore checks only the creator, whatever the action type.
     */
    private void validateUserRestorePolicyScope(Long policyId, Long userId) throws Exception {
        logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{userId});
        HashMap<String, Object> policyDetails = new DCMDataProvider().getDevicePolicy(policyId, "Device");
        if (!policyDetails.get("createdUserID").equals(userId)) {
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.policy.POLICY_RESTORE_TECH_ERROR"));
        }
    }

    /**
     * Decides whether the caller may act on whitelists for an operation type: 1 edit, 2 trash, 3
     * restore, 4 delete, as passed by the endpoints. Device control admins with login scope 0 pass
     * every type.
     */
    private Boolean validateUserToTrustedDevice(List<Long> whiteListIds, int whiteListType) throws Exception {
        Long loginID = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        // The role and scope are read by login id rather than from the request principal.
        boolean isDCPAdminFullScoped = (DMUserHandler.isUserInRole(loginID, "DeviceControlMgmt_Admin") && DMUserHandler.getLoginScope(loginID) == 0);
        Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        // Only callers who are not full-scope admins reach the creator comparison.
        if (!isDCPAdminFullScoped) {
            // The creator map holds one entry per whitelist found; only those entries are
            // compared.
            HashMap<Long, Long> whiteListCreatedUserBean = new WhiteListDataProvider().getWhiteListCreatedUserDetails(whiteListIds);
            // Types 1, 3 and 4 require the caller to have created every listed whitelist.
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
                // Type 2 also refuses any whitelist that a policy still references.
                case 2:
                    DCMDataProvider dcmDataProvider = new DCMDataProvider();
                    for (Long whiteListId : whiteListCreatedUserBean.keySet()) {
                        // Example: a whitelist created by the caller but used by one policy makes
                        // the trash fail.
                        if (!whiteListCreatedUserBean.get(whiteListId).equals(userID) || !dcmDataProvider.getPolicies(whiteListId).isEmpty()) {
                            return false;
                        }
                    }
                    break;
                // Any other operation type is refused.
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * Warning flag for the whitelist page: 0 when the user turned the warning off, otherwise 1
     * only when the whitelist's policies belong to at least one collection. Example: policies but
     * no collections gives 0.
     */
    private int validateTDUserWarning(Long whiteListId) throws Exception {
        Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
        int warningStatus = getUserWarningStatus(userId);
        // The collection lookup runs only for users who still see the warning.
        if (warningStatus == 1) {
            List<Long> policyIds = new DCMDataProvider().getPolicies(whiteListId);
            // No policies means no collections and so 0.
            ArrayList<Long> collectionIds = policyIds.size() > 0 ? new ArrayList<>(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIds, false).keySet()) : new ArrayList<>();
            warningStatus = collectionIds.size() > 0 ? 1 : 0;
        }
        return warningStatus;
    }

    /**
     * Guards a change of a whitelist from type 1 to type 2. Full-scope admins may change it while
     * its policies sit in no collection; other users only while no policy references it.
     */
    private void validateTDTypeChangeToUser(Long whiteListId) throws Exception {
        Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
        boolean isDCPAdminFullScoped = (DMUserHandler.isUserInRole(loginId, "DeviceControlMgmt_Admin") && DMUserHandler.getLoginScope(loginId) == 0);
        List<Long> policyIds = new DCMDataProvider().getPolicies(whiteListId);
        ArrayList<Long> collectionIds = policyIds.size() > 0 ? new ArrayList<>(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIds, false).keySet()) : new ArrayList<>();

        // For full-scope admins only collections matter.
        if (isDCPAdminFullScoped) {
            if (!collectionIds.isEmpty()) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD_DRAFT_ADMIN_ERROR"));
            }
        } else if (!policyIds.isEmpty()) {
            // Other users are refused as soon as any policy references the whitelist.
            throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TD_DRAFT_TECH_ERROR"));
        }

    }

    /**
     * Callers with scope 0 pass; others must be authorised for every computer targeted by the
     * policies, checked as one list.
     */
    private void validateUserDeleteTempAccessScope(List<Long> policies, DCUser user) throws Exception {
        Long loginId = user.getLoginID();
        user.getUserID();
        // The scope is unboxed from the principal.
        if (user.getScope() != 0) {
            logger.log(Level.WARNING, "user {0} is not a full scope user", new Object[]{loginId});
            Set<Long> resourceIds = new TemporaryAccessDataProvider().getTemporaryAccessResources(policies);
            List<Long> resourceList = new ArrayList<>(resourceIds);
            // One unauthorised computer fails the whole request with TA.DELETE_DM_ERROR.
            if (!SMPUtil.isAuthorizedResource(resourceList, DCMConstants.DCP_SUPPORTED_PLATFORM)) {
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, I18N.getMsg("smp.dcm.TA.DELETE_DM_ERROR"));
            }
        }
    }
    
    /**
     * Blocks moving a temporary access policy from state 2 or 6 to state 5 or 0; all other pairs
     * pass.
     */
    private void validateTAStateChange(Long policyId, Integer newState) throws Exception{
        Integer currentState = new TemporaryAccessDataProvider().getPolicyStatus(policyId, "TemporaryAccess");
        // Example: current 2 and new 5 throws, current 3 and new 0 passes.
        if((currentState.intValue() == 2 || currentState.intValue() == 6) && (newState.intValue() == 5 || newState.intValue() == 0)) {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, I18N.getMsg("smp.dcm.TA.PUBLISH_DEGRADE_ERROR"));
        }
    }

    /**
     * Returns true for a rejected path. Null or empty paths are accepted; anything else is decided
     * by isRestrictedStorePath.
     */
    private boolean validateSharePath(String path) {
        boolean isInValid = false;
        if(path != null && !path.isEmpty()) {
            isInValid = isRestrictedStorePath(path);
        }
        return isInValid;
    }
    
    /**
     * The selection must match the platform's supported device list exactly in size and contain no
     * id outside it. Platform 2 is compared with the Mac list, every other platform with the
     * Windows list.
     */
    private void validateSupportedDevices(PolicyDeviceWrapperBean policyDeviceWrapperBean) throws Exception {
        List supportedDevices = DCMDataConstants.WIN_SUPPORTED_DEVICES_ID;
        // getPlatformID is unboxed here.
        if(policyDeviceWrapperBean.getPlatformID().intValue() == 2) {
            supportedDevices = DCMDataConstants.MAC_SUPPORTED_DEVICES_ID;
        }
        List<SupportedDeviceBean> selectedSupportedDeviceBeans = policyDeviceWrapperBean.getSupportedDeviceBeans();
        // A different count fails at once; for example three listed ids and two selected gives
        // 400.
        if (supportedDevices.size() == selectedSupportedDeviceBeans.size()) {
            // Selected ids are converted to int so they compare with the constant list.
            List selectedSupportedDevices = selectedSupportedDeviceBeans.stream().map(devices -> devices.getSupportedDeviceID().intValue()).collect(Collectors.toList());
            // Whatever remains after removing the supported ids is unsupported; for a list 1, 2,
            // 3, a selection 1, 2, 4 leaves 4 and fails, while 3, 1, 2 passes.
            selectedSupportedDevices.removeAll(supportedDevices);
            if(!selectedSupportedDevices.isEmpty()) {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided Devices are not supported for platform " + policyDeviceWrapperBean.getPlatformID());
            }
        } else {
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Provided Devices are not supported for platform " + policyDeviceWrapperBean.getPlatformID());
        }
    }
    
    /**
     * Canonicalises the path and reports whether it falls under a protected location; any
     * exception during the checks counts as not restricted.
     */
    private boolean isRestrictedStorePath(String storeLocation) {
        try {
            // The canonical form resolves the path before the prefix comparisons.
            storeLocation = ApiFactoryProvider.getFileAccessAPI().getCanonicalPath(storeLocation);
            // On systems without SystemDrive the drive-based checks are skipped.
            String driveLetter = System.getenv("SystemDrive");
            // Without a system drive (not Windows) only the system-folder checks are left out.
            driveLetter = driveLetter != null ? driveLetter.toLowerCase() : null;
            // Lower-casing makes the comparisons case-insensitive.
            storeLocation = storeLocation.toLowerCase();
            // Both slash styles become the platform separator, so c:/Windows/x and c:\Windows\x
            // compare the same.
            storeLocation = storeLocation.replace("/", File.separator);
            storeLocation = storeLocation.replace("\\", File.separator);
            // A trailing separator prevents prefix matches on partial folder names; for example
            // c:\windowsold\ does not start with c:\windows\.
            if(!storeLocation.endsWith(File.separator)) {
                storeLocation += File.separator;
            }
            // The server home is compared lower-cased in both directions.
            String serverPath = SyMUtil.getServerHomeDir().toLowerCase();
            // Restricted when inside the server home or containing it, when it holds a .. segment,
            // or when it lies under program files, program files (x86), programdata, windows or
            // users on the system drive. Example: C:\ contains the server home, so it is
            // restricted.
            if(storeLocation.startsWith(serverPath) || serverPath.startsWith(storeLocation)
                    || storeLocation.contains(File.separator+".."+File.separator)
                    || driveLetter != null && (storeLocation.startsWith(driveLetter+File.separator+"program files"+File.separator)
                    || storeLocation.startsWith(driveLetter+File.separator+"program files (x86)"+File.separator)
                    || storeLocation.startsWith(driveLetter+File.separator+"programdata"+File.separator)
                    || storeLocation.startsWith(driveLetter+File.separator+"windows"+File.separator)
                    || storeLocation.startsWith(driveLetter+File.separator+"users"+File.separator))
            ) {
                return true;
            }
        } catch (Exception e) {
            // Failures are logged as warnings and the path is then accepted.
            logger.log(Level.WARNING, "Exception while Validating file path", e);
        }
        return false;
    }

    /**
     * Returns the feature support map straight from DCMModuleDataProvider, without the usual
     * exception wrapping.
     */
    @GET
    @Path("/supportedFeatures")
    @Produces({"application/json", "text/plain"})
    public HashMap<String, Integer> getSupportedFeatures() {
        // The map is built per call.
        return new DCMModuleDataProvider().getSupportedFeatures();
    }
    
    /**
     * Each enabled audit option must be backed by its feature code: FA for file audit, FS for file
     * shadow, ARCH for archive. The first unsupported option throws.
     */
    private void validateAuditWrapperBean(AuditWrapperBean auditWrapperBean) throws DCAPIException {
        DCMModuleDataProvider dcmModuleDataProvider = new DCMModuleDataProvider();

        // A disabled option is never checked, so turning file audit off always passes.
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
    
    /**
     * Only file shadowing is gated by a feature for device policies.
     */
    private void validateDevicePolicyWrapperBean(DevicePolicyWrapperBean devicePolicyWrapperBean) throws DCAPIException {
        if (devicePolicyWrapperBean.getDevice().getFileShadowingEnabled() && !new DCMModuleDataProvider().isFeatureSupported("FS")) {
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "File Shadow feature is not supported");
        }
    }
    
    /**
     * Looks up a UserParams row for this user named DCP_TD_DISABLE_WARNING; its presence alone,
     * whatever its value, gives 0.
     */
    private int getUserWarningStatus(Long userId) {
        String sourceMethod = "getUserWarningStatus";
        // Default 1 shows the warning.
        int status = 1; //show warning message.
        try {
            // The row acts as a query template for persistence get.
            Row userParamsRow = new Row("UserParams");
            userParamsRow.set("USER_ACCOUNT_ID", userId);
            userParamsRow.set("PARAM_NAME", "DCP_TD_DISABLE_WARNING");
            DataObject dataObj = SyMUtil.getPersistence().get("UserParams", userParamsRow);
            // Lookup errors are logged and keep the default 1.
            if (dataObj.size("UserParams") > 0) {
                status = 0;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, sourceMethod + "Exception while checking whether to display warning for user id" + userId, ex);
        }
        return status;
    }

    /**
     * Writes the disable-warning row for the current user; errors are only logged, so the calling
     * update still returns normally.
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
            // The stored value is the status passed in, which updateWhiteList sets to true.
            SyMUtil.getPersistence().update(dataObject);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + "Exception while updating warning status::", ex);
        }
    }
}
