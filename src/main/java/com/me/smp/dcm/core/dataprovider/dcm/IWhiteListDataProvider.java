/*
 * Declares trusted device list operations. These cover reading lists with their devices, device
 * patterns and vendors, and resolving those entries to stored IDs. They also cover writing a list
 * and its relations, moving lists through trash, restore, activation and deletion, and reading
 * file access and file shadow settings at the policy, resource and resource-user levels. Several
 * names come as overloads that differ only by taking one ID or a collection of IDs, so the
 * argument type alone picks the single or bulk form.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public abstract interface IWhiteListDataProvider {

    /**
     * This overload takes a module name and a customer and returns detail maps, while
     * getWhitelists(Long) below returns only IDs and throws Exception.
     */
    public List<HashMap<String, Object>> getWhitelists(String moduleName, Long customerId);

    public HashMap<String, Object> getWhiteListDetails(Long whitelistId);

    public List<HashMap<String, Object>> getWhiteListedDevice(Long WhiteListId);

    public List<HashMap<String, Object>> getWhiteListedDevicePattern(Long WhiteListId);

    public List<HashMap<String, Object>> getWhiteListedVendor(Long WhiteListId);

    /**
     * The get...IDFromDB methods take entry maps and return maps, so the resolved IDs come back in
     * map form rather than as plain IDs.
     */
    public List<HashMap<String, Object>> getDeviceIDFromDB(List<HashMap<String, Object>> deviceList, Long customerid) throws Exception;

    public List<HashMap<String, Object>> getDevicePatternIDFromDB(List<HashMap<String, Object>> devicePattern) throws Exception;

    public List<HashMap<String, Object>> getVendorIDFromDB(List<HashMap<String, Object>> vendorList) throws Exception;

    public Long setWhiteList(HashMap<String, Object> switchToDetails, Long customerid, Long userid);

    public void addUpdateWhitelistVendorRelation(Long WhitelistId, List<HashMap<String, Object>> deviceList) throws Exception;

    public void addUpdateWhitelistDeviceRelation(Long WhitelistId, List<HashMap<String, Object>> deviceList) throws Exception;

    public void addUpdateWhitelistDevicePatternRelation(Long WhitelistId, List<HashMap<String, Object>> deviceList) throws Exception;

    public List<Long> getWhitelists(Long customerId) throws Exception;

    public void updateWhiteListFileDetails(Long whiteListID, Long fileResourceID);

    public boolean deleteWhiteList(List<Long> whiteListIDs) throws DataAccessException;

    /**
     * Single-ID form of trashWhiteList; the List form below is the bulk version.
     */
    public boolean trashWhiteList(Long whiteListId) throws DataAccessException;

    public boolean restoreWhiteList(List<Long> whiteListIds) throws DataAccessException;

    public boolean activateWhiteList(List<Long> whiteListIds) throws DataAccessException;

    public boolean trashWhiteList(List<Long> whiteListIds) throws DataAccessException;

    public boolean isWhiteListAvailable(List<Long> whiteListIDs, Boolean status);

    public DataObject getWhiteListMetaDetails(Long whitelistId);

    public Long updateWhiteListSummaryDetails(HashMap<String, Object> switchToDetails, Long customerid);

    public void addupdateWhitelistToDeviceTypeRel(Long whitelistId, Long deviceTypeId) throws Exception;

    public List<HashMap<String, Object>> getResourceWhitelists(Long resourceID);

    public List<HashMap<String, Object>> getResourceUserWhitelists(Long resourceID, Long userID);

    /**
     * The three file access lookups narrow the scope step by step: policy collection, then
     * resource, then resource and user. The file shadow settings lookups below follow the same
     * pattern.
     */
    public DataObject getPolicyWhiteListFileAccess(Long collectionID, Long whiteListID);

    public DataObject getResourceWhiteListFileAccess(Long resourceID, Long whiteListID);

    public DataObject getResourceUserWhiteListFileAccess(Long resourceID, Long userID, Long whiteListID);

    public List<HashMap<String, Object>> fillWhiteListFromDO(DataObject dataObject) throws DataAccessException;

    public DataObject getPolicyWhiteListFileShadowSettingsDO(Long collectionID, Long whiteListID);

    public DataObject getResourceWhiteListFileShadowSettingsDO(Long resourceID, Long whiteListID);

    public DataObject getResourceUserWhiteListFileShadowSettingsDO(Long resourceID, Long userID, Long whiteListID);

    public Long getWhiteListCustomerId(Long whiteListID);

    /**
     * Returns a StringBuilder rather than a String, so callers can append to it.
     */
    public StringBuilder getWhiteListNames(List<Long> trustedDevicesIds);

    public HashMap<String, Integer> getTrustedDeviceCountSummary(Long customerID, Long ownerID);

    public HashMap<Long, Long> getWhiteListCreatedUserDetails(List<Long> trustedDevicesIds);

    public void removeTrashedTDFromDevicePolicies(List<Long> trustedDeviceIds);

    /**
     * Single-instance form; the Set overload below looks up several device instances in one call.
     */
    public Set<Long> getWhiteListIDsFromDIP(Long deviceInstanceId);
    
    public Set<Long> getWhiteListIDsFromDIP(Set<Long> deviceInstanceIds);

    public void updateWhiteListModifyTime(Set<Long> whiteListIDS);

}
