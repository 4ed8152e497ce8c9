package com.me.smp.dcm.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.smp.common.alerts.AlertAPIUtil;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.dcm.api.v1.model.AuditWrapperBean;
import com.me.smp.dcm.api.v1.model.DeviceCreatedWrapper;
import com.me.smp.dcm.api.v1.model.PolicyCreatedBean;
import com.me.smp.dcm.api.v1.model.PolicyDeviceWrapperBean;
import com.me.smp.dcm.api.v1.model.TACreatedWrapperBean;
import com.me.smp.dcm.api.v1.model.TemporaryAccessWrapperBean;
import com.me.smp.dcm.api.v1.service.ArchiveFileService;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.dataprovider.dcm.ArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.AuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IAuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IPolicyDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.ITemporaryAccessDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IWhiteListDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.TemporaryAccessDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

@Path("device")
public class DeviceControlController {
	private static Logger logger=Logger.getLogger("SMPAPILogger");
	private static String sourceClass = "DeviceControlController";
	DCMBeanProcessService dcmBeanProcessService=new DCMBeanProcessService();
	
	/**
	 * API to add device Audit settings
	 */

	private CreatedWrapperBean addUpdateAuditSetting(AuditWrapperBean auditWrapperBean,Boolean isModify) throws DCAPIException {
		String sourceMethod = "addUpdateAuditSetting";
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
			HashMap archivemap = auditWrapperBean.fetchAsMap();
			archivemap.put("moduleId", 1);
			if(auditWrapperBean.getArchieveEnabled() && !AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH.equalsIgnoreCase(auditWrapperBean.getArchievePath())){
				if(validateSharePath(auditWrapperBean.getArchievePath())){
				logger.log(Level.INFO, "Sensitive path usage:{0}", auditWrapperBean.getArchievePath());
				throw new DCAPIException(Response.Status.EXPECTATION_FAILED, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, I18N.getMsg("smp.dcm.SENSITIVE_PATH"));
				}
			}
			if(auditWrapperBean.getArchieveEnabled() && !new ArchiveFileService().isArchiveLocationReachable(auditWrapperBean.getArchievePath())){
				throw new DCAPIException(Response.Status.EXPECTATION_FAILED, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, I18N.getMsg("smp.dcm.archive.INVALID_PATH"));
			}
			ArchiveDataProvider dcmarchiveprov = new ArchiveDataProvider();
			dcmarchiveprov.addupdateArchiveSetting(archivemap);
			createdWrapperBean.setiD(dcmDataProvider.addUpdateAuditSetting(auditWrapperBean.fetchAsMap(), isModify));
			logger.log(Level.FINEST, "Device Audit Setting persisted in DB");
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
			logger.log(Level.SEVERE,"Exception while saving audit and archive settings response",sme);
			oneLineMethodName="AUDIT_SETTINGS_UPDATED_FAILED";
			throw sme;
		}
		catch(Exception ex){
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
	public DeviceCreatedWrapper updateDevicePolicySummary(PolicyDeviceWrapperBean policyDeviceWrapperBean) throws DCAPIException
	{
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
			
			createdWrapperBean.setiD(dcmDataProvider.updateDevicePolicySummary(policyDeviceWrapperBean.fetchMap()));
			deviceCreatedWrapper.setCreatedWrapperBean(createdWrapperBean);
			dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
		} catch(Exception ex) {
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
			createdWrapperBean.setiD(temporaryAccessDataProvider.declineTemporaryAccessPolicy(temporaryAccessWrapperBean.getPolicyID()));
			Long computerId = temporaryAccessDataProvider.getTAPolicyResource(temporaryAccessWrapperBean.getPolicyID(), true);
			if(computerId > 0) {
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
	
	private boolean validateResourceCustomerRel(Long resourceId) {
		String sourceMethod="validateResourceCustomerRel";
		boolean res=false;
		try
		{

			Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
			Long resourceCustId=CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceId);

			if(customerId.equals(resourceCustId)){
				res=true;
			}
		}catch(Exception ex){
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response",ex);
			res=false;
		}
		return res;
	}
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
		return res;
	}
	private boolean validatePolicyCustomerRel(Long policyId) {
		String sourceMethod="validatePolicyCustomerRel";
		boolean res=false;
		try
		{

			Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
			Long policyCustId=new SMPPolicyDataProvider().getPolicyCustomerId(policyId);
			logger.log(Level.INFO, "User Customer Id: ",customerId);
			logger.log(Level.INFO, "policy Customer Id: ",policyCustId);

			if(customerId.equals(policyCustId)){
				res=true;
			}
		}catch(Exception ex){
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response",ex);
			res=false;
		}
		return res;
	}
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
		return res;
	}
	private boolean validateWhiteListCustomerRel(Long whiteListId) {
		String sourceMethod="validateWhiteListCustomerRel";
		boolean res=false;
		try
		{

			Long customerId=CustomerInfoUtil.getInstance().getCustomerId();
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
		List<Long> policyIDs = policyDataProvider.getPolicies(whiteListIds);
		logger.log(Level.FINEST, "Fetched policies with the selected whitelist", policyIDs.size());
		if(policyIDs.size() > 0){
			collectionHashMap = new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIDs, false);
			logger.log(Level.FINEST, "Fetched collections mapped with those policies with the selected whitelist", collectionHashMap.size());
		}
		for (Long whiteListID : whiteListIds) {
			loginUser=ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			remarksArgs = whiteListDataProvider.getWhiteListDetails(whiteListID).get("whitelistName");
			oneLineLoggerObj.put("WHITE_LIST_NAME", remarksArgs);
			try {
				logger.log(Level.INFO, "Invoked trashWhitelistByID API for whitelist id: ",whiteListID);
				boolean status = whiteListDataProvider.trashWhiteList(whiteListID);
				logger.log(Level.FINEST, "Whitelist trashed in the database");
				if (status) {
					trashedWhitelist.add(whiteListID);
					policyDataProvider.updateDevicePolicyVersion(policyIDs,whiteListID);
					logger.log(Level.FINEST, "Mapped policies version updated");
				}
				dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
			}catch(Exception ex){
				EventLogcode=15005;
				oneLineMethodName="TRUSTED_DEVICE_TRASH_FAILED";
				dcEventLogUtil.addEvent(EventLogcode, loginUser, null, eventLogStr, remarksArgs,true);
				throw ex;
			}
			finally{
				SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
			}
		}
		dcmBeanProcessService.generateWhiteListMetaJSON(customerID);
		logger.log(Level.FINEST, "Whitelist meta json generated");
		for (Long policyID : policyIDs) {
			dcmBeanProcessService.generateDevicePolicyJSON(policyID, customerID);
		}
		logger.log(Level.FINEST, "Device policy json generated.");
		if(collectionHashMap.size() > 0){
			ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
			configHandlerCore.updateVersionsAndGenerateXml(new ArrayList<Long>(collectionHashMap.keySet()));
			logger.log(Level.FINEST, "Collection version updated and files generated.");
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
	private TreeMap<String, List<HashMap<String, Object>>> convertCredentialPropToMap(TreeMap<String, List<Properties>> credPorp) {
		TreeMap<String, List<HashMap<String, Object>>> credMap = new TreeMap<String, List<HashMap<String, Object>>>();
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
}
