/*
 * Applies device-control settings, sent as JSON strings, to persistence tables at two levels. At
 * computer level, rows are keyed by RESOURCE_ID. At user level, rows are keyed by a ResourceUser
 * id or by RESOURCE_ID together with USER_ID. The two add entry points parse the payload and then,
 * area by area (policies, trusted devices, file access, file extensions, device status, bus
 * exclusions, file shadow), delete the stored rows before inserting rows built from the payload,
 * so a repeated message replaces earlier state. The trusted-device DataObject returned by its
 * insert is handed on to the trusted-device file access and shadow steps, which look up generated
 * ids in it. The two delete entry points run the same deletes without inserting, and every entry
 * point logs and swallows exceptions instead of reporting them to the caller.
 */
package com.me.smp.dcm.core.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.dcm.core.constant.DCMConstants;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FileExtnDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FileShadowConfigDataProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCMStatusUpdateHandler {
	/**
	 * Shared by every method in the class; each catch block logs through it and then carries on or
	 * returns normally, so callers never see the exception.
	 */
	Logger logger = Logger.getLogger("DeviceAuditLogger");
	/**
	 * Upper bound on the number of extension names handled at once. convertJSONArrayToStringArray
	 * returns null above it, and both file shadow methods return without saving anything when
	 * EXT_EXC holds more entries than this.
	 */
	public static final int DEFAULT_INDEX = 10000;

	/**
	 * Handles the user-level payload. POLICY_ID, RESOURCE_ID, USERNAME and REMARKS are required;
	 * every other key is optional. The user is resolved by name, and if no id comes back the
	 * method returns before any table is touched. An exception stops the remaining steps, and the
	 * steps already run are not undone by this method.
	 */
	public void addOrUpdateComputerUserPolicyDetails(String strBuff) {
		JSONObject jsonObject = null;
		JSONArray policyArray = null;
		JSONArray whitelistArray = null;
		JSONArray fileExtnArray = null;
		JSONArray trustedDeviceFileAccessArray = null;
		JSONArray trustedDeviceFileShadowArray = null;
		JSONArray excludedPolicyArray = null;
		JSONArray enabledDeviceArray = null;
		JSONArray disabledDeviceArray = null;
		JSONArray noChangeDeviceArray = null;
		JSONArray readOnlyDeviceArray = null;
		Long resourceUserId = 0L;
		DataObject whiteListDO = null;
		try {
			logger.log(Level.INFO, "Computer user policy:", strBuff);
			jsonObject = SyMUtil.convertStringToJSONObject(strBuff);
			// getJSONArray throws when POLICY_ID is missing or is not an array; the catch at the
			// end then logs it and nothing has been written yet.
			policyArray = jsonObject.getJSONArray("POLICY_ID");
			if (jsonObject.has("EXCLUDED_POLICY_ID")) {
				excludedPolicyArray = jsonObject.getJSONArray("EXCLUDED_POLICY_ID");
			}
			// RESOURCE_ID, USERNAME and REMARKS are also read with throwing getters, so a payload
			// missing any of them is rejected before the first write.
			Long resourceID = jsonObject.getLong("RESOURCE_ID");
			String userName = jsonObject.getString("USERNAME");
			String remarks = jsonObject.getString("REMARKS");
			// The customer id is used only to resolve extension names through FileExtnDataProvider
			// in the extension and file shadow steps.
			Long customerID = ResourceDataProvider.getCustomerIdForResource(resourceID);
			Long userID = ResourceDataProvider.getUserResourceID(userName);
			// An unknown user name ends the call silently, leaving every stored row for this
			// resource unchanged.
			if(userID == null){
				return;
			}
			// Must run before getResourceUserId further down: it creates the ResourceUser row for
			// this resource and user when none exists yet.
			addOrUpdateResourcePolicy(policyArray, resourceID, userID, remarks);
			if (excludedPolicyArray != null) {
			    addOrUpdateResourceExcludedPolicy(excludedPolicyArray, resourceID, userID, remarks);
			}
			// The device lists are only read here. They are written after the old status and bus
			// rows are deleted, so that the new rows are not removed by that delete.
			if (jsonObject.has("ENABLED_DEVICES")) {
				enabledDeviceArray = jsonObject.getJSONArray("ENABLED_DEVICES");
			}
			if (jsonObject.has("NO_CHANGE_DEVICES")) {
				noChangeDeviceArray = jsonObject.getJSONArray("NO_CHANGE_DEVICES");
			}
			if (jsonObject.has("READONLY_DEVICES")) {
				readOnlyDeviceArray = jsonObject.optJSONArray("READONLY_DEVICES");
			}
			// Looked up after the policy step so that a ResourceUser row created there is found; 0
			// comes back when the lookup throws or finds nothing.
			resourceUserId = getResourceUserId(resourceID, userID);
			// Old trusted-device rows for this resource and user are cleared even when
			// WHITELIST_ID is absent, so omitting the list removes them.
			deleteExistingResourceUserWhitelist(resourceID, userID);
			if (jsonObject.has("WHITELIST_ID")) {
				whitelistArray = jsonObject.optJSONArray("WHITELIST_ID");
				if (whitelistArray != null) {
					// whiteListDO keeps the inserted ResourceUserTD rows with their
					// RESOURCE_USER_TD_ID values. The TD_FAS and TD_FSS steps search it, so both
					// are skipped when no whitelist was inserted.
					whiteListDO = addOrUpdateResourceUserWhiteList(whitelistArray, resourceUserId);
				}
			}
			// File access is always rewritten. The settings come from the top-level flags of this
			// same payload, and absent flags default to false or 0.
			deleteExistingResourceTOFileAccess(resourceID, userID);
			addOrUpdateResourceUserToFileAccess(resourceUserId, jsonObject);
			// Extension links are cleared first and re-added only when EXT_SUPPORTED is a JSON
			// array. A missing key or a non-array value leaves the resource user with no extension
			// rows.
			deleteExistingResourceUserToFileExtn(resourceID, userID);
			if (jsonObject.has("EXT_SUPPORTED")) {
				fileExtnArray = jsonObject.optJSONArray("EXT_SUPPORTED");
				if (fileExtnArray != null) {
					addOrUpdateResourceUserFileExtension(fileExtnArray, resourceUserId, customerID);
				}
			}
			// Both the status table and the bus table are cleared before any of the four device
			// lists is written, so devices dropped from the payload lose their rows.
			deleteExistingResourceToDeviceStatus(resourceID, userID);
			deleteExistingResourceToDisabledDeviceBus(resourceID, userID);
			// Status values by list: ENABLED_DEVICES is written as 1 (true maps to 1),
			// NO_CHANGE_DEVICES as 4 and READONLY_DEVICES as 2. A null list writes nothing.
			addOrUpdateResourceToDeviceStatus(enabledDeviceArray, resourceID, userID, Boolean.valueOf(true));
			addOrUpdateResourceToDeviceStatus(noChangeDeviceArray, resourceID, userID, Integer.valueOf(4));
			addOrUpdateResourceToDeviceStatus(readOnlyDeviceArray, resourceID, userID, Integer.valueOf(2));
			if (jsonObject.has("DISABLED_DEVICES")) {
				disabledDeviceArray = jsonObject.getJSONArray("DISABLED_DEVICES");
			}
			// DISABLED_DEVICES holds objects that map a device id to an array of bus ids. Each
			// device gets status 0, and each bus id gets its own bus row.
			addOrUpdateResourceToDisabledDeviceStatus(disabledDeviceArray, resourceID, userID, Boolean.valueOf(false));

			// Only when all four lists are absent does every supported device get status 4. A list
			// that is present but empty still counts as given, so no default rows are added.
			if (enabledDeviceArray == null && disabledDeviceArray == null && noChangeDeviceArray == null && readOnlyDeviceArray == null) {
				addOrUpdateResourceToDeviceStatus(resourceID, userID, Integer.valueOf(4));
			}
			// Trusted-device file access needs both a TD_FAS array and a non-empty whiteListDO.
			// Without the whitelist inserted above, the entries would have no trusted-device id to
			// link to.
			if(jsonObject.has("TD_FAS")){
				trustedDeviceFileAccessArray = jsonObject.optJSONArray("TD_FAS");
				if (trustedDeviceFileAccessArray != null && whiteListDO != null && !whiteListDO.isEmpty()) {
					addOrUpdateResourceUserTDToFileAccess(resourceUserId, customerID, trustedDeviceFileAccessArray, whiteListDO);
					
				}

			}
			if(jsonObject.has("TD_FSS")){
				trustedDeviceFileShadowArray = jsonObject.optJSONArray("TD_FSS");
				if (trustedDeviceFileShadowArray != null && whiteListDO != null && !whiteListDO.isEmpty()) {
					// resourceID is passed as null, so the helper looks up user-level
					// trusted-device ids keyed by resourceUserId.
					addOrUpdateResourceUserTDToFileShadow(null, resourceUserId, customerID, trustedDeviceFileShadowArray, whiteListDO);
				}
			}
			// Shadow settings are cleared unconditionally and re-added only when EN_FS is present
			// and true, so EN_FS false or absent leaves the user with none.
			deleteExistingFileShadowSettingsByResourceUserId(resourceID,userID);
			if(jsonObject.has("EN_FS") && jsonObject.getBoolean("EN_FS")) {
				addFileShadowSettings(jsonObject, null, resourceUserId, customerID);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in addOrUpdateComputerUserPolicyDetails : ", ex);
		}
	}

	/**
	 * Handles the computer-level payload. POLICY_ID, RESOURCE_ID, COLLECTION_ID and REMARKS are
	 * required and are all read before the first write. The steps mirror the user-level method,
	 * but every row is keyed by RESOURCE_ID alone, and the resource's DCM collection links are
	 * rewritten as well.
	 */
	public void addOrUpdateComputerPolicyDetails(String strBuff) {
		JSONObject jsonObject = null;
		JSONArray policyArray = null;
		JSONArray whitelistArray = null;
		JSONArray fileExtnArray = null;
		JSONArray trustedDeviceFileAccessArray = null;
		JSONArray trustedDeviceFileShadowArray = null;
		JSONArray enabledDeviceArray = null;
		JSONArray disabledDeviceArray = null;
		JSONArray noChangeDeviceArray = null;
		JSONArray readOnlyDeviceArray = null;
		DataObject whiteListDO = null;
		JSONArray collectionArray =null;
		try {
			jsonObject = SyMUtil.convertStringToJSONObject(strBuff);
			policyArray = jsonObject.getJSONArray("POLICY_ID");
			// RESOURCE_ID is read as a string and parsed. A value that does not parse throws
			// before anything is written.
			Long resourceID = Long.parseLong(jsonObject.getString("RESOURCE_ID"));
			Long customerID = ResourceDataProvider.getCustomerIdForResource(resourceID);
			collectionArray = jsonObject.getJSONArray("COLLECTION_ID");
			String remarks = jsonObject.getString("REMARKS");
			// This deletes only the resource's Device-type policies and then inserts the new ones;
			// the collection links are replaced immediately after.
			addOrUpdateResourcePolicy(policyArray, resourceID, remarks);
			addOrUpdateCollnToRes(collectionArray, resourceID, remarks);
			if (jsonObject.has("NO_CHANGE_DEVICES")) {
				noChangeDeviceArray = jsonObject.optJSONArray("NO_CHANGE_DEVICES");
			}
			if (jsonObject.has("ENABLED_DEVICES")) {
				enabledDeviceArray = jsonObject.optJSONArray("ENABLED_DEVICES");
			}
			if (jsonObject.has("READONLY_DEVICES")) {
				readOnlyDeviceArray = jsonObject.optJSONArray("READONLY_DEVICES");
			}
			// Trusted devices are cleared even without WHITELIST_ID. The DataObject returned by
			// the insert feeds the TD_FAS and TD_FSS steps below.
			deleteExistingResourceWhitelists(resourceID);
			if (jsonObject.has("WHITELIST_ID")) {
				whitelistArray = jsonObject.optJSONArray("WHITELIST_ID");
				if (whitelistArray != null) {
					whiteListDO = addOrUpdateResourceWhiteList(whitelistArray, resourceID);
				}
			}
			deleteExistingResourceTOFileAccess(resourceID);
			// Computer-level file access is built from the payload's top-level flags, in the same
			// way as on the user path.
			addOrUpdateResourceToFileAccess(resourceID, jsonObject);
			deleteExistingResourceToFileExtn(resourceID);
			if (jsonObject.has("EXT_SUPPORTED")) {
				fileExtnArray = jsonObject.optJSONArray("EXT_SUPPORTED");
				if (fileExtnArray != null) {
					addOrUpdateResourceFileExtension(fileExtnArray, resourceID, customerID);
				}
			}
			// Status and bus rows are cleared before the lists are written. Each list goes in its
			// own add, so a failure in a later list leaves the earlier ones stored.
			deleteExistingResourceToDeviceStatus(resourceID);
			deleteExistingResourceToDisabledDeviceBus(resourceID);
			addOrUpdateResourceToDeviceStatus(noChangeDeviceArray, resourceID, Integer.valueOf(4));
			addOrUpdateResourceToDeviceStatus(readOnlyDeviceArray, resourceID, Integer.valueOf(2));
			addOrUpdateResourceToDeviceStatus(enabledDeviceArray, resourceID, Boolean.valueOf(true));	

			if (jsonObject.has("DISABLED_DEVICES")) {
				disabledDeviceArray = jsonObject.optJSONArray("DISABLED_DEVICES");
			}
			addOrUpdateResourceToDisabledDeviceStatus(disabledDeviceArray, resourceID, Boolean.valueOf(false));
			// The default applies only when no device list at all is present. Every supported
			// device then gets status 4.
			if (enabledDeviceArray == null && disabledDeviceArray == null && noChangeDeviceArray == null && readOnlyDeviceArray==null) {
				addOrUpdateResourceToDeviceStatus(resourceID, Integer.valueOf(4));
			}
			if(jsonObject.has("TD_FAS")){
				trustedDeviceFileAccessArray = jsonObject.optJSONArray("TD_FAS");
				if (trustedDeviceFileAccessArray != null && whiteListDO != null && !whiteListDO.isEmpty()) {
					// Trusted-device file access is skipped unless the whitelist insert above
					// produced rows to search.
					addOrUpdateResourceTDToFileAccess(resourceID, customerID, trustedDeviceFileAccessArray, whiteListDO);
				}
			}
			if(jsonObject.has("TD_FSS")){
				trustedDeviceFileShadowArray = jsonObject.optJSONArray("TD_FSS");
				if (trustedDeviceFileShadowArray != null && whiteListDO != null && !whiteListDO.isEmpty()) {
					// resourceUserId is passed as null, so the helper searches whiteListDO for
					// ResourceTrustedDevice rows keyed by this resource.
					addOrUpdateResourceUserTDToFileShadow(resourceID, null, customerID, trustedDeviceFileShadowArray, whiteListDO);
				}
			}
			// Shadow settings are cleared every time and recreated only when EN_FS is true.
			deleteExistingFileShadowSettingsByResourceId(resourceID);
			if(jsonObject.has("EN_FS") && jsonObject.getBoolean("EN_FS")) {
				addFileShadowSettings(jsonObject, resourceID, null, customerID);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in LoadDeviceAuditReportIntoTable : ", ex);
		}
	}
	/**
	 * For each TD_FAS entry, finds the computer-level trusted-device id for its WHITELIST_ID in
	 * whiteListDO and a FileAccessControl id for its flags. It then queues a
	 * ResourceTDTOFileAccess link and any ResourceTDTOFileExtn rows into one DataObject, written
	 * in a single add at the end. addOrUpdateFileAccess saves its FileAccessControl row
	 * immediately, so that row exists even if the final add fails.
	 */
	public void addOrUpdateResourceTDToFileAccess(Long resourceID, Long customerID, JSONArray trustedDeviceFileAccessArray,
			DataObject whiteListDO) {
		try {
			JSONObject jsonObject = null;
			DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
			for (int i = 0; i < trustedDeviceFileAccessArray.length(); i++) {
				jsonObject = trustedDeviceFileAccessArray.getJSONObject(i);
				Long resourceWhiteListId = getResourceWhiteListId(whiteListDO, resourceID, jsonObject.getLong("WHITELIST_ID"));
				Long fileAccessId = addOrUpdateFileAccess(jsonObject);
				// Example: a WHITELIST_ID that is not among the inserted trusted devices gives id
				// 0, and the entry adds nothing. A found trusted-device id with FAC_ID 0 still
				// gets its extension rows but no access link.
				if(resourceWhiteListId > 0L && fileAccessId > 0L){
					Row resourceWhiteListFileAccessRow = getResourceTDToFileAccessRow(resourceWhiteListId, fileAccessId);
					if(resourceWhiteListFileAccessRow!=null){
						dataObject.addRow(resourceWhiteListFileAccessRow);
					}
				}
				if(resourceWhiteListId > 0L){
					JSONArray fileExtnArray = jsonObject.optJSONArray("EXT_SUPPORTED");
					if (fileExtnArray != null) {
						dataObject = fillResourceTDFileExtnow(dataObject, fileExtnArray, resourceWhiteListId, customerID);
					}
				}
			}
			// An empty DataObject is not written, so a TD_FAS array whose entries all miss adds
			// nothing.
			if(!dataObject.isEmpty()){
				SyMUtil.getPersistence().add(dataObject);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in addOrUpdateResourceTDToFileAccess : ",ex);
		}
	}
	
	/**
	 * User-level counterpart. Trusted-device ids are RESOURCE_USER_TD_ID values found in
	 * ResourceUserTD rows, and the links go to ResourceUserTDTOFileAccess and
	 * ResourceUserTDTOFileExtn. The rows are collected and written once at the end.
	 */
	public void addOrUpdateResourceUserTDToFileAccess(Long resourceUserID, Long customerID, JSONArray trustedDeviceFileAccessArray,
			DataObject whiteListDO) {
		try {
			JSONObject jsonObject = null;
			DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
			for (int i = 0; i < trustedDeviceFileAccessArray.length(); i++) {
				jsonObject = trustedDeviceFileAccessArray.getJSONObject(i);
				Long resourceUserWhiteListId = getResourceUserWhiteListId(whiteListDO, resourceUserID, jsonObject.getLong("WHITELIST_ID"));
				Long fileAccessId = addOrUpdateFileAccess(jsonObject);
				if(resourceUserWhiteListId > 0L && fileAccessId > 0L){
					Row resourceUserWhiteListFileAccessRow = getResourceUserTDToFileAccessRow(resourceUserWhiteListId, fileAccessId);
					if(resourceUserWhiteListFileAccessRow!=null){
						dataObject.addRow(resourceUserWhiteListFileAccessRow);
					}
				}
				if(resourceUserWhiteListId > 0L){
					JSONArray fileExtnArray = jsonObject.optJSONArray("EXT_SUPPORTED");
					if (fileExtnArray != null) {
						dataObject = fillResourceUserTDFileExtnow(dataObject, fileExtnArray, resourceUserWhiteListId, customerID);
					}
				}
			}
			if(!dataObject.isEmpty()){
				SyMUtil.getPersistence().add(dataObject);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in addOrUpdateResourceTDToFileAccess : ",ex);
		}
	}
	
	/**
	 * Appends one ResourceTDTOFileExtn row for each extension id that FileExtnDataProvider returns
	 * for the given names and customer, then returns the same DataObject it received. Only the map
	 * keys are used. On an exception, the rows added so far stay in the DataObject.
	 */
	public DataObject fillResourceTDFileExtnow(DataObject dataObject,JSONArray fileExtnArray, Long resourceWhiteListId, Long customerID) {
		try {
			HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(convertJSONArrayToStringArray(fileExtnArray), customerID);
			for(Long key : extensionMap.keySet()){
				Row fileEXTNRow = new Row("ResourceTDTOFileExtn");
				fileEXTNRow.set("RESOURCE_TD_ID", resourceWhiteListId);
				fileEXTNRow.set("EXT_ID", key);
				dataObject.addRow(fileEXTNRow);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in fillResourceTDFileExtnow : ",ex);
		}
		return dataObject;
	}
	
	/**
	 * Same as the computer-level variant, but the rows go to ResourceUserTDTOFileExtn and are
	 * keyed by RESOURCE_USER_TD_ID.
	 */
	public DataObject fillResourceUserTDFileExtnow(DataObject dataObject,JSONArray fileExtnArray, Long resourceUserWhiteListId, Long customerID) {
		try {
			HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(convertJSONArrayToStringArray(fileExtnArray), customerID);
			for(Long key : extensionMap.keySet()){
				Row fileEXTNRow = new Row("ResourceUserTDTOFileExtn");
				fileEXTNRow.set("RESOURCE_USER_TD_ID", resourceUserWhiteListId);
				fileEXTNRow.set("EXT_ID", key);
				dataObject.addRow(fileEXTNRow);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in fillResourceTDFileExtnow : ",ex);
		}
		return dataObject;
	}

	
	/**
	 * Builds an unsaved link row between a computer-level trusted device and a FileAccessControl
	 * id; the caller adds it to its batch.
	 */
	public Row getResourceTDToFileAccessRow(Long resourceWhiteListId, Long fileAccessId) {
		Row resourceTDToFileAccessRow = null;
		try {
			resourceTDToFileAccessRow = new Row("ResourceTDTOFileAccess");
			resourceTDToFileAccessRow.set("RESOURCE_TD_ID", resourceWhiteListId);
			resourceTDToFileAccessRow.set("FAC_ID", fileAccessId);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in getResourceTDToFileAccessRow : ",ex);
		}
		return resourceTDToFileAccessRow;
	}
	
	/**
	 * Builds the unsaved user-level link row. The caller has already checked that both ids are
	 * greater than 0.
	 */
	public Row getResourceUserTDToFileAccessRow(Long resourceUserWhiteListId, Long fileAccessId) {
		Row resourceTDToFileAccessRow = null;
		try {
			resourceTDToFileAccessRow = new Row("ResourceUserTDTOFileAccess");
			resourceTDToFileAccessRow.set("RESOURCE_USER_TD_ID", resourceUserWhiteListId);
			resourceTDToFileAccessRow.set("FAC_ID", fileAccessId);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in getResourceTDToFileAccessRow : ",ex);
		}
		return resourceTDToFileAccessRow;
	}
	
	/**
	 * Searches whiteListDO, not the database, for the ResourceTrustedDevice row with this
	 * RESOURCE_ID and WHITELIST_ID, and returns its RESOURCE_TD_ID. It returns 0 when no row
	 * matches or the search throws. Example: with rows for resource 100 and whitelists 7 and 9,
	 * asking for 100 and 9 returns the second row's id, while asking for 100 and 8 returns 0.
	 */
	public Long getResourceWhiteListId(DataObject whiteListDO, Long resourceId, Long whiteListId) {
		Long resourceWhiteListId = 0L;
		try {
				Criteria criteria = new Criteria(Column.getColumn("ResourceTrustedDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("ResourceTrustedDevice", "WHITELIST_ID"), whiteListId, QueryConstants.EQUAL));
				Row resourceWhitelistRow = whiteListDO.getRow("ResourceTrustedDevice",criteria);
				if(resourceWhitelistRow!=null){
					resourceWhiteListId = (Long) resourceWhitelistRow.get("RESOURCE_TD_ID");
				}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in addOrUpdateResourceTDToFileAccess : ",ex);
		}
		return resourceWhiteListId;
	}
	
	/**
	 * User-level lookup: matches ResourceUserTD rows in whiteListDO by RESOURCE_USER_ID and
	 * WHITELIST_ID and returns RESOURCE_USER_TD_ID, or 0 when nothing matches.
	 */
	public Long getResourceUserWhiteListId(DataObject whiteListDO, Long resourceUserId, Long whiteListId) {
		Long resourceUserWhiteListId = 0L;
		try {
				Criteria criteria = new Criteria(Column.getColumn("ResourceUserTD", "RESOURCE_USER_ID"), resourceUserId, QueryConstants.EQUAL);
				criteria = criteria.and(new Criteria(Column.getColumn("ResourceUserTD", "WHITELIST_ID"), whiteListId, QueryConstants.EQUAL));
				Row resourceWhitelistRow = whiteListDO.getRow("ResourceUserTD",criteria);
				if(resourceWhitelistRow!=null){
					resourceUserWhiteListId = (Long) resourceWhitelistRow.get("RESOURCE_USER_TD_ID");
				}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in addOrUpdateResourceTDToFileAccess : ",ex);
		}
		return resourceUserWhiteListId;
	}
	
	/**
	 * Each array element is an object whose keys are device ids and whose values are arrays of bus
	 * ids. Example: [{"12":[301,302]}] yields a status row for device 12 with status 0 when
	 * isEnabled is false, plus bus rows for 301 and 302. All rows are written in one add.
	 */
	public void addOrUpdateResourceToDisabledDeviceStatus(JSONArray enabledDeviceArray, Long resourceID, Boolean isEnabled) throws DataAccessException, JSONException {
		if (enabledDeviceArray != null) {
			DataObject resourceDeviceDO = SyMUtil.getPersistence().constructDataObject();
			for (int i = 0; i < enabledDeviceArray.length(); i++) {
				JSONObject jsonObject = enabledDeviceArray.getJSONObject(i);
				Iterator keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					// The key is parsed as a long, and its value must be a JSON array. Otherwise
					// an exception propagates and nothing from this call is written.
					JSONArray busJsonArray = jsonObject.getJSONArray(key);
					Row row = getResourceToDeviceStatusRow(Long.valueOf(Long.parseLong(key)), resourceID, isEnabled);
					if (row != null) {
						resourceDeviceDO.addRow(row);
					}
					DataObject resourceDevBusDO = generateResourceToBusIDDO(busJsonArray, resourceID);
					if(resourceDevBusDO!= null && !resourceDevBusDO.isEmpty()) {
						// merge pulls the bus rows into the status DataObject so that both tables
						// are written by the single add below.
						resourceDeviceDO.merge(resourceDevBusDO);
					}
				}
			}
			SyMUtil.getPersistence().add(resourceDeviceDO);
		}
	}
	
	/**
	 * Builds one ResourceToDisabledDeviceBusRel row per bus id. For an empty array it returns null
	 * rather than an empty DataObject, which is why callers check for null.
	 */
	public DataObject generateResourceToBusIDDO(JSONArray busJsonArray, Long resourceID) throws DataAccessException, JSONException {
		DataObject resourceDevBusDO = busJsonArray.length() > 0 ? SyMUtil.getPersistence().constructDataObject() : null;
		for (int i=0; i< busJsonArray.length(); i++) {
			Row row = new Row("ResourceToDisabledDeviceBusRel");
			row.set("RESOURCE_ID", resourceID);
			row.set("DEVTOBUS_ID", busJsonArray.getLong(i));
			resourceDevBusDO.addRow(row);
		}
		return resourceDevBusDO;
	}

	/**
	 * Writes one status row per device id in the array, with true stored as 1 and false as 0. A
	 * null array writes nothing and makes no add call.
	 */
	public void addOrUpdateResourceToDeviceStatus(JSONArray enabledDeviceArray, Long resourceID, Boolean isEnabled) throws DataAccessException, JSONException {
		if (enabledDeviceArray != null) {
			DataObject resourceDeviceDO = SyMUtil.getPersistence().constructDataObject();
			for (int i = 0; i < enabledDeviceArray.length(); i++) {
				Row row = getResourceToDeviceStatusRow(Long.valueOf(enabledDeviceArray.getLong(i)), resourceID, isEnabled);
				if (row != null) {
					resourceDeviceDO.addRow(row);
				}
			}
			SyMUtil.getPersistence().add(resourceDeviceDO);
		}
	}

	/**
	 * Same as the boolean overload, but the status is given directly; callers use 4 for the
	 * no-change list and 2 for the read-only list.
	 */
	public void addOrUpdateResourceToDeviceStatus(JSONArray deviceArray, Long resourceID, Integer statusId) throws DataAccessException, JSONException {
		if (deviceArray != null) {
			DataObject resourceDeviceDO = SyMUtil.getPersistence().constructDataObject();
			for (int i = 0; i < deviceArray.length(); i++) {
				Row row = getResourceToDeviceStatusRow(Long.valueOf(deviceArray.getLong(i)), resourceID, statusId);
				if (row != null) {
					resourceDeviceDO.addRow(row);
				}
			}
			SyMUtil.getPersistence().add(resourceDeviceDO);
		}
	}

	/**
	 * Writes statusId for every device returned by getSupportedDevices(false), reading each device
	 * id from the supportedDeviceID key of the returned maps.
	 */
	public void addOrUpdateResourceToDeviceStatus(Long resourceID, Integer statusId) throws DataAccessException, JSONException, SQLException {
		List<HashMap<String, Object>> supporetedDevices = new DCMDataProvider().getSupportedDevices(false);
		DataObject resourceDeviceDO = SyMUtil.getPersistence().constructDataObject();
		for(HashMap<String,Object> supportedDevice : supporetedDevices) {
				Row row = getResourceToDeviceStatusRow((Long) supportedDevice.get("supportedDeviceID"), resourceID, statusId);
				if (row != null) {
					resourceDeviceDO.addRow(row);
				}
		}
		SyMUtil.getPersistence().add(resourceDeviceDO);
	}

	/**
	 * Deletes the resource's Device-type policies and then inserts one ResourcePolicy row per id,
	 * all in one add.
	 */
	public void addOrUpdateResourcePolicy(JSONArray policyArray, Long resourceID, String remarks) throws DataAccessException, JSONException {
		deleteExistingResourcePolicies(resourceID);
		DataObject resourcePolicyDO = SyMUtil.getPersistence().constructDataObject();
		for (int i = 0; i < policyArray.length(); i++) {
			// Ids arrive as strings and are parsed. A non-numeric entry throws, so nothing from
			// this call is written, although the delete above has already run.
			Row row = getResourcePolicyRow(Long.parseLong(policyArray.getString(i)), resourceID, remarks);
			if (row != null) {
				resourcePolicyDO.addRow(row);
			}
		}
		SyMUtil.getPersistence().add(resourcePolicyDO);
	}

	/**
	 * Inserts one ResourceTrustedDevice row per whitelist id and returns the DataObject handed
	 * back by the add, which callers search for generated RESOURCE_TD_ID values. On an exception,
	 * the DataObject built so far is returned as it is.
	 */
	public DataObject addOrUpdateResourceWhiteList(JSONArray whitelistArray, Long resourceID) throws DataAccessException, JSONException {
		DataObject resourceWhitelistDO = SyMUtil.getPersistence().constructDataObject();
		try {
			for (int i = 0; i < whitelistArray.length(); i++) {
				Row row = getResourceWhiteListRow(Long.parseLong(whitelistArray.getString(i)), resourceID);
				if (row != null) {
					resourceWhitelistDO.addRow(row);
				}
			}
			resourceWhitelistDO = SyMUtil.getPersistence().add(resourceWhitelistDO);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in addOrUpdateResourceWhiteList : ", ex);
		}
		return resourceWhitelistDO;
	}

	/**
	 * User-level counterpart, writing ResourceUserTD rows keyed by the resource user id. Callers
	 * search the returned DataObject for RESOURCE_USER_TD_ID values.
	 */
	public DataObject addOrUpdateResourceUserWhiteList(JSONArray whitelistArray, Long resourceUserID) throws DataAccessException, JSONException {
		DataObject resourceUserWhitelistDO = SyMUtil.getPersistence().constructDataObject();
		try {
			for (int i = 0; i < whitelistArray.length(); i++) {
				Row row = getResourceUserWhiteListRow(Long.parseLong(whitelistArray.getString(i)), resourceUserID);
				if (row != null) {
					resourceUserWhitelistDO.addRow(row);
				}
			}
			resourceUserWhitelistDO = SyMUtil.getPersistence().add(resourceUserWhitelistDO);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in addOrUpdateResourceWhiteList : ", ex);
		}
		return resourceUserWhitelistDO;
	}	
	
	/**
	 * Resolves the extension names to ids for this customer and links each id to the resource
	 * through ResourceTOFileExtn. Names the provider does not return get no row.
	 */
	public void addOrUpdateResourceFileExtension(JSONArray fileExtnArray, Long resourceID, Long customerID) throws DataAccessException, JSONException {
		DataObject resourceWhitelistDO = SyMUtil.getPersistence().constructDataObject();
		HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(convertJSONArrayToStringArray(fileExtnArray), customerID);
		for(Long key : extensionMap.keySet()){
			Row fileEXTNRow = new Row("ResourceTOFileExtn");
			fileEXTNRow.set("RESOURCE_ID", resourceID);
			fileEXTNRow.set("EXT_ID", key);
			resourceWhitelistDO.addRow(fileEXTNRow);
		}
		SyMUtil.getPersistence().add(resourceWhitelistDO);
	}

	/**
	 * User-level counterpart, writing ResourceUserTOFileExtn rows keyed by the resource user id.
	 */
	public void addOrUpdateResourceUserFileExtension(JSONArray fileExtnArray, Long resourceUserID, Long customerID) throws DataAccessException, JSONException {
		DataObject resourceWhitelistDO = SyMUtil.getPersistence().constructDataObject();
		HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(convertJSONArrayToStringArray(fileExtnArray), customerID);
		for(Long key : extensionMap.keySet()){
			Row fileEXTNRow = new Row("ResourceUserTOFileExtn");
			fileEXTNRow.set("RESOURCE_USER_ID", resourceUserID);
			fileEXTNRow.set("EXT_ID", key);
			resourceWhitelistDO.addRow(fileEXTNRow);
		}
		SyMUtil.getPersistence().add(resourceWhitelistDO);
	}		

	/**
	 * Copies each entry as a string. It returns null when the array has more than DEFAULT_INDEX
	 * entries, and on an exception partway it returns the array with the remaining slots null.
	 * Example: ["exe","bat"] gives a two-element array, while 10001 entries give null and an INFO
	 * log.
	 */
	private String[] convertJSONArrayToStringArray(JSONArray jsonArray) {
		String[] data = null;
		try {
			int len = jsonArray.length();
			if(jsonArray == null){
				return data;
			}
			if(len <= DCMStatusUpdateHandler.DEFAULT_INDEX){
				data = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					data[i] = jsonArray.getString(i);
				}
			}
			else {
				logger.log(Level.INFO,"Default array limit exceeded.Unable to process : {0}",len);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in convertJSONArrayToStringArray : ", ex);
		}
		return data;
	}

	/**
	 * Maps true to status 1 and false to 0, then delegates to the Integer overload.
	 */
	public Row getResourceToDeviceStatusRow(Long deviceID, Long resourceID, Boolean isEnabled) {
		return getResourceToDeviceStatusRow(deviceID,resourceID, Integer.valueOf(isEnabled.booleanValue() ? 1 : 0));

	}
	
	/**
	 * Always returns a new row, so the callers' null checks never skip one. The row is unsaved
	 * until a caller adds it to a DataObject and writes it.
	 */
	public Row getResourceToDeviceStatusRow(Long deviceID, Long resourceID, Integer statusId) {
		Row row = new Row("ResourceToDeviceStatusRel");
		row.set("RESOURCE_ID", resourceID);
		row.set("SUPPORTED_DEVICE_TYPE_ID", deviceID);
		row.set("STATUS_ID", statusId);
		return row;

	}

	/**
	 * New computer policies get STATUS_ID 1 and the current time in milliseconds as APPLIED_TIME.
	 */
	public Row getResourcePolicyRow(Long policyID, Long resourceID, String remarks) {
		Row row = new Row("ResourcePolicy");
		row.set("RESOURCE_ID", resourceID);
		row.set("POLICY_ID", policyID);
		row.set("STATUS_ID", 1);
		row.set("REMARKS", remarks);
		row.set("APPLIED_TIME", System.currentTimeMillis());
		return row;
	}

	/**
	 * Builds an unsaved ResourceTrustedDevice row; its RESOURCE_TD_ID is read back later from the
	 * DataObject returned by the add.
	 */
	public Row getResourceWhiteListRow(Long whitelistID, Long resourceID) {
		Row row = new Row("ResourceTrustedDevice");
		row.set("RESOURCE_ID", resourceID);
		row.set("WHITELIST_ID", whitelistID);
		return row;
	}
	
	/**
	 * Builds an unsaved ResourceUserTD row; its RESOURCE_USER_TD_ID is read back later from the
	 * DataObject returned by the add.
	 */
	public Row getResourceUserWhiteListRow(Long whitelistID, Long resourceuserID) {
		Row row = new Row("ResourceUserTD");
		row.set("RESOURCE_USER_ID", resourceuserID);
		row.set("WHITELIST_ID", whitelistID);
		return row;
	}	

	/**
	 * Deletes by criteria alone, with no join; the table is the one named in the criteria column.
	 */
	public void deleteExistingResourceToDisabledDeviceBus(Long resourceID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("ResourceToDisabledDeviceBusRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			SyMUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in getExistingResourcePolicies : ", ex);
		}
	}
	
	/**
	 * Clears every computer-level status row for the resource, whatever device or status value it
	 * holds.
	 */
	public void deleteExistingResourceToDeviceStatus(Long resourceID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("ResourceToDeviceStatusRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			SyMUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in getExistingResourcePolicies : ", ex);
		}
	}

	/**
	 * Clears all of the resource's trusted-device rows. The whitelist insert that follows on the
	 * add path recreates the ones still listed.
	 */
	public void deleteExistingResourceWhitelists(Long resourceID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("ResourceTrustedDevice", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			SyMUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in deleteExistingResourceWhitelists : ", ex);
		}
	}
	
	/**
	 * Removes only the resource's links to FileAccessControl. The FileAccessControl rows
	 * themselves remain, since they can be shared through addOrUpdateFileAccess.
	 */
	public void deleteExistingResourceTOFileAccess(Long resourceID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("ResourceTOFileAccess", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			SyMUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in deleteExistingResourceWhitelists : ", ex);
		}
	}
	
	/**
	 * Removes the resource's extension links; the extension definitions looked up through
	 * FileExtnDataProvider are not touched.
	 */
	public void deleteExistingResourceToFileExtn(Long resourceID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("ResourceTOFileExtn", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			SyMUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in deleteExistingResourceWhitelists : ", ex);
		}
	}	
	
	/**
	 * Deletes ResourceUserTOFileExtn rows through a join with ResourceUser on RESOURCE_ID. The
	 * USER_ID condition is added only when userID is not -5.
	 */
	public void deleteExistingResourceUserToFileExtn(Long resourceID,Long userID) {
		try {
			DeleteQuery deleteQuery = new DeleteQueryImpl("ResourceUserTOFileExtn");
			deleteQuery.addJoin(new Join("ResourceUserTOFileExtn", "ResourceUser", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			if(userID!=-5){
				criteria = criteria.and(new Criteria(Column.getColumn("ResourceUser", "USER_ID"),userID,QueryConstants.EQUAL));
			}
			deleteQuery.setCriteria(criteria);
			SyMUtil.getPersistence().delete(deleteQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in deleteExistingResourceWhitelists : ", ex);
		}
	}	
	
	/**
	 * Deletes only ResourcePolicy rows whose joined Policy has POLICY_TYPE Device, so other policy
	 * types on the same resource remain. The inner join with Resource further limits the delete to
	 * rows that have a matching Resource entry.
	 */
	public void deleteExistingResourcePolicies(Long resourceID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("ResourcePolicy", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL));
			DeleteQuery deleteQuery = new DeleteQueryImpl("ResourcePolicy");
			deleteQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
			deleteQuery.addJoin(new Join("ResourcePolicy", "Resource", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
			deleteQuery.setCriteria(criteria);
			SyMUtil.getPersistence().delete(deleteQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in deleteExistingResourcePolicies : ", ex);
		}
	}

	/**
	 * Finds or creates the FileAccessControl row for the payload's flags and links it to the
	 * resource with one ResourceTOFileAccess row. When addOrUpdateFileAccess returns 0, no link is
	 * written.
	 */
	public void addOrUpdateResourceToFileAccess(Long resourceID, JSONObject jsonObject) {
		try {
			Long fileAccessId = addOrUpdateFileAccess(jsonObject);
			if(fileAccessId > 0L){
				Row resourceFileAccessRow = getResourceFileAccessRow(resourceID, fileAccessId);
				if(resourceFileAccessRow!=null){
					DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
					dataObject.addRow(resourceFileAccessRow);
					SyMUtil.getPersistence().add(dataObject);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in addOrUpdateResourceToFileAccess : ",ex);
		}
	}
	
	/**
	 * User-level counterpart, linking through ResourceUserTOFileAccess with the resource user id.
	 */
	public void addOrUpdateResourceUserToFileAccess(Long resourceUserID, JSONObject jsonObject) {
		try {
			Long fileAccessId = addOrUpdateFileAccess(jsonObject);
			if(fileAccessId > 0L){
				Row resourceUserFileAccessRow = getResourceUserFileAccessRow(resourceUserID, fileAccessId);
				if(resourceUserFileAccessRow!=null){
					DataObject dataObject = SyMUtil.getPersistence().constructDataObject();
					dataObject.addRow(resourceUserFileAccessRow);
					SyMUtil.getPersistence().add(dataObject);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in addOrUpdateResourceToFileAccess : ",ex);
		}
	}	
	
	/**
	 * Reuses a FileAccessControl row whose columns all equal the payload's flags and otherwise
	 * inserts a new one, so payloads with identical settings share one FAC_ID. Example: two
	 * computers that both send only BLOCK_READ_FILE_OPERATION true end up with the same FAC_ID
	 * after the first insert. It returns 0 on any exception.
	 */
	public Long addOrUpdateFileAccess(JSONObject jsonObject) {
		DataObject fileAccessDO = null;
		Long fileAccessId = 0L;
		try {
			Criteria fileAccessCriteria = getFileAccessCriteria(jsonObject);
			fileAccessDO = SyMUtil.getPersistence().get("FileAccessControl", fileAccessCriteria);
			if(fileAccessDO.isEmpty()){
				fileAccessDO = SyMUtil.getPersistence().constructDataObject();
				Row fileAccessRow = getFileAccessRow(jsonObject);
				fileAccessDO.addRow(fileAccessRow);
				fileAccessDO = SyMUtil.getPersistence().add(fileAccessDO);
			}
			// When several stored rows match the same criteria, the first row in the DataObject
			// supplies the id.
			Row fileAccessRow = fileAccessDO.getFirstRow("FileAccessControl");
			if(fileAccessRow!=null){
				fileAccessId = (Long) fileAccessRow.get("FAC_ID");
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in addOrUpdateFileAccess : ",ex);
		}
		return fileAccessId;
	}

	/**
	 * Every column written by getFileAccessRow must appear here with the same default; otherwise a
	 * row just inserted would not be found on the next lookup and another would be inserted.
	 * ENABLE_READONLY is derived through isReadOnly rather than read from the payload.
	 */
	private Criteria getFileAccessCriteria(JSONObject jsonObject) {
		Criteria criteria  = new Criteria(Column.getColumn("FileAccessControl", "ENABLE_READONLY"),isReadOnly(jsonObject),QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "BLOCK_CREATE_FILE_OPERATION"), jsonObject.optBoolean("BLOCK_CREATE_FILE_OPERATION", false), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "BLOCK_COPY_FILE_FROM_USB_OPERATION"), jsonObject.optBoolean("BLOCK_COPY_FILE_FROM_USB_OPERATION", false), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "BLOCK_READ_FILE_OPERATION"), jsonObject.optBoolean("BLOCK_READ_FILE_OPERATION", false), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "BLOCK_MODIFY_FILE_OPERATION"), jsonObject.optBoolean("BLOCK_MODIFY_FILE_OPERATION", false), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "BLOCK_RENAME_FILE_OPERATION"), jsonObject.optBoolean("BLOCK_RENAME_FILE_OPERATION", false), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "BLOCK_DELETE_FILE_OPERATION"), jsonObject.optBoolean("BLOCK_DELETE_FILE_OPERATION", false), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "BLOCK_EXECUTE_FILE_OPERATION"), jsonObject.optBoolean("BLOCK_EXECUTE_FILE_OPERATION", false), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "ALLOW_ENCRYPTED_DEVICE"), jsonObject.optBoolean("ALLOW_ENCRYPTED_DEVICE", false), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "FILE_TYPE_FILTERING_ENABLED"), jsonObject.optBoolean("FILE_TYPE_FILTERING_ENABLED", false), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "BLOCK_CREATE_FILE_SIZE"), jsonObject.optInt("BLOCK_CREATE_FILE_SIZE", 0), QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "DISABLE_AUTORUN"), jsonObject.optInt("DISABLE_AUTORUN", 0), QueryConstants.EQUAL));
		// Column BLOCK_FILE_TRANSFER_BLUETOOTH is filled from the key
		// BLOCK_BLUETOOTH_FILE_TRANSFER, the same pairing used in getFileAccessRow.
		criteria = criteria.and(new Criteria(Column.getColumn("FileAccessControl", "BLOCK_FILE_TRANSFER_BLUETOOTH"), jsonObject.optBoolean("BLOCK_BLUETOOTH_FILE_TRANSFER", false), QueryConstants.EQUAL));
		return criteria;
	}

	/**
	 * Builds an unsaved FileAccessControl row. Each flag takes the payload's value when the key is
	 * present and false or 0 when it is absent, matching the defaults used by
	 * getFileAccessCriteria.
	 */
	public Row getFileAccessRow(JSONObject jsonObject) {
		Row fileAccessRow = null;
		try {
			fileAccessRow = new Row("FileAccessControl");
			fileAccessRow.set("ENABLE_READONLY", Boolean.valueOf(isReadOnly(jsonObject)));
			fileAccessRow.set("BLOCK_CREATE_FILE_OPERATION", (jsonObject.has("BLOCK_CREATE_FILE_OPERATION") && jsonObject.get("BLOCK_CREATE_FILE_OPERATION") != null ? jsonObject.get("BLOCK_CREATE_FILE_OPERATION") : Boolean.valueOf(false)));
			fileAccessRow.set("BLOCK_COPY_FILE_FROM_USB_OPERATION", (jsonObject.has("BLOCK_COPY_FILE_FROM_USB_OPERATION") && jsonObject.get("BLOCK_COPY_FILE_FROM_USB_OPERATION") != null ? jsonObject.get("BLOCK_COPY_FILE_FROM_USB_OPERATION") : Boolean.valueOf(false)));
			fileAccessRow.set("BLOCK_READ_FILE_OPERATION", (jsonObject.has("BLOCK_READ_FILE_OPERATION") && jsonObject.get("BLOCK_READ_FILE_OPERATION") != null ? jsonObject.get("BLOCK_READ_FILE_OPERATION") : Boolean.valueOf(false)));
			fileAccessRow.set("BLOCK_MODIFY_FILE_OPERATION", (jsonObject.has("BLOCK_MODIFY_FILE_OPERATION") && jsonObject.get("BLOCK_MODIFY_FILE_OPERATION") != null ? jsonObject.get("BLOCK_MODIFY_FILE_OPERATION") : Boolean.valueOf(false)));
			fileAccessRow.set("BLOCK_RENAME_FILE_OPERATION", (jsonObject.has("BLOCK_RENAME_FILE_OPERATION") && jsonObject.get("BLOCK_RENAME_FILE_OPERATION") != null ? jsonObject.get("BLOCK_RENAME_FILE_OPERATION") : Boolean.valueOf(false)));
			fileAccessRow.set("BLOCK_DELETE_FILE_OPERATION", (jsonObject.has("BLOCK_DELETE_FILE_OPERATION") && jsonObject.get("BLOCK_DELETE_FILE_OPERATION") != null ? jsonObject.get("BLOCK_DELETE_FILE_OPERATION") : Boolean.valueOf(false)));
			fileAccessRow.set("BLOCK_EXECUTE_FILE_OPERATION", (jsonObject.has("BLOCK_EXECUTE_FILE_OPERATION") && jsonObject.get("BLOCK_EXECUTE_FILE_OPERATION") != null ? jsonObject.get("BLOCK_EXECUTE_FILE_OPERATION") : Boolean.valueOf(false)));
			fileAccessRow.set("ALLOW_ENCRYPTED_DEVICE", (jsonObject.has("ALLOW_ENCRYPTED_DEVICE") && jsonObject.get("ALLOW_ENCRYPTED_DEVICE") != null ? jsonObject.get("ALLOW_ENCRYPTED_DEVICE") : Boolean.valueOf(false)));
			fileAccessRow.set("FILE_TYPE_FILTERING_ENABLED", (jsonObject.has("FILE_TYPE_FILTERING_ENABLED") && jsonObject.get("FILE_TYPE_FILTERING_ENABLED") != null ? jsonObject.get("FILE_TYPE_FILTERING_ENABLED") : Boolean.valueOf(false)));
			fileAccessRow.set("BLOCK_CREATE_FILE_SIZE", (jsonObject.has("BLOCK_CREATE_FILE_SIZE") && jsonObject.get("BLOCK_CREATE_FILE_SIZE") != null ? jsonObject.get("BLOCK_CREATE_FILE_SIZE") : 0));
			fileAccessRow.set("DISABLE_AUTORUN", (jsonObject.has("DISABLE_AUTORUN") && jsonObject.get("DISABLE_AUTORUN") != null ? jsonObject.get("DISABLE_AUTORUN") : 0));
			fileAccessRow.set("BLOCK_FILE_TRANSFER_BLUETOOTH", (jsonObject.has("BLOCK_BLUETOOTH_FILE_TRANSFER") && jsonObject.get("BLOCK_BLUETOOTH_FILE_TRANSFER") != null ? jsonObject.get("BLOCK_BLUETOOTH_FILE_TRANSFER") : Boolean.valueOf(false)));
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in getFileAccessRow : ",ex);
		}
		
		return fileAccessRow;
	}

	/**
	 * True only when all four keys are present and all four are true. Example: create, modify and
	 * rename set to true with delete missing gives false, so ENABLE_READONLY is stored as false.
	 */
	private boolean isReadOnly(JSONObject jsonObject) {
		boolean isReadOnly = false;
		if ((jsonObject.has("BLOCK_CREATE_FILE_OPERATION") && jsonObject.has("BLOCK_MODIFY_FILE_OPERATION")
				&& jsonObject.has("BLOCK_RENAME_FILE_OPERATION") && jsonObject.has("BLOCK_DELETE_FILE_OPERATION"))
				&& jsonObject.optBoolean("BLOCK_CREATE_FILE_OPERATION", false)
				&& jsonObject.optBoolean("BLOCK_MODIFY_FILE_OPERATION", false)
				&& jsonObject.optBoolean("BLOCK_RENAME_FILE_OPERATION", false)
				&& jsonObject.optBoolean("BLOCK_DELETE_FILE_OPERATION", false)) {
			isReadOnly = true;
		}
		return isReadOnly;
	}

	/**
	 * Builds an unsaved ResourceTOFileAccess row. The caller writes it only when the FAC_ID is
	 * greater than 0.
	 */
	public Row getResourceFileAccessRow(Long resourceId, Long fileAccessId) {
		Row resourceFileAccessRow = null;
		try {
			resourceFileAccessRow = new Row("ResourceTOFileAccess");
			resourceFileAccessRow.set("RESOURCE_ID", resourceId);
			resourceFileAccessRow.set("FAC_ID", fileAccessId);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in getResourceFileAccessRow : ",ex);
		}
		return resourceFileAccessRow;
	}
	
	/**
	 * Builds an unsaved ResourceUserTOFileAccess row linking a resource user id to a FAC_ID.
	 */
	public Row getResourceUserFileAccessRow(Long resourceUserId, Long fileAccessId) {
		Row resourceFileAccessRow = null;
		try {
			resourceFileAccessRow = new Row("ResourceUserTOFileAccess");
			resourceFileAccessRow.set("RESOURCE_USER_ID", resourceUserId);
			resourceFileAccessRow.set("FAC_ID", fileAccessId);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in getResourceFileAccessRow : ",ex);
		}
		return resourceFileAccessRow;
	}	
	
	/**
	 * Uses a ResourceUser row holding RESOURCE_ID and USER_ID as a lookup template and returns the
	 * stored RESOURCE_USER_ID. It returns 0 when no row exists or the lookup throws. Example:
	 * resource 100 and user 55 with a stored row whose RESOURCE_USER_ID is 3001 returns 3001.
	 */
	public Long getResourceUserId(Long resourceId, Long userId){
		Long resourceUserId = 0L;
		try{
			Row resourceuserRow = new Row("ResourceUser");
			resourceuserRow.set("RESOURCE_ID", resourceId);
			resourceuserRow.set("USER_ID",userId);
			DataObject dataObject = SyMUtil.getPersistence().get("ResourceUser", resourceuserRow);
			if(!dataObject.isEmpty()){
				resourceuserRow = dataObject.getRow("ResourceUser");
				resourceUserId = (Long) resourceuserRow.get("RESOURCE_USER_ID");
			}
		}
		catch(Exception ex){
			logger.log(Level.SEVERE, "Exception caught in getResourceUserId : ",ex);
			
		}
		return resourceUserId;
	}
	
	/**
	 * Deletes this user's non-excluded policies on the resource, then writes one
	 * ResourceUserPolicy row per id with STATUS_ID 1. Policy ids are read with getLong here,
	 * whereas the computer path parses strings.
	 */
	public void addOrUpdateResourcePolicy(JSONArray policyArray, Long resourceID, Long userID, String remarks) throws DataAccessException, JSONException {
		deleteExistingResourcePolicies(resourceID, userID,false);
		Long resourceUserID = 0L;
		DataObject resourcePolicyDO = SyMUtil.getPersistence().constructDataObject();
		Row resourceuserRow = new Row("ResourceUser");
		resourceuserRow.set("RESOURCE_ID", resourceID);
		resourceuserRow.set("USER_ID",userID);
		// Looks up the ResourceUser row by the template. When there is none, the new row goes into
		// the same DataObject as the policy rows, so both are written in one add.
		DataObject tempDO = SyMUtil.getPersistence().get("ResourceUser", resourceuserRow);
		if (tempDO.isEmpty()) {
			resourcePolicyDO.addRow(resourceuserRow);
		} else {
			resourceuserRow = tempDO.getFirstRow("ResourceUser");
		}
		for (int i = 0; i < policyArray.length(); i++) {
			Row row = new Row("ResourceUserPolicy");
			// Each policy row takes RESOURCE_USER_ID from the ResourceUser row, whether that row
			// was found or is new.
			row.set("RESOURCE_USER_ID", resourceuserRow.get("RESOURCE_USER_ID"));
			row.set("POLICY_ID", policyArray.getLong(i));
			row.set("REMARKS", remarks);
			row.set("STATUS_ID", 1);
			if (row != null) {
				resourcePolicyDO.addRow(row);
			}
		}
		SyMUtil.getPersistence().add(resourcePolicyDO);
	}
	
	/**
	 * Excluded counterpart: it deletes with isExcluded true, so the user's normal policies stay,
	 * and it writes ResourceUserExcludedPolicy rows. Like the normal path, it creates the
	 * ResourceUser row when it is missing.
	 */
	public void addOrUpdateResourceExcludedPolicy(JSONArray policyArray, Long resourceID, Long userID, String remarks) throws DataAccessException, JSONException {
		deleteExistingResourcePolicies(resourceID, userID,true);
		Long resourceUserID = 0L;
		DataObject resourcePolicyDO = SyMUtil.getPersistence().constructDataObject();
		Row resourceuserRow = new Row("ResourceUser");
		resourceuserRow.set("RESOURCE_ID", resourceID);
		resourceuserRow.set("USER_ID",userID);
		DataObject tempDO = SyMUtil.getPersistence().get("ResourceUser", resourceuserRow);
		if (tempDO.isEmpty()) {
			resourcePolicyDO.addRow(resourceuserRow);
		} else {
			resourceuserRow = tempDO.getFirstRow("ResourceUser");
		}
		for (int i = 0; i < policyArray.length(); i++) {
			Row row = new Row("ResourceUserExcludedPolicy");
			row.set("RESOURCE_USER_ID", resourceuserRow.get("RESOURCE_USER_ID"));
			row.set("POLICY_ID", policyArray.getLong(i));
			row.set("REMARKS", remarks);
			row.set("STATUS_ID", 1);
			if (row != null) {
				resourcePolicyDO.addRow(row);
			}
		}
		SyMUtil.getPersistence().add(resourcePolicyDO);
	}
	/**
	 * Chooses ResourceUserPolicy or ResourceUserExcludedPolicy from isExcluded and deletes the
	 * rows joined to ResourceUser for this RESOURCE_ID. The USER_ID condition is added unless
	 * userID is -5.
	 */
	public void deleteExistingResourcePolicies(Long resourceID,Long userID,Boolean isExcluded) {
		try {
			String baseTable = "ResourceUserPolicy";
			if(isExcluded){
				baseTable = "ResourceUserExcludedPolicy";
			}
			DeleteQuery deleteQuery = new DeleteQueryImpl(baseTable);
			deleteQuery.addJoin(new Join(baseTable,"ResourceUser", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			if(userID!=-5){
				criteria = criteria.and(new Criteria(Column.getColumn("ResourceUser", "USER_ID"),userID,QueryConstants.EQUAL));
			}
			deleteQuery.setCriteria(criteria);
			SyMUtil.getPersistence().delete(deleteQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in getExistingResourcePolicies : ", ex);
		}
	}	
	
	/**
	 * Deletes user-level status rows directly by their own RESOURCE_ID and USER_ID columns,
	 * without a join. With userID -5, every user's rows on the resource go.
	 */
	public void deleteExistingResourceToDeviceStatus(Long resourceID,Long userID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("ResourceUserToDeviceStatusRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			if(userID!=-5){
				criteria = criteria.and(new Criteria(Column.getColumn("ResourceUserToDeviceStatusRel", "USER_ID"),userID,QueryConstants.EQUAL));
				
			}
			SyMUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in deleteExistingResourceToDeviceStatus : ", ex);
		}
	}	
	
	/**
	 * Clears ResourceUserTD rows through the ResourceUser join. The add path calls this before
	 * inserting the new whitelist.
	 */
	public void deleteExistingResourceUserWhitelist(Long resourceID, Long userID) {
		try {
			DeleteQuery deleteQuery = new DeleteQueryImpl("ResourceUserTD");
			deleteQuery.addJoin(new Join("ResourceUserTD","ResourceUser", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			if(userID!=-5){
				criteria = criteria.and(new Criteria(Column.getColumn("ResourceUser", "USER_ID"),userID,QueryConstants.EQUAL));
			}
			deleteQuery.setCriteria(criteria);
			SyMUtil.getPersistence().delete(deleteQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in deleteExistingResourceUserWhitelist : ", ex);
		}
	}
	
	/**
	 * Removes only the resource user's links to FileAccessControl; the shared FileAccessControl
	 * rows remain.
	 */
	public void deleteExistingResourceTOFileAccess(Long resourceID, Long userID) {
		try {
			DeleteQuery deleteQuery = new DeleteQueryImpl("ResourceUserTOFileAccess");
			deleteQuery.addJoin(new Join("ResourceUserTOFileAccess","ResourceUser", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			if(userID!=-5){
				criteria = criteria.and(new Criteria(Column.getColumn("ResourceUser", "USER_ID"),userID,QueryConstants.EQUAL));
			}
			deleteQuery.setCriteria(criteria);
			SyMUtil.getPersistence().delete(deleteQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in deleteExistingResourceTOFileAccess : ", ex);
		}
	}		
	
	/**
	 * Clears user-level bus rows by RESOURCE_ID and, unless userID is -5, by USER_ID.
	 */
	public void deleteExistingResourceToDisabledDeviceBus(Long resourceID,Long userID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("ResourceUserToDisabledDeviceBusRel", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			if(userID!=-5){
				criteria = criteria.and(new Criteria(Column.getColumn("ResourceUserToDisabledDeviceBusRel", "USER_ID"),userID,QueryConstants.EQUAL));
			}
			SyMUtil.getPersistence().delete(criteria);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in getExistingResourcePolicies : ", ex);
		}
	}	
	
	/**
	 * User-level status writer: one ResourceUserToDeviceStatusRel row per device id, with true
	 * stored as 1 and false as 0. A null array writes nothing.
	 */
	public void addOrUpdateResourceToDeviceStatus(JSONArray enabledDeviceArray, Long resourceID, Long userID, Boolean isEnabled) throws DataAccessException, JSONException {
		if (enabledDeviceArray != null) {
			DataObject resourceDeviceDO = SyMUtil.getPersistence().constructDataObject();
			for (int i = 0; i < enabledDeviceArray.length(); i++) {
				Row row = getResourceToDeviceStatusRow(Long.valueOf(enabledDeviceArray.getLong(i)), resourceID, userID, isEnabled);
				if (row != null) {
					resourceDeviceDO.addRow(row);
				}
			}
			SyMUtil.getPersistence().add(resourceDeviceDO);
		}
	}
	
	/**
	 * Same as the boolean overload, but the status is passed directly; 4 and 2 come from the
	 * no-change and read-only lists.
	 */
	public void addOrUpdateResourceToDeviceStatus(JSONArray enabledDeviceArray, Long resourceID, Long userID, Integer statusId) throws DataAccessException, JSONException {
		if (enabledDeviceArray != null) {
			DataObject resourceDeviceDO = SyMUtil.getPersistence().constructDataObject();
			for (int i = 0; i < enabledDeviceArray.length(); i++) {
				Row row = getResourceToDeviceStatusRow(Long.valueOf(enabledDeviceArray.getLong(i)), resourceID, userID, statusId);
				if (row != null) {
					resourceDeviceDO.addRow(row);
				}
			}
			SyMUtil.getPersistence().add(resourceDeviceDO);
		}
	}
	
	/**
	 * Gives every device from getSupportedDevices(false) the same status for this resource and
	 * user. It is used only when the payload has no device lists.
	 */
	public void addOrUpdateResourceToDeviceStatus(Long resourceID, Long userID, Integer statusId) throws DataAccessException, JSONException, SQLException {
		List<HashMap<String, Object>> supporetedDevices = new DCMDataProvider().getSupportedDevices(false);
		DataObject resourceDeviceDO = SyMUtil.getPersistence().constructDataObject();
		for(HashMap<String,Object> supportedDevice : supporetedDevices) {
				Row row = getResourceToDeviceStatusRow((Long) supportedDevice.get("supportedDeviceID"), resourceID, userID, statusId);
				if (row != null) {
					resourceDeviceDO.addRow(row);
				}
		}
		SyMUtil.getPersistence().add(resourceDeviceDO);
	}	
	
	/**
	 * Maps true to 1 and false to 0 for the user-level status row.
	 */
	public Row getResourceToDeviceStatusRow(Long deviceID, Long resourceID,Long userID, Boolean isEnabled) {
		return getResourceToDeviceStatusRow(deviceID,resourceID,userID, Integer.valueOf(isEnabled.booleanValue() ? 1 : 0));

	}
	
	/**
	 * Always returns a new unsaved row carrying RESOURCE_ID, USER_ID, device id and status.
	 */
	public Row getResourceToDeviceStatusRow(Long deviceID, Long resourceID,Long userID, Integer statusId) {
		Row row = new Row("ResourceUserToDeviceStatusRel");
		row.set("RESOURCE_ID", resourceID);
		row.set("USER_ID", userID);
		row.set("SUPPORTED_DEVICE_TYPE_ID", deviceID);
		row.set("STATUS_ID", statusId);
		return row;

	}	
	
	/**
	 * User-level counterpart of the disabled-device writer: each device-id key yields a status
	 * row, and each bus id yields a ResourceUserToDisabledDeviceBusRel row, all written in one
	 * add.
	 */
	public void addOrUpdateResourceToDisabledDeviceStatus(JSONArray enabledDeviceArray, Long resourceID, Long userID, Boolean isEnabled) throws DataAccessException, JSONException {
		if (enabledDeviceArray != null) {
			DataObject resourceDeviceDO = SyMUtil.getPersistence().constructDataObject();
			for (int i = 0; i < enabledDeviceArray.length(); i++) {
				JSONObject jsonObject = enabledDeviceArray.getJSONObject(i);
				Iterator keys = jsonObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					JSONArray busJsonArray = jsonObject.getJSONArray(key);
					Row row = getResourceToDeviceStatusRow(Long.valueOf(Long.parseLong(key)), resourceID, userID, isEnabled);
					if (row != null) {
						resourceDeviceDO.addRow(row);
					}
					DataObject resourceDevBusDO = generateResourceToBusIDDO(busJsonArray, resourceID, userID);
					if(resourceDevBusDO!= null && !resourceDevBusDO.isEmpty()) {
						resourceDeviceDO.merge(resourceDevBusDO);
					}
				}
			}
			SyMUtil.getPersistence().add(resourceDeviceDO);
		}
	}
	
	/**
	 * Builds one bus row per id for this resource and user. It returns null for an empty array,
	 * which the caller checks for before merging.
	 */
	public DataObject generateResourceToBusIDDO(JSONArray busJsonArray, Long resourceID,Long userID) throws DataAccessException, JSONException {
		DataObject resourceDevBusDO = busJsonArray.length() > 0 ? SyMUtil.getPersistence().constructDataObject() : null;
		for (int i=0; i< busJsonArray.length(); i++) {
			Row row = new Row("ResourceUserToDisabledDeviceBusRel");
			row.set("RESOURCE_ID", resourceID);
			row.set("USER_ID", userID);
			row.set("DEVTOBUS_ID", busJsonArray.getLong(i));
			resourceDevBusDO.addRow(row);
		}
		return resourceDevBusDO;
	}	
	
	/**
	 * Removes every computer-level DCM row for RESOURCE_ID in the same areas the add path
	 * rewrites, plus the DCM collection links. FileAccessControl rows and extension definitions
	 * are left in place; only the links to them go.
	 */
	public void deleteComputerPolicyDetails(String strBuff) {
		JSONObject jsonObject = null;
		try {
			jsonObject = SyMUtil.convertStringToJSONObject(strBuff);
			Long resourceID = jsonObject.getLong("RESOURCE_ID");
			deleteExistingResourcePolicies(resourceID);
			deleteExistingCollnToResourceRow(resourceID);
			deleteExistingResourceToDeviceStatus(resourceID);
			deleteExistingResourceToDisabledDeviceBus(resourceID);
			deleteExistingResourceWhitelists(resourceID);
			deleteExistingResourceTOFileAccess(resourceID);
			deleteExistingResourceToFileExtn(resourceID);
			deleteExistingFileShadowSettingsByResourceId(resourceID);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in LoadDeviceAuditReportIntoTable : ", ex);
		}
	}
	
	/**
	 * USERNAME is a JSON array here, unlike the single string in the add payload. Empty names are
	 * skipped, and an unknown name other than All-Users ends the method, so names after it in the
	 * array are not processed. Both normal and excluded policies are deleted for each name.
	 */
	public void deleteComputerUserPolicyDetails(String strBuff) {
		JSONObject jsonObject = null;
		try{
			jsonObject = SyMUtil.convertStringToJSONObject(strBuff);
			Long resourceID = jsonObject.getLong("RESOURCE_ID");
			JSONArray jsonArray=jsonObject.getJSONArray("USERNAME");
			String userName ="";
			for(int i=0; i<jsonArray.length();i++){
				userName=jsonArray.get(i).toString();
				if (!userName.isEmpty()) {
					Long userID = ResourceDataProvider.getUserResourceID(userName);
					// All-Users is matched case-insensitively after trimming, so it passes this
					// check even though it has no user id.
					if (userID == null && !userName.trim().equalsIgnoreCase("All-Users")) {
						logger.log(Level.INFO, "user:{0}: not in resource table", userName);
						return;
					}
					logger.log(Level.INFO, "UN : {0}, resourceID : {1}, userID : {2}", new Object[] { userName, resourceID, userID });
					if (userName.trim().equalsIgnoreCase("All-Users")) {
						// -5 makes the delete methods skip the user filter
						userID = -5L;
					}
					deleteExistingResourcePolicies(resourceID, userID, false);
					deleteExistingResourcePolicies(resourceID, userID, true);
					deleteExistingResourceToDeviceStatus(resourceID, userID);
					deleteExistingResourceToDisabledDeviceBus(resourceID, userID);
					deleteExistingResourceUserWhitelist(resourceID, userID);
					deleteExistingResourceTOFileAccess(resourceID, userID);
					deleteExistingResourceUserToFileExtn(resourceID, userID);
					deleteExistingFileShadowSettingsByResourceUserId(resourceID, userID);
				}
			}
		}
		
		catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in LoadDeviceAuditReportIntoTable : ", ex);
			
		}	
	}
	/**
	 * Goes through FileShadowConfigDataProvider rather than persistence directly. Only the
	 * exception message is logged.
	 */
	public void deleteExistingFileShadowSettingsByResourceId(Long resourceId){
		try{
			Criteria resourceFSCriteria = new Criteria(Column.getColumn("ResourceToFileShadow", "RESOURCE_ID"),resourceId,QueryConstants.EQUAL);
			DeleteQuery deleteQuery = new DeleteQueryImpl("ResourceToFileShadow");
			deleteQuery.setCriteria(resourceFSCriteria);
			new FileShadowConfigDataProvider().delete(deleteQuery);
		}
		catch(Exception exp){
			logger.log(Level.SEVERE,"Exception while deleteExistingResourceToFileShadow ",exp.getMessage());
		}
	}
	
	/**
	 * Deletes ResourceUserToFileShadow rows through the ResourceUser join. The USER_ID condition
	 * is skipped for -5.
	 */
	public void deleteExistingFileShadowSettingsByResourceUserId(Long resourceID,Long userID){
		try{
			DeleteQuery deleteQuery = new DeleteQueryImpl("ResourceUserToFileShadow");
			deleteQuery.addJoin(new Join("ResourceUserToFileShadow","ResourceUser", new String[] { "RESOURCE_USER_ID" }, new String[] { "RESOURCE_USER_ID" }, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("ResourceUser", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			if(userID!=-5){
				criteria = criteria.and(new Criteria(Column.getColumn("ResourceUser", "USER_ID"),userID,QueryConstants.EQUAL));
			}
			deleteQuery.setCriteria(criteria);
			new FileShadowConfigDataProvider().delete(deleteQuery);
		}
		catch(Exception exp){
			logger.log(Level.SEVERE,"Exception while deleteExistingResourceToFileShadow ",exp.getMessage());
		}
	}
	
	/**
	 * Builds one FileShadowConfig row from MAX_FS_SIZE, INC_HID_FILES and INC_SUB_DIR, links it to
	 * the resource or the resource user, adds excluded-extension and remote-path rows, and saves
	 * everything with one call. The three keys are required; a missing one throws and nothing is
	 * saved. resourceId wins if both ids are given, and when both are null the config is saved
	 * without a link row.
	 */
	public void addFileShadowSettings(JSONObject jsonObject,Long resourceId,Long resourceUserId,Long customerID){
		DataObject fileShadowDO = (DataObject) new WritableDataObject();
		Row fileShadowConfigRow;
		try{
			fileShadowConfigRow = new Row("FileShadowConfig");
			fileShadowConfigRow.set("MAX_FILE_SHADOW_SIZE", jsonObject.getLong("MAX_FS_SIZE"));
			fileShadowConfigRow.set("INCLUDE_HIDDEN_FILES", jsonObject.getBoolean("INC_HID_FILES"));
			fileShadowConfigRow.set("INCLUDE_SUB_DIRECTORIES", jsonObject.getBoolean("INC_SUB_DIR"));
			fileShadowDO.addRow(fileShadowConfigRow);
			if(resourceId != null){
				Row resourceToFileShadowRow = new Row("ResourceToFileShadow");
				// Each link, exclusion and path row copies FILESHADOW_CONFIG_ID from the config
				// row built above, so every row in fileShadowDO refers to that one config.
				resourceToFileShadowRow.set("FILESHADOW_CONFIG_ID",fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
				resourceToFileShadowRow.set("RESOURCE_ID",resourceId);
				fileShadowDO.addRow(resourceToFileShadowRow);
			}
			else if(resourceUserId != null){
				Row resourceUserToFileShadowRow = new Row("ResourceUserToFileShadow");
				resourceUserToFileShadowRow.set("FILESHADOW_CONFIG_ID",fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
				resourceUserToFileShadowRow.set("RESOURCE_USER_ID",resourceUserId);	
				fileShadowDO.addRow(resourceUserToFileShadowRow);
			}
			
			// EXT_EXC and RSP are optional; a missing one adds no rows.
			if(jsonObject.optJSONArray("EXT_EXC")!=null){
				JSONArray jsonArray = jsonObject.getJSONArray("EXT_EXC");
				List<String> extensionList = new ArrayList<String>();
				for(int jsonArrIndex =0;jsonArrIndex<jsonArray.length();jsonArrIndex++){
					extensionList.add(jsonArray.getString(jsonArrIndex));
				}
				int len = extensionList.size();
				// More than DEFAULT_INDEX excluded extensions returns before the save, so no
				// config, link or path rows are stored either.
				if(len > DCMStatusUpdateHandler.DEFAULT_INDEX){
					logger.log(Level.INFO,"Default array limit exceeded.Unable to process : {0}",len);
					return;
				}
				String[] extensions = extensionList.toArray(new String[0]);
				// toArray never returns null, so only the length test matters; an empty EXT_EXC
				// adds no exclusion rows.
				if(extensions!=null && extensions.length>0){
					// Rows are added only for the ids the provider returns; a name it does not
					// resolve gets no exclusion row.
					HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(extensions, customerID);
					for(Long key : extensionMap.keySet()){
						Row fileShadowExclExtnRelRow = new Row("FileShadowToExclExtnRel");
						fileShadowExclExtnRelRow.set("FILESHADOW_CONFIG_ID",fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
						fileShadowExclExtnRelRow.set("EXCLUDED_EXTN_ID",key);
						fileShadowDO.addRow(fileShadowExclExtnRelRow);
					}
				}
			}
			// Each RSP string becomes its own FSConfigToRSPathRel row and is stored unchanged.
			if(jsonObject.optJSONArray("RSP")!=null){
				JSONArray remoteShadowPathArr = jsonObject.getJSONArray("RSP");
				for(int remoteShadowPathArrIndx =0;remoteShadowPathArrIndx<remoteShadowPathArr.length();remoteShadowPathArrIndx++){
					Row remoteShadowPathRow = new Row("FSConfigToRSPathRel");
					remoteShadowPathRow.set("FILESHADOW_CONFIG_ID", fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
					remoteShadowPathRow.set("REMOTE_SHADOW_PATH", remoteShadowPathArr.getString(remoteShadowPathArrIndx));
					fileShadowDO.addRow(remoteShadowPathRow);
				}
			}
			// Config, link, exclusion and path rows are handed to the provider together in a
			// single call.
			new FileShadowConfigDataProvider().addOrUpdateDataObject(fileShadowDO, false);
		}
		catch(Exception exp){
			logger.log(Level.SEVERE,"Exception occurred in addFileShadowSettings ",exp.getMessage());
		}
	}
	
	/**
	 * Same layout as addFileShadowSettings, but the config is linked to a trusted device: through
	 * ResourceTDFileShadowRel when resourceTDId is set, otherwise through ResourceUserTDFSRel. The
	 * same required keys and the same extension limit apply.
	 */
	public void addTrustedDeviceFileShadowSettings(JSONObject jsonObject,Long resourceTDId,Long resourceUserTDId,Long customerID){
		DataObject fileShadowDO = (DataObject) new WritableDataObject();
		Row fileShadowConfigRow;
		try{
			fileShadowConfigRow = new Row("FileShadowConfig");
			fileShadowConfigRow.set("MAX_FILE_SHADOW_SIZE", jsonObject.getLong("MAX_FS_SIZE"));
			fileShadowConfigRow.set("INCLUDE_HIDDEN_FILES", jsonObject.getBoolean("INC_HID_FILES"));
			fileShadowConfigRow.set("INCLUDE_SUB_DIRECTORIES", jsonObject.getBoolean("INC_SUB_DIR"));
			fileShadowDO.addRow(fileShadowConfigRow);
			if(resourceTDId != null){
				Row resourceToFileShadowRow = new Row("ResourceTDFileShadowRel");
				resourceToFileShadowRow.set("FILESHADOW_CONFIG_ID",fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
				resourceToFileShadowRow.set("RESOURCE_TD_ID",resourceTDId);
				fileShadowDO.addRow(resourceToFileShadowRow);
			}
			else if(resourceUserTDId != null){
				Row resourceUserToFileShadowRow = new Row("ResourceUserTDFSRel");
				resourceUserToFileShadowRow.set("FILESHADOW_CONFIG_ID",fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
				resourceUserToFileShadowRow.set("RESOURCE_USER_TD_ID",resourceUserTDId);	
				fileShadowDO.addRow(resourceUserToFileShadowRow);
			}
			
			if(jsonObject.optJSONArray("EXT_EXC")!=null){
				JSONArray jsonArray = jsonObject.getJSONArray("EXT_EXC");
				List<String> extensionList = new ArrayList<String>();
				for(int jsonArrIndex =0;jsonArrIndex<jsonArray.length();jsonArrIndex++){
					extensionList.add(jsonArray.getString(jsonArrIndex));
				}
				int len = extensionList.size();
				if(len > DCMStatusUpdateHandler.DEFAULT_INDEX){
					logger.log(Level.INFO,"Default array limit exceeded.Unable to process : {0}",len);
					return;
				}
				String[] extensions = extensionList.toArray(new String[0]);
				if(extensions!=null && extensions.length>0){
					HashMap<Long, String> extensionMap = new FileExtnDataProvider().getFileExtensions(extensions, customerID);
					for(Long key : extensionMap.keySet()){
						Row fileShadowExclExtnRelRow = new Row("FileShadowToExclExtnRel");
						fileShadowExclExtnRelRow.set("FILESHADOW_CONFIG_ID",fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
						fileShadowExclExtnRelRow.set("EXCLUDED_EXTN_ID",key);
						fileShadowDO.addRow(fileShadowExclExtnRelRow);
					}
				}
			}
			if(jsonObject.optJSONArray("RSP")!=null){
				JSONArray remoteShadowPathArr = jsonObject.getJSONArray("RSP");
				for(int remoteShadowPathArrIndx =0;remoteShadowPathArrIndx<remoteShadowPathArr.length();remoteShadowPathArrIndx++){
					Row remoteShadowPathRow = new Row("FSConfigToRSPathRel");
					remoteShadowPathRow.set("FILESHADOW_CONFIG_ID", fileShadowConfigRow.get("FILESHADOW_CONFIG_ID"));
					remoteShadowPathRow.set("REMOTE_SHADOW_PATH", remoteShadowPathArr.getString(remoteShadowPathArrIndx));
					fileShadowDO.addRow(remoteShadowPathRow);
				}
			}
			new FileShadowConfigDataProvider().addOrUpdateDataObject(fileShadowDO, false);
		}
		catch(Exception exp){
			logger.log(Level.SEVERE,"Exception occurred in addTrustedDeviceFileShadowSettings ",exp.getMessage());
		}
	}
	
	/**
	 * For each entry, looks up the trusted-device id at computer level when resourceID is set,
	 * otherwise at user level, and adds shadow settings only for entries with EN_FS true whose
	 * trusted-device row was found.
	 */
	public void addOrUpdateResourceUserTDToFileShadow(Long resourceID, Long resourceUserId, Long customerID, JSONArray whiteListFileShadowArray,DataObject whiteListDO) {
		Long resourceWhiteListId = null;
		Long resourceUserWhiteListId = null;
		try {
			// Each TD_FSS entry must carry WHITELIST_ID. A missing one throws and ends the loop,
			// while entries handled before it keep their saved settings.
			for(int whiteListArrIdx =0;whiteListArrIdx<whiteListFileShadowArray.length();whiteListArrIdx++){
				JSONObject whiteListFileShadowJSONObj = whiteListFileShadowArray.getJSONObject(whiteListArrIdx);
				if(resourceID != null){
					resourceWhiteListId = getResourceWhiteListId(whiteListDO, resourceID, whiteListFileShadowJSONObj.getLong("WHITELIST_ID"));
				}
				else if(resourceUserId != null){
					resourceUserWhiteListId = getResourceUserWhiteListId(whiteListDO, resourceUserId, whiteListFileShadowJSONObj.getLong("WHITELIST_ID"));
				}
				// Example: an entry with WHITELIST_ID 7 and EN_FS true whose trusted-device id is
				// found gets a shadow config linked to that id. The same entry with EN_FS false,
				// or with an id of 0, adds nothing.
				if(whiteListFileShadowJSONObj.has("EN_FS") && whiteListFileShadowJSONObj.getBoolean("EN_FS") && ((resourceWhiteListId != null && resourceWhiteListId > 0L) || (resourceUserWhiteListId != null && resourceUserWhiteListId > 0L))){
					addTrustedDeviceFileShadowSettings(whiteListFileShadowJSONObj, resourceWhiteListId, resourceUserWhiteListId, customerID);
				}
			}
		} catch (Exception exp) {
			logger.log(Level.SEVERE,"Exception occurred in addOrUpdateResourceUserTDToFileShadow ",exp.getMessage());
		}
		
	}
	
	/**
	 * Deletes the resource's DCM collection links, then inserts one CollnToResources row per
	 * distinct collection id. Example: COLLECTION_ID [5, 5, 9] yields rows for 5 and 9 only, since
	 * HashSet.add returns false for the repeated 5. Exceptions propagate to
	 * addOrUpdateComputerPolicyDetails.
	 */
	private void addOrUpdateCollnToRes(JSONArray collectionArray, Long resourceID, String remarks) throws Exception {
		deleteExistingCollnToResourceRow(resourceID);
		DataObject collnToResDO = SyMUtil.getPersistence().constructDataObject();
		HashSet<Long> collectionIDHashSet = new HashSet<Long>();
		for (int i = 0; i < collectionArray.length(); i++) {
			Long collectionID = collectionArray.getLong(i);
			if (collectionIDHashSet.add(collectionID)) {
				Row row = getCollnToResourceRow(collectionID, resourceID, remarks);
				if (row != null) {
					collnToResDO.addRow(row);
				}
			}
		}
		SyMUtil.getPersistence().add(collnToResDO);

	}
	
	/**
	 * New links get STATUS 6, the current time in both APPLIED_TIME and AGENT_APPLIED_TIME, and
	 * the same remarks in REMARKS and REMARKS_EN.
	 */
	public Row getCollnToResourceRow(Long collnId, Long resourceID, String remarks) {
		Row collnToResRow = new Row("CollnToResources");
		collnToResRow.set("COLLECTION_ID", collnId);
		collnToResRow.set("RESOURCE_ID", resourceID);
		collnToResRow.set("STATUS", 6);
		collnToResRow.set("APPLIED_TIME", System.currentTimeMillis());
		collnToResRow.set("AGENT_APPLIED_TIME", System.currentTimeMillis());
		collnToResRow.set("REMARKS", remarks);
		collnToResRow.set("REMARKS_EN", remarks);
		return collnToResRow;
	}
	
	/**
	 * Deletes only links whose collection is tied, through CfgDataToCollection and ConfigData, to
	 * CONFIG_ID DCMConstants.CONFIG_DCM and whose STATUS is not 8. Links for other configurations,
	 * and those with status 8, remain.
	 */
	public void deleteExistingCollnToResourceRow(Long resourceID) {
		try {
			Criteria criteria = new Criteria(Column.getColumn("CollnToResources", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), Integer.valueOf(DCMConstants.CONFIG_DCM), QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "STATUS"), Integer.valueOf(8), QueryConstants.NOT_EQUAL));
			DeleteQuery deleteQuery = new DeleteQueryImpl("CollnToResources");
			deleteQuery.addJoin(new Join("CollnToResources", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			deleteQuery.addJoin(new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
			deleteQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
			deleteQuery.setCriteria(criteria);
			SyMUtil.getPersistence().delete(deleteQuery);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception caught in deleteExistingResourcePolicies : ", ex);
		}
	}	
}
