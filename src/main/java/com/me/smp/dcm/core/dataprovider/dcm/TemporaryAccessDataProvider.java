/*
 * Reads and writes temporary access policies, each stored as a Policy row with TemporaryAccess,
 * TempAccessStatus, TempAccessToResource and TempAccessToUser rows and linked to device
 * whitelists. getTemporaryAccess loads the joined rows, and getTemporaryAccessDetails flattens
 * them into a map whose device list mixes classes from the ALLOWED_DEVICES mask with whitelisted
 * instances and patterns. addOrUpdateTemporaryAccess takes a map with the same keys, resolves
 * instances and patterns to stored ids, relates them to the whitelists, then saves the policy
 * through addUpdateTemporaryAccessPolicy. Other methods update single columns or look up status,
 * key, resource and counts; most lookups log failures and return defaults.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.alerts.AlertAPIUtil;
import com.me.smp.common.collections.ISMPPolicyDataProvider;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.dataprovider.RBCAQueryProvider;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.dataprovider.SecurityComputerQueryProvider;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Holds no state beyond the two constants below. Every method builds its own queries and helper
 * providers, so one instance can serve any number of calls.
 */
public class TemporaryAccessDataProvider implements ITemporaryAccessDataProvider
{
    /**
     * Class label passed, with each method's name, to the SyMLogger calls below.
     */
    private static final String SOURCE_CLASS = "TemporaryAccessDataProvider";
    /**
     * One named logger shared by all methods, so every temporary access message is written under
     * the same logger name.
     */
    private static final Logger SM_LOGGER = Logger.getLogger("TemporaryAccessLogger");

