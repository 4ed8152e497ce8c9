package com.me.smp.dcm.api.v1.controller;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.util.DIPUtil;
import com.me.smp.common.util.SMPDataProviderUtil;
import com.me.smp.common.util.SMPLogUtil;
import com.me.smp.common.util.SMPResourceUtil;
import com.me.smp.common.util.SMPUtil;
import com.me.smp.dcm.api.v1.model.CredentialWrapperBean;
import com.me.smp.dcm.api.v1.model.GroupCreatedWrapperBean;
import com.me.smp.dcm.api.v1.model.InstancePathBean;
import com.me.smp.dcm.api.v1.model.PolicyCollectionWrapperBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.api.v1.service.DCMPolicyService;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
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
 * REST resource for device-control policy deployment and per-user UI flags. DCAPIException passes
 * through unchanged; any other exception becomes a 500 INTERNAL_ERROR.
 */
@Path("device")
public class DeviceControlController {
	private static Logger logger = Logger.getLogger("SMPAPILogger");
	private static String sourceClass="DeviceControlController";
	
	DCMBeanProcessService dcmBeanProcessService= new DCMBeanProcessService();


	/**
	 * Creates or updates a device-control policy deployment for a custom group, then refreshes
	 * metadata, notifies agents when immediate, and logs success or failure events. Any failure
	 * surfaces as a 500.
	 */
	private GroupCreatedWrapperBean addUpdateDevicePolicyToCollection(PolicyCollectionWrapperBean policyCollectionWrapperBean,Boolean modify,Long customerID,DCUser dcUser,String mimeVersion) throws DCAPIException {
		String sourceMethod= "addUpdateDevicePolicyToCollection";
		GroupCreatedWrapperBean createdWrapperBean=new GroupCreatedWrapperBean();
		Hashtable collProps=null;
		// A null modify flag is treated as a new deployment.
		modify= (modify==null)?Boolean.FALSE:modify;
		//Logging events
		String i18n = modify ? "smp.dcm.event.POLICY_DEPLOYMENT_UPDATION_SUCCESS" : "smp.dcm.event.POLICY_DEPLOYMENT_CREATION_SUCCESS";
		int eventId = modify ? 15302 : 15300;
		
		JSONObject oneLineLoggerObj= new JSONObject();
		String oneLineLog = modify ? "POLICY_DEPLOYMENT_UPDATION_SUCCESS" : "POLICY_DEPLOYMENT_CREATION_SUCCESS";
		
		// Stays empty, and remarksArgs stays null, if the login lookup throws, so the failure
		// event is then logged without a user or collection name.
		String loginUser="";
		Object remarksArgs=null;
		List<Long> branchOfficeIds=null;
		
		int osType=-1;
		int currentOSType=-1;
		Long collectionID=0L;
		// Only action type 2 deploys immediately; any other value schedules the deployment without
		// pushing to agents.
		Boolean isImmediate=policyCollectionWrapperBean.getActionType()==2?Boolean.TRUE:Boolean.FALSE;
		DCEventLogUtil dcEventLogUtil =DCEventLogUtil.getInstance();	
		try {
			loginUser= ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			branchOfficeIds=new SMPResourceService().getBranchOfficeIds(customerID,false);
			remarksArgs=policyCollectionWrapperBean.getName();
			oneLineLoggerObj.put("COLLECTION_NAME", remarksArgs);

			Integer cgCategory= ResourceDataProvider.getCGCategoryID(policyCollectionWrapperBean.getResourceID(), customerID);
			// Rejects the request when the group's stored category is missing or negative, or
			// differs from the category the request claims.
			if(cgCategory==null || cgCategory<0 || (cgCategory!=policyCollectionWrapperBean.getCgCategory())) {
				logger.log(Level.WARNING, "Provided CG : {0} category is different {1}",new Object[] { policyCollectionWrapperBean.getResourceID(),policyCollectionWrapperBean.getCgCategory()});
				// This is thrown inside the try, so the generic catch below turns it into a 500
				// INTERNAL_ERROR and records the failure event.
				throw new DCAPIException(DCAPIErrorCodes.CONFIG_INVALID_INPUT_DATA, "Selected CG category is different");

			}
			logger.log(Level.INFO, "Invoked addUpdateDevicePolicyToCollection  method");
			DCMPolicyService dcmPolicyService= new DCMPolicyService();
			DCMConfigHandler dcmConfigHandler=new DCMConfigHandler();
			DCMDataProvider dcmDataProvider=new DCMDataProvider();
			if(!modify) {
				HashMap configFieldsMap=(HashMap) dcmBeanProcessService.createMapFields(policyCollectionWrapperBean);
				collProps=dcmPolicyService.deployConfiguration(1010, isImmediate, configFieldsMap, customerID, dcUser, mimeVersion);
				collectionID=(Long)collProps.get("collectionId");
				currentOSType=dcmDataProvider.osPlatformCollectionContains(collectionID);
				dcmConfigHandler.generateDCMMetaData(collectionID,customerID,currentOSType);
			}else {
				collectionID= new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(policyCollectionWrapperBean.getResourceID(), customerID, "Device");
				// Read the platform before the modified configuration is deployed; moving this
				// after the deploy would make both reads agree and hide a platform change.
				osType=dcmDataProvider.osPlatformCollectionContains(collectionID);
				collProps=dcmPolicyService.deployModifiedConfiguration(customerID, dcUser, mimeVersion, collectionID, isImmediate, policyCollectionWrapperBean);
				currentOSType=dcmDataProvider.osPlatformCollectionContains(collectionID);
				// When the deploy changed the collection's platform, metadata is generated with 4,
				// the same value line 119 expands to the full DCP_SUPPORTED_PLATFORM list.
				if(currentOSType!=osType) {
					osType = 4;
				}
				dcmConfigHandler.generateDCMMetaData(collectionID,customerID,osType);
			}
			createdWrapperBean.setResourceID(policyCollectionWrapperBean.getResourceID());
			// In modify mode collectionID comes from the group lookup, but the response uses the
			// id returned by the deploy call.
			createdWrapperBean.setCollectionID(Long.parseLong(collProps.get("collectionId").toString()));
			oneLineLoggerObj.put("COLLECTION_IDS", collectionID);
			oneLineLoggerObj.put("DEPLOY_IMMEDIATELY", isImmediate);
			if(isImmediate) {
				List<Integer> platformIds = currentOSType== 4?DCMConstants.DCP_SUPPORTED_PLATFORM:Arrays.asList(currentOSType);
				// The caller's computer list wins; the group's computers are resolved only when
				// none was given, filtered to the platforms of the deployed collection.
				if((policyCollectionWrapperBean.getComputerList()==null || policyCollectionWrapperBean.getComputerList().isEmpty())) {
					List<Long> computerList= new SMPResourceUtil().getComputersForCG(policyCollectionWrapperBean.getResourceID(), policyCollectionWrapperBean.getCgCategory(), platformIds, customerID,branchOfficeIds);
					policyCollectionWrapperBean.setComputerList(computerList);
				}
				// The on-demand agent request is sent only when at least one computer is known; an
				// empty group sends nothing.
				if(policyCollectionWrapperBean.getComputerList()!=null && !policyCollectionWrapperBean.getComputerList().isEmpty()) {
					new SMPUtil().invokeAgentOnDemandRequest("DCMApplyPolicyTask", "deviceCtrlPool",500,policyCollectionWrapperBean.getComputerList());
				}
			}
			dcmBeanProcessService.generateDevicePolicyMetaJSON(customerID);
			dcEventLogUtil.addEvent(eventId, loginUser, null, i18n, remarksArgs, true); 

			//populating
			new SMPDataProviderUtil().handleCollnToResourcePopulationAsync(policyCollectionWrapperBean.getResourceID(),policyCollectionWrapperBean.getCgCategory(), createdWrapperBean.getCollectionID(), 
					DCMConstants.DCP_SUPPORTED_PLATFORM, "deviceCtrlPool", 1000);

		} catch (Exception ex) {
			// The failure event replaces the success event chosen up front: 15302/15300 on success
			// become 15303/15301 here.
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
			// Runs on success and failure alike; oneLineLog holds the FAILED text only if the
			// catch block reassigned it, and oneLineLoggerObj holds whatever fields were set
			// before the failure.
			SecurityOneLineLogger.log("Device Control", oneLineLog, oneLineLoggerObj, Level.INFO);
		}
		return createdWrapperBean;
	}

