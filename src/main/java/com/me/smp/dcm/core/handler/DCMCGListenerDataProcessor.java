/*
 * Handles queued custom-group change events for device control collections. processData parses the
 * JSON payload and sends type 2 to cgModified and type 3 to cgDeleted. cgModified finds the
 * group's collections, turns the change flags into Properties through fillCGProperties, syncs
 * target resources, and regenerates metadata for each collection. cgDeleted removes the group's
 * device collection and regenerates metadata for collections reached through user-group policies.
 * All helpers log through the inherited logger, which processData assigns when it is null.
 */
package com.me.smp.dcm.core.handler;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.config.CollectionUtilCore;
import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.server.factory.smp.SMPAPIFactoryProvider;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.util.SMPDataProviderUtil;
import com.me.smp.common.util.SMPPolicyUtil;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.util.DCMPolicyDBUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DCMCGListenerDataProcessor extends DCQueueDataProcessor{
	/**
	 * Upper bound on the size of a domain array. Up to 10000 entries are accepted, but 10001 makes
	 * fillCGProperties return null, and cgModified then stops before touching any collection.
	 */
	public static final int DEFAULT_INDEX = 10000;
	@Override
	public void processData(DCQueueData qData) {
		try {

			int dataType = qData.queueDataType;
			if (logger == null) {
				logger = Logger.getLogger(DCQueueDataProcessor.class.getName());
			}
			logger.log(Level.INFO, "DCMCGListenerDataProcessor: {0},{1}",
					new Object[] { dataType, qData.queueData });


			// Only types 2 and 3 do any work; other types are logged and ignored. Any exception
			// thrown below, including a payload that is not a String or not valid JSON, is caught
			// and logged, so nothing propagates to the queue.
			switch (dataType) {
			// custom group modified
			case 2:
				JSONObject jsonObject = new JSONObject((String) qData.queueData);
				this.cgModified(jsonObject);
				break;
			// custom group deleted
			case 3:
				jsonObject = new JSONObject((String) qData.queueData);
				this.cgDeleted(jsonObject);
				break;
			}
		} catch (final Exception ex) {
			logger.log(Level.WARNING, "DCM processData Exception", ex);
		}
	}
	
	private void cgModified(JSONObject jsonObject) throws Exception
	{
		if(jsonObject == null)
		{
			return;
		}
		// The ID is parsed from its string form, so a JSON number and a numeric string both work.
		// If the key is missing it becomes 0.
		Long customGroupID=jsonObject.has("customGroupID") && jsonObject.get("customGroupID") !=null ? Long.parseLong(jsonObject.get("customGroupID").toString()) : 0l;
		Long customerID = ResourceDataProvider.getCustomerIdForResource(customGroupID);
		ArrayList<Long> collectionIds = new ArrayList<Long>();
		// A customer ID of zero or less ends processing with no changes.
		if(customerID > 0){
			ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
			Integer deviceType = ResourceDataProvider.getGroupType(customGroupID);
			Integer cgCategoryID = ResourceDataProvider.getCGCategoryID(customGroupID, customerID);
			// 1 = device group, 2 = user group
			if(deviceType == 1) {
				Long collectionId = smpPolicyDataProvider.getCollectionIDAssociatedToGroup(customGroupID,customerID,"Device");
				if(collectionId > 0)
					collectionIds.add(collectionId);
			} else if(deviceType == 2) {
				// For a user group, the policy IDs returned here supply the collections, and their
				// versions and XML are regenerated at once. This happens before the property check
				// below, so it runs even if that check later returns.
				List<Long> policyIDs = smpPolicyDataProvider.deletePolicyToUserGroupMapping(customGroupID, false);
				collectionIds = new ArrayList<>((smpPolicyDataProvider.getCollectionAssociatedToPolicy(policyIDs, false)).keySet());
				SMPAPIFactoryProvider.getDCMAPI().updateVersionsAndGenerateXml(collectionIds);
			}
			// With no collections, nothing else runs, not even the domain cleanup.
			if(!collectionIds.isEmpty()){
				Properties cgProperties = fillCGProperties(jsonObject);
				if(cgProperties == null)
				{
					return;
				}
				SMPDataProviderUtil smpDataProviderUtil =  new SMPDataProviderUtil();
				DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
				DCMDataProvider dcmDataProvider = new DCMDataProvider();
				for(Long colId:collectionIds)
				{
					if(deviceType == 1) {
						// Category 2 groups repopulate their resources asynchronously. Every other
						// category applies the explicit added and removed resource lists from the
						// payload.
						if(cgCategoryID == 2) {
							smpDataProviderUtil.handleCollnToResourcePopulationAsync(customGroupID,cgCategoryID,colId,DCMConstants.DCP_SUPPORTED_PLATFORM,"deviceCtrlPool",1000);
						}
						else {
							addOrDeleteResources(colId,jsonObject);
						}
					}
					// The steps run in order for each collection: first the change properties go
					// into the collection metadata, then the target version is updated, then
					// metadata is regenerated for the collection's OS platform.
					DCMApiFactoryProvider.getDCMMetaDataApi().updateCollectionMetaDataDuringCGModify(colId, customerID, cgProperties);
					DCMApiFactoryProvider.getDCMMetaDataApi().updateTargetVersion(colId,Boolean.FALSE,Boolean.FALSE);
					int osType = dcmDataProvider.osPlatformCollectionContains(colId);
					dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
				}
				// domainRemoved must be a Boolean for this cast to succeed.
				if(cgProperties.containsKey("domainRemoved") && (boolean)cgProperties.get("domainRemoved"))
				{
					Integer applyType = 2;
					Integer platFormID = 1;
					Integer targetType = 1;
					HashMap<String,List<Long>> domainResourceMap = new HashMap<>();
					String[] removedDomainArray = (String[]) cgProperties.get("removedDomains");
					logger.info("DCPCGListenerImpl : customGroupModified:: domain Removed");
					// Duplicate names become a single key; for example, removed domains
					// ["a","a","b"] give the map {a:[], b:[]}.
					for(String domainName:removedDomainArray)
					{
						if(!domainResourceMap.containsKey(domainName)){
							domainResourceMap.put(domainName,new ArrayList());
						}
					}
					// One customer-wide regeneration runs for all removed domains, passing
					// collection 0 rather than looping over each collection.
					dcmConfigHandler.generateDCMMetaData(customerID, 0L, 4, domainResourceMap, targetType, applyType, platFormID, Integer.valueOf(DCMConstants.CONFIG_DCM), 101);
				}
			}
		}
	}
	
	/**
	 * Deletes the group's device collection and refreshes collections that were linked to the
	 * group through user-group policies.
	 */
	private void cgDeleted(JSONObject jsonObject) throws Exception{
		if(jsonObject == null)
		{
			return;
		}
		
		// All three keys must be present; otherwise the event is ignored without logging.
		if(!jsonObject.has("loginName") || !jsonObject.has("customerId") || !jsonObject.has("customGroupId"))
		{
			return;
		}
	
		// customerId and customGroupId must be JSON numbers, since a numeric string fails the
		// Number cast. loginName must be a string.
		Long customerID = ((Number) jsonObject.get("customerId")).longValue();
		Long customGroupID = ((Number) jsonObject.get("customGroupId")).longValue();
		String loginName =  (String) (jsonObject.get("loginName"));
		if(customerID != null && loginName != null && customGroupID != null)
		{
			ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
			Long collectionId = smpPolicyDataProvider.getCollectionIDAssociatedToGroup(customGroupID,"Device");
			if(collectionId != null && collectionId > 0){
				deleteDCMCollection(collectionId,loginName);
			}
			// This runs whether or not a device collection was found. Each collection tied to the
			// returned policies gets a version update and then a metadata regeneration.
			List<Long> policyIDs = smpPolicyDataProvider.deletePolicyToUserGroupMapping(customGroupID, true);
			ArrayList<Long> collectionIds = new ArrayList<>((smpPolicyDataProvider.getCollectionAssociatedToPolicy(policyIDs, false)).keySet());
			SMPAPIFactoryProvider.getDCMAPI().updateVersionsAndGenerateXml(collectionIds);
			DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
			DCMDataProvider dcmDataProvider = new DCMDataProvider();
			for(Long colId : collectionIds) {
				int osType = dcmDataProvider.osPlatformCollectionContains(colId);
				dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
			}
		}
	}
	
	/**
	 * Sends request code 6 with the collection ID, user name and config flag, but only if the
	 * collection still has data in the database. Failures are logged and not rethrown, so
	 * cgDeleted goes on to the policy cleanup.
	 */
	private void deleteDCMCollection(Long collectionId,String loginName){
		Properties props=null;
		Boolean isDCMConfig = true;
		try {
			DataObject dataObject = CollectionUtilCore.getCollection(collectionId);
			if (dataObject.isEmpty()) {
				logger.log(Level.WARNING, "No Such Collection / Configuration data in DB...");
				return;
			}
			props = new Properties();
			props.put("collectionId", collectionId);
			props.put("userName", loginName);
			props.put("isDCMConfig", isDCMConfig);
			props= DCMApiFactoryProvider.getDCMMetaDataApi().handleRequest(6, props);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in DCPCGListenerImpl.deleteCollection - remove resource", e);
		}
	}
	
	   /**
	    * Copies only the keys that are present. Both domain arrays are converted to String[] so
	    * later code can cast them directly. If either array is larger than DEFAULT_INDEX, null is
	    * returned. Any other error, such as a non-string element, yields an empty Properties, and
	    * cgModified then treats domains as not removed.
	    */
	   private Properties fillCGProperties(JSONObject jsonObject)
	   {		
		    Properties properties = new Properties();
		    String[] newDomains;
		    String[] removedDomains;
		    try
		    {
		    	if(jsonObject.has("newDomainAdded"))
				{
					properties.put("newDomainAdded",jsonObject.get("newDomainAdded"));
				}
				if(jsonObject.has("domainRemoved"))
				{
					properties.put("domainRemoved",jsonObject.get("domainRemoved"));
				}
				if(jsonObject.has("newlyAddedDomains"))
				{
					JSONArray jsonArray =(JSONArray) jsonObject.get("newlyAddedDomains");
					final int size = jsonArray.length();
					if (size>DEFAULT_INDEX) {
						logger.log(Level.INFO,"Default array limit exceeded.Unable to process : {0}",new Object[]{size});
						return null;
					}
					newDomains = new String[size];
					
					for (int i = 0; i < jsonArray.length(); i++) {
						newDomains[i] = (String) jsonArray.get(i);
					}
					properties.put("newlyAddedDomains",newDomains);
				}
				if(jsonObject.has("removedDomains"))
				{
					JSONArray jsonArray =(JSONArray) jsonObject.get("removedDomains");
					final int size = jsonArray.length();
					if (size>DEFAULT_INDEX) {
						logger.log(Level.INFO,"Default array limit exceeded.Unable to process : {0}",new Object[]{size});
						return null;
					}
					removedDomains = new String[size];
					
					for (int i = 0; i < jsonArray.length(); i++) {
						removedDomains[i] = (String) jsonArray.get(i);
					}
					properties.put("removedDomains",removedDomains);
				}
				if(jsonObject.has("newResourceAdded"))
				{
					properties.put("newResourceAdded",jsonObject.get("newResourceAdded"));
				}
				if(jsonObject.has("resourcesRemoved"))
				{
					properties.put("resourcesRemoved",jsonObject.get("resourcesRemoved"));
				}
				if(jsonObject.has("removedResources"))
				{
					properties.put("removedResources",jsonObject.get("removedResources"));
				}
				if(jsonObject.has("newlyAddedResources"))
				{
					properties.put("newlyAddedResources",jsonObject.get("newlyAddedResources"));
				}
		    }
			catch (final Exception ex) {
				logger.log(Level.WARNING, "DCM processData Exception", ex);
				properties = new Properties();
			}
		    return properties;
	   }
	   
	/**
	 * newResourceAdded and resourcesRemoved must be Booleans when present. Additions are applied
	 * before removals.
	 */
	private void addOrDeleteResources(Long colId,JSONObject jsonObject) throws SyMException, SQLException{
		if (jsonObject.has("newResourceAdded") && (boolean) jsonObject.get("newResourceAdded")) {
			List<Long> resourcesToAdd = getResourcesToAdd(jsonObject);
			ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
			HashMap<Integer, List<Long>> totalComputersDetails = smpPolicyDataProvider
					.getOSPlatformForResource(resourcesToAdd);
			int osType = smpPolicyDataProvider.osPlatformCollectionContains(colId, "Device");
			SMPPolicyUtil smpPolicyUtil = new SMPPolicyUtil();
			// Added resources are grouped by OS platform. A group gets status 12 when its platform
			// matches the collection's OS type or the collection's type is 4, and status 8
			// otherwise. For example, with collection type 1 and groups for platforms 1 and 2,
			// platform 1 gets 12 and platform 2 gets 8.
			for (Integer platformID : totalComputersDetails.keySet()) {
				int status;
				if (osType == platformID || osType == Integer.valueOf(4)) {
					status = 12;
				} else {
					status = 8;
				}
				List totalComputersList = totalComputersDetails.get(platformID);
				// Empty platform groups are skipped rather than sent as empty target lists.
				if (!totalComputersList.isEmpty()) {
					smpPolicyUtil.addTargetsToCollection(colId, totalComputersList, status);
				}

			}
		}
		if (jsonObject.has("resourcesRemoved") && (boolean) jsonObject.get("resourcesRemoved")) {
			List<Long> resourcesToDelete = getResourcesToDelete(jsonObject);
			if (!resourcesToDelete.isEmpty()) {
				new DCMPolicyDBUtil().deleteTargetsFromCollection(colId, resourcesToDelete);
			}
		}
	}
	
	/**
	 * Reads newlyAddedResources as longs. If an element fails to parse, the error is logged and
	 * the IDs read before it are still returned, so the caller may receive a partial list.
	 */
	private List<Long> getResourcesToAdd(JSONObject jsonObject){
		List<Long> addedResources = new ArrayList();
		try{
			if(jsonObject.has("newlyAddedResources")) {
				JSONArray jsonArray =(JSONArray) jsonObject.get("newlyAddedResources");
				for (int index=0;index<jsonArray.length();index++) {
					addedResources.add(jsonArray.getLong(index));
				}
			}
		}catch(Exception e){
			logger.log(Level.SEVERE, "Exception in DCMCGListenerDataProcessor - get resources to add", e);
		}
		return addedResources;
	}
	
	/**
	 * Same as getResourcesToAdd but for removedResources: a parse error returns only the IDs read
	 * before it, and a missing key returns an empty list.
	 */
	private List<Long> getResourcesToDelete(JSONObject jsonObject){
		List<Long> deletedResources = new ArrayList();
		try{
			if(jsonObject.has("removedResources")) {
				JSONArray jsonArray =(JSONArray) jsonObject.get("removedResources");
				for (int index=0;index<jsonArray.length();index++) {
					deletedResources.add(jsonArray.getLong(index));
				}
			}
		}catch(Exception e){
			logger.log(Level.SEVERE, "Exception in DCMCGListenerDataProcessor - get resources to delete", e);
		}
		return deletedResources;
	}
}