    /**
     * Builds the flat detail map for one policy. It copies the first row of each joined table
     * under fixed keys, resolves user and computer ids to display names, and rebuilds the device
     * list from the ALLOWED_DEVICES mask plus the whitelist's instances and patterns. Returns null
     * when no row matched the policy id, the TemporaryAccess type and the current customer. The
     * type argument is not read. Any exception is only logged, and because the map is created
     * before it is filled, a failure partway through returns a partly filled map.
     */
    @Override
    public HashMap<String, Object> getTemporaryAccessDetails(Long policyID, String type){
        String sourceMethod = "getTemporaryAccessDetails";
        HashMap<String, Object> temporaryAccessWrapperBean = null;
        try {
            IDCMDataProvider dcmDataProvider = new DCMDataProvider();
            ISMPPolicyDataProvider smpPolicyDataProvider = new SMPPolicyDataProvider();
            // Device classes are needed only for the mask test near the end, but they are fetched
            // even when the policy turns out not to exist.
            List<HashMap<String, Object>> supportedDeviceBeans = dcmDataProvider.getSupportedDevices(Boolean.FALSE);
            DataObject dataObject=getTemporaryAccess(policyID);
            // The result is empty when the policy is of another customer or type, or when any
            // inner-joined table lacks a row for it; the method then returns null.
            if(!dataObject.isEmpty()){
                temporaryAccessWrapperBean = new HashMap<>();
                // Only the first row of each table is read. The creator and modifier names are
                // looked up from the stored CREATED_BY and MODIFIED_BY ids.
                Row row = dataObject.getFirstRow("Policy");
                temporaryAccessWrapperBean.put("policyID", (Long) row.get("POLICY_ID"));
                temporaryAccessWrapperBean.put("policyName",row.get("POLICY_NAME").toString());
                temporaryAccessWrapperBean.put("description",(String) row.get("DESCRIPTION"));
                temporaryAccessWrapperBean.put("actionType", row.get("STATUS"));
                temporaryAccessWrapperBean.put("createdTime", (Long) row.get("CREATED_TIME"));
                temporaryAccessWrapperBean.put("modifiedTime", (Long) row.get("MODIFIED_TIME"));
                temporaryAccessWrapperBean.put("createdUserID", (Long) row.get("CREATED_BY"));
                temporaryAccessWrapperBean.put("modifiedUserID", (Long) row.get("MODIFIED_BY"));
                temporaryAccessWrapperBean.put("createdUser", smpPolicyDataProvider.getAppUserName((Long) row.get("CREATED_BY")));
                temporaryAccessWrapperBean.put("modfiedUser", smpPolicyDataProvider.getAppUserName((Long) row.get("MODIFIED_BY")));
                temporaryAccessWrapperBean.put("policyType", row.get("POLICY_TYPE").toString());
                temporaryAccessWrapperBean.put("platformID", row.get("PLATFORM_ID"));

                // ALLOWED_DEVICES is kept in a local because the device-list step below tests each
                // class id against it. A null value there makes the comparison throw, which ends
                // the fill early.
                row = dataObject.getFirstRow("TemporaryAccess");
                temporaryAccessWrapperBean.put("tempAccessID", (Long) row.get("TEMPORARY_ACCESS_ID"));
                Long allowedDevice=(Long) row.get("ALLOWED_DEVICES");
                temporaryAccessWrapperBean.put("allowedDevice", allowedDevice);
                temporaryAccessWrapperBean.put("accessCode", row.get("GENERATED_CODE").toString());
                // DURATION_TYPE must be non-null, since both checks below unbox it.
                temporaryAccessWrapperBean.put("durationType",(Integer) row.get("DURATION_TYPE"));
                // duration type 1: duration in minutes, 2: from/to time range
                if((Integer) row.get("DURATION_TYPE")==1) {
                    temporaryAccessWrapperBean.put("durationMinutes", (Long) row.get("DURATION"));
                }
                if((Integer) row.get("DURATION_TYPE")==2) {
                    temporaryAccessWrapperBean.put("durationFrom", (Long) row.get("DURATION_FROM"));
                    temporaryAccessWrapperBean.put("durationTo", (Long) row.get("DURATION_TO"));
                }
                // expiryTime is copied for every duration type. Type 1 adds only durationMinutes,
                // type 2 adds only the from/to pair, and any other type adds neither.
                temporaryAccessWrapperBean.put("expiryTime", (Long) row.get("EXPIRY_TIME"));
                temporaryAccessWrapperBean.put("tempAccessType", (Integer) row.get("TA_TYPE"));

                row = dataObject.getFirstRow("TempAccessStatus");
                // A null deploy status shows the smp.status.ytdeploy message. Otherwise the [i18n]
                // and [/i18n] markers are stripped and the rest is used as the message key, so
                // "[i18n]a.b[/i18n]" is looked up as "a.b". Text stored without markers, such as
                // the "Yet To Deploy" written by addUpdateTemporaryAccessPolicy, is passed to
                // I18N.getMsg unchanged.
                temporaryAccessWrapperBean.put("agentStatus", row.get("IS_AGENT_DEPLOYED_ACCESS") == null ? I18N.getMsg("smp.status.ytdeploy",new Object[0]) : I18N.getMsg(row.get("IS_AGENT_DEPLOYED_ACCESS").toString().replace("[/i18n]", "").replace("[i18n]", ""),new Object[0]));
                // REMARKS is resolved the same way, with "--" when null. The empty remark written
                // on create is not null, so it too is passed to getMsg.
                temporaryAccessWrapperBean.put("agentRemark", row.get("REMARKS")!=null?I18N.getMsg(row.get("REMARKS").toString().replace("[/i18n]", "").replace("[i18n]", ""),new Object[0]):"--");
                temporaryAccessWrapperBean.put("agentAppliedTime", (Long) row.get("APPLIED_TIME"));

                row = dataObject.getFirstRow("TempAccessToResource");
                // The same RESOURCE_ID supplies both the group name and the friendly name through
                // ResourceDataProvider.
                temporaryAccessWrapperBean.put("computerID", (Long) row.get("RESOURCE_ID"));
                temporaryAccessWrapperBean.put("computerName", ResourceDataProvider.getGroupName((Long) row.get("RESOURCE_ID")));
                temporaryAccessWrapperBean.put("friendlyComputerName", ResourceDataProvider.getResourceFriendlyName((Long) row.get("RESOURCE_ID")));

                row = dataObject.getFirstRow("TempAccessToUser");
                temporaryAccessWrapperBean.put("userID", (Long) row.get("USER_RESOURCE_ID"));
                // A USER_RESOURCE_ID of 2 is shown with the smp.common.ALLUSERS message instead of
                // a looked-up name. The Long is unboxed for this comparison, so a null id throws
                // and ends the fill.
                temporaryAccessWrapperBean.put("userName", ((Long) row.get("USER_RESOURCE_ID")) == 2 ? I18N.getMsg("smp.common.ALLUSERS",new Object[0]) : ResourceDataProvider.getGroupName((Long) row.get("USER_RESOURCE_ID")));

                // Only the first whitelist row joined to the policy supplies device instances and
                // patterns, even when the policy maps to several whitelists.
                row = dataObject.getFirstRow("PolicyToWhitelistRel");

                IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
                List<HashMap<String, Object>> whiteListDeviceBeans = whiteListDataProvider.getWhiteListedDevice((Long) row.get("WHITELIST_ID"));
                List<HashMap<String, Object>> whiteListDevicePatternBeans = whiteListDataProvider.getWhiteListedDevicePattern((Long) row.get("WHITELIST_ID"));

				// Extension rows come from left joins, so the table may be missing from the result
				// when the policy has none; fileExtension is then left out of the map.
				StringBuilder extnBuilder=new StringBuilder();

                if (dataObject.containsTable("FileExtensions")) {
                    Iterator fileExtnIterator = dataObject.getRows("FileExtensions");
                    while (fileExtnIterator.hasNext()) {
                        Row fileExtRow = (Row) fileExtnIterator.next();
                        extnBuilder.append(fileExtRow.get("EXTENSIONS"));
                        extnBuilder.append(",");
                    }
                    // Each extension is followed by a comma and the last comma is then removed, so
                    // rows exe and bat give "exe,bat".
                    if(extnBuilder.length()>0){
                        extnBuilder = extnBuilder.deleteCharAt(extnBuilder.lastIndexOf(","));
                    }
                    temporaryAccessWrapperBean.put("fileExtension", extnBuilder.toString());
                }

                // DPTDFileAccessControl is also left-joined. Without a row, the six file-control
                // keys are absent from the map.
                row = dataObject.containsTable("DPTDFileAccessControl") ? dataObject.getFirstRow("DPTDFileAccessControl") : null;
                if (row != null){
                    temporaryAccessWrapperBean.put("enableFileRead", (Boolean) row.get("ENABLE_READONLY"));
                    temporaryAccessWrapperBean.put("blockUSBCopy", (Boolean) row.get("BLOCK_COPY_FILE_FROM_USB_OPERATION"));
                    temporaryAccessWrapperBean.put("blockFileExecution", (Boolean) row.get("BLOCK_EXECUTE_FILE_OPERATION"));
                    temporaryAccessWrapperBean.put("allowEncrypted", (Boolean) row.get("ALLOW_ENCRYPTED_DEVICE"));
                    temporaryAccessWrapperBean.put("blockFileCreation", (Boolean) row.get("FILE_TYPE_FILTERING_ENABLED"));
                    temporaryAccessWrapperBean.put("maxFileSize", (Long) row.get("BLOCK_CREATE_FILE_SIZE"));
                }

                // The device list key is added only when the mask is non-zero or the whitelist has
                // instances or patterns. Otherwise the map has no temporaryAccessDeviceBeanList,
                // and addOrUpdateTemporaryAccess treats that as an empty list.
                if(allowedDevice>0 || whiteListDeviceBeans.size()>0 || whiteListDevicePatternBeans.size()>0){

                    List<HashMap<String, Object>> temporaryAccessDeviceBeans = new ArrayList<>();

                    // exclusion type 1: device class, 2: device instance, 3: device instance pattern
                    for (HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans) {
                        // A class is included when all of its bits are set in the mask. With a
                        // mask of 5, class ids 1 and 4 pass (1&5=1, 4&5=4) and id 2 fails (2&5=0).
                        // Class entries carry "--" as their instance path.
                        if( (((Long) supportedDeviceBean.get("supportedDeviceID")) & allowedDevice) == (Long) supportedDeviceBean.get("supportedDeviceID") ){
                            HashMap<String, Object> temporaryAccessDeviceBean = new HashMap<>();
                            temporaryAccessDeviceBean.put("supportedDeviceID", (Long) supportedDeviceBean.get("supportedDeviceID"));
                            temporaryAccessDeviceBean.put("deviceName", supportedDeviceBean.get("deviceName").toString());
                            temporaryAccessDeviceBean.put("exclusionType", 1);
                            temporaryAccessDeviceBean.put("deviceInstancePath", "--");
                            temporaryAccessDeviceBeans.add(temporaryAccessDeviceBean);
                        }
                    }
                    // Instance entries are copied under the names fillDeviceInstanceID reads back:
                    // parentDeviceInstancePath becomes parentInstancePath and serialNumber becomes
                    // serialNo.
                    for (HashMap<String, Object> whiteListDeviceBean : whiteListDeviceBeans) {
                        HashMap<String, Object> temporaryAccessDeviceBean = new HashMap<>();
                        temporaryAccessDeviceBean.put("supportedDeviceID", (Long) whiteListDeviceBean.get("supportedDeviceID"));
                        temporaryAccessDeviceBean.put("deviceName", (String) whiteListDeviceBean.get("deviceName"));
                        temporaryAccessDeviceBean.put("exclusionType", 2);
                        temporaryAccessDeviceBean.put("deviceInstancePath", (String) whiteListDeviceBean.get("deviceInstancePath"));
                        temporaryAccessDeviceBean.put("parentInstancePath", (String) whiteListDeviceBean.get("parentDeviceInstancePath"));
                        temporaryAccessDeviceBean.put("vendorHexID", (String) whiteListDeviceBean.get("vendorHexID"));
                        temporaryAccessDeviceBean.put("productHexID", (String) whiteListDeviceBean.get("productHexID"));
                        temporaryAccessDeviceBean.put("serialNo", (String) whiteListDeviceBean.get("serialNumber"));
                        temporaryAccessDeviceBeans.add(temporaryAccessDeviceBean);
                    }
                    // Pattern entries keep only the id, the name and the pattern text. The pattern
                    // is carried in deviceInstancePath, which is where fillDeviceInstancePattern
                    // looks for it.
                    for (HashMap<String, Object> whiteListDeviceBean : whiteListDevicePatternBeans) {
                        HashMap<String, Object> temporaryAccessDeviceBean = new HashMap<>();
                        temporaryAccessDeviceBean.put("supportedDeviceID", (Long) whiteListDeviceBean.get("supportedDeviceID"));
                        temporaryAccessDeviceBean.put("deviceName", (String) whiteListDeviceBean.get("deviceName"));
                        temporaryAccessDeviceBean.put("exclusionType", 3);
                        temporaryAccessDeviceBean.put("deviceInstancePath", (String) whiteListDeviceBean.get("deviceInstancePath"));
                        temporaryAccessDeviceBeans.add(temporaryAccessDeviceBean);
                    }
                    temporaryAccessWrapperBean.put("temporaryAccessDeviceBeanList", temporaryAccessDeviceBeans);
                }
            }
        } catch (Exception e) {
            // The exception is only logged, so the caller receives null or the partly built map
            // rather than an exception.
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
        }
        return temporaryAccessWrapperBean;
    }