	@GET
	@Path("/credentialMappings")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public CredentialWrapperBean getCredentialList() throws DCAPIException {
		String sourceMethod= "getCredentials";
		TreeMap<String,List<HashMap<String,Object>>> credentialMap;
		CredentialWrapperBean wrapperBean = new CredentialWrapperBean();
		try{
			logger.log(Level.INFO, "Invoked getCredentialList method");
			// The user's credentials keyed by domain type; TreeMap keeps the keys sorted in the
			// response.
			TreeMap<String, List<Properties>> credentialProperties= (TreeMap) DCMApiFactoryProvider.getDCMMetaDataApi().getDomainTypeCredentialForUser(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
			logger.log(Level.FINE, "credprop:{0}",new Object[] {credentialProperties.toString()});
			credentialMap= convertCredentialPropToMap(credentialProperties);
			wrapperBean.fillCredentialListwithMap(credentialMap);
			return wrapperBean;
		}
		catch(Exception exp){
			logger.logp(Level.SEVERE, sourceClass, sourceMethod,"Exception while forming response" , exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Internal Server Error!");
		}
	}

	@POST
	@Path("/splitinstancepath")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public HashMap splitInstancePath(InstancePathBean instancePathBean) throws DCAPIException
	{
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
	        if (parentInstancePath !=null)
	        {
	        	logger.fine(sourceMethod+" pip - "+parentInstancePath+" dip - "+deviceInstancePath+" type - "+type);
            	vendorID=DIPUtil.convertDIPtoVendorID(parentInstancePath);
                if(!vendorID.isEmpty())
                {
                	productID=DIPUtil.convertDIPtoProductID(parentInstancePath);
                    if(!productID.isEmpty())
                    	{
                    		serialNo=DIPUtil.convertDIPtoSerialNo(parentInstancePath);
                			
                    	}
                			
                	else
                	{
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
	      			logger.log(Level.WARNING, sourceMethod, "Provided parentInstancePath is not a valid");
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "parentInstancePath can't not be empty");
	         }
	         // If either the vendor or product id cannot be taken from the parent path, all three
	         // values are taken from the device instance path instead.
	         if(dip) {
	        	        	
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
			
		        hashMap.put("vendorHexID", vendorID.isEmpty()?"":vendorID);
		        hashMap.put("productHexID", productID.isEmpty()?"":productID);
		        // An empty serial number falls back to the whole parent instance path.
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

	@POST
	@Path("/diptour")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Boolean updateDIPTour(@QueryParam("userID") String userID,@QueryParam("status") String status,@Context SecurityContext securityContext) throws DCAPIException {
		String sourceMethod= "updateDIPTour";
		boolean value=false;
		try{
			DCUser dcUser=(DCUser)securityContext.getUserPrincipal();
			Long userId= dcUser.getUserID();
			// The principal's user id is preferred; the userID query parameter is used only when
			// that id is null or below 1. A non-numeric parameter fails in parseLong and becomes a
			// 500.
			if(userId==null || userId<1) {
				if(userID==null|| userID.trim().isEmpty()) {
					logger.log(Level.WARNING, "{0} Provided userID is not a valid  {1}",new Object[] { sourceMethod, userID });
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "userID can't not be empty");
				}else{
					userId=Long.parseLong(userID);
				}
			}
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

	@GET
	@Path("/diptour/{userID}")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Boolean getDIPTour(@PathParam("userID") String userID, @Context SecurityContext securityContext)
			throws DCAPIException {
		String sourceMethod= "getDIPTour";
		boolean status=false;
		try{
			DCUser dcUser=(DCUser)securityContext.getUserPrincipal();
			Long userId= dcUser.getUserID();
			// Same user id resolution as updateDIPTour: principal first, path parameter only as
			// fallback.
			if(userId==null || userId<1) {
				if(userID==null|| userID.trim().isEmpty()) {
					logger.log(Level.WARNING, "{0} Provided userID is not a valid  {1}",new Object[] { sourceMethod, userID });
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "userID can't not be empty");
				}else{
					userId=Long.parseLong(userID);
				}
			}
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
	
	@POST
	@Path("/macpromo")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Boolean updateMacPromo(@QueryParam("userID") String userID,@QueryParam("status") String status,@Context SecurityContext securityContext) throws DCAPIException {
		String sourceMethod= "updateMacPromo";
		boolean value=false;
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

	@GET
	@Path("/macpromo/{userID}")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Boolean getMacPromo(@PathParam("userID") String userID, @Context SecurityContext securityContext)
			throws DCAPIException {
		String sourceMethod= "getMacPromo";
		// Defaults to true, so the stored per-user status is consulted only when the DCPMacPromo
		// parameter parses as true; otherwise true is returned.
		boolean status=true;
		try{
			DCUser dcUser=(DCUser)securityContext.getUserPrincipal();
			Long userId= dcUser.getUserID();
			// Same principal-first user id resolution as the DIP tour endpoints.
			if(userId==null || userId<1) {
				if(userID==null|| userID.trim().isEmpty()) {
					logger.log(Level.WARNING, "{0} Provided userID is not a valid  {1}",new Object[] { sourceMethod, userID });
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "userID can't not be empty");
				}else{
					userId=Long.parseLong(userID);
				}
			}
			Object dcpMacPromo = SyMUtil.getSyMParameter("DCPMacPromo");
			boolean dcpMacPromoApplicable = (dcpMacPromo != null) && Boolean.parseBoolean(dcpMacPromo.toString());			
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
	@PUT
	@Path("/c2rSync/{collectionID}")
	@Produces( { MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN })
	public Boolean removeOldTargetsInCollnToResource(@PathParam("collectionID") String collectionID, @Context SecurityContext securityContext)
			throws DCAPIException {
		String sourceMethod = "removeOldTargetsInCollnToResource";
		boolean status =false;
		try{
			logger.info(sourceMethod+" invoke");
			// Null or ids below 1 give a 400; a non-numeric id throws in parseLong and becomes a
			// 500.
			if(collectionID==null || Long.parseLong(collectionID)<1) {
				logger.log(Level.WARNING, sourceMethod, " collection id is empty.");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "collectionID is empty.");
			}
			DataObject dataObject=new SMPPolicyDataProvider().getCGDetailsUsingCollectionId(Long.parseLong(collectionID));
			if(dataObject.isEmpty()) {
				logger.log(Level.WARNING, sourceMethod, " No such collection exist.");
				throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "No such collection exist");
			}
			// Returns true only when at least one CustomGroup row exists; a result without that
			// table returns false after a warning.
			if(dataObject.containsTable("CustomGroup")) {
				Iterator iterator= dataObject.getRows("CustomGroup");
				SMPDataProviderUtil smpDataProviderUtil= new SMPDataProviderUtil();
				while(iterator.hasNext()) {
					Row cgRow=(Row) iterator.next();
					// Each group linked to the collection gets its own async population request,
					// with code 1002 where deployment uses 1000.
					smpDataProviderUtil.handleCollnToResourcePopulationAsync((Long)cgRow.get("RESOURCE_ID"), (Integer) cgRow.get("GROUP_CATEGORY"),
							Long.parseLong(collectionID), DCMConstants.DCP_SUPPORTED_PLATFORM, "deviceCtrlPool", 
							1002);
					status=true;
				}
			}else {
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
}
