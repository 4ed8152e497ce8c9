package com.me.smp.dcm.api.v1.controller;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.config.ConfigHandlerCore;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.alerts.AlertAPIUtil;
import com.me.smp.common.api.v1.model.CreatedWrapperBean;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.util.SMPTransactionUtil;
import com.me.smp.dcm.api.v1.model.DeviceCreatedWrapper;
import com.me.smp.dcm.api.v1.model.PolicyCreatedBean;
import com.me.smp.dcm.api.v1.model.PolicyDeviceWrapperBean;
import com.me.smp.dcm.api.v1.model.TACreatedWrapperBean;
import com.me.smp.dcm.api.v1.model.TemporaryAccessWrapperBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IPolicyDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.ITemporaryAccessDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.TemporaryAccessDataProvider;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.transaction.TransactionManager;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.json.simple.JSONObject;

/**
 * Device control REST endpoints.
 */
@Path("device")
public class DeviceControlController {

	private static Logger logger = Logger.getLogger("SMPAPILogger");
	private static String sourceClass = "DeviceControlController";

	DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
	
	@GET
	@Path("/scopeapplicable")
	@Produces({"application/json", "text/plain"})
	public CreatedWrapperBean vaildateUserForModification(@QueryParam("policyId") String policyId,@QueryParam("whitelistId") String whitelistId, @Context ContainerRequestContext requestContext) throws DCAPIException {
		final String sourceMethod = "validateUserForModification";

		CreatedWrapperBean createdWrapperBean = new CreatedWrapperBean();
		try {
			final String regex = "\\d+";
			DCUser user = (DCUser) requestContext.getSecurityContext().getUserPrincipal();
			boolean isAdmin = user.isUserInRole("Common_Write");
			boolean isDCMAdmin = user.isUserInRole("DeviceControlMgmt_Admin");
			if(whitelistId==null && policyId == null) {
				logger.log(Level.WARNING, "WhiteList id / Policy id not received");
				throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Whitelist id / Policy id not received");
			}
			// When both ids are given, whitelistId wins and policyId is ignored.
			if(whitelistId!=null) {				
				if(!whitelistId.matches(regex)) {
					logger.log(Level.WARNING, "Provided computer id is not a valid digit");
					throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "whiteListID should be a digit");
				}
				else {
					// The regex admits only digits, so the id is never negative; "0" passes and
					// yields -5. A digit string too long for a long makes parseLong throw, which
					// ends as an internal error.
					if(Long.parseLong(whitelistId) > 0 ) {
						// Holders of Common_Write get the id echoed back; other users go through
						// the access check, which is also told whether they hold
						// DeviceControlMgmt_Admin.
						if(!isAdmin) {
							createdWrapperBean.setiD(dcmBeanProcessService.vaildateWhiteListAccess(user,isDCMAdmin  ,Long.parseLong(whitelistId)));
						}
						else {
							createdWrapperBean.setiD(Long.parseLong(whitelistId));
						}
					}
					else {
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
	 * Creates or updates a temporary access policy, commits it, stores an encrypted access code
	 * and either pushes it to the agent or marks it for offline use.
	 */
	public TACreatedWrapperBean addUpdateTemporaryAccessPolicy(TemporaryAccessWrapperBean temporaryAccessWrapperBean, Boolean isModify) throws DCAPIException{
		final String sourceMethod = "addUpdateTemporaryAccessPolicy";
		CreatedWrapperBean createdWrapperBean=null;
		TACreatedWrapperBean taCreatedWrapperBean = null;
		String i18n = isModify?"smp.dcm.event.TEMPORARY_ACCESS_UPDATION_SUCCESS":"smp.dcm.event.TEMPORARY_ACCESS_CREATION_SUCCESS";
		// Event ids: 15200 creation and 15202 update on success, 15201 and 15203 for the matching
		// failures.
		int eventId= isModify?15202:15200;
		String oneLineMethodName = isModify ? "TEMPORARY_ACCESS_UPDATION_SUCCESS" : "TEMPORARY_ACCESS_CREATION_SUCCESS";
		final JSONObject oneLineLoggerObj = new JSONObject();
		String loginUser = "";
		Object remarksArgs = null;
		boolean isAgentReq = false;
		ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
		TransactionManager transactionManager = SMPTransactionUtil.startTransaction();
		DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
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
			if(userID!=null) {
				temporaryAccessWrapperBean.setCreatedUserID(userID);
				temporaryAccessWrapperBean.setModifiedUserID(userID);
			}
			createdWrapperBean = new CreatedWrapperBean();
			createdWrapperBean.setiD(temporaryAccessDataProvider.addOrUpdateTemporaryAccess(temporaryAccessWrapperBean.fetchMap(), customerID, isModify));
			// A non-positive id from the data provider is treated as a failure; the generic catch
			// below rolls back, logs the failed event and rethrows it as an internal error.
			if (createdWrapperBean.getiD() <= 0) {
				throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Invalid PolicyID");
			}
			// An agent request alert is raised only on creation of tempAccessType 4; the mail for
			// it is sent only after the commit.
			if(!isModify && temporaryAccessWrapperBean.getTempAccessType()==4){
				isAgentReq=true;
				new AlertAPIUtil().addTAAgentRequestAlert(temporaryAccessWrapperBean.getComputerID());
			}
			// Everything after this commit (the agent mail, the access code and the deploy type
			// updates) runs outside the transaction that created the row, so a failure there still
			// reaches the rollback and failure-event path below.
			SMPTransactionUtil.commitTransaction(transactionManager);
			if(isAgentReq){
				dcmBeanProcessService.triggerTAAgentRequestMail(createdWrapperBean.getiD(),customerID);
			}
			logger.log(Level.FINEST, "Temporary Access policy created in DB.");
			// The JSON is built from the row read back from the database, so it reflects stored
			// values rather than the request bean.
			String jsonDataStr = dcmBeanProcessService.convertTemporaryAccessDOToJson(temporaryAccessDataProvider.getTemporaryAccess(createdWrapperBean.getiD()));
			logger.log(Level.INFO, "Temporary Access policy data from DB is converted to JSON string.", jsonDataStr);
			temporaryAccessDataProvider.updateTAGeneratedCode(dcmBeanProcessService.encryptJsonData(jsonDataStr),createdWrapperBean.getiD());
			logger.log(Level.FINEST, "Temporary Access policy data from DB is converted to JSON string.");
			boolean state = false;
			// A direct push to the agent is attempted only for actionType 2, 6 or 7 with
			// tempAccessType 1, and only when the notification service is enabled.
			if (((temporaryAccessWrapperBean.getActionType() == 2) || (temporaryAccessWrapperBean.getActionType() == 6) || (temporaryAccessWrapperBean.getActionType() == 7)))
			{
				if(temporaryAccessWrapperBean.getTempAccessType()==1) 
				{
					try
					{
						temporaryAccessDataProvider.updateTAStatus("smp.status.ytdeploy", createdWrapperBean.getiD());
						logger.log(Level.FINEST, "Temporary Access policy data DEPLOY_ENTITY_IMMEDIATELY.");
						if(SoMApiFactoryProvider.getNotificationServiceAPI().isNSEnabled()) 
						{
							DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
							Row row = new Row("AgentParams");
							row.set("PARAM_NAME", "policyID");
							row.set("PARAM_VALUE", createdWrapperBean.getiD());
							dataObject.addRow(row);
							Properties agentProperties = new Properties();
							agentProperties.put("TA_DO", dataObject);
							state =  DCMApiFactoryProvider.getDCMMetaDataApi().sendRequest(temporaryAccessWrapperBean.getComputerID(), 501, agentProperties, Boolean.FALSE);
						}
					}
					catch (Exception ex)
					{
						logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Unable to contact agent directly. Exception while forming addUpdateTemporaryAccessPolicy response", ex);
					}
				}
			}
			// When the agent was not reached, the deploy type follows tempAccessType: 4 stays 4, 3
			// stays 3, anything else becomes 1.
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
			// The label reports only whether the agent push succeeded; the access code is returned
			// either way.
			taCreatedWrapperBean.setDeploymentType(state?"DeployedToAgent":"OfflineFileGenerated");
			taCreatedWrapperBean.setAccessCode(dcmBeanProcessService.encryptJsonData(jsonDataStr));

			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
		} catch (Exception ex) {
			SMPTransactionUtil.rollBackTransaction(transactionManager);
			i18n = isModify ? "smp.dcm.event.TEMPORARY_ACCESS_UPDATION_FAILED" : "smp.dcm.event.TEMPORARY_ACCESS_CREATION_FAILED";
			oneLineMethodName = isModify ? "TEMPORARY_ACCESS_UPDATION_FAILED" : "TEMPORARY_ACCESS_CREATION_FAILED";
			eventId = isModify ? 15203 : 15201;
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
			logger.logp(Level.SEVERE, sourceClass, sourceMethod, "Exception while forming response", ex);
			throw new DCAPIException(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		} finally {
			// Written on success and failure alike; the catch has already switched
			// oneLineMethodName to the FAILED name.
			SecurityOneLineLogger.log("Device Control", oneLineMethodName, oneLineLoggerObj, Level.INFO);
		}
		return taCreatedWrapperBean;
	}

	/**
	 * Validates and persists a device policy; actionType 2 also regenerates policy, whitelist and
	 * collection metadata.
	 */
	private DeviceCreatedWrapper addUpdateDevicePolicy(PolicyDeviceWrapperBean policyDeviceWrapperBean, Boolean isModify) throws DCAPIException {
		final String sourceMethod = "addUpdateDevicePolicy";
		PolicyCreatedBean createdWrapperBean = new PolicyCreatedBean();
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
			// Only DeviceControlMgmt_Admin may submit actionType 2.
			if(policyDeviceWrapperBean.getActionType()== 2){
				List<String> applicableRoles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
				if(!applicableRoles.contains("DeviceControlMgmt_Admin")){
					throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "user doesn't have access to change the policy status to 2");
				}
			}
			// An empty supported-device list is rejected before anything is written.
			if(policyDeviceWrapperBean.getSupportedDeviceBeans().size() < 1){
				throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Supported devices are mandate for policy creation");
			}
			validateSupportedDevices(policyDeviceWrapperBean);
			// A true result from validateSharePath rejects the request with EXPECTATION_FAILED.
			if(validateSharePath(policyDeviceWrapperBean.getFileShadowWrapperBean().getFileShadowPath())) {
				logger.log(Level.INFO, "Sensitive path usage:{0}", policyDeviceWrapperBean.getFileShadowWrapperBean().getFileShadowPath());
				throw new DCAPIException(Response.Status.EXPECTATION_FAILED, DCAPIErrorCodes.INCORRECT_REQUEST_DATA,
						I18N.getMsg("smp.dcm.SENSITIVE_PATH"));
			}
			logger.log(Level.INFO, "Invoked addUpdateDevicePolicy  method");
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			policyDeviceWrapperBean.setModifiedUserID(userID);
			// The creating user is set only on creation, so an update keeps the original creator.
			if(!isModify){
				policyDeviceWrapperBean.setCreatedUserToPolicy(userID);
			}
			ArrayList<Long> policyIDs = new ArrayList<>();
			policyIDs.add(policyDeviceWrapperBean.getPolicyID());
			collectionIds = new ArrayList<>(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIDs, false).keySet());
			// A policy already associated with a collection can be modified only when actionType
			// is 2; any other action on such a policy is rejected.
			if(isModify && policyDeviceWrapperBean.getActionType() != 2 && !collectionIds.isEmpty()){
				throw new DCAPIException(javax.ws.rs.core.Response.Status.BAD_REQUEST, DCAPIErrorCodes.UAC_UNAUTHORIZED, "You cannot modify this policy as it is already associated with custom group.");
			}
			createdWrapperBean.setiD(dcmDataProvider.addDevicePolicy(policyDeviceWrapperBean.fetchMap(), isModify, customerID));
			// The policy is committed before any JSON or metadata is generated, so generation runs
			// outside this transaction.
			SMPTransactionUtil.commitTransaction(transactionManager);
			logger.log(Level.FINEST, "Policy details persisted in DB");
			if(policyDeviceWrapperBean.getActionType()== 2){
				dcmBeanProcessService.generateDevicePolicyJSON(createdWrapperBean.getiD(),customerID);
				logger.log(Level.FINEST, "Policy json generated with persisted data");
				if(isModify){
					// The OS type is computed once and used for every associated collection.
					int osType = new DCMDataProvider().osPlatformPolicyContains(policyIDs);
					//Versioning and generating basic XML and basic JSON in Collection
					ConfigHandlerCore configHandlerCore = new ConfigHandlerCore();
					configHandlerCore.updateVersionsAndGenerateXml(collectionIds);
					DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
					// Metadata is regenerated per collection after all of their versions have been
					// updated.
					for(Long colId : collectionIds){
						dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
					}
					logger.log(Level.FINEST, "Collection version update and xml file generation");
				}
				dcmBeanProcessService.generateWhiteListMetaJSON(customerID);
				logger.log(Level.FINEST, "Whitelist meta data json generation completed");
				dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
				logger.log(Level.FINEST, "DevicePolicy meta data json generation completed");
			}else if(policyDeviceWrapperBean.getActionType()== 1){
				//Raise an approval request alert if the user has the DCM write role but not the admin role
				List<String> applicableRoles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
				// A user with DeviceControlMgmt_Write but not DeviceControlMgmt_Admin raises an
				// approval request alert instead of applying the policy.
				if(!applicableRoles.contains("DeviceControlMgmt_Admin")){
					if(applicableRoles.contains("DeviceControlMgmt_Write")){
						AlertAPIUtil alertAPIUtil = new AlertAPIUtil();
						alertAPIUtil.addPolicyApprovalRequestAlert(userID);
					}
				}
			}
			jsonObject.setCreatedWrapperBean(createdWrapperBean);
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true);
		} catch (DCAPIException sme) {
			logger.log( Level.SEVERE, "Exception while forming addUpdateDevicePolicy response", sme );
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
}