    /**
     * Saves a policy from a detail map in a fixed order. Device instance and pattern entries are
     * resolved to stored ids, inserting unknown ones. The whitelists are then fetched (modify) or
     * one new whitelist is created (add), and the ids are related to each whitelist. After that
     * the policy rows are written, and the policy is linked to the whitelists only for a positive
     * policy id. customerId scopes device instances, the new whitelist and the mapping, while the
     * policy's own customer row uses CustomerInfoUtil. Exceptions are logged and rethrown.
     */
    @Override
    public Long addOrUpdateTemporaryAccess(HashMap<String, Object> temporaryAccessWrapperBean, Long customerId, Boolean isModify) throws Exception {
        String sourceMethod = "addOrUpdateTemporaryAccess";
        Long policyId = null;
        IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
        IPolicyDataProvider policyDataProvider = new DCMDataProvider();
        try{
            // The list is cast to ArrayList, so it must be one. A missing list is passed on as
            // null, which both fill methods turn into an empty list, so the relation calls below
            // still run with no devices.
            List<HashMap<String, Object>> deviceInstanceMapping=fillDeviceInstanceID(temporaryAccessWrapperBean.get("temporaryAccessDeviceBeanList") != null ? (ArrayList) temporaryAccessWrapperBean.get("temporaryAccessDeviceBeanList") : null, customerId);
            List<HashMap<String, Object>> deviceInstancePatternMapping=fillDeviceInstancePattern(temporaryAccessWrapperBean.get("temporaryAccessDeviceBeanList") != null  ? (ArrayList) temporaryAccessWrapperBean.get("temporaryAccessDeviceBeanList") : null);

            List<Long> whiteListIDs;
            // On modify, the whitelists already linked to policyID are reused. isModify is
            // unboxed, so it must not be null.
            if(isModify){
                whiteListIDs = whiteListDataProvider.getWhitelists((Long) temporaryAccessWrapperBean.get("policyID"));
            } else {
                HashMap<String, Object> whiteListBean = new HashMap<>();
                whiteListBean.put("isDeleted", Boolean.FALSE);
                whiteListBean.put("encryptOption", 0);
                whiteListBean.put("description", (String) temporaryAccessWrapperBean.get("description"));
                // The new whitelist is named TAWL_ followed by the policy name, with type 3 and
                // whitelistID 0. The id returned by setWhiteList is the only whitelist used
                // afterwards.
                whiteListBean.put("whitelistName", ("TAWL_" + (temporaryAccessWrapperBean.get("policyName"))));
                whiteListBean.put("whitelistType", 3);
                whiteListBean.put("whitelistFileName", "");
                whiteListBean.put("whitelistFilePath", "");
                whiteListBean.put("whitelistID", 0L);
                whiteListIDs = new ArrayList<>();
                whiteListIDs.add(whiteListDataProvider.setWhiteList(whiteListBean, (Long) temporaryAccessWrapperBean.get("createdUserID"), customerId));
            }
            // Device and pattern relations are written to every whitelist in the list, before the
            // policy itself is saved.
            for(Long whitelistID : whiteListIDs) {
                whiteListDataProvider.addUpdateWhitelistDeviceRelation(whitelistID, deviceInstanceMapping);
                whiteListDataProvider.addUpdateWhitelistDevicePatternRelation(whitelistID, deviceInstancePatternMapping);
            }
            // Returns 0 when a modify finds no policy row, which skips the mapping step; an add
            // returns the generated id.
            policyId =  addUpdateTemporaryAccessPolicy(temporaryAccessWrapperBean,isModify);
            if(policyId > 0 ){
                // createPolicyWhiteListMapping receives the policy id, the whitelist ids, the
                // modify flag, the full map and the customer.
                policyDataProvider.createPolicyWhiteListMapping(policyId,whiteListIDs,isModify,temporaryAccessWrapperBean,customerId);
            }

            return policyId;
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
            throw e;
        }

    }

