/*
 * Declares the device control queries used across the module. These cover supported device
 * listings; system device, user and policy status as DataObjects; file shadow details; vendor
 * names; device instance paths and custom names; and checks for SMTP and OS platform contents.
 * Some lookups return raw DataObjects and others return lists of maps, so callers must read each
 * result in its own form.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public abstract interface IDCMDataProvider {

    public List<HashMap<String, Object>> getSupportedDevices(Boolean group) throws SQLException;

    /**
     * The overloads add one int filter, then two, to the same grouping flag; the meaning of each
     * filter is left to the implementation.
     */
    public List<HashMap<String, Object>> getSupportedDevices(Boolean group, int firstFilter) throws SQLException;

    public List<HashMap<String, Object>> getSupportedDevices(Boolean group, int firstFilter, int secondFilter) throws SQLException;

    public List<HashMap<String, Object>> getSupportedDevicesAudit(Boolean fileAuditSupport, Boolean fileShadowSupport, Boolean deviceAuditSupport) throws SQLException;

    /**
     * Takes four strings and a flag in fixed positions, so callers must keep that order, since the
     * compiler cannot tell the strings apart.
     */
    public List<HashMap<String, Object>> getUsersAlternate(String firstValue, String secondValue, String thirdValue, Boolean flag, String fourthValue);

    public List<HashMap<String, Object>> getBusTypes();

    public DataObject getSystemDeviceStatus(Long customerid) throws DataAccessException;

    public DataObject getSystemUserDeviceStatus(Long customerid, Long userId) throws DataAccessException;

    public DataObject getSystemUsers(Long customerid) throws DataAccessException;

    public DataObject getSystemPolicyDetails(Long customerid) throws DataAccessException;

    public DataObject getSystemUserPolicyDetails(Long customerid, Long userId) throws DataAccessException;

    public List<HashMap<String, Object>> getSystemUsers(Long customerid, String domainName) throws Exception;

    public boolean isSMTPConfigured();

    public String getVendorName(String vendorCode);

    public HashMap<String, Object> getSystemDeviceManager(Long customerId);

    public Long getSystemDeviceManagerLastupdated(Long customerId);

    public List<HashMap<String, Object>> getSupportedDevicesStatusByCount(Boolean ifgroup) throws SQLException;

    public DataObject getSystemFileShadowDetails(Long customerid);

    public DataObject getSystemUserFileShadowDetails(Long customerid, Long userId);

    public String getDeviceInstancePath(Long resourceid);

    public boolean updateCustomNameForDevice(Long devResId, String customName, Long mdId);

    public int osPlatformCollectionContains(Long collId);

    public int osPlatformPolicyContains(List dcPolicyId);
}