    /**
     * Turns the instance entries (exclusion type 2) of a device list into whitelist beans holding
     * a DeviceInstance id. A row matching vendor, product and serial for this customer is reused,
     * otherwise one is inserted. Other types are skipped, and null input gives an empty list. The
     * type is parsed from its string form, so Integer and String values both work. Each type-2
     * entry needs non-null deviceInstancePath, parentInstancePath, vendorHexID, productHexID and
     * serialNo, because each one is dereferenced.
     */
    @Override
    public List<HashMap<String, Object>> fillDeviceInstanceID(List<HashMap<String, Object>> temporaryAccessDeviceBeans, Long customerId) throws DataAccessException {

        List<HashMap<String, Object>> whiteListDeviceBeans = new ArrayList<>();
        Criteria criteria = null;

        if(temporaryAccessDeviceBeans == null) {
            return whiteListDeviceBeans;
        }

        for(HashMap<String, Object> tempAccessDeviceBean : temporaryAccessDeviceBeans) {
            if(Integer.parseInt(tempAccessDeviceBean.get("exclusionType").toString()) == 2){

                // Empty paths are stored as "--". Other paths are XML-unescaped first, so a path
                // sent as "A&amp;B" is stored and returned as "A&B".
                String deviceInstancePath = tempAccessDeviceBean.get("deviceInstancePath").equals("") ? "--" :   StringEscapeUtils.unescapeXml(tempAccessDeviceBean.get("deviceInstancePath").toString());

                String parentInstancePath = tempAccessDeviceBean.get("parentInstancePath").equals("") ? "--" :   StringEscapeUtils.unescapeXml(tempAccessDeviceBean.get("parentInstancePath").toString());

                // Hex ids and the serial are lowercased, and empty values become "--". The lookup
                // and any inserted row therefore use the same form; for example, "ABCD" is matched
                // and stored as "abcd".
                String     vendorHexID = tempAccessDeviceBean.get("vendorHexID").toString();
                           vendorHexID = vendorHexID.isEmpty() ? "--" : vendorHexID.toLowerCase();

                String     productHexID = tempAccessDeviceBean.get("productHexID").toString();
                           productHexID = productHexID.isEmpty() ? "--" : productHexID.toLowerCase() ;

                String     serialNumber = tempAccessDeviceBean.get("serialNo").toString();
                           serialNumber = serialNumber.isEmpty() ? "--" : serialNumber.toLowerCase();

                // The match uses vendor, product, serial and customer only. The instance paths are
                // not part of it, so two devices with equal ids and serial share one row, and that
                // row keeps the paths of the first insert.
                criteria = new Criteria(Column.getColumn("DeviceInstance", "VENDOR_HEX_ID"), vendorHexID , QueryConstants.EQUAL,false);
                criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "PRODUCT_HEX_ID"), productHexID , QueryConstants.EQUAL,false));
                criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "SERIAL_NUMBER"), serialNumber, QueryConstants.EQUAL,false));
                criteria = criteria.and(new Criteria(Column.getColumn("DeviceInstance", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));

                DataObject deviceDO = SyMUtil.getPersistence().get("DeviceInstance", criteria);
                // On no match, a new DeviceInstance row is inserted and its generated id is read
                // from the data object the add returns.
                if(deviceDO==null || deviceDO.isEmpty()) {
                    deviceDO = SyMUtil.getPersistence().constructDataObject();

                    Row deviceRow = new Row("DeviceInstance");
                           deviceRow.set("CUSTOMER_ID", customerId);
                           deviceRow.set("DEVICE_INSTANCE_PATH", deviceInstancePath);
                           // The parent path string is written into the PARENT_DEVICE_INSTANCE_ID
                           // column.
                           deviceRow.set("PARENT_DEVICE_INSTANCE_ID", parentInstancePath);
                           deviceRow.set("VENDOR_HEX_ID", vendorHexID);
                           deviceRow.set("PRODUCT_HEX_ID", productHexID);
                           deviceRow.set("SERIAL_NUMBER", serialNumber);

                    deviceDO.addRow(deviceRow);

                    deviceDO= SyMUtil.getPersistence().add(deviceDO);

                    if(!deviceDO.isEmpty()){
                        deviceRow = deviceDO.getRow("DeviceInstance");
                        if(deviceRow != null){
                            HashMap<String, Object> whiteListDeviceBean = new HashMap<>();
                            whiteListDeviceBean.put("deviceInstanceID" , (Long) deviceRow.get("DEVICE_INSTANCE_ID"));
                            // CUSTOM_DEVICE_NAME falls back to an empty string. supportedDeviceID
                            // comes from the input entry, not from the stored row.
                            whiteListDeviceBean.put("customDeviceName" , deviceRow.get("CUSTOM_DEVICE_NAME") != null ? deviceRow.get("CUSTOM_DEVICE_NAME") : "");
                            whiteListDeviceBean.put("supportedDeviceID", tempAccessDeviceBean.get("supportedDeviceID"));
                            whiteListDeviceBeans.add(whiteListDeviceBean);
                        }
                    }
                }else{
                    // On an existing match, getRow returns one matching row, and its id is reused
                    // without updating the stored paths.
                    Row deviceRow = deviceDO.getRow("DeviceInstance");
                    if(deviceRow != null){
                        HashMap<String, Object> whiteListDeviceBean = new HashMap<>();
                        whiteListDeviceBean.put("deviceInstanceID" , (Long) deviceRow.get("DEVICE_INSTANCE_ID"));
                        whiteListDeviceBean.put("customDeviceName" , deviceRow.get("CUSTOM_DEVICE_NAME") != null ? deviceRow.get("CUSTOM_DEVICE_NAME") : "");
                        whiteListDeviceBean.put("supportedDeviceID", tempAccessDeviceBean.get("supportedDeviceID"));
                        whiteListDeviceBeans.add(whiteListDeviceBean);
                    }
                }
            }
        }
        return  whiteListDeviceBeans;
    }

    /**
     * Changes only POLICY_NAME and DESCRIPTION of an existing policy, skipping either when the map
     * value is null or empty, so a blank name never overwrites the stored one. Returns the map's
     * policyID when the row exists and 0 when it does not. Persistence errors are logged and
     * rethrown.
     */
    @Override
    public Long updateTemporaryAccessPolicySummary(HashMap<String, Object> temporaryAccessWrapperBean) throws DataAccessException {
        String sourceMethod = "updateTemporaryAccessPolicySummary";
        Long policyID = 0L;
        try {
            // The row is fetched by POLICY_ID alone, with no customer or type filter, so it may be
            // a policy of any type.
            DataObject policyDO = SyMUtil.getPersistence().get("Policy", (new Criteria(Column.getColumn("Policy", "POLICY_ID"), temporaryAccessWrapperBean.get("policyID"), QueryConstants.EQUAL)));
            if (!policyDO.isEmpty()) {
                Row policyRow = policyDO.getFirstRow("Policy");
                if (temporaryAccessWrapperBean.get("policyName")!=null && !temporaryAccessWrapperBean.get("policyName").toString().isEmpty()) {
                    policyRow.set("POLICY_NAME", temporaryAccessWrapperBean.get("policyName"));
                }
                if (temporaryAccessWrapperBean.get("description")!=null && !temporaryAccessWrapperBean.get("description").toString().isEmpty()) {
                    policyRow.set("DESCRIPTION", temporaryAccessWrapperBean.get("description"));
                }
                // The row is marked as updated and written even when neither field changed.
                policyDO.updateRow(policyRow);
                SyMUtil.getPersistence().update(policyDO);
                policyID = (Long)temporaryAccessWrapperBean.get("policyID");
            }
            return policyID;
        }catch(DataAccessException e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
            throw e;
        }
    }

    /**
     * Loads everything getTemporaryAccessDetails needs for one policy in a single query, limited
     * to POLICY_TYPE TemporaryAccess and the current customer. The inner joins require customer,
     * TemporaryAccess, resource, user, whitelist and status rows, so a policy missing any of them
     * gives an empty data object. The file-control and extension tables are left-joined and may be
     * absent. Exceptions propagate to the caller.
     */
    @Override
    public DataObject getTemporaryAccess(Long policyID) throws DataAccessException {
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
        selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Policy", "TemporaryAccess", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToResource", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToUser", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Policy", "PolicyToWhitelistRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessStatus", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
        // FileExtensions is reached through PolicyTDToFileExtension, whose columns are not
        // selected, so only the extension rows themselves appear in the result.
        selectQuery.addJoin(new Join("PolicyToWhitelistRel","DPTDFileAccessControl", new String[]{"POLICY_TD_ID"}, new String[]{"POLICY_TD_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("PolicyToWhitelistRel","PolicyTDToFileExtension", new String[]{"POLICY_TD_ID"}, new String[]{"POLICY_TD_ID"}, Join.LEFT_JOIN));
        selectQuery.addJoin(new Join("PolicyTDToFileExtension","FileExtensions", new String[]{"EXT_ID"}, new String[]{"EXT_ID"}, Join.LEFT_JOIN));
        // The customer id is read from CustomerInfoUtil on every call, so the same policy id can
        // give different results for different current customers.
        Criteria criteria = new Criteria(new Column("Policy", "POLICY_ID"),policyID, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"),"TemporaryAccess", QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(new Column("PolicyToCustomerRel", "CUSTOMER_ID"),customerID, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        selectQuery.addSelectColumn(new Column("Policy", "*"));
        selectQuery.addSelectColumn(new Column("TemporaryAccess", "*"));
        selectQuery.addSelectColumn(new Column("TempAccessToResource", "*"));
        selectQuery.addSelectColumn(new Column("TempAccessToUser", "*"));
        selectQuery.addSelectColumn(new Column("PolicyToWhitelistRel", "*"));
        selectQuery.addSelectColumn(new Column("TempAccessStatus", "*"));
        selectQuery.addSelectColumn(new Column("DPTDFileAccessControl", "*"));
        selectQuery.addSelectColumn(new Column("FileExtensions", "*"));
        return SyMUtil.getPersistence().get(selectQuery);
    }

    /**
     * Writes the Policy, TemporaryAccess, TempAccessStatus, TempAccessToResource and
     * TempAccessToUser rows from the detail map. On modify it loads the existing rows by policy
     * id, overwrites them and saves them with one update. On add it builds all the rows plus a
     * PolicyToCustomerRel row and inserts them with one add. Both paths recompute ALLOWED_DEVICES,
     * clear GENERATED_CODE and reset the deploy text to "Yet To Deploy". Returns the policy id, or
     * 0 when a modify finds nothing. Values cast with (int) must be Integer objects.
     */
    @Override
    public Long addUpdateTemporaryAccessPolicy(HashMap<String, Object> temporaryAccessWrapperBean, Boolean isModify) throws DataAccessException {
        String sourceMethod = "addUpdateTemporaryAccessPolicy";
        Long policyID = 0L;
        Long temporaryAccessPolicyID = 0L;
        DataObject policyDO = null;
        try {
            policyDO = SyMUtil.getPersistence().constructDataObject();
            // One timestamp serves both CREATED_TIME and MODIFIED_TIME on add, so a new policy
            // starts with the two equal.
            long currenttime = Long.valueOf(System.currentTimeMillis());
            Long allowedDevices=0L;
            if (temporaryAccessWrapperBean.get("temporaryAccessDeviceBeanList") != null) {
                for (HashMap<String, Object> temporaryAccessDeviceBean : (ArrayList<HashMap<String, Object>>) temporaryAccessWrapperBean.get("temporaryAccessDeviceBeanList")) {
                    // device class exclusions are combined into the allowed devices bitmask
                    if(((int) temporaryAccessDeviceBean.get("exclusionType"))==1){
                        // The class ids are added, which equals a bitwise OR only while each id is
                        // a distinct single bit and appears once. For example, classes 1 and 4
                        // give a mask of 5, which getTemporaryAccessDetails decodes back to the
                        // same two classes. Without a device list the mask stays 0.
                        allowedDevices=allowedDevices+(Long)temporaryAccessDeviceBean.get("supportedDeviceID");
                    }
                }
            }
            Criteria criteria = null;
            String baseTable = "Policy";
            if (isModify) {
                // The modify lookup filters only by policy id, but its inner joins still require
                // the customer, status, resource and user rows. If any is missing, the method
                // returns 0 without writing.
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(baseTable));
                selectQuery.addJoin(new Join(baseTable, "TemporaryAccess", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join(baseTable, "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessStatus", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToResource", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
				selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToUser", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
                selectQuery.addSelectColumn(new Column(null, "*"));
                criteria = new Criteria(new Column(baseTable, "POLICY_ID"),temporaryAccessWrapperBean.get("policyID"),QueryConstants.EQUAL);
                selectQuery.setCriteria(criteria);
                DataObject policyDBDO = SyMUtil.getPersistence().get(selectQuery);
                if(policyDBDO == null || policyDBDO.isEmpty()) {
					return policyID;
				}
                Row policyRow = policyDBDO.getRow(baseTable);
                Row temporaryAccessPolicyRow = policyDBDO.getRow("TemporaryAccess");
                // The TA_TYPE stored before this edit is kept because both the status override and
                // the alert step after the update depend on it.
                int previousTAStatus = (int) temporaryAccessPolicyRow.get("TA_TYPE");
                Long computerID = (Long) temporaryAccessWrapperBean.get("computerID");
                // disabling a received no-agent request sets status 6 instead of the requested action
                if ((int) temporaryAccessWrapperBean.get("actionType") == 2 && ((int) policyRow.get("STATUS")) == 0 && previousTAStatus == 4) {
                    // Example: actionType 2 on a policy stored with STATUS 0 and TA_TYPE 4 is
                    // saved as STATUS 6. The same actionType on any other stored combination is
                    // saved as 2.
                    policyRow.set("STATUS", 6);
                }else{
                    policyRow.set("STATUS", temporaryAccessWrapperBean.get("actionType"));
                }
                policyRow.set("POLICY_NAME", temporaryAccessWrapperBean.get("policyName"));
                policyRow.set("DESCRIPTION", temporaryAccessWrapperBean.get("description"));
                policyRow.set("POLICY_TYPE", temporaryAccessWrapperBean.get("policyType"));
                policyRow.set("MODIFIED_BY", temporaryAccessWrapperBean.get("modifiedUserID"));
                policyRow.set("PLATFORM_ID", temporaryAccessWrapperBean.get("platformID"));
                policyRow.set("MODIFIED_TIME", currenttime);
                policyDBDO.updateRow(policyRow);
                temporaryAccessPolicyRow.set("ALLOWED_DEVICES", allowedDevices);
                temporaryAccessPolicyRow.set("DURATION_TYPE", temporaryAccessWrapperBean.get("durationType"));
                temporaryAccessPolicyRow.set("DURATION_FROM", (temporaryAccessWrapperBean.get("durationFrom")==null)?0L: temporaryAccessWrapperBean.get("durationFrom"));
                temporaryAccessPolicyRow.set("DURATION_TO", (temporaryAccessWrapperBean.get("durationTo")==null)?0L: temporaryAccessWrapperBean.get("durationTo"));
                temporaryAccessPolicyRow.set("DURATION", (temporaryAccessWrapperBean.get("durationMinutes")==null)?0L: temporaryAccessWrapperBean.get("durationMinutes"));
                temporaryAccessPolicyRow.set("EXPIRY_TIME", (temporaryAccessWrapperBean.get("expiryTime")==null)?0L: temporaryAccessWrapperBean.get("expiryTime"));
                // The generated code is cleared on every edit, so a code issued before the change
                // is dropped until updateTAGeneratedCode writes one again.
                temporaryAccessPolicyRow.set("GENERATED_CODE", "");
                temporaryAccessPolicyRow.set("TA_TYPE", temporaryAccessWrapperBean.get("tempAccessType"));
                policyDBDO.updateRow(temporaryAccessPolicyRow);
				Row taPolicyStatusRow = policyDBDO.getRow("TempAccessStatus");
				// Only the deploy text is reset; REMARKS and APPLIED_TIME keep their previous
				// values.
				taPolicyStatusRow.set("IS_AGENT_DEPLOYED_ACCESS","Yet To Deploy");
				policyDBDO.updateRow(taPolicyStatusRow);
                Row taPolicyResourceRow = policyDBDO.getRow("TempAccessToResource");
                taPolicyResourceRow.set("RESOURCE_ID", temporaryAccessWrapperBean.get("computerID"));
                policyDBDO.updateRow(taPolicyResourceRow);				
				Row taPolicyUserRow = policyDBDO.getRow("TempAccessToUser");
				taPolicyUserRow.set("USER_RESOURCE_ID", temporaryAccessWrapperBean.get("userID"));
                policyDBDO.updateRow(taPolicyUserRow);
                // All five rows are written by one update call, and the ids are then read back
                // from the returned data object.
                policyDBDO = SyMUtil.getPersistence().update(policyDBDO);
                policyID = (Long) policyDBDO.getFirstRow(baseTable).get("POLICY_ID");
                temporaryAccessPolicyID = (Long) policyDBDO.getFirstRow("TemporaryAccess").get("TEMPORARY_ACCESS_ID");
                // This runs after the update, so the edited policy no longer counts as TA_TYPE 4.
                // The computer's alert is removed only when the policy was TA_TYPE 4, is now
                // another type, and checkNoAgentTARequest finds no other undeleted STATUS 0,
                // TA_TYPE 4 policy on the new computerID. A lookup error there returns false, and
                // the alert is kept.
                if(previousTAStatus == 4 && ((int) temporaryAccessWrapperBean.get("tempAccessType"))!=4 && checkNoAgentTARequest(computerID)){
                    new AlertAPIUtil().removeTAAgentRequestAlert(computerID);
                }
            }else {
                // The child rows below copy POLICY_ID and TEMPORARY_ACCESS_ID from parent rows
                // that are not yet saved. All rows are therefore placed in this one data object
                // and written by the single add below.
                Row policyRow = new Row(baseTable);
                policyRow.set("POLICY_NAME", temporaryAccessWrapperBean.get("policyName"));
                policyRow.set("DESCRIPTION", temporaryAccessWrapperBean.get("description"));
                policyRow.set("POLICY_TYPE", temporaryAccessWrapperBean.get("policyType"));
                policyRow.set("CREATED_TIME", currenttime);
                policyRow.set("MODIFIED_TIME", currenttime);
                policyRow.set("PLATFORM_ID", temporaryAccessWrapperBean.get("platformID"));
                policyRow.set("MODIFIED_BY", temporaryAccessWrapperBean.get("modifiedUserID"));
                policyRow.set("CREATED_BY", temporaryAccessWrapperBean.get("createdUserID"));
                policyRow.set("STATUS",temporaryAccessWrapperBean.get("actionType"));
                policyDO.addRow(policyRow);
                Row policyCustomerRow = new Row("PolicyToCustomerRel");
                policyCustomerRow.set("POLICY_ID", policyRow.get("POLICY_ID"));
                // The customer link uses the current customer from CustomerInfoUtil, not a value
                // taken from the map.
                policyCustomerRow.set("CUSTOMER_ID", CustomerInfoUtil.getInstance().getCustomerId());
                policyDO.addRow(policyCustomerRow);
                Row temporaryAccessPolicyRow = new Row("TemporaryAccess");
                temporaryAccessPolicyRow.set("POLICY_ID", policyRow.get("POLICY_ID"));
                temporaryAccessPolicyRow.set("ALLOWED_DEVICES", allowedDevices);
                temporaryAccessPolicyRow.set("DURATION_TYPE", temporaryAccessWrapperBean.get("durationType"));
                temporaryAccessPolicyRow.set("DURATION_FROM", (temporaryAccessWrapperBean.get("durationFrom")==null)?0L: temporaryAccessWrapperBean.get("durationFrom"));
                temporaryAccessPolicyRow.set("DURATION_TO", (temporaryAccessWrapperBean.get("durationTo")==null)?0L: temporaryAccessWrapperBean.get("durationTo"));
                temporaryAccessPolicyRow.set("EXPIRY_TIME", (temporaryAccessWrapperBean.get("expiryTime")==null)?0L: temporaryAccessWrapperBean.get("expiryTime"));
                temporaryAccessPolicyRow.set("DURATION", (temporaryAccessWrapperBean.get("durationMinutes")==null)?0L: temporaryAccessWrapperBean.get("durationMinutes"));
                temporaryAccessPolicyRow.set("GENERATED_CODE", "");
                temporaryAccessPolicyRow.set("TA_TYPE", temporaryAccessWrapperBean.get("tempAccessType"));
                policyDO.addRow(temporaryAccessPolicyRow);
				Row taPolicyStatusRow = new Row("TempAccessStatus");
				taPolicyStatusRow.set("TEMPORARY_ACCESS_ID", temporaryAccessPolicyRow.get("TEMPORARY_ACCESS_ID"));
				taPolicyStatusRow.set("IS_AGENT_DEPLOYED_ACCESS","Yet To Deploy");
				taPolicyStatusRow.set("REMARKS", "");
				// A new status row starts with an empty remark and APPLIED_TIME 0 until
				// updateTAAgentStatus stamps them.
				taPolicyStatusRow.set("APPLIED_TIME",0);
                policyDO.addRow(taPolicyStatusRow);
				Row taPolicyResourceRow = new Row("TempAccessToResource");
                taPolicyResourceRow.set("TEMPORARY_ACCESS_ID", temporaryAccessPolicyRow.get("TEMPORARY_ACCESS_ID"));
                taPolicyResourceRow.set("RESOURCE_ID", temporaryAccessWrapperBean.get("computerID"));				
                policyDO.addRow(taPolicyResourceRow);
                Row taPolicyUserRow = new Row("TempAccessToUser");
                taPolicyUserRow.set("USER_RESOURCE_ID", temporaryAccessWrapperBean.get("userID"));
                taPolicyUserRow.set("TEMPORARY_ACCESS_ID", temporaryAccessPolicyRow.get("TEMPORARY_ACCESS_ID"));
                policyDO.addRow(taPolicyUserRow);
            }
            // This add runs on both paths. On modify the data object has no added rows, and the
            // check that follows keeps the id read after the update.
            policyDO = SyMUtil.getPersistence().add(policyDO);
            policyID = isModify ? policyID : (Long) policyDO.getRow(baseTable).get("POLICY_ID");
            return policyID;
        }catch(DataAccessException e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " + e);
            throw e;
        }
    }

    /**
     * Resolves the pattern entries (exclusion type 3) of a device list to DeviceInstancePattern
     * ids, inserting a row for any pattern text not stored yet. The match is on the pattern text
     * alone with no customer filter, so equal patterns share one row. Each id is returned under
     * the key deviceInstanceID together with the entry's supportedDeviceID. Here exclusionType is
     * cast with (int), so it must be an Integer, unlike the string parsing in
     * fillDeviceInstanceID.
     */
    @Override
    public List<HashMap<String, Object>> fillDeviceInstancePattern(List<HashMap<String, Object>> temporaryAccessDeviceBeans) throws DataAccessException {
        List<HashMap<String, Object>> whiteListDeviceBeans  = new ArrayList<>();

        if (temporaryAccessDeviceBeans == null) {
            return whiteListDeviceBeans;
        }

        for (HashMap<String, Object> tempAccessDeviceBean : temporaryAccessDeviceBeans) {
            if (((int)tempAccessDeviceBean.get("exclusionType")) == 3) {
                // The pattern text is used as given, without the unescaping and lowercasing
                // applied to instance fields.
                DataObject deviceDO = SyMUtil.getPersistence().get("DeviceInstancePattern", (new Criteria(new Column("DeviceInstancePattern", "DEVICE_INSTANCE_PATTERN"), tempAccessDeviceBean.get("deviceInstancePath"), QueryConstants.EQUAL)));
                // For a pattern not yet stored, the new row's generated id is read from the data
                // object the add returns.
                if(deviceDO==null || deviceDO.isEmpty()){
                    deviceDO = SyMUtil.getPersistence().constructDataObject();
                    Row deviceRow = new Row("DeviceInstancePattern");

                    deviceRow.set("DEVICE_INSTANCE_PATTERN", tempAccessDeviceBean.get("deviceInstancePath"));
                    deviceDO.addRow(deviceRow);
                    deviceDO = SyMUtil.getPersistence().add(deviceDO);
                    if(!deviceDO.isEmpty()){
                        deviceRow = deviceDO.getRow("DeviceInstancePattern");
                        if(deviceRow != null){
                            HashMap<String, Object> whiteListDeviceBean = new HashMap<>();
                            whiteListDeviceBean.put("deviceInstanceID" , (Long) deviceRow.get("DEVICE_INSTANCE_PATTERN_ID"));
                            whiteListDeviceBean.put("supportedDeviceID", tempAccessDeviceBean.get("supportedDeviceID"));
                            whiteListDeviceBeans.add(whiteListDeviceBean);
                        }
                    }
                }else{
                    Row deviceRow = deviceDO.getRow("DeviceInstancePattern");
                    if(deviceRow != null){
                        HashMap<String, Object> whiteListDeviceBean = new HashMap<>();
                        whiteListDeviceBean.put("deviceInstanceID" , (Long) deviceRow.get("DEVICE_INSTANCE_PATTERN_ID"));
                        whiteListDeviceBean.put("supportedDeviceID", tempAccessDeviceBean.get("supportedDeviceID"));
                        whiteListDeviceBeans.add(whiteListDeviceBean);
                    }
                }
            }
        }
        return  whiteListDeviceBeans;
    }

    /**
     * Stores the code on the TemporaryAccess row of the given policy with one update query; if no
     * row matches, nothing changes. The catch only rethrows.
     */
    @Override
    public void updateTAGeneratedCode(String code,Long policyID) throws DataAccessException {
        try{
            UpdateQuery updateQuery = new UpdateQueryImpl("TemporaryAccess");
            updateQuery.setCriteria(new Criteria(new Column("TemporaryAccess", "POLICY_ID"), policyID, QueryConstants.EQUAL));
            updateQuery.setUpdateColumn("GENERATED_CODE", code);
            SyMUtil.getPersistence().update(updateQuery);
        }catch(Exception ex){
            throw ex;
        }
    }

    /**
     * Sets TA_TYPE on the policy's TemporaryAccess row. checkNoAgentTARequest, getTAPolicyResource
     * and getAgentRequestCount filter on TA_TYPE 4, so this change moves a policy into or out of
     * their results.
     */
    @Override
    public void updateTADeployType(int code,Long policyID) throws DataAccessException {
        try{
            UpdateQuery updateQuery = new UpdateQueryImpl("TemporaryAccess");
            updateQuery.setCriteria(new Criteria(new Column("TemporaryAccess", "POLICY_ID"), policyID, QueryConstants.EQUAL));
            updateQuery.setUpdateColumn("TA_TYPE", code);
            SyMUtil.getPersistence().update(updateQuery);
        }catch(Exception ex){
            throw ex;
        }
    }

    /**
     * Writes the deploy status text by policy id; the join to TemporaryAccess lets the criteria
     * filter TempAccessStatus rows by POLICY_ID. REMARKS and APPLIED_TIME are left unchanged.
     */
    @Override
    public void updateTAStatus(String code,Long policyID) throws DataAccessException {
        try{
            UpdateQuery updateQuery = new UpdateQueryImpl("TempAccessStatus");
            updateQuery.addJoin(new Join("TempAccessStatus", "TemporaryAccess", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
            updateQuery.setCriteria(new Criteria(new Column("TemporaryAccess", "POLICY_ID"), policyID, QueryConstants.EQUAL));
            updateQuery.setUpdateColumn("IS_AGENT_DEPLOYED_ACCESS", code);
            SyMUtil.getPersistence().update(updateQuery);
        }catch(Exception ex){
            throw ex;
        }
    }

	/**
	 * Keyed by TEMPORARY_ACCESS_ID rather than policy id. Sets the status and remark and stamps
	 * APPLIED_TIME with the current time in milliseconds. getTemporaryAccessDetails strips [i18n]
	 * markers from both texts when reading, so either may be stored with them.
	 */
	@Override
    public void updateTAAgentStatus(String code,String remark,Long taID) throws DataAccessException {
        try{
            UpdateQuery updateQuery = new UpdateQueryImpl("TempAccessStatus");
            updateQuery.setCriteria(new Criteria(Column.getColumn("TempAccessStatus", "TEMPORARY_ACCESS_ID"), taID, QueryConstants.EQUAL));
            updateQuery.setUpdateColumn("IS_AGENT_DEPLOYED_ACCESS", code);
			updateQuery.setUpdateColumn("APPLIED_TIME", System.currentTimeMillis());
			updateQuery.setUpdateColumn("REMARKS", remark);
            SyMUtil.getPersistence().update(updateQuery);
        }catch(Exception ex){
            throw ex;
        }
    }

    /**
     * Sets STATUS 5 on the policy row and returns the given id whether or not a row was found. No
     * customer or type check is made. Errors are logged and rethrown.
     */
    @Override
    public Long declineTemporaryAccessPolicy(Long policyId) throws DataAccessException {
        String sourceMethod = "declineTemporaryAccessPolicy";
        try {
            DataObject policyDO =  SyMUtil.getPersistence().get("Policy", (new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyId, QueryConstants.EQUAL)));
            if (!policyDO.isEmpty()) {
                Row policyRow = policyDO.getFirstRow("Policy");
                policyRow.set("STATUS", 5);
                policyDO.updateRow(policyRow);
                SyMUtil.getPersistence().update(policyDO);
            }
            return  policyId;
        }catch(DataAccessException e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
            throw e;
        }

    }

    /**
     * Returns STATUS for an undeleted policy of the given type, or -1 when none matches or any
     * exception occurs. STATUS is parsed from its string form, so any numeric column type works.
     */
    @Override
    public Integer getPolicyStatus(Long policyId, String policyType) {
        String sourceMethod = "getPolicyStatus";
        Integer result = new Integer(-1);

        try{
            Criteria criteria = new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyId,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), policyType, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL));
            DataObject dataObject = SyMUtil.getPersistence().get("Policy", criteria);
            if(!dataObject.isEmpty()){
                Row policyRow = dataObject.getRow("Policy");
                result = Integer.parseInt(policyRow.get("STATUS").toString());
            }
        }
        catch (Exception e){
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
        }
        return result;
    }

    @Override
    public String getTemporaryAccessKey(Long temporaryAccessID)
    {
        String sourceMethod = "getTemporaryAccessKey";
        String taKey = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TemporaryAccess"));
            // The argument is matched against POLICY_ID. The method returns null when there is no
            // row or the read fails, and an empty string after an edit has cleared the code.
            selectQuery.setCriteria(new Criteria(new Column("TemporaryAccess", "POLICY_ID"), temporaryAccessID, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(new Column("TemporaryAccess", "TEMPORARY_ACCESS_ID"));
            selectQuery.addSelectColumn(new Column("TemporaryAccess", "GENERATED_CODE"));
            DataObject tempAccessDO  = SyMUtil.getPersistence().get(selectQuery);
            if(!tempAccessDO.isEmpty()) {
                Row row = tempAccessDO.getFirstRow("TemporaryAccess");
                taKey = row.get("GENERATED_CODE").toString();
            }
        } catch (Exception e) {
            SyMLogger.warning(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : "+e);
        }
        return taKey;
    }

    /**
     * Returns true only when the query runs and finds no undeleted policy with STATUS 0 and
     * TA_TYPE 4 on this computer. A matching policy or a DataAccessException gives false.
     * addUpdateTemporaryAccessPolicy calls it after saving an edit to decide whether the
     * computer's request alert can be removed.
     */
    @Override
    public Boolean checkNoAgentTARequest(Long computerId) {
        String sourceMethod = "checkNoAgentTARequest";
        Boolean result = false;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "TemporaryAccess", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToResource", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.valueOf(false), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(0), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("TemporaryAccess", "TA_TYPE"), Integer.valueOf(4), QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("TempAccessToResource", "RESOURCE_ID"), computerId, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
            DataObject dataObject  = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject.isEmpty()) {
                result = true;
            }
        } catch (DataAccessException ex) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod,"Unable to  check No Agent TA Request:", ex);
        }
        return result;
    }

    /**
     * Returns false only when the query runs and finds no TempAccessToResource row linking the
     * resource to the TemporaryAccess row whose POLICY_ID equals temporaryAccessId. A
     * DataAccessException leaves the result true.
     */
    @Override
    public Boolean validateTempAccessResourceMapping(Long temporaryAccessId, Long resourceId){
        String sourceMethod = "checkResourceIdMapping";
        Boolean result = true;
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TemporaryAccess"));
            selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToResource", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("TemporaryAccess", "POLICY_ID"),temporaryAccessId,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("TempAccessToResource", "RESOURCE_ID"),resourceId,QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("TempAccessToResource", "*"));
            DataObject dataObject  = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject.isEmpty()) {
                result = false;
            }
        }catch (DataAccessException ex) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod,"Unable to  check No Agent TA Request:", ex);
        }
        return result;
    }

    /**
     * Returns the first RESOURCE_ID linked to the policy, or 0 when none is found or the query
     * fails. With agentRequest true, only a TA_TYPE 4 policy qualifies. agentRequest is unboxed,
     * so null throws a NullPointerException, which the DataAccessException catch does not handle.
     */
    @Override
    public Long getTAPolicyResource(Long policyId, Boolean agentRequest)
    {
        String sourceMethod = "checkNoAgentTARequest";
        Long resourceId =0L;
        Criteria criteria =null;
        try{
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "TemporaryAccess", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToResource", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
            criteria = new Criteria(Column.getColumn("Policy", "POLICY_ID"),policyId,QueryConstants.EQUAL);
            if(agentRequest) {
                criteria = criteria.and(new Criteria(Column.getColumn("TemporaryAccess", "TA_TYPE"), Integer.valueOf(4), QueryConstants.EQUAL));
            }
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("TempAccessToResource", "*"));
            DataObject dataObject  = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Row tempAccessResourceRow = dataObject.getFirstRow("TempAccessToResource");
                resourceId =(Long) tempAccessResourceRow.get("RESOURCE_ID");
            }
        }catch (DataAccessException ex) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod,"Unable to  check No Agent TA Request:", ex);
        }
        return resourceId;
    }

    /**
     * Counts distinct undeleted temporary access policies on computers of the customer given in
     * custId whose ManagedComputer row has MANAGED_STATUS 61. An optional status narrows the
     * count, and a group dashboard narrows it to one group's collection. The query is then wrapped
     * by SecurityComputerQueryProvider, and by RBCAQueryProvider for a positive login id, before
     * it runs on a raw connection. Returns 0 when nothing matches or any step fails.
     */
    @Override
    public Long getAgentRequestCount(Properties countProperties) {
        String sourceMethod = "getAgentRequestCount";
        Long count = 0L;
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Long groupId = null;
        try {
            // componentId is read as a Long group id only when dashType equals group_dashboard,
            // ignoring case. Any other dashboard leaves groupId null and skips the group filter.
            if ((countProperties.get("dashType") != null) && (countProperties.get("dashType").toString().equalsIgnoreCase("group_dashboard"))) {
                groupId = (Long) countProperties.get("componentId");
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("Policy"));
            query.addJoin(new Join("Policy", "TemporaryAccess", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("TemporaryAccess", "TempAccessToResource", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{"TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("TempAccessToResource", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), countProperties.get("custId"), QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "TemporaryAccess", QueryConstants.EQUAL));
            criteria=criteria.and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL));
            if ((countProperties.containsKey("status")) && (countProperties.get("status") != null) ) {
                // status 4 counts pending no-agent requests
                if(Integer.parseInt(countProperties.get("status").toString()) == 4) {
                    criteria = criteria.and(new Criteria(Column.getColumn("TemporaryAccess", "TA_TYPE"), Integer.valueOf(4), QueryConstants.EQUAL));
                    criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(0), QueryConstants.EQUAL));
                }else{
                    // Any other status is compared with Policy.STATUS as the raw property value,
                    // so status 2 counts policies whose STATUS is 2, whatever their TA_TYPE.
                    criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), countProperties.get("status"), QueryConstants.EQUAL));
                }
            }
            // For a positive group id, the computers are also joined to CollnToResources and
            // limited to the collection that SMPPolicyDataProvider associates with that group for
            // this customer.
            if (groupId != null && groupId > 0) {
                query.addJoin(new Join("Resource", "CollnToResources", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                Long collectionId = new SMPPolicyDataProvider().getCollectionIDAssociatedToGroup(groupId, (Long) countProperties.get("custId"), "Device");
                criteria = criteria.and(new Criteria(Column.getColumn("CollnToResources", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            // The select is a single COUNT of distinct POLICY_IDs, so a policy with several
            // matching rows is counted once.
            query.addSelectColumn(Column.getColumn("Policy", "POLICY_ID").distinct().count());
            query =SecurityComputerQueryProvider.getSecurityManagedComputerQuery(query);
            // A null or non-positive login id skips the RBCAQueryProvider step.
            Long loginId = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID();
            if(loginId!=null && loginId>0){
                query = RBCAQueryProvider.getRBCAQueryUsingCG(query, loginId);
            }
            conn = relApi.getConnection();
            ds = relApi.executeQuery(query, conn);
            // The count query yields one row. The loop keeps the last non-null value and leaves 0
            // when there is none.
            while (ds.next()) {
                Object value = ds.getValue(1);
                if (value != null) {
                    count = Long.parseLong(value.toString());
                }
            }
        } catch (QueryConstructionException | SQLException ex) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Unable to fetch ta agent request Count from machine :", ex);
        } catch (Exception ex) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Unable to fetch ta agent request Count from machine :", ex);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception ex) {
                SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Unable to fetch ta agent Count from machine :", ex);
            }
        }
        return count;
    }

    /**
     * Collects the computers linked to any of the given policy ids that are temporary access
     * policies of the current customer. The HashSet drops repeats, so two policies on one computer
     * give one id. Failures are logged, and the set is returned as filled so far.
     */
    @Override
    public Set<Long> getTemporaryAccessResources(List<Long> policies){
        String sourceMethod = "getTemporaryAccessResources";
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
        Set<Long> resourceIds = new HashSet<>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
            selectQuery.addJoin(new Join("Policy", "PolicyToCustomerRel", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Policy", "TemporaryAccess", new String[]{"POLICY_ID"}, new String[]{
                    "POLICY_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("TemporaryAccess", "TempAccessToResource", new String[]{"TEMPORARY_ACCESS_ID"}, new String[]{
                    "TEMPORARY_ACCESS_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("Policy", "POLICY_ID"), policies.toArray(), QueryConstants.IN);
            criteria = criteria.and(new Criteria(new Column("Policy", "POLICY_TYPE"), "TemporaryAccess", QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(new Column("PolicyToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("TempAccessToResource", "TA_RESOURCE_ID"));
            selectQuery.addSelectColumn(new Column("TempAccessToResource", "RESOURCE_ID"));
            DataObject temporaryAccessDO = SyMUtil.getPersistence().get(selectQuery);
            if (!temporaryAccessDO.isEmpty()) {
                Iterator iterator = temporaryAccessDO.getRows("TempAccessToResource");
                while (iterator.hasNext()) {
                    Row row = (Row)iterator.next();
                    Long resourceId = (Long)row.get("RESOURCE_ID");
                    resourceIds.add(resourceId);
                }
            }
        }
        catch (Exception ex) {
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception occurred while getting resources of TA policies::", ex);
        }
        return resourceIds;
    }
}
