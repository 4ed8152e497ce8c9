/*
 * Turns persisted device-control data (policies, whitelists, temporary-access requests,
 * per-computer and per-user device states) into three kinds of output: UI beans, JSON files
 * written through the platform file-access API for agents, and mail text. The policy and whitelist
 * JSON writers build maps with getDeviceMap, getVendorMap and the fill* helpers. The two meta-data
 * writers save their file first and then call updateCustomerMetaDataVersionAndGenerateJSON so each
 * managed domain and the master metadata pick up the key. Summary builders fill a
 * SystemSummaryBean or SystemUserSummaryBean in steps, where later steps read values earlier steps
 * stored, such as the -5 file-size marker and the comma-joined list of allowed device names. Apart
 * from a shared static logger the class holds no state, and methods create their data providers
 * per call; access checks return the requested id, -5 when the user's custom groups miss a linked
 * group, or 0 on error.
 */
package com.me.smp.dcm.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.adventnet.sym.webclient.reports.DCUtilAccessImpl;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.util.ConfigurationUtilCore;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.som.core.DcMetaDataObject;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.csv.UEMSCSVReader;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.mailmanager.MailDetails;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.ProductUrlLoader;
import com.me.smp.common.api.v1.model.helpermodel.UserNameBean;
import com.me.smp.common.api.v1.service.SMPResourceService;
import com.me.smp.common.collections.SMPPolicyDataProvider;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.common.constants.SMPCoreConstants;
import com.me.smp.common.dataprovider.EmailConfigDataProvider;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.common.util.DIPUtil;
import com.me.smp.common.util.SMPDataProviderUtil;
import com.me.smp.dcm.api.v1.model.AgentRequestMailConfigBean;
import com.me.smp.dcm.api.v1.model.DeviceManagerWrapper;
import com.me.smp.dcm.api.v1.model.FileDetailBean;
import com.me.smp.dcm.api.v1.model.FileShadowSettingsBean;
import com.me.smp.dcm.api.v1.model.PolicyAlertBean;
import com.me.smp.dcm.api.v1.model.PolicyCollectionWrapperBean;
import com.me.smp.dcm.api.v1.model.PolicyUserGroupBean;
import com.me.smp.dcm.api.v1.model.StatusBean;
import com.me.smp.dcm.api.v1.model.SupportedDeviceBean;
import com.me.smp.dcm.api.v1.model.SystemSummaryBean;
import com.me.smp.dcm.api.v1.model.SystemUserSummaryBean;
import com.me.smp.dcm.api.v1.model.TAMailBean;
import com.me.smp.dcm.api.v1.model.TrustedDeviceFileAccessBean;
import com.me.smp.dcm.api.v1.model.UserGroupBean;
import com.me.smp.dcm.api.v1.model.WhiteListBean;
import com.me.smp.dcm.api.v1.model.WhiteListDeviceBean;
import com.me.smp.dcm.api.v1.model.WhiteListNameBean;
import com.me.smp.dcm.core.dataprovider.DCMModuleDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.ArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IDCMDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IWhiteListDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.TemporaryAccessDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;
import com.me.smp.dcm.core.handler.DCMConfigHandler;
import com.me.smp.dcm.core.handler.WhiteListGenerationTasks;
import com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditReportHandler;
import com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditUtil;
import com.me.smp.dcm.core.util.DCMMetaDataUtil;
import com.me.smp.dcm.core.util.DCMSyMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method works on its arguments and freshly created providers, so instances are
 * interchangeable; the static status helpers and loadFileArchiveDataIntoTable need no instance at
 * all.
 */
public class DCMBeanProcessService
{
    /**
     * Shared by every instance and by the static helpers, so all messages of this class go to the
     * one "DCMLogger" logger.
     */
    private static Logger logger = Logger.getLogger("DCMLogger");
    
    /**
     * Builds the bean that createMapFields later turns into a configuration request for one custom
     * group. When the deploy data object is null or empty, the bean still comes back, with "--"
     * for creator and modifier names, 0 for platform and both times, an empty policy list, and the
     * group id as its resource id.
     */
    public PolicyCollectionWrapperBean constructGrouppolicyBean(Long groupID, String policyType) throws Exception
    {
        logger.log(Level.INFO, "constructGrouppolicyBean mehod invoked");
        DCMDataProvider dcmDataProvider = new DCMDataProvider();

        PolicyCollectionWrapperBean policyCollectionWrapperBean = new PolicyCollectionWrapperBean();
        PolicyAlertBean policyAlertBean;
        Properties prop;

        policyAlertBean = new PolicyAlertBean();
        prop = new Properties();
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId();

        // The computer count comes straight from the provider before the policy data is read, so
        // it is set even when the group has no deployed policy.
        policyCollectionWrapperBean.setComputerCount(dcmDataProvider.getResourceCountInCG(groupID));

        DataObject policyDo = dcmDataProvider.getPolicyDeployData(policyType, groupID);

        List<PolicyUserGroupBean> policyUserGroupBeans = new ArrayList();
        List<UserGroupBean> userGroupBeanList = null;
        Iterator excludeUsersIterator;
        Iterator policyConfigIterator;

        Integer platformID = new Integer(0);
        Boolean enableAlert = Boolean.FALSE;
        // These defaults survive whenever the data object lacks the matching rows, because they
        // are written to the bean unconditionally after the if block.
        String createdUser = "--", modifiedUser = "--";
        Long modifiedTime = 0L;
        Long createdTime = 0L;
        
        if (policyDo != null && !policyDo.isEmpty())
        {
            // Only the first Collection row is read, so a group whose deploy data holds several
            // collections reports the platform and times of whichever row comes first.
            Row collectionRow = policyDo.getFirstRow("Collection");
            if (collectionRow != null)
            {
                platformID = (Integer) collectionRow.get("PLATFORM_ID");
                modifiedTime = (Long) collectionRow.get("MODIFIED_TIME");
                createdTime = (Long) collectionRow.get("CREATION_TIME");
                
            }

            // Rows stored under the table names AU and AMU supply the creator's and the modifier's
            // FIRST_NAME; a missing row keeps the "--" default.
            Row row = policyDo.getRow("AU");
            if(row != null)
            {
                createdUser = (String) row.get("FIRST_NAME");
            }

            row = policyDo.getRow("AMU");
            if(row != null)
            {
                modifiedUser = (String) row.get("FIRST_NAME");
            }

            /*Grouping the list of each policies with corresponding excluded usergroup*/
            policyConfigIterator = policyDo.getRows("CFGDataToPolicy");
            while (policyConfigIterator.hasNext())
            {
                Row policyConfigRow = (Row) policyConfigIterator.next();
                PolicyUserGroupBean policyUserGroupBean = new PolicyUserGroupBean();
                // Excluded users are filtered by the POLICY_CONFIG_DATA_ID of the current
                // CFGDataToPolicy row, so each policy bean gets only its own exclusions, and a
                // policy with none gets an empty list rather than null.
                excludeUsersIterator = policyDo.getRows("PolicyToExcludedUser", new Criteria(new Column("PolicyToExcludedUser", "POLICY_CONFIG_DATA_ID"), policyConfigRow.get("POLICY_CONFIG_DATA_ID"), QueryConstants.EQUAL));

                userGroupBeanList = new ArrayList();

                while (excludeUsersIterator.hasNext())
                {
                    Row excludeUser = (Row) excludeUsersIterator.next();
                    // The display name comes from the Resource row with the same id as
                    // USER_RESOURCE_ID, which the deploy data object is expected to hold next to
                    // the exclusion rows.
                    Criteria criteria = new Criteria(new Column("Resource", "RESOURCE_ID"), excludeUser.get("USER_RESOURCE_ID"), QueryConstants.EQUAL);

                    UserGroupBean userGroupBean = new UserGroupBean();

                    userGroupBean.setResourceId((Long) excludeUser.get("USER_RESOURCE_ID"));
                    userGroupBean.setName((String) policyDo.getRow("Resource", criteria).get("NAME"));
                    userGroupBeanList.add(userGroupBean);
                }

                // One PolicyUserGroupBean is added per CFGDataToPolicy row, so a policy that
                // appears in two such rows is listed twice; setConfigDetails walks this list to
                // build policyIDList and excludeUserGroups.
                policyUserGroupBean.setPolicyId((Long) policyConfigRow.get("POLICY_ID"));
                policyUserGroupBean.setUserGroups(userGroupBeanList);
                policyUserGroupBeans.add(policyUserGroupBean);
            }

            // CustomGroup supplies the group category and the row under CGGRP supplies the group's
            // name, which createMapFields cuts to 83 characters for the collection label.
            Row cgRow = policyDo.getFirstRow("CustomGroup");
            if (cgRow != null)
            {
                policyCollectionWrapperBean.setCgCategory((Integer) cgRow.get("GROUP_CATEGORY"));
            }

            Row resourceRow = policyDo.getFirstRow("CGGRP");
            if (resourceRow != null)
            {
                policyCollectionWrapperBean.setName((String) resourceRow.get("NAME"));
            }
        }
        policyCollectionWrapperBean.setCreatedTime(createdTime);
        policyCollectionWrapperBean.setModifiedTime(modifiedTime);
        policyCollectionWrapperBean.setModifiedUser(modifiedUser);
        policyCollectionWrapperBean.setCreatedUser(createdUser);
        policyCollectionWrapperBean.setPlatformID(platformID);
        policyCollectionWrapperBean.setPolicyUserGroup(policyUserGroupBeans);
        // The resource id is the group id passed in rather than a value from the data object, so
        // createMapFields can target the group even when no policy data was found.
        policyCollectionWrapperBean.setResourceID(groupID);
        
        return policyCollectionWrapperBean;
    }
    
    /**
     * Writes one whitelist's agent JSON file, <whitelist dir>/<whiteListID>.json, and then records
     * the file details through the provider. Any failure is logged and swallowed, so the caller
     * cannot tell whether the file was written.
     */
    public void generateWhiteListJSON(Long whiteListID, Long customerID)
    {
        logger.log(Level.INFO, "generateWhiteListJSON method invoked");

        IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
        JSONObject jsonObj = new JSONObject();

        try
        {
            String fileName = null;
            String whiteListDataDir = new DCMMetaDataUtil().checkAndCreateWhielistDir(customerID);
            // The path is the customer's whitelist directory, the platform separator and the id;
            // e.g. id 42 gives "<dir>/42.json".
            fileName = whiteListDataDir + File.separator + whiteListID + ".json";

            WhiteListBean whiteListBean = new WhiteListBean();
            whiteListBean.fillDataFromMap(whiteListDataProvider.getWhiteListDetails(whiteListID));

            // Device rows are grouped by supportedDeviceID through getDeviceMap and vendor rows
            // through getVendorMap, giving maps of device type to lists that org.json serialises
            // as nested objects with the type ids as string keys.
            List<HashMap<String, Object>> whiteListDeviceBeans = whiteListDataProvider.getWhiteListedDevice(whiteListID);
            List<HashMap<String, Object>> whiteListVendorBeans = whiteListDataProvider.getWhiteListedVendor(whiteListID);

            HashMap deviceMap = getDeviceMap(whiteListDeviceBeans);
            // This map is never filled here, so WHITELISTTODEVICEPATTERN is always written as an
            // empty object {}.
            HashMap devicePatternMap = new HashMap();
            HashMap vendorMap = getVendorMap(whiteListVendorBeans);

            jsonObj.put("WHITELIST_ID", whiteListBean.getWhitelistID());
            jsonObj.put("ENCRYPT_OPTION", whiteListBean.getEncryptOption());
            jsonObj.put("WHITELISTTODEVICE", deviceMap);
            jsonObj.put("WHITELISTTODEVICEPATTERN", devicePatternMap);
            jsonObj.put("WHITELISTTOVENDOR", vendorMap);

            // String.getBytes uses the platform default charset, so any non-ASCII text in the
            // whitelist data is encoded with it.
            ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, jsonObj.toString().getBytes());

            // Runs only after a successful write, since any exception above jumps to the catch
            // blocks and skips the file-details update.
            whiteListDataProvider.updateWhiteListFileDetails(whiteListID, customerID);
        }
        catch (JSONException e)
        {
            logger.log(Level.SEVERE, "Exception in generating whitelist file: {0}", new Object[]
            {
                e.getStackTrace()
            });
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception in generating whitelist file: {0}", new Object[]
            {
                e.getStackTrace()
            });
        }
    }
    
    /**
     * Serialises the customer's whitelist meta details into whitelist-details.json and then pushes
     * the key "whitelist-details" through the metadata update; the file is written first so the
     * update sees the new content. Exceptions propagate to the caller.
     */
    public void generateWhiteListMetaJSON(Long customerID) throws Exception
    {
        logger.log(Level.INFO, "generateWhiteListMetaJSON method invoked");

        DCMMetaDataUtil dcmMetaDataUtil = new DCMMetaDataUtil();

        String fileName = dcmMetaDataUtil.checkAndCreateWhielistDir(customerID) + File.separator + "whitelist-details.json";
        
        DataObject dataObject =  new WhiteListDataProvider().getWhiteListMetaDetails(customerID);
        
        String data = Do2JsonConverter.getJsonString(dataObject);

        ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, data.getBytes());
        
        updateCustomerMetaDataVersionAndGenerateJSON("whitelist-details", customerID);
    }
    
    /**
     * Same two steps as generateWhiteListMetaJSON for device policies: the "Device" policy meta
     * data goes to device-policy-meta-data.json, then the matching key is versioned.
     * regeneratePolicyAndCollections calls this last, after every policy file has been rewritten.
     */
    public void generateDevicePolicyMetaJSON(Long customerID) throws Exception
    {
        logger.log(Level.INFO, "generateDevicePolicyMetaJSON method invoked");

        DCMMetaDataUtil dcmMetaDataUtil = new DCMMetaDataUtil();

        String tempFile = dcmMetaDataUtil.checkAndCreateDeviceControlPolicyDir(customerID) + File.separator + "device-policy-meta-data.json";
        DCMDataProvider dataProvider = new DCMDataProvider();
        DataObject dataObject = dataProvider.getPolicyMetaData("Device", customerID);
        String data = Do2JsonConverter.getJsonString(dataObject);

        ApiFactoryProvider.getFileAccessAPI().writeFile(tempFile, data.getBytes());
        
        updateCustomerMetaDataVersionAndGenerateJSON("device-policy-meta-data", customerID);
    }
    
    /**
     * Registers metaDataKey for every managed domain of the customer and regenerates that domain's
     * metadata, then updates the master repository entry and the master metadata once. If the
     * customer has no managed domains, nothing is updated at all, including the master data.
     */
    public void updateCustomerMetaDataVersionAndGenerateJSON(String metaDataKey, Long customerID) throws Exception
    {
        logger.log(Level.INFO, "updateCustomerMetaDataVersionAndGenerateJSON method invoked");

        logger.log(Level.INFO, "version update of key:{0} to metadata.xml", new Object[]
        {
            metaDataKey
        });

        // Domains are selected by the Resource.CUSTOMER_ID criterion, so only this customer's
        // managed domains are touched.
        Criteria custCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);

        List domainList = SoMADUtil.getInstance().getAllManagedDomains(custCriteria);
        if (domainList != null && !domainList.isEmpty())
        {
            int size = domainList.size();
            for (int s = 0; s < size; s++)
            {
                Properties domainProp = (Properties) domainList.get(s);
                String domainName = (String) domainProp.get("DOMAIN_NETBIOS_NAME");

                SoMApiFactoryProvider.getDcMetaDataAPI().addOrUpdateMetaData(metaDataKey, customerID, domainName);

                // Each DcMetaDataObject covers exactly one domain and one key; the two Boolean
                // flags and the "DEVICE_CONTROL_PLUS" argument are the same fixed values for every
                // domain.
                DcMetaDataObject metaDataObject = new DcMetaDataObject(customerID, new HashSet<>(Arrays.asList(new String[]
                        {
                            domainName
                        })), Boolean.FALSE, Boolean.TRUE, new String[]
                        {
                            metaDataKey
                        }, "DEVICE_CONTROL_PLUS");
                SoMApiFactoryProvider.getDcMetaDataAPI().generateMetaData(metaDataObject);

            }
            // Placed after the loop so the master repository entry is updated once per call rather
            // than once per domain, using DCMetaDataUtil.DS_CUSTOMER_WISE_DATA and the customer
            // id.
            SoMApiFactoryProvider.getDcMetaDataAPI().addOrUpdateMasterRepository(metaDataKey, null, null, DCMetaDataUtil.DS_CUSTOMER_WISE_DATA, customerID);
            SoMApiFactoryProvider.getDcMetaDataAPI().generateMasterMetaData(customerID);
        }
    }
    
    /**
     * Writes the agent JSON for one device policy to the path from getJsonPathForDevicePolicy and
     * then stores the meta path on the policy. When the policy data object is null or empty the
     * file is still written, containing only {}, and the meta path is still recorded.
     */
    public void generateDevicePolicyJSON(Long policyID, Long customerID) throws Exception
    {
        logger.log(Level.INFO, "generateDevicePolicyJSON method invoked");

        JSONObject jsonObj = new JSONObject();
        List<Long> policyList = new ArrayList();
        policyList.add(policyID);
        
        DCMDataProvider dcmDataProvider = new DCMDataProvider();
        DCMMetaDataUtil dcmMetaDataUtil = new DCMMetaDataUtil();
        
        // The provider takes a list, so the single id is wrapped. The steps below read Policy,
        // DevicePolicy, SMPAgentAlertSetting, SMPAuditSetting, whitelist, file access, extension,
        // file shadow and bus rows from this one object.
        DataObject policyDO = dcmDataProvider.getPolicyDataFromDB(policyList, "Device");

        String policyFileNameComplete = dcmMetaDataUtil.getJsonPathForDevicePolicy(customerID, policyID);
        
        if (policyDO != null && !policyDO.isEmpty())
        {
            // The Policy, DevicePolicy, SMPAgentAlertSetting and SMPAuditSetting rows are read
            // without null checks, so a non-empty object is expected to contain all four.
            Row policyrow = policyDO.getFirstRow("Policy");

            jsonObj.put("POLICY_ID", policyrow.get("POLICY_ID"));
            // OS_PLATFORM must be in the object before fillFileAccessSettings runs, because that
            // helper reads it back from this JSON to decide whether to add the Bluetooth key.
            jsonObj.put("OS_PLATFORM", policyrow.get("PLATFORM_ID"));

            policyrow = policyDO.getFirstRow("DevicePolicy");

            jsonObj.put("DEVICE_POLICY_ID", policyrow.get("DEVICE_POLICY_ID"));
            jsonObj.put("ENABLED_DEVICES", policyrow.get("ENABLED_DEVICES"));
            jsonObj.put("DISABLED_DEVICES", policyrow.get("DISABLED_DEVICES"));
            jsonObj.put("NO_CHANGE_DEVICES", policyrow.get("NO_CHANGE_DEVICES"));
            jsonObj.put("READONLY_DEVICES", policyrow.get("READONLY_DEVICES"));
            jsonObj.put("DISABLE_AUTORUN", policyrow.get("DISABLE_AUTORUN"));
            jsonObj.put("TYPE_OF_CONFIG", policyrow.get("TYPE_OF_CONFIG"));

            policyrow = policyDO.getRow("SMPAgentAlertSetting");
            
            jsonObj.put("IS_ALERT_ENABLED", policyrow.get("IS_ALERT_ENABLED"));
            jsonObj.put("ALERT_TYPE", policyrow.get("ALERT_TYPE"));
            jsonObj.put("ALERT_TITLE", policyrow.get("ALERT_TITLE"));
            jsonObj.put("ALERT_MESSAGE", policyrow.get("ALERT_MESSAGE"));

            policyrow = policyDO.getRow("SMPAuditSetting");

            jsonObj.put("IS_REPORT_ENABLED", policyrow.get("IS_REPORT_ENABLED"));
            // Interval and unit are taken through toString, so numeric or text column types both
            // work; e.g. 3 with unit "hours" is sent as 10800, while any unit other than hours or
            // days is sent as 0.
            Long durationInSeconds = getDurationInSeconds(Long.parseLong(policyrow.get("DATA_COLLECTION_INTERVAL").toString()), policyrow.get("UNIT_OF_TIME").toString());
            jsonObj.put("DATA_COLLECTION_INTERVAL", durationInSeconds);
            jsonObj.put("AUDIT_TYPE", policyrow.get("AUDIT_TYPE"));
            
            HashMap busMap = new HashMap();
            List<Long> busIDList = null;
            Iterator iterator;
            // Every whitelist linked to the policy goes into the WHITELIST_ID array, while only
            // whitelists having a WhitelistToDeviceType row with SUPPORTED_DEVICE_TYPE_ID 2 also
            // get per-whitelist file access and file shadow entries.
            iterator = policyDO.getRows("PolicyToWhitelistRel");
            List<Long> whiteListIdList = new ArrayList();
            JSONArray jsonWhiteListArray = new JSONArray();
            JSONArray rdsJsonWhiteListArray = new JSONArray();
            
            while(iterator.hasNext())
            {
                Row whiteListRow = (Row) iterator.next();
                jsonWhiteListArray.put((Long) whiteListRow.get("WHITELIST_ID"));
            }
            
            iterator = policyDO.getRows("WhitelistToDeviceType");
            while(iterator.hasNext())
            {
                Row whiteListRow = (Row) iterator.next();
                // The Long id is unboxed before comparing with 2L; a whitelist with several such
                // rows is added once per row.
                if(((Long) whiteListRow.get("SUPPORTED_DEVICE_TYPE_ID")) == 2L)
                {
                    rdsJsonWhiteListArray.put((Long) whiteListRow.get("WHITELIST_ID"));
                }
            }
            
            // Two layouts: with type-2 whitelists, extensions and shadow settings go per whitelist
            // into TD_FAS and TD_FSS while the top level gets default shadow values; without them,
            // extensions and shadow settings are taken from the policy rows and written at the top
            // level.
            if(rdsJsonWhiteListArray.length() > 0)
            {
                JSONArray trustedDeviceFASArray = new JSONArray();
                JSONArray trustedDeviceFSSArray = new JSONArray();
                for(int i = 0; i < rdsJsonWhiteListArray.length(); i++)
                {
                    JSONObject trustedDeviceFAS = new JSONObject();
                    JSONObject trustedDeviceFSS = new JSONObject();
                    
                    // POLICY_ID and WHITELIST_ID must be put before fillFileExtensions runs, since
                    // it builds its lookup criteria from exactly these two keys of the object it
                    // receives.
                    trustedDeviceFAS.put("WHITELIST_ID", rdsJsonWhiteListArray.get(i));
                    trustedDeviceFAS.put("POLICY_ID", policyID);
                    
                    trustedDeviceFSS.put("WHITELIST_ID", rdsJsonWhiteListArray.get(i));
                    trustedDeviceFSS.put("POLICY_ID", policyID);
                    
                    // With isWhitelist true the helper reads DPTDFileAccessControl and skips the
                    // Bluetooth step, so TD_FAS entries never carry BLOCK_BLUETOOTH_FILE_TRANSFER.
                    trustedDeviceFAS = fillFileAccessSettings(trustedDeviceFAS, policyDO, true);
                    trustedDeviceFAS = fillFileExtensions(trustedDeviceFAS, policyDO, true);

                    trustedDeviceFSS = fillFileShadowSettings(trustedDeviceFSS, policyDO);
                    
                    trustedDeviceFASArray.put(trustedDeviceFAS);
                    trustedDeviceFSSArray.put(trustedDeviceFSS);
                }
                jsonObj.put("TD_FAS", trustedDeviceFASArray);
                jsonObj.put("TD_FSS", trustedDeviceFSSArray);
                
                jsonObj = fillFileShadowSettings(jsonObj, new WritableDataObject());                                // Assigning empty DO for default file settings
            }
            else
            {
                jsonObj = fillFileExtensions(jsonObj, policyDO, false);
                jsonObj = fillFileShadowSettings(jsonObj, policyDO);
            }
            
            // Called after both branches with isWhitelist false, so the top level always ends with
            // the policy's DPFileAccessControl values, the all-blocked defaults, or no file keys
            // at all when neither applies.
            jsonObj = fillFileAccessSettings(jsonObj, policyDO, false);
            
            // Builds ALLOWED_BUS as device type id to a list of bus ids. The first row for a type
            // creates the list and adds its bus only when DEVTOBUS_ID is set; e.g. rows (type 4,
            // DEVTOBUS null) then (type 4, bus 7) give {4: [7]}, and a lone null row gives {4:
            // []}.
            iterator = policyDO.getRows("DeviceTypeToBusTypeRel");

            while (iterator.hasNext())
            {
                Row busRow = (Row) iterator.next();
                // The map holds the same list object, so adding to busIDList already updates the
                // entry; the put only stores that list again.
                if (busMap.containsKey(busRow.get("SUPPORTED_DEVICETYPE_ID")) && busMap.get(busRow.get("SUPPORTED_DEVICETYPE_ID")) != null)
                {
                    busIDList = (ArrayList) busMap.get(busRow.get("SUPPORTED_DEVICETYPE_ID"));
                    busIDList.add((Long) busRow.get("BUSTYPE_ID"));
                    busMap.put(busRow.get("SUPPORTED_DEVICETYPE_ID"), busIDList);
                }
                else
                {
                    busIDList = new ArrayList();
                    if(busRow.get("DEVTOBUS_ID") != null)
                    {
                        busIDList.add((Long) busRow.get("BUSTYPE_ID"));
                    }                    
                    busMap.put(busRow.get("SUPPORTED_DEVICETYPE_ID"), busIDList);
                }
            }

            jsonObj.put("ALLOWED_BUS", busMap);
            jsonObj.put("WHITELIST_ID", jsonWhiteListArray);
        }
        
        // org.json wraps the HashMap values into nested objects with string keys and the lists
        // into arrays when the object is turned into text.
        ApiFactoryProvider.getFileAccessAPI().writeFile(policyFileNameComplete, jsonObj.toString().getBytes());
        
        // Runs only after the write succeeded, so a failed write leaves the policy's stored meta
        // path unchanged.
        dcmDataProvider.setMetaFileForPolicy(policyID, dcmMetaDataUtil.getJsonMetaPathForDevicePolicy(customerID, policyID));
    }

    /**
     * Puts EXT_SUPPORTED, an array of extension strings. For a whitelist entry it finds the
     * PolicyToWhitelistRel row for the object's POLICY_ID and WHITELIST_ID, takes its
     * POLICY_TD_ID, and reads the FileExtn rows joined from FileExtensions to
     * PolicyTDToFileExtension on EXT_ID; otherwise it takes every FileExtensions row of the
     * policy. Errors are logged and rethrown.
     */
    private JSONObject fillFileExtensions(JSONObject jsonObj, DataObject policyDO, Boolean isWhitelist) throws DataAccessException, JSONException
    {
        try
        {
            Iterator fileXTNIterator;
            if (isWhitelist)
            {
                // JSONObject.get throws JSONException for an absent key, so the caller must have
                // put POLICY_ID and WHITELIST_ID before this call.
                Criteria criteria = new Criteria(Column.getColumn("PolicyToWhitelistRel", "POLICY_ID"), jsonObj.get("POLICY_ID"), QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(Column.getColumn("PolicyToWhitelistRel", "WHITELIST_ID"), jsonObj.get("WHITELIST_ID"), QueryConstants.EQUAL));
                Row policyRow = policyDO.getRow("PolicyToWhitelistRel", criteria);
                Object policyTDID = policyRow.get("POLICY_TD_ID");
                
                criteria = new Criteria(Column.getColumn("PolicyTDToFileExtension", "POLICY_TD_ID"), policyTDID, QueryConstants.EQUAL);
                Join join = new Join("FileExtensions", "PolicyTDToFileExtension", new String[]
                {
                    "EXT_ID"
                }, new String[]
                {
                    "EXT_ID"
                }, Join.INNER_JOIN);
                
                // The join and the POLICY_TD_ID criterion keep only extensions linked to this
                // whitelist's policy link; a whitelist with no linked extensions yields an empty
                // array.
                fileXTNIterator = policyDO.getRows("FileExtn", criteria, join); 
            }
            else
            {
                fileXTNIterator = policyDO.getRows("FileExtensions");
            }
            JSONArray extnBuilder = new JSONArray();
            
            while (fileXTNIterator.hasNext())
            {
                Row fileExtRow = (Row) fileXTNIterator.next();
                // Extensions are added in iterator order with no de-duplication.
                extnBuilder.put((String) fileExtRow.get("EXTENSIONS"));
            }
            jsonObj.put("EXT_SUPPORTED", extnBuilder);
            
            return jsonObj;
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "generateTAKFile method exception:", ex);
            throw ex;
        }
    }
    
    /**
     * Copies file-access flags into the JSON from DPFileAccessControl, or DPTDFileAccessControl
     * for a whitelist entry. Without such a row, bit 2 of DevicePolicy.DISABLED_DEVICES decides:
     * when set, every block flag except execute becomes true and filtering, size and
     * encrypted-device values become false or 0; when clear, no file keys are added. Errors are
     * logged and rethrown.
     */
    private JSONObject fillFileAccessSettings(JSONObject jsonObj, DataObject policyDO, Boolean isWhitelist) throws DataAccessException, JSONException
    {
        try
        {
            Row policyrow;
            String baseTable = "DPFileAccessControl";
            // Read from the DevicePolicy table and used only in the fallback branch; e.g.
            // DISABLED_DEVICES 6 gives 2 & 6 = 2, so the all-blocked defaults apply, while 5 gives
            // 0 and adds nothing.
            Integer disabledDevices = (Integer) policyDO.getFirstValue("DevicePolicy", "DISABLED_DEVICES");
            
            if(isWhitelist)
            {
                baseTable = "DPTDFileAccessControl";
            }
            
            policyrow = policyDO.getRow(baseTable);
            if (policyrow != null)
            {
                jsonObj.put("BLOCK_COPY_FILE_FROM_USB_OPERATION", policyrow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION"));
                jsonObj.put("BLOCK_CREATE_FILE_OPERATION", policyrow.get("BLOCK_CREATE_FILE_OPERATION"));
                jsonObj.put("BLOCK_MODIFY_FILE_OPERATION", policyrow.get("BLOCK_MODIFY_FILE_OPERATION"));
                jsonObj.put("BLOCK_READ_FILE_OPERATION", policyrow.get("BLOCK_READ_FILE_OPERATION"));
                jsonObj.put("BLOCK_RENAME_FILE_OPERATION", policyrow.get("BLOCK_RENAME_FILE_OPERATION"));
                jsonObj.put("BLOCK_DELETE_FILE_OPERATION", policyrow.get("BLOCK_DELETE_FILE_OPERATION"));
                jsonObj.put("FILE_TYPE_FILTERING_ENABLED", policyrow.get("FILE_TYPE_FILTERING_ENABLED"));
                jsonObj.put("BLOCK_CREATE_FILE_SIZE", policyrow.get("BLOCK_CREATE_FILE_SIZE"));
                jsonObj.put("BLOCK_EXECUTE_FILE_OPERATION", policyrow.get("BLOCK_EXECUTE_FILE_OPERATION"));
                jsonObj.put("ALLOW_ENCRYPTED_DEVICE", policyrow.get("ALLOW_ENCRYPTED_DEVICE"));
            }
            else if ((2 & disabledDevices) == 2)
            {
                jsonObj.put("BLOCK_COPY_FILE_FROM_USB_OPERATION", true);
                jsonObj.put("BLOCK_CREATE_FILE_OPERATION", true);
                jsonObj.put("BLOCK_MODIFY_FILE_OPERATION", true);
                jsonObj.put("BLOCK_READ_FILE_OPERATION", true);
                jsonObj.put("BLOCK_RENAME_FILE_OPERATION", true);
                jsonObj.put("BLOCK_DELETE_FILE_OPERATION", true);
                jsonObj.put("FILE_TYPE_FILTERING_ENABLED", false);
                jsonObj.put("BLOCK_CREATE_FILE_SIZE", 0);
                jsonObj.put("BLOCK_EXECUTE_FILE_OPERATION", false);
                jsonObj.put("ALLOW_ENCRYPTED_DEVICE", false);
            }
            if(!isWhitelist)
            {
                // Only for the policy-level call; OS_PLATFORM is read back from this same object,
                // so it must already be set. Platform 1 gets BLOCK_BLUETOOTH_FILE_TRANSFER from
                // the row's BLOCK_FILE_TRANSFER_BLUETOOTH, or false when there is no row; other
                // platforms get no Bluetooth key.
                Integer platformId = (jsonObj.get("OS_PLATFORM") != null) ? (Integer) jsonObj.get("OS_PLATFORM") : 0;
                if (platformId == 1)
                {
                    if(policyrow != null)
                    {
                        jsonObj.put("BLOCK_BLUETOOTH_FILE_TRANSFER", policyrow.get("BLOCK_FILE_TRANSFER_BLUETOOTH"));
                    }
                    else
                    {
                        jsonObj.put("BLOCK_BLUETOOTH_FILE_TRANSFER", false);
                    }
                }
            }
           
            return jsonObj;
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "fillFileAccessSettings method exception:", ex);
            throw ex;
        }
    }

    /**
     * Converts an interval to seconds, matching the unit case-insensitively: hours multiply by
     * 3600 and days by 86400, so 2 "DAYS" gives 172800. Any other unit text gives 0.
     */
    private Long getDurationInSeconds(Long value, String unitOfTime)
    {
        Long result = 0L;

        if (unitOfTime.equalsIgnoreCase("hours"))
        {
            result = value * 60 * 60;
        }
        else if (unitOfTime.equalsIgnoreCase("days"))
        {
            result = value * 60 * 60 * 24;
        }
        return result;
    }
    
    /**
     * Writes content to <installation dir>/dcp/<policyName>.tac and returns that path. Returns
     * null when FileUploadUtil flags the name, and also when creating the folder or writing fails,
     * in which case the error is only logged.
     */
    public String generateTAKFile(String policyName, String content) throws Exception
    {
        boolean result = false;
        String fileName = SyMUtil.getInstallationDir() + File.separator + "dcp";

        try
        {
            logger.log(Level.INFO, "generateTAKFile method invoked");

            // The dcp folder is created on first use so the write below has its parent directory.
            if (!ApiFactoryProvider.getFileAccessAPI().isFileExists(fileName))
            {
                ApiFactoryProvider.getFileAccessAPI().createDirectory(fileName);
            }
            // The name check runs before the name is joined into the path, so a flagged name never
            // reaches the file-access API.
            if (!FileUploadUtil.hasVulnerabilityInFileName(policyName)) // check for filename vulnerabilities.
            {
                fileName = fileName + File.separator + policyName + ".tac";
                ApiFactoryProvider.getFileAccessAPI().writeFile(fileName, content.getBytes());
                result = true;
            }
            else
            {
                return null;
            }
            
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "generateTAKFile method exception:", ex);
            result = false;
        }
        return (result) ? fileName : null;
    }

    /**
     * Deletes <installation dir>/dcp/<policyId>.tac, the layout generateTAKFile writes, using the
     * given id as the file name. Returns true whenever deleteFile returns without throwing, and
     * false after a logged exception.
     */
    public boolean deleteTAKFile(String policyId) throws Exception
    {
        boolean result = false;

        try
        {
            logger.log(Level.INFO, "deleteTAKFile method invoked");

            String fileName = SyMUtil.getInstallationDir() + File.separator + "dcp";
            fileName = fileName + File.separator + policyId + ".tac";

            ApiFactoryProvider.getFileAccessAPI().deleteFile(fileName);

            result = true;
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "generateTAKFile method exception:", ex);
            result = false;
        }
        return result;
    }
    
    /**
     * Flattens one temporary-access request into a JSON string with snake_case keys for policy,
     * duration, target resource, user, devices and optional file access. Any exception is logged
     * and the JSON built so far is returned, so callers may receive a partial object or "{}".
     */
    public String convertTemporaryAccessDOToJson(DataObject temporaryAccessDO) throws JSONException, DataAccessException
    {
        logger.log(Level.INFO, "convertTemporaryAccessDOToJson method invoked");

        JSONObject jsonObject = new JSONObject();
        Row policyRow;
        IWhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
        boolean isRevoked = false;

        try
        {
            if (!temporaryAccessDO.isEmpty())
            {
                // Created and modified times are divided by 1000 unconditionally, unlike the
                // duration fields below, which are divided only when above 1000.
                policyRow = temporaryAccessDO.getFirstRow("Policy");
                jsonObject.put("policy_id", policyRow.get("POLICY_ID"));
                jsonObject.put("policy_name", policyRow.get("POLICY_NAME"));
                jsonObject.put("created_time", (Long) policyRow.get("CREATED_TIME") / 1000);
                jsonObject.put("modified_time", (Long) policyRow.get("MODIFIED_TIME") / 1000);
                
                // STATUS 7 is the code getPolicyStatus labels with smp.status.revoked; a null
                // status counts as not revoked.
                if(policyRow.get("STATUS") != null && (Integer) policyRow.get("STATUS") == 7)
                {
                    isRevoked = true;
                }
                
                jsonObject.put("revoked", isRevoked);
                
                policyRow = temporaryAccessDO.getFirstRow("TemporaryAccess");
                jsonObject.put("ta_id", policyRow.get("TEMPORARY_ACCESS_ID"));
                jsonObject.put("allow_devices", policyRow.get("ALLOWED_DEVICES"));
                jsonObject.put("duration_type", policyRow.get("DURATION_TYPE"));
                // Values above 1000 are in milliseconds and are sent in seconds
                if((Long) policyRow.get("DURATION_FROM") > 1000)
                {
                    // E.g. a stored 90000 is sent as 90, while a stored 600 is sent unchanged as
                    // 600; the same rule applies to duration_to and expiry_time.
                    jsonObject.put("duration_from", (Long) policyRow.get("DURATION_FROM") / 1000);
                }
                else
                {
                    jsonObject.put("duration_from", policyRow.get("DURATION_FROM"));
                }
                if((Long) policyRow.get("DURATION_TO") > 1000)
                {
                    jsonObject.put("duration_to", (Long) policyRow.get("DURATION_TO") / 1000);
                }
                else
                {
                    jsonObject.put("duration_to", policyRow.get("DURATION_TO"));
                }
                if((Long) policyRow.get("EXPIRY_TIME") > 1000)
                {
                    jsonObject.put("expiry_time", (Long) policyRow.get("EXPIRY_TIME") / 1000);
                }
                else
                {
                    jsonObject.put("expiry_time", policyRow.get("EXPIRY_TIME"));
                }
                jsonObject.put("duration_time", policyRow.get("DURATION"));
                
                policyRow = temporaryAccessDO.getFirstRow("TempAccessToResource");
                jsonObject.put("resource_id", policyRow.get("RESOURCE_ID"));
                
                policyRow = temporaryAccessDO.getFirstRow("TempAccessToUser");
                
                // The All Users Group id is looked up by name; for that group only the name is
                // sent, while any other user or group also gets a domain from
                // getDomainNameForResourceID with argument 2.
                Long userId =  (Long) policyRow.get("USER_RESOURCE_ID");
                Long allUsersGroupID = (new ResourceDataProvider().getResourceID("All Users Group"));

                jsonObject.put("user", ResourceDataProvider.getGroupName(userId));
                if(!allUsersGroupID.equals(userId))
                {
                    jsonObject.put("domain", DCMSyMUtil.getDomainNameForResourceID(userId, 2));
                }
                
                // Only the first whitelist linked to the request supplies the device data.
                policyRow = temporaryAccessDO.getFirstRow("PolicyToWhitelistRel");
                List<HashMap<String, Object>> whiteListDeviceBeans = whiteListDataProvider.getWhiteListedDevice((Long) policyRow.get("WHITELIST_ID"));
                List<HashMap<String, Object>> whiteListDevicePatternBeans = whiteListDataProvider.getWhiteListedDevicePattern((Long) policyRow.get("WHITELIST_ID"));
                
                HashMap deviceMap = getDeviceMap(whiteListDeviceBeans);
                HashMap devicePatternMap = new HashMap();
                List<String> devicepatternList = null;

                // Groups pattern instance paths by supportedDeviceID, skipping entries whose
                // deviceInstancePath is null; a type's first path creates its list.
                for (HashMap<String, Object> whiteListDeviceBean : whiteListDevicePatternBeans)
                {
                    if (whiteListDeviceBean.get("deviceInstancePath") != null)
                    {
                        if (devicePatternMap.containsKey(whiteListDeviceBean.get("supportedDeviceID")) && devicePatternMap.get(whiteListDeviceBean.get("supportedDeviceID")) != null)
                        {
                            devicepatternList = (ArrayList) devicePatternMap.get(whiteListDeviceBean.get("supportedDeviceID"));
                            devicepatternList.add((String) whiteListDeviceBean.get("deviceInstancePath"));
                            devicePatternMap.put(whiteListDeviceBean.get("supportedDeviceID"), devicepatternList);
                        }
                        else
                        {
                            devicepatternList = new ArrayList();
                            devicepatternList.add((String) whiteListDeviceBean.get("deviceInstancePath"));
                            devicePatternMap.put(whiteListDeviceBean.get("supportedDeviceID"), devicepatternList);
                        }
                    }
                }

                // access_to_devices maps device type to the converted entries from getDeviceMap,
                // where any missing id is sent as "--".
                jsonObject.put("access_to_devices", new JSONObject(deviceMap));
                // File access is optional: when the data object has no DPTDFileAccessControl
                // table, none of the file keys and no EXT_SUPPORTED appear in the output.
                policyRow = temporaryAccessDO.containsTable("DPTDFileAccessControl") ? temporaryAccessDO.getFirstRow("DPTDFileAccessControl") : null;
                
                if (policyRow != null)
                {
                    jsonObject.put("BLOCK_COPY_FILE_FROM_USB_OPERATION", policyRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION"));
                    jsonObject.put("BLOCK_CREATE_FILE_OPERATION", policyRow.get("BLOCK_CREATE_FILE_OPERATION"));
                    jsonObject.put("BLOCK_CREATE_FILE_SIZE", policyRow.get("BLOCK_CREATE_FILE_SIZE"));
                    jsonObject.put("BLOCK_DELETE_FILE_OPERATION", policyRow.get("BLOCK_DELETE_FILE_OPERATION"));
                    jsonObject.put("BLOCK_MODIFY_FILE_OPERATION", policyRow.get("BLOCK_MODIFY_FILE_OPERATION"));
                    jsonObject.put("BLOCK_READ_FILE_OPERATION", policyRow.get("BLOCK_READ_FILE_OPERATION"));
                    jsonObject.put("BLOCK_RENAME_FILE_OPERATION", policyRow.get("BLOCK_RENAME_FILE_OPERATION"));
                    jsonObject.put("FILE_TYPE_FILTERING_ENABLED", policyRow.get("FILE_TYPE_FILTERING_ENABLED"));
                    JSONArray extnBuilder = new JSONArray();
                    // EXT_SUPPORTED is written as an empty array when the file access row exists
                    // but the FileExtensions table is absent.
                    if (temporaryAccessDO.containsTable("FileExtensions"))
                    {
                        Iterator fileXTNIterator = temporaryAccessDO.getRows("FileExtensions");
                        while (fileXTNIterator.hasNext())
                        {
                            Row fileExtRow = (Row) fileXTNIterator.next();
                            extnBuilder.put((String) fileExtRow.get("EXTENSIONS"));
                        }
                    }
                    jsonObject.put("EXT_SUPPORTED", extnBuilder);
                    
                }
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception while converting TA policy to json :", ex);
        }
        return jsonObject.toString();
    }
    
    /**
     * Delegates to the platform crypto API with the same second argument that decryptJsonData
     * passes, so the two calls form a pair.
     */
    public String encryptJsonData(String plainString)
    {
        logger.log(Level.INFO, "encryptJsonData method invoked");
        return ApiFactoryProvider.getCryptoAPI().encrypt(plainString, 9);
    }

    public String decryptJsonData(String encryptString)
    {
        logger.log(Level.INFO, "decryptJsonData method invoked");
        return ApiFactoryProvider.getCryptoAPI().decrypt(encryptString, 9);
    }
    
    /**
     * Maps a policy status code to its localized label, image and CSS class: 0 smp.status.draft, 1
     * smp.status.ytpublish, 2 smp.status.publish, 4 smp.status.agentrequest, 5 dc.common.DECLINED,
     * 6 dc.common.APPROVED, 7 smp.status.revoked. Other codes keep "--" with no image or class,
     * and a null code fails unboxing inside the try, is logged, and also gives "--".
     */
    public static StatusBean getPolicyStatus(Integer statusID)
    {
        logger.log(Level.INFO, "getPolicyStatus method invoked");
        StatusBean statusBean = new StatusBean();

        statusBean.setStatusID(statusID);
        statusBean.setStatus("--");

        try
        {
            if (statusID == 2)
            {
                logger.log(Level.FINEST, "Non Policy PUBLISHED");
                statusBean.setStatus(I18N.getMsg("smp.status.publish"));
                statusBean.setImagePath("/images/policy-active.png");
                statusBean.setClassPath("smp-status--publish");
            }
            else if (statusID == 6)
            {
                logger.log(Level.FINEST, "Non Policy APPROVED");
                statusBean.setStatus(I18N.getMsg("dc.common.APPROVED"));
                statusBean.setImagePath("/images/policy-active.png");
                statusBean.setClassPath("smp-status--publish");
            }
            else if (statusID == 0)
            {
                logger.log(Level.FINEST, "Non Policy DRAFT");
                statusBean.setStatus(I18N.getMsg("smp.status.draft"));
                statusBean.setImagePath("/images/policy-draft.png");
                statusBean.setClassPath("smp-status--draft");
            }
            else if (statusID == 1)
            {
                logger.log(Level.FINEST, "Non Policy YTP");
                statusBean.setStatus(I18N.getMsg("smp.status.ytpublish"));
                statusBean.setImagePath("/images/policy-yet-published.png");
                statusBean.setClassPath("smp-status--ytp");
            }
            else if (statusID == 4)
            {
                logger.log(Level.FINEST, "Non Policy request from agent");
                statusBean.setStatus(I18N.getMsg("smp.status.agentrequest"));
                statusBean.setImagePath("/images/policy-agent-request.png");
                statusBean.setClassPath("smp-status--request");
            }
            else if (statusID == 5)
            {
                logger.log(Level.FINEST, "Policy Declined");
                statusBean.setStatus(I18N.getMsg("dc.common.DECLINED"));
                statusBean.setImagePath("/images/policy-decline.png");
                statusBean.setClassPath("smp-status--decline");
            }
            else if (statusID == 7)
            {
                logger.log(Level.FINEST, "Policy Declined");
                statusBean.setStatus(I18N.getMsg("smp.status.revoked"));
                statusBean.setImagePath("/images/policy-decline.png");
                statusBean.setClassPath("smp-status--revoked");
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception while fetching policy status :", ex);
        }

        return statusBean;
    }
    
    /**
     * Whitelist status uses its own codes, 1 published, 2 draft and 5 yet to publish, so these
     * numbers must not be mixed with policy status codes. There is no try block, so a null code or
     * a message lookup failure propagates.
     */
    public static StatusBean getWhiteListStatus(Integer statusID)
    {
        logger.log(Level.INFO, "getWhiteListStatus method invoked");
        StatusBean statusBean = new StatusBean();

        statusBean.setStatusID(statusID);
        statusBean.setStatus("--");

        if (statusID == 1)
        {
            logger.log(Level.FINEST, "Non whitelist PUBLISHED");
            statusBean.setStatus(I18N.getMsg("smp.status.publish"));
            statusBean.setImagePath("/images/policy-active.png");
            statusBean.setClassPath("smp-status--publish");
        }
        else if (statusID == 2)
        {
            logger.log(Level.FINEST, "Non whitelist DRAFT");
            statusBean.setStatus(I18N.getMsg("smp.status.draft"));
            statusBean.setImagePath("/images/policy-draft.png");
            statusBean.setClassPath("smp-status--draft");
        }
        else if (statusID == 5)
        {
            logger.log(Level.FINEST, "Non whitelist YTP");
            statusBean.setStatus(I18N.getMsg("smp.status.ytpublish"));
            statusBean.setImagePath("/images/policy-yet-published.png");
            statusBean.setClassPath("smp-status--ytp");
        }

        return statusBean;
    }

    /**
     * System policy status: 0 maps to smp.dcm.not_applied and 1 to smp.dcm.applied, each with a
     * CSS class but no image; other codes keep "--", and errors inside are logged rather than
     * thrown.
     */
    public static StatusBean getSystemPolicyStatus(Integer statusID) throws Exception
    {
        logger.log(Level.INFO, "getSystemPolicyStatus method invoked");
        StatusBean statusBean = new StatusBean();

        statusBean.setStatusID(statusID);
        statusBean.setStatus("--");

        try
        {
            if (statusID == 0)
            {
                statusBean.setStatus(I18N.getMsg("smp.dcm.not_applied"));
                statusBean.setClassPath("smp-status--draft");
            }
            else if (statusID == 1)
            {
                statusBean.setStatus(I18N.getMsg("smp.dcm.applied"));
                statusBean.setClassPath("smp-status--publish");
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception while fetching system policy status :", ex);
        }

        return statusBean;
    }
    
    /**
     * Same codes as getSystemPolicyStatus, but 1 uses smp.dcm.applied_success, and exceptions
     * propagate because there is no try block.
     */
    public static StatusBean getSystemPolicyFilterStatus(Integer statusID) throws Exception
    {
        logger.log(Level.INFO, "getSystemPolicyStatus method invoked");
        StatusBean statusBean = new StatusBean();

        statusBean.setStatusID(statusID);
        statusBean.setStatus("--");

        if (statusID == 0)
        {
            statusBean.setStatus(I18N.getMsg("smp.dcm.not_applied"));
            statusBean.setClassPath("smp-status--draft");
        }
        else if (statusID == 1)
        {
            statusBean.setStatus(I18N.getMsg("smp.dcm.applied_success"));
            statusBean.setClassPath("smp-status--publish");
        }

        return statusBean;
    }
    
    /**
     * 0 gives dc.common.NORMAL and 1 gives smp.dcm.ENCRYPTED; any other code, a null code or a
     * lookup failure leaves "--".
     */
    public static String getWhiteListEncryptStatus(Integer typeID)
    {
        logger.log(Level.INFO, "getWhiteListEncryptStatus method invoked");
        String type = "--";

        try
        {
            if (typeID == 0)
            {
                logger.log(Level.FINEST, "Non encrypted whitelist");
                type = I18N.getMsg("dc.common.NORMAL");
            }
            else if (typeID == 1)
            {
                logger.log(Level.FINEST, "encrypted whitelist");
                type = I18N.getMsg("smp.dcm.ENCRYPTED");
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception while fetching Whitelist encryption status :", ex);
        }

        return type;
    }
    
    /**
     * Temporary-access duration type: 1 gives the fixed label and 2 the window label, the same
     * codes getTAMailBody uses to choose a preset duration or a from-to range.
     */
    public static String getTADurationType(Integer typeID)
    {
        logger.log(Level.INFO, "getWhiteListEncryptStatus method invoked");
        String type = "--";

        try
        {
            if (typeID == 2)
            {
                logger.log(Level.FINEST, "TA window type");
                type = I18N.getMsg("smp.dcm.ta.duration.type.window");
            }
            else if (typeID == 1)
            {
                logger.log(Level.FINEST, "TA fixed type");
                type = I18N.getMsg("smp.dcm.ta.duration.type.fixed");
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception while fetching Temp access duration status :", ex);
        }

        return type;
    }
    
    /**
     * Returns an unsaved Filter row with placeholder values: branch id "-1" and "--" for both
     * domain name and branch label.
     */
    public Row setFilterRow()
    {
        logger.log(Level.INFO, "setFilterRow method invoked");

        String domainName = "--";
        String branchLabel = "--";
        String branchId = "-1";

        Row filterRow = new Row("Filter");

        filterRow.set("FILTER_TYPE_VALUE", branchId);
        filterRow.set("DOMAIN_NETBIOS_NAME", domainName);
        filterRow.set("BRANCH_LABEL", branchLabel);

        return filterRow;
    }

    /**
     * Accepts only a non-blank file name with a csv extension, compared case-insensitively, and a
     * size above 0; e.g. "devices.CSV" of 200 bytes passes, while "devices.txt" or an empty csv
     * throws BAD_REQUEST. It returns true on success and never returns false.
     */
    public boolean validateDIPFile(UploadedFileItem formFile) throws DCAPIException
    {
        logger.log(Level.INFO, "validate Image File");
        // A null or whitespace-only name means nothing was uploaded, and this is reported before
        // the extension check.
        if (formFile.getFileName() != null && !formFile.getFileName().trim().equalsIgnoreCase(""))
        {
            if (!FilenameUtils.getExtension(formFile.getFileName()).equalsIgnoreCase("csv"))
            {
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Uploaded file is not a valid csv");
            }
            // Size is checked after the extension, so an empty "devices.txt" is reported as not a
            // valid csv rather than as empty.
            if (formFile.getFileSize() <= 0)
            {
                logger.log(Level.WARNING, " File is empty;");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Uploaded file is empty");
            }
        }
        else
        {
            logger.log(Level.INFO, "No file uploaded");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "No file uploaded");
        }
        return true;
    }
    
    /**
     * Parses an uploaded CSV of device identifiers into whitelist device beans of device type
     * typeId. The header row picks the layout: Windows needs DEVICE_TYPE, PARENT_INSTANCE_ID and
     * DEVICE_INSTANCE_ID, Mac needs DEVICE_TYPE, VENDOR_ID, PRODUCT_ID and SERIAL_NUMBER, and
     * CUSTOM_DEVICE_NAME is optional. Rows of other types, rows with no usable ids and rows with
     * no matching supported device are skipped. A header-only file returns null, not an empty
     * list.
     */
    public List<WhiteListDeviceBean> processUploadedDIPFile(File file, Long customerID, Integer typeId) throws Exception
    {
        logger.log(Level.INFO, "processUploadedDIPFile method invoked");

        List<WhiteListDeviceBean> whiteListDeviceBeans = null;

        FileReader fileReader = new FileReader(file);
        BufferedReader bufferedReader = new BufferedReader(fileReader);

        UEMSCSVReader csvReader = new UEMSCSVReader(bufferedReader);
        List<String[]> fileData = csvReader.readAll();
        boolean hasCustomDeviceName = false;

        int winHeaderLength = 0;
        int macHeaderLength = 0;

        if (fileData != null && fileData.size() >= 1)
        {

            String headers[] = fileData.get(0);

            // Three to five columns are accepted before names are checked, spanning the bare
            // Windows layout (3) up to the Mac layout with a custom name (5).
            if (headers != null && (headers.length >= 3 && headers.length <= 5))
            {
                logger.log(Level.FINEST, "File header fetched");

                HashMap<String, Integer> headerMap = new HashMap();

                for (int i = 0; i < headers.length; i++)
                {
                    // Header names are trimmed and mapped to their column index, so columns may
                    // appear in any order; a repeated name keeps the later index.
                    headerMap.put(headers[i].trim(), i);
                }

                // When one header row satisfies both layouts, Windows wins in the osType choice
                // and in row parsing below.
                boolean isWindows = ((headerMap.containsKey("DEVICE_TYPE")) && (headerMap.containsKey("PARENT_INSTANCE_ID")) && (headerMap.containsKey("DEVICE_INSTANCE_ID")));
                boolean isMac = ((headerMap.containsKey("DEVICE_TYPE")) && (headerMap.containsKey("VENDOR_ID")) && (headerMap.containsKey("PRODUCT_ID")) && (headerMap.containsKey("SERIAL_NUMBER")));

                // Neither layout matched, so the file is rejected before any data row is read.
                if (!(isWindows || isMac))
                {
                    logger.log(Level.WARNING, "File headers mismatch. win and mac");
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Header value mismatch. Expected headers in file:");
                }

                hasCustomDeviceName = headerMap.containsKey("CUSTOM_DEVICE_NAME");

                // Expected column counts per layout; e.g. Windows headers with CUSTOM_DEVICE_NAME
                // must total 4 columns and Mac headers 5.
                if (hasCustomDeviceName)
                {
                    winHeaderLength = 4;
                    macHeaderLength = 5;
                }
                else
                {
                    winHeaderLength = 3;
                    macHeaderLength = 4;
                }

                // Column counts are checked against the detected layout; e.g. the three Windows
                // columns plus an unknown fourth give length 4, which equals the Mac length
                // without a custom name while isMac is false, so the file is rejected.
                if (headers.length == winHeaderLength && !isWindows)
                {
                    logger.log(Level.WARNING, "File headers mismatch.");
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Header value mismatch. Expected headers in file:DEVICE_TYPE,PARENT_INSTANCE_ID");
                }
                else if (headers.length == macHeaderLength && !isMac)
                {
                    logger.log(Level.WARNING, "File headers mismatch.");
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "Header value mismatch. Expected headers in file:DEVICE_TYPE,VENDOR_ID,PRODUCT_ID,SERIAL_NUMBER");
                }

                // The list is created only when data rows exist, which is why a header-only file
                // returns null.
                if (fileData.size() > 1)
                {
                    whiteListDeviceBeans = new ArrayList();
                }

                int osType = 0;

                if (isWindows)
                {
                    osType = 1;
                }
                else if (isMac)
                {
                    osType = 2;
                }

                // Supported devices for typeId are loaded once for the whole file;
                // getWhitelistDetailsWithPriority later picks the one whose priority equals a
                // row's DEVICE_TYPE.
                List<HashMap<String, Object>> supportedDeviceList = new DCMDataProvider().getSupportedDevices(Boolean.FALSE, 0, typeId);

                for (int iterator = 1; iterator < fileData.size(); iterator++)
                {
                    logger.log(Level.FINEST, "File data row {0} fetched", new Object[]
                    {
                        iterator
                    });

                    // The headers variable is reused to hold the current data row's cells, while
                    // headerMap still gives the column positions.
                    headers = fileData.get(iterator);

                    Properties deviceProp = new Properties();

                    if (isWindows)
                    {
                        boolean dip = false;
                        // Cells are trimmed and XML-unescaped, so entity text such as "&amp;"
                        // inside an instance path becomes "&".
                        String parentInstancePath = StringEscapeUtils.unescapeXml(headers[headerMap.get("PARENT_INSTANCE_ID")].trim());
                        String deviceInstancePath = StringEscapeUtils.unescapeXml(headers[headerMap.get("DEVICE_INSTANCE_ID")].trim());

                        deviceProp.put("PARENTID", parentInstancePath);
                        deviceProp.put("DIP", deviceInstancePath);

                        // Ids are first derived from the parent instance path; if DIPUtil finds no
                        // vendor, or a vendor but no product, all three ids are derived from the
                        // device instance path instead, which must then be non-empty.
                        String vendorID = DIPUtil.convertDIPtoVendorID(parentInstancePath);
                        String productID = "";
                        String serialNo = "";

                        if (!vendorID.isEmpty())
                        {
                            productID = DIPUtil.convertDIPtoProductID(parentInstancePath);

                            if (!productID.isEmpty())
                            {
                                serialNo = DIPUtil.convertDIPtoSerialNo(parentInstancePath);
                            }
                            else
                            {
                                dip = true;
                            }
                        }
                        else
                        {
                            dip = true;
                        }

                        if (dip)
                        {
                            if (deviceInstancePath.isEmpty())
                            {
                                logger.log(Level.WARNING, "processUploadedDIPFile Provided deviceInstancePath is not a valid");
                                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "deviceInstancePath can't not be empty");
                            }

                            // All three ids are re-derived here, replacing a vendor id that was
                            // found in the parent path when its product was missing.
                            vendorID = DIPUtil.convertDIPtoVendorID(deviceInstancePath);
                            productID = DIPUtil.convertDIPtoProductID(deviceInstancePath);
                            serialNo = DIPUtil.convertDIPtoSerialNo(deviceInstancePath);
                        }

                        deviceProp.put("VENDORID", vendorID);
                        deviceProp.put("PRODID", productID);
                        // An empty serial falls back to the whole parent instance path, so Windows
                        // rows always send a non-empty serial when that path is non-empty.
                        deviceProp.put("SERIALNO", (serialNo.isEmpty()) ? parentInstancePath : serialNo);
                    }
                    else if (isMac)
                    {
                        deviceProp.put("VENDORID", headers[headerMap.get("VENDOR_ID")].trim());
                        deviceProp.put("PRODID", headers[headerMap.get("PRODUCT_ID")].trim());
                        deviceProp.put("SERIALNO", headers[headerMap.get("SERIAL_NUMBER")].trim());
                    }

                    if (hasCustomDeviceName)
                    {
                        // The custom name is passed in deviceProp under CDN; a null cell becomes
                        // an empty string.
                        deviceProp.put("CDN", (headers[headerMap.get("CUSTOM_DEVICE_NAME")] != null) ? headers[headerMap.get("CUSTOM_DEVICE_NAME")].trim() : "");
                    }

                    // A row counts as empty only when vendor, product and serial are each "" or
                    // "--", the placeholder convertDeviceKeys writes; e.g. vendor "0781" with
                    // blank product and serial is kept.
                    boolean isIDEmpty = ((deviceProp.get("VENDORID").equals("") || deviceProp.get("VENDORID").equals("--")) && (deviceProp.get("PRODID").equals("") || deviceProp.get("PRODID").equals("--")) && (deviceProp.get("SERIALNO").equals("") || deviceProp.get("SERIALNO").equals("--")));

                    // DEVICE_TYPE must parse as an integer; a non-numeric cell throws
                    // NumberFormatException out of the method, failing the whole upload.
                    if (Integer.parseInt(headers[headerMap.get("DEVICE_TYPE")].trim()) == typeId && !isIDEmpty)
                    {
                        // DEVICE_TYPE is passed as the priority, so a row's type selects the
                        // supported device whose priority equals it, and a null result drops the
                        // row.
                        WhiteListDeviceBean whiteListDeviceBean = getWhitelistDetailsWithPriority(osType, Integer.parseInt(headers[headerMap.get("DEVICE_TYPE")].trim()), customerID, supportedDeviceList, deviceProp);
                        if (whiteListDeviceBean != null)
                        {
                            whiteListDeviceBeans.add(whiteListDeviceBean);
                        }
                    }
                }
            }
            else
            {
                logger.log(Level.WARNING, "File don't have necessary headers.");
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "File don't have necessary headers.");
            }
        }
        else
        {
            logger.log(Level.WARNING, "File has no valid content");
            throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.INCORRECT_REQUEST_DATA, "File has no valid content");
        }

        return whiteListDeviceBeans;
    }

    /**
     * Returns the id of the first supported device whose raw name or localized name contains
     * deviceType as a substring, or 0 when none match; list order decides when several names
     * contain the same text.
     */
    public Long getDeviceTypeID(String deviceType, List<SupportedDeviceBean> supportedDeviceList) throws Exception
    {
        logger.log(Level.INFO, "getDeviceTypeID method invoked");

        for (SupportedDeviceBean supportedDeviceBean : supportedDeviceList)
        {
            if (supportedDeviceBean.getDeviceName().contains(deviceType) || I18N.getMsg(supportedDeviceBean.getDeviceName()).contains(deviceType))
            {
                logger.log(Level.FINEST, "DeviceType:{0} ID: {1}", new Object[]
                {
                    deviceType, supportedDeviceBean.getDeviceID()
                });
                return supportedDeviceBean.getDeviceID();
            }
        }

        return 0L;
    }

    /**
     * Returns a bean for the first supported device whose priority equals the given value, or null
     * when none does; the loop returns on the first match, so later entries are never examined.
     * Trusted type is always 0 and the hex ids and serial are upper-cased, e.g. "abc1" becomes
     * "ABC1".
     */
    public WhiteListDeviceBean getWhitelistDetailsWithPriority(int osType, int priority, Long customerID, List<HashMap<String, Object>> supportedDeviceList, Properties deviceProp) throws Exception
    {
        WhiteListDeviceBean whiteListDeviceBean = null;
        logger.log(Level.INFO, "getWhitelistDetailsWithPriority method invoked");
        DeviceAuditUtil deviceAuditUtil = new DeviceAuditUtil();

        for (HashMap<String, Object> supportedDeviceBean : supportedDeviceList)
        {
            if (((Integer) supportedDeviceBean.get("priority")) != priority)
            {
                continue;
            }

            whiteListDeviceBean = new WhiteListDeviceBean();

            logger.log(Level.FINEST, "DeviceType:{0} ID: {1}", new Object[]
            {
                priority, supportedDeviceBean.get("priority")
            });

            // Agent data, device instance id and custom device name come from DeviceAuditUtil's
            // lookup for this device, customer and OS type; missing values default to false, 0 and
            // "".
            Properties properties = deviceAuditUtil.getDeviceInstanceIDState(deviceProp, customerID, osType);

            whiteListDeviceBean.setSupportedDeviceID((Long) supportedDeviceBean.get("supportedDeviceID"));
            whiteListDeviceBean.setAgentData((properties.get("agentData") != null) ? (Boolean) properties.get("agentData") : false);
            whiteListDeviceBean.setDeviceName((String) supportedDeviceBean.get("deviceName"));
            whiteListDeviceBean.setDeviceInstanceID((properties.get("devInstID") != null) ? (Long) properties.get("devInstID") : 0L);
            whiteListDeviceBean.setTrustedType(0);
            whiteListDeviceBean.setCustomDeviceName((properties.get("customDeviceName") != null) ? properties.get("customDeviceName").toString() : "");
            // The parent instance path is kept only for osType 1, the Windows layout; Mac beans
            // get an empty string.
            whiteListDeviceBean.setParentDeviceInstancePath(((osType == 1) ? (String) deviceProp.get("PARENTID") : ""));
            whiteListDeviceBean.setProductHexID(deviceProp.get("PRODID").toString().toUpperCase());
            whiteListDeviceBean.setVendorHexID(deviceProp.get("VENDORID").toString().toUpperCase());
            whiteListDeviceBean.setSerialNumber(deviceProp.get("SERIALNO").toString().toUpperCase());
            return whiteListDeviceBean;
        }
        return whiteListDeviceBean;
    }
    
    /**
     * Regenerates the device policy JSON for each id under the current customer; the first failure
     * is logged and rethrown, leaving later ids unprocessed. An empty list does nothing.
     */
    public void validateWLandGeneratePolicyJSON(List<Long> policyIds) throws Exception
    {
        logger.log(Level.INFO, "validateWLandGeneratePolicyJSON method invoked");
        try
        {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            if (policyIds.size() > 0)
            {
                for (Long policyId : policyIds)
                {
                    generateDevicePolicyJSON(policyId, customerID);
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while validateWLandGeneratePolicyJSON method invocation :", e);
            throw e;
        }
    }
    
    /**
     * Thin wrapper over DeviceAuditUtil.generateDeviceAuditJSON that logs and rethrows any
     * failure.
     */
    public void generateDeviceAuditJSON(Long customerID) throws Exception
    {
        logger.log(Level.INFO, "generateDeviceAuditJSON method invoked");

        try
        {
            new DeviceAuditUtil().generateDeviceAuditJSON(customerID);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while validateWLandGeneratePolicyJSON method invocation :", e);
            throw e;
        }
    }
    
    /**
     * Returns DeviceAuditUtil's result for the file audit JSON; failures are logged and rethrown.
     */
    public boolean generateFileAuditJSON(Long customerID) throws Exception
    {
        logger.log(Level.INFO, "generateFileAuditJSON method invoked");

        try
        {
            return new DeviceAuditUtil().generateFileAuditJSON(customerID);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while validateWLandGeneratePolicyJSON method invocation :", e);
            throw e;
        }
    }
    
    /**
     * Builds the UI summary of one device policy. Device buckets, autorun, alert and audit text
     * come from the policy rows; file access lines need the -5 marker that
     * fillDeviceStatusInSystemSummary stores when supported device 2 is allowed; the Bluetooth
     * line needs platform 1 and Bluetooth among allowed devices; file shadow details need the
     * Settings_Admin role.
     */
    public SystemSummaryBean getPolicySummary(Long policyId, Long loginId) throws Exception
    {
        logger.log(Level.INFO, "getPolicySummary method invoked");
        SystemSummaryBean systemSummaryBean = new SystemSummaryBean();
        Boolean isBluetoothEnabled = false;
        Boolean isFileControlEnabled = false;

        try
        {
            
            systemSummaryBean.setId(policyId);

            DataObject policyDataObject = new DCMDataProvider().getDevicePolicyDataObject(policyId, "Device");

            if (policyDataObject != null && !policyDataObject.isEmpty())
            {
                // Order matters: the device step stores MaxAllowedFileSize -5 and the comma-joined
                // allowed names that the two flags below read.
                systemSummaryBean = fillDeviceStatusInSystemSummary(systemSummaryBean, policyDataObject.getRow("DevicePolicy"));
                systemSummaryBean = fillAutorunStatusInSystemSummary(systemSummaryBean, policyDataObject.getRow("DevicePolicy"));
                systemSummaryBean = fillAlertStatusInSystemSummary(systemSummaryBean, policyDataObject.getFirstRow("SMPAgentAlertSetting"));
                systemSummaryBean = fillAuditStatusInSystemSummary(systemSummaryBean, policyDataObject.getFirstRow("SMPAuditSetting"));

                // -5 is a marker, not a size; fillFileAccessSettingsInSystemSummary later replaces
                // it with the row's BLOCK_CREATE_FILE_SIZE or 0.
                isFileControlEnabled = (systemSummaryBean.getMaxAllowedFileSize() != null && systemSummaryBean.getMaxAllowedFileSize() == -5L);
                // Bluetooth is detected by searching the comma-joined allowed names for the
                // localized smp.dcm.bluetooth text, so the match uses whatever text I18N returns
                // for both.
                isBluetoothEnabled = (systemSummaryBean.getUnblockedDevice() != null && !systemSummaryBean.getUnblockedDevice().isEmpty() && systemSummaryBean.getUnblockedDevice().contains(I18N.getMsg("smp.dcm.bluetooth")));

                Integer platformID = (Integer) policyDataObject.getFirstValue("Policy", "PLATFORM_ID");
                
                if (policyDataObject.containsTable("DPFileAccessControl") && isFileControlEnabled)
                {
                    systemSummaryBean = fillFileAccessSettingsInSystemSummary(systemSummaryBean, policyDataObject);
                }
                else{
                    // Without file control the list is set empty, and the Bluetooth step below may
                    // still append to it.
                    List<String> fileAccessSettings = new ArrayList<>();
                    systemSummaryBean.setFileAccessSettings(fileAccessSettings);
                }
                if (platformID != null && platformID == 1 && isBluetoothEnabled)
                {
                    Row fileAcessRow = policyDataObject.getRow("DPFileAccessControl");
                    if (fileAcessRow != null)
                    {
                        Boolean isFileTransferDisabled = (Boolean) fileAcessRow.get("BLOCK_FILE_TRANSFER_BLUETOOTH");
                        systemSummaryBean.setFileAccessSettings(fillFileAccessSummaryForBluetooth(systemSummaryBean.getFileAccessSettings(), isFileTransferDisabled));
                    }
                }
                // Users outside Settings_Admin get an empty FileShadowSettingsBean rather than
                // null, so the response shape stays the same.
                if (DMUserHandler.isUserInRole(loginId, "Settings_Admin"))
                {
                    FileShadowSettingsBean fileShadowSettings = fillFileShadowSettingsFromDO(policyDataObject);
                    systemSummaryBean.setFileShadowSettings(fileShadowSettings);
                }
                else
                {
                    systemSummaryBean.setFileShadowSettings(new FileShadowSettingsBean());
                }

            }
            
            // Runs even when the policy object was null or empty; fillDeviceStatusInSystemSummary
            // removes no whitelists, so every whitelist the provider returns is kept, unlike in
            // getSystemPolicySummary.
            systemSummaryBean.fillWhiteListsFromMap(new WhiteListDataProvider().fillWhiteListFromDO(policyDataObject));
            
            // Policy summaries always carry an empty users list.
            systemSummaryBean.setUsers(new ArrayList());

            return systemSummaryBean;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while getPolicySummary method invocation :", e);
            throw e;
        }
    }

    /**
     * Builds the live summary for one computer: whitelists, users and per-device statuses first,
     * then file access, Bluetooth, file shadow and autorun details. Autorun and file size are read
     * from FileAccessControl only when the -5 marker is set; otherwise autorun 0 lists both CD and
     * DD autorun as enabled and the size is 0.
     */
    public SystemSummaryBean getSystemPolicySummary(Long resourceId) throws Exception
    {
        logger.log(Level.INFO, "getSystemPolicySummary method invoked");
        SystemSummaryBean systemSummaryBean = new SystemSummaryBean();

        try
        {
            int autorunState = 0;
            Long maxAllowedFileSize = 0L;
            Boolean isFileControlEnabled = false;
            
            List<String> fileAccessCtrl = new ArrayList();
            List<String> allowedFileExtn = new ArrayList();
            Boolean isBluetoothEnabled = false;

            systemSummaryBean.setId(resourceId);

            int platformID = new SMPDataProviderUtil().getPlatFormIdForResource(systemSummaryBean.getId());

            /* Fill all whiteLists Associated to the resource */
            List<HashMap<String, Object>> whiteListProps = new WhiteListDataProvider().getResourceWhitelists(resourceId);

            // Whitelists must be filled before fillDevicesInSystemSummary, which removes those
            // whose device type is allowed on this computer, except device type 2.
            systemSummaryBean.fillWhiteListsFromMap(whiteListProps);

            /* Fill all users belonging to resource */
            systemSummaryBean = fillUsersInSystemSummary(systemSummaryBean);

            // Sets the device buckets and, when a device named smp.dcm.removablestoragedevice is
            // allowed, the -5 marker tested on the next line.
            systemSummaryBean = fillDevicesInSystemSummary(systemSummaryBean, platformID);

            isFileControlEnabled = (systemSummaryBean.getMaxAllowedFileSize() != null && systemSummaryBean.getMaxAllowedFileSize() == -5L);
            isBluetoothEnabled = (systemSummaryBean.getUnblockedDevice() != null && !systemSummaryBean.getUnblockedDevice().isEmpty() && systemSummaryBean.getUnblockedDevice().contains(I18N.getMsg("smp.dcm.bluetooth")));

            DCMDataProvider dcmDataProvider = new DCMDataProvider();
            DataObject policyDataObject = dcmDataProvider.getSystemPolicyDetails(resourceId);

            // A FileAccessControl row is expected whenever the object is non-empty and the marker
            // is set, since it is read without a null check.
            if (!policyDataObject.isEmpty() && isFileControlEnabled)
            {
                Row fileAcessRow = policyDataObject.getRow("FileAccessControl");
                autorunState = (Integer) fileAcessRow.get("DISABLE_AUTORUN");
                Boolean isReadOnly = (Boolean) fileAcessRow.get("ENABLE_READONLY");
                Boolean isCreateDisabled = (Boolean) fileAcessRow.get("BLOCK_CREATE_FILE_OPERATION");
                Boolean isFileCopyPrevented = (Boolean) fileAcessRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION");
                Boolean allowEncrypted = (Boolean) fileAcessRow.get("ALLOW_ENCRYPTED_DEVICE");
                Boolean isFileTransferDisabled = (Boolean) fileAcessRow.get("BLOCK_FILE_TRANSFER_BLUETOOTH");
                systemSummaryBean.setAllowEncrypted(allowEncrypted);

                Iterator iterator = policyDataObject.getRows("FileExtensions");

                while (iterator.hasNext())
                {
                    Row fileExtnRow = (Row) iterator.next();
                    if (fileExtnRow.get("EXTENSIONS") != null)
                    {
                        allowedFileExtn.add((String) fileExtnRow.get("EXTENSIONS"));
                    }
                }

                Boolean fileExtensionsProvided = (allowedFileExtn.size() > 0);
                fileAccessCtrl = fillFileAccessSummary(isReadOnly, isCreateDisabled, isFileCopyPrevented, fileExtensionsProvided, platformID);
                
                // The size is taken only when file creation is blocked; otherwise the summary
                // reports 0 even if a size is stored.
                if(isCreateDisabled)
                {
                    maxAllowedFileSize = (fileAcessRow.get("BLOCK_CREATE_FILE_SIZE") != null) ? (Long)fileAcessRow.get("BLOCK_CREATE_FILE_SIZE") : 0L;
                }
            }
            
            // Set before the Bluetooth step because that step appends to this same list object.
            systemSummaryBean.setFileAccessSettings(fileAccessCtrl);

            // policyDataObject is read here even when file control was off, so the Bluetooth line
            // can appear without the other file access lines.
            if (platformID == 1 && isBluetoothEnabled)
            {
                Row fileAcessRow = policyDataObject.getRow("FileAccessControl");
                if (fileAcessRow != null)
                {
                    Boolean isFileTransferDisabled = (Boolean) fileAcessRow.get("BLOCK_FILE_TRANSFER_BLUETOOTH");
                    systemSummaryBean.setFileAccessSettings(fillFileAccessSummaryForBluetooth(systemSummaryBean.getFileAccessSettings(), isFileTransferDisabled));
                }
            }
            
            // Shadow settings come from a separate query; they are null when no FileShadowConfig
            // row with a size exists.
            DataObject fileShadowDataObject = dcmDataProvider.getSystemFileShadowDetails(resourceId);
            FileShadowSettingsBean fileShadowSettings = fillFileShadowSettingsFromDO(fileShadowDataObject);

            systemSummaryBean.setFileShadowSettings(fileShadowSettings);
            // Overwrites the -5 marker set earlier with the real size or 0.
            systemSummaryBean.setMaxAllowedFileSize(maxAllowedFileSize);
            systemSummaryBean.setFileExtensions(allowedFileExtn);
            systemSummaryBean.setAutorunSettings(fillAutorunStatus(autorunState));

            return systemSummaryBean;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while getSystemPolicySummary method invocation :", e);
            throw e;
        }
    }

    /**
     * Per-user variant for one computer: device statuses come from the user's
     * ResourceUserToDeviceStatusRel rows, which override each supported device's default
     * statusCode, and policy, whitelist and shadow data are read for the resource and user pair.
     * Unlike the computer-level summary, the file size is taken whenever file control is on, not
     * only when creation is blocked.
     */
    public SystemUserSummaryBean getSystemPolicySummary(Long resourceId, Long userId) throws Exception
    {
        logger.log(Level.INFO, "getSystemPolicySummary method invoked");
        SystemUserSummaryBean systemUserSummaryBean = new SystemUserSummaryBean();

        try
        {
            Boolean isFileControlEnabled = false;
            Boolean isBluetoothEnabled = false;
            IDCMDataProvider idcmDataProvider = new DCMDataProvider();
            List<String> fileAccessCtrl = new ArrayList();
            List<String> allowedFileExtn = new ArrayList();
            systemUserSummaryBean.setId(resourceId);
            
            int platformID = new SMPDataProviderUtil().getPlatFormIdForResource(systemUserSummaryBean.getId());
            // Default entries for each supported device of the platform; their statusCode values
            // are replaced below where the user has a stored status.
            List<HashMap<String, Object>> supportedDeviceBeans = idcmDataProvider.getSupportedDevices(Boolean.FALSE, platformID);            
            int autorunState = 0;
            Long maxAllowedFileSize = 0L;

            logger.log(Level.INFO, "Getting device status for each devicetype for the user in that machine");
            DataObject dataObject = idcmDataProvider.getSystemUserDeviceStatus(resourceId, userId);

            logger.log(Level.INFO, "Fetch all whiteLists Associated to the resource");
            List<HashMap<String, Object>> whiteList = new WhiteListDataProvider().getResourceUserWhitelists(resourceId, userId);
            systemUserSummaryBean.fillWhiteListsFromMap(whiteList);

            logger.log(Level.INFO, "Fetch all policies Associated to the resource");
            DataObject policyDataObject = idcmDataProvider.getSystemUserPolicyDetails(resourceId, userId);

            logger.log(Level.INFO, "Fetch all policies where the particular user is excluded");
            
            logger.log(Level.INFO, "Fill device status fetched for the user is machine DB data");
            if (dataObject != null && !dataObject.isEmpty())
            {
                for (HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans)
                {
                    Criteria criteria = new Criteria(Column.getColumn("ResourceUserToDeviceStatusRel", "SUPPORTED_DEVICE_TYPE_ID"), supportedDeviceBean.get("supportedDeviceID"), QueryConstants.EQUAL);
                    Row row = dataObject.getRow("ResourceUserToDeviceStatusRel", criteria);
                    if(row != null)
                    {
                        logger.log(Level.INFO, "SDID:{0} : {1}", new Object[]
                        {
                            supportedDeviceBean.get("supportedDeviceID"), row.get("STATUS_ID")
                        });
                        
                        // STATUS_ID is stored as Long here, while fillDevicesInSystemSummary
                        // stores Integer; fillDevicesInSystemUserSummary parses through toString,
                        // so either type works.
                        supportedDeviceBean.put("statusCode", (row.get("STATUS_ID") != null)? Long.parseLong(row.get("STATUS_ID").toString()) : supportedDeviceBean.get("statusCode") );
                    }
                }
            }

            // Whitelists were filled above, so this step can drop those for allowed device types.
            systemUserSummaryBean = fillDevicesInSystemUserSummary(supportedDeviceBeans, systemUserSummaryBean);

            isFileControlEnabled = (systemUserSummaryBean.getMaxAllowedFileSize() != null && systemUserSummaryBean.getMaxAllowedFileSize() == -5L);
            isBluetoothEnabled = (systemUserSummaryBean.getUnblockedDevice() != null && !systemUserSummaryBean.getUnblockedDevice().isEmpty() && systemUserSummaryBean.getUnblockedDevice().contains(I18N.getMsg("smp.dcm.bluetooth")));

            if (!policyDataObject.isEmpty() && isFileControlEnabled)
            {
                Row fileAcessRow = policyDataObject.getRow("FileAccessControl");
                autorunState = (Integer) fileAcessRow.get("DISABLE_AUTORUN");
                Boolean isReadOnly = (Boolean) fileAcessRow.get("ENABLE_READONLY");
                Boolean isCreateDisabled = (Boolean) fileAcessRow.get("BLOCK_CREATE_FILE_OPERATION");
                Boolean isFileCopyPrevented = (Boolean) fileAcessRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION");
                Boolean allowEncrypted = (Boolean) fileAcessRow.get("ALLOW_ENCRYPTED_DEVICE");
                systemUserSummaryBean.setAllowEncrypted(allowEncrypted);

                Iterator iterator = policyDataObject.getRows("FileExtensions");

                while (iterator.hasNext())
                {
                    Row fileExtnRow = (Row) iterator.next();
                    if (fileExtnRow.get("EXTENSIONS") != null)
                    {
                        allowedFileExtn.add((String) fileExtnRow.get("EXTENSIONS"));
                    }
                }

                Boolean fileExtensionProvided = (allowedFileExtn.size() > 0);
                fileAccessCtrl = fillFileAccessSummary(isReadOnly, isCreateDisabled, isFileCopyPrevented, fileExtensionProvided, platformID);
                maxAllowedFileSize = (fileAcessRow.get("BLOCK_CREATE_FILE_SIZE") != null) ? (Long)fileAcessRow.get("BLOCK_CREATE_FILE_SIZE") : 0L;
            }
            DataObject fileShadowDataObject = new DCMDataProvider().getSystemUserFileShadowDetails(resourceId, userId);
            FileShadowSettingsBean fileShadowSettings = fillFileShadowSettingsFromDO(fileShadowDataObject);
            
            systemUserSummaryBean.setFileShadowSettings(fileShadowSettings);
            // Autorun stays 0 unless file control was on, which lists both CD and DD autorun as
            // enabled.
            systemUserSummaryBean.setAutorunSettings(fillAutorunStatus(autorunState));
            systemUserSummaryBean.setFileAccessSettings(fileAccessCtrl);
            systemUserSummaryBean.setFileExtensions(allowedFileExtn);
            systemUserSummaryBean.setMaxAllowedFileSize(maxAllowedFileSize);
            // The Bluetooth line is appended after setFileAccessSettings, to the list already
            // stored on the bean.
            if(platformID == 1 && isBluetoothEnabled)
            {
                Row fileAcessRow = policyDataObject.getRow("FileAccessControl");
                if (fileAcessRow != null)
                {
                    Boolean isFileTransferDisabled = (Boolean) fileAcessRow.get("BLOCK_FILE_TRANSFER_BLUETOOTH");
                    systemUserSummaryBean.setFileAccessSettings(fillFileAccessSummaryForBluetooth(systemUserSummaryBean.getFileAccessSettings(), isFileTransferDisabled));
                }
            }

            return systemUserSummaryBean;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while getSystemPolicySummary method invocation :", e);
            throw e;
        }
    }
    
    /**
     * Builds a MailDetails from the server SMTP properties and the bean: sender address and
     * display name come from mail.fromAddress and mail.fromName, recipients, subject, body and
     * attachments from the bean, and readAttachmentsFromDFS is set to true in the additional
     * parameters. Errors are logged and rethrown.
     */
    public MailDetails getMailObject(TAMailBean mailBean) throws Exception
    {
        MailDetails mailDetails = null;
        try
        {
            Properties smtpProps = ApiFactoryProvider.getMailSettingAPI().getMailServerDetailsProps();
            logger.log(Level.INFO, "smtpConfigBean received: From: {0} , To: {1}", new Object[]
            {
                 smtpProps.getProperty("mail.fromAddress"),  mailBean.getToAddress()
            }); 
            mailDetails = new MailDetails( smtpProps.getProperty("mail.fromAddress"), mailBean.getToAddress());
            logger.log(Level.INFO, "Subject: {0} , Data: {1}", new Object[]
            {
                mailBean.getSubject(), mailBean.getBodyContent()
            }); 
            mailDetails.senderDisplayName= smtpProps.getProperty("mail.fromName");
            mailDetails.subject = mailBean.getSubject();
            mailDetails.bodyContent = mailBean.getBodyContent();
            mailDetails.fromAddress =  smtpProps.getProperty("mail.fromAddress");
            logger.log(Level.INFO, "Attachment count: {0}", new Object[]
            {
                mailBean.getAttachment() != null ? mailBean.getAttachment().length : 0
            });
            mailDetails.attachment = mailBean.getAttachment();
            mailDetails.additionalParams.put("readAttachmentsFromDFS", true);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while getMailObject method invocation :", e.getStackTrace());
            throw e;
        }
        return mailDetails;
    }
    
    /**
     * Converts the first ConfiguredEmail row into a config bean with message and status code
     * fields: 200 with the row's ids and type, 400 with config id 0 when the object is empty, and
     * 500 when reading the row throws.
     */
    public AgentRequestMailConfigBean getAgentRequestMailFromDO(DataObject dataObject)
    {
        AgentRequestMailConfigBean mailConfig = new AgentRequestMailConfigBean();
        
        try
        {
            if(!dataObject.isEmpty())
            {
                Row row = dataObject.getFirstRow("ConfiguredEmail");
                String mails = String.valueOf(row.get("EMAIL_IDS"));
                Long configMailID = (Long) row.get("CONF_MAIL_ID");
                int typeId = (Integer) row.get("TYPE_ID");
                mailConfig.setMailIDS(mails);
                mailConfig.setConfigMailID(configMailID);
                mailConfig.setTypeID(typeId);
                mailConfig.setMessage("Success");
                mailConfig.setStatusCode(200);
            }
            else{
                mailConfig.setMessage("Failure");
                mailConfig.setStatusCode(400);
                mailConfig.setConfigMailID(0L);
            }
        }
        catch (DataAccessException e)
        {
            logger.log(Level.SEVERE, "DataAccessException", e.getStackTrace());
            mailConfig.setMessage("Failure");
            mailConfig.setStatusCode(500);
        }
        return mailConfig;
    }
    
    /**
     * Sends the temporary-access request mail to the addresses configured for mail type 1 of the
     * customer, with the configured subject and the template filled by fillDetailsInTemplate.
     * Nothing is sent when there is no configuration or EMAIL_IDS is blank, yet the log line still
     * runs when a configuration exists; all exceptions are logged and dropped.
     */
    public void triggerTAAgentRequestMail(Long policyId, Long customerId)
    {
        MailDetails mailDetails = null;
        try
        {
            HashMap<String, Object> taMap = new TemporaryAccessDataProvider().getTemporaryAccessDetails(policyId, "TemporaryAccess");
            DataObject dataObject = new EmailConfigDataProvider().getAgentRequestMailDO(1, customerId);
            if (dataObject != null && !dataObject.isEmpty())
            { 
                Row mailRow = dataObject.getFirstRow("ConfiguredEmail");
                Properties smtpProps = ApiFactoryProvider.getMailSettingAPI().getMailServerDetailsProps();
                if (mailRow.get("EMAIL_IDS") != null && !mailRow.get("EMAIL_IDS").toString().trim().equals(""))
                {
                    // EMAIL_IDS is passed as one string, so the mail layer receives the recipient
                    // list exactly as stored.
                    mailDetails = new MailDetails(smtpProps.getProperty("mail.fromAddress"), mailRow.get("EMAIL_IDS").toString());
                    mailDetails.senderDisplayName = smtpProps.getProperty("mail.fromName");
                    mailDetails.subject = mailRow.get("MAIL_SUBJECT").toString();
                    mailDetails.bodyContent = fillDetailsInTemplate(mailRow.get("MAIL_TEMPLATE").toString(), taMap);
                    mailDetails.fromAddress = smtpProps.getProperty("mail.fromAddress");

                    ApiFactoryProvider.getMailSettingAPI().sendMail(mailDetails);
                }
                
                logger.log(Level.INFO, "Temporary access request mail sent from computer : {0}", new Object[]
                {
                    (taMap.get("computerName") != null) ? taMap.get("computerName") : ""
                });
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while triggerTAAgentRequestMail method :", e);
        }
    }
    
    /**
     * Fills the $ComputerName$, $UserName$, $RequestedTime$, $ProductName$, device, $Reason$ and
     * $ProductLink$ placeholders from the request map; only the first device fills the device
     * placeholders. On any exception the text built so far is returned, or "--" if the first
     * replacement failed.
     */
    private String fillDetailsInTemplate(String mailTemplate, HashMap<String, Object> map)
    {
        String mailContent = "--";

        try
        {
            HashMap<String, String> customURLCache = DeviceAuditReportHandler.getCustomURLCache();
            boolean isCustomUrlConfigured = (customURLCache.get("dcmCustomUrlEnabled") != null) && Boolean.parseBoolean(customURLCache.get("dcmCustomUrlEnabled"));
            String productLink = ((isCustomUrlConfigured) && (customURLCache.get("dcmCustomUrl") != null)) ? customURLCache.get("dcmCustomUrl") : "";

            String regex = "^[-a-zA-Z0-9.:_/]+$";
            mailContent = mailTemplate.replace("$ComputerName$", map.get("computerName").toString());
            mailContent = mailContent.replace("$UserName$", map.get("userName").toString());
            mailContent = mailContent.replace("$RequestedTime$", Utils.getTime((Long) map.get("createdTime")));
            mailContent = mailContent.replace("$ProductName$", ProductUrlLoader.getInstance().getValue("productname"));
            
            ArrayList<HashMap<String, Object>> deviceProps = (ArrayList) map.get("temporaryAccessDeviceBeanList");
            for (HashMap<String, Object> deviceProp : deviceProps)
            {
                mailContent = mailContent.replace("$Device$", deviceProp.get("deviceName").toString());
                mailContent = mailContent.replace("$VendorID$", deviceProp.get("vendorHexID").toString());
                mailContent = mailContent.replace("$ProductID$", deviceProp.get("productHexID").toString());
                mailContent = mailContent.replace("$SerialNumber$", deviceProp.get("serialNo").toString());
                break;
            }
            
            mailContent = mailContent.replace("$Reason$", map.get("description").toString());
            if (isCustomUrlConfigured && productLink.matches(regex))
            {
                mailContent = mailContent.replace("$ProductLink$", productLink);
            }
            else
            {
                mailContent = mailContent.replace("$ProductLink$", new DCUtilAccessImpl().getServerURL() + "/webclient#/uems/device-control/manage/temporary-access/view?Status=4");
            }

            // The pattern is the two characters backslash and n, not a newline, so templates that
            // store literal backslash-n sequences get HTML line breaks.
            mailContent = mailContent.replace("\\n", "<br/>");

        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in convertDeviceAuditJsonToDO : ", ex);
            logger.log(Level.SEVERE, "Error while processing and loading the device audit report.");
        }

        return mailContent;
    }
    
    /**
     * Fills $ComputerName$, $UserName$, $TimeSpan$, $ProductName$ and $DeviceRow$ for the
     * temporary-access key mail. TimeSpan is the localized preset for durationType 1, looked up in
     * TEMPORARY_ACCESS_DURATION by durationMinutes, or "From : <time> - To : <time>" for type 2,
     * and "--" otherwise; errors are logged and the text built so far is returned.
     */
    public String getTAMailBody(String mailTemplate, HashMap<String, Object> map)
    {
        String mailContent = "--";
        String timeSpan = "--";
        String deviceData = "";

        try
        {
            mailContent = mailTemplate.replace("$ComputerName$", map.get("computerName").toString());
            mailContent = mailContent.replace("$UserName$", map.get("userName").toString());
            if (map.get("durationType") != null)
            {
                if ((Integer) map.get("durationType") == 1)
                {
                    timeSpan = I18N.getMsg(SMPCoreConstants.TEMPORARY_ACCESS_DURATION.get((Long) map.get("durationMinutes")));
                }
                else if ((Integer) map.get("durationType") == 2)
                {
                    timeSpan = I18N.getMsg("dc.common.FROM") + " : " + Utils.getTime((Long) map.get("durationFrom")) + " - ";
                    timeSpan += I18N.getMsg("dc.common.TO") + " : " + Utils.getTime((Long) map.get("durationTo")); 
                }
            }
            String prod_name = SyMUtil.getProductProperty("productname");

            mailContent = mailContent.replace("$TimeSpan$", timeSpan);
            mailContent = mailContent.replace("$ProductName$", prod_name);
            
            ArrayList<HashMap<String, Object>> deviceProps = (ArrayList) map.get("temporaryAccessDeviceBeanList");
            for (HashMap<String, Object> deviceProp : deviceProps)
            {
                // Only the first device is rendered as an HTML row; exclusionType 1 shows the
                // all-instances label and any other value shows the device instance path.
                deviceData += "<div style=\"display: flex;\"><div style=\"width: 30%;\">" + deviceProp.get("deviceName").toString() + "</div><div style=\"width: 70%;border-left: 1px solid #9c9c9c;padding-left: 20px;\">" +
                        (((Integer) deviceProp.get("exclusionType") == 1) ? I18N.getMsg("smp.common.ALL_INSTANCE") : deviceProp.get("deviceInstancePath").toString()) + "</div></div>";
                break;
            }
            mailContent = mailContent.replace("$DeviceRow$", deviceData);
            mailContent = mailContent.replace("\\n", "<br/>");

        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in getTAMailBody : ", ex);
            logger.log(Level.SEVERE, "Error while processing and loading the temp access key generation mail.");
        }

        return mailContent;
    }
    
    /**
     * Groups whitelist device entries by supportedDeviceID into lists of agent-key maps from
     * convertDeviceKeys; e.g. two devices of type 8 and one of type 16 give {8: [d1, d2], 16:
     * [d3]}.
     */
    private HashMap getDeviceMap(List<HashMap<String, Object>> whiteListDeviceBeans)
    {
        HashMap deviceMap = new HashMap();

        List<HashMap> devicepathList = null;

        for (HashMap<String, Object> whiteListDeviceBean : whiteListDeviceBeans)
        {
            if (deviceMap.containsKey(whiteListDeviceBean.get("supportedDeviceID")) && deviceMap.get(whiteListDeviceBean.get("supportedDeviceID")) != null)
            {
                devicepathList = (ArrayList) deviceMap.get(whiteListDeviceBean.get("supportedDeviceID"));
                devicepathList.add(convertDeviceKeys(whiteListDeviceBean));
                deviceMap.put(whiteListDeviceBean.get("supportedDeviceID"), devicepathList);
            }
            else
            {
                devicepathList = new ArrayList();
                devicepathList.add(convertDeviceKeys(whiteListDeviceBean));
                deviceMap.put(whiteListDeviceBean.get("supportedDeviceID"), devicepathList);
            }
        }

        return deviceMap;
    }
    
    /**
     * Renames UI keys to the agent keys DIP, PARENTID, VENDORID, PRODID and SERIALNO; a missing,
     * null or empty value becomes "--", the same placeholder processUploadedDIPFile treats as an
     * empty id.
     */
    private HashMap convertDeviceKeys(HashMap<String, Object> whiteListDeviceBean)
    {
        HashMap<String, Object> whiteListMap = new HashMap();

        whiteListMap.put("DIP", (whiteListDeviceBean.containsKey("deviceInstancePath") ? ((whiteListDeviceBean.get("deviceInstancePath") != null && !whiteListDeviceBean.get("deviceInstancePath").equals("")) ? whiteListDeviceBean.get("deviceInstancePath") : "--") : "--"));
        whiteListMap.put("PARENTID", (whiteListDeviceBean.containsKey("parentDeviceInstancePath") ? ((whiteListDeviceBean.get("parentDeviceInstancePath") != null && !whiteListDeviceBean.get("parentDeviceInstancePath").equals("")) ? whiteListDeviceBean.get("parentDeviceInstancePath") : "--") : "--"));
        whiteListMap.put("VENDORID", (whiteListDeviceBean.containsKey("vendorHexID")) ? ((whiteListDeviceBean.get("vendorHexID") != null && !whiteListDeviceBean.get("vendorHexID").equals("")) ? whiteListDeviceBean.get("vendorHexID") : "--") : "--");
        whiteListMap.put("PRODID", (whiteListDeviceBean.containsKey("productHexID")) ? ((whiteListDeviceBean.get("productHexID") != null && !whiteListDeviceBean.get("productHexID").equals("")) ? whiteListDeviceBean.get("productHexID") : "--") : "--");
        whiteListMap.put("SERIALNO", (whiteListDeviceBean.containsKey("serialNumber")) ? ((whiteListDeviceBean.get("serialNumber") != null && !whiteListDeviceBean.get("serialNumber").equals("")) ? whiteListDeviceBean.get("serialNumber") : "--") : "--");

        return whiteListMap;
    }
    
    /**
     * Groups vendor hex ids by supportedDeviceID; the first entry for a type adds its vendor only
     * when it is non-null, so such a type can map to an empty list.
     */
    private HashMap getVendorMap(List<HashMap<String, Object>> whiteListVendorBeans)
    {
        HashMap vendorMap = new HashMap();
        List<String> vendorHexIDList = null;

        for (HashMap<String, Object> whiteListVendorBean : whiteListVendorBeans)
        {
            if (vendorMap.containsKey(whiteListVendorBean.get("supportedDeviceID")) && vendorMap.get(whiteListVendorBean.get("supportedDeviceID")) != null)
            {
                vendorHexIDList = (ArrayList) vendorMap.get(whiteListVendorBean.get("supportedDeviceID"));
                vendorHexIDList.add((String) whiteListVendorBean.get("vendorHexID"));
                vendorMap.put(whiteListVendorBean.get("supportedDeviceID"), vendorHexIDList);
            }
            else
            {
                vendorHexIDList = new ArrayList();
                if (whiteListVendorBean.get("vendorHexID") != null)
                {
                    vendorHexIDList.add((String) whiteListVendorBean.get("vendorHexID"));
                }
                vendorMap.put(whiteListVendorBean.get("supportedDeviceID"), vendorHexIDList);
            }
        }

        return vendorMap;
    }
    
    /**
     * Maps device status 0, 1 and 2 to the blocked, allowed and read-only labels; every other
     * value, and any lookup failure, gives the no-change label. These are the same codes the
     * summary builders sort into buckets.
     */
    public static String getDeviceStatus(Long id) throws Exception
    {
        try
        {
            switch ((int) id.longValue())
            {
                case 0:
                {
                    return I18N.getMsg("smp.dcm.blocked");
                }
                case 1:
                {
                    return I18N.getMsg("dc.common.ALLOWED");
                }
                case 2:
                {
                    return I18N.getMsg("smp.dcm.READ_ONLY");
                }
                default:
                {
                    return I18N.getMsg("smp.dcm.NO_CHANGE");
                }
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception while fetching Device status :", ex);
            return I18N.getMsg("smp.dcm.NO_CHANGE");
        }
    }
    
    /**
     * Loads the computer's device manager data into a wrapper; on failure the error is logged and
     * an empty or partly filled wrapper is returned.
     */
    public DeviceManagerWrapper getDeviceManager(Long resourceId)
    {
        DeviceManagerWrapper deviceManagerWrapper = new DeviceManagerWrapper();

        try
        {
            deviceManagerWrapper.fillDeviceWithMap(new DCMDataProvider().getSystemDeviceManager(resourceId));

        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in getDeviceManager : ", ex);
            logger.log(Level.SEVERE, "Error while processing and loading the device manager details.");
        }
        return deviceManagerWrapper;
    }
    
    /**
     * Returns only the resource id, an empty device type list and the last update time, without
     * any device details.
     */
    public DeviceManagerWrapper getDeviceManagerStatus(Long resourceId)
    {
        DeviceManagerWrapper deviceManagerWrapper = new DeviceManagerWrapper();

        try
        {
            deviceManagerWrapper.setResourceId(resourceId);
            deviceManagerWrapper.setDeviceTypes(new ArrayList());
            deviceManagerWrapper.setAgentUpdateTime(new DCMDataProvider().getSystemDeviceManagerLastupdated(resourceId));
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in getDeviceManager : ", ex);
            logger.log(Level.SEVERE, "Error while processing and loading the device manager details.");
        }
        return deviceManagerWrapper;
    }

    /**
     * Policy-level trusted-device file access for one whitelist; it reads DPTDFileAccessControl
     * and Policy.PLATFORM_ID, whereas the resource variants read FileAccessControl and
     * Computer.OS_PLATFORM. Errors leave an unfilled bean.
     */
    public TrustedDeviceFileAccessBean getPolicyWhitelistFileAccess(Long policyId, Long whiteListId)
    {
        TrustedDeviceFileAccessBean trustedDeviceFileAccessBean = new TrustedDeviceFileAccessBean();

        try
        {
            DataObject dataObject = new WhiteListDataProvider().getPolicyWhiteListFileAccess(policyId, whiteListId);
            trustedDeviceFileAccessBean = fillPolicyTrustedDeviceFileAccess(dataObject, trustedDeviceFileAccessBean);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in getWhitelistFileAccess : ", ex);
            logger.log(Level.SEVERE, "Error while processing and loading the white list file access details.");
        }
        return trustedDeviceFileAccessBean;
    }
    
    /**
     * Computer-level trusted-device file access for a whitelist; errors are logged and an unfilled
     * bean is returned.
     */
    public TrustedDeviceFileAccessBean getWhitelistFileAccess(Long resourceId, Long whiteListId)
    {
        TrustedDeviceFileAccessBean trustedDeviceFileAccessBean = new TrustedDeviceFileAccessBean();

        try
        {
            DataObject dataObject = new WhiteListDataProvider().getResourceWhiteListFileAccess(resourceId, whiteListId);
            trustedDeviceFileAccessBean = fillTrustedDeviceFileAccess(dataObject, trustedDeviceFileAccessBean);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in getWhitelistFileAccess : ", ex);
            logger.log(Level.SEVERE, "Error while processing and loading the white list file access details.");
        }
        return trustedDeviceFileAccessBean;
    }
    
    /**
     * Same as the computer variant but scoped to a user; the provider takes userId before
     * whiteListId.
     */
    public TrustedDeviceFileAccessBean getWhitelistFileAccess(Long resourceId, Long whiteListId, Long userId)
    {
        TrustedDeviceFileAccessBean trustedDeviceFileAccessBean = new TrustedDeviceFileAccessBean();

        try
        {
            DataObject dataObject = new WhiteListDataProvider().getResourceUserWhiteListFileAccess(resourceId, userId, whiteListId);
            trustedDeviceFileAccessBean = fillTrustedDeviceFileAccess(dataObject, trustedDeviceFileAccessBean);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in getWhitelistFileAccess : ", ex);
            logger.log(Level.SEVERE, "Error while processing and loading the white list file access details.");
        }
        return trustedDeviceFileAccessBean;
    }
    
    /**
     * Turns an autorun code into two localized lines for CD and DD autorun: 3 disables both, 2
     * disables CD only, 1 disables DD only, and any other value, including 0, enables both.
     */
    private List<String> fillAutorunStatus(int autorunState) throws Exception
    {
        List<String> autoRunSettings = new ArrayList();

        if (autorunState == 3)
        {
            autoRunSettings.add(I18N.getMsg("smp.dcm.DISABLE_CD_AUTORUN"));
            autoRunSettings.add(I18N.getMsg("smp.dcm.DISABLE_DD_AUTORUN"));
        }
        else if (autorunState == 2)
        {
            autoRunSettings.add(I18N.getMsg("smp.dcm.DISABLE_CD_AUTORUN"));
            autoRunSettings.add(I18N.getMsg("smp.dcm.ENABLE_DD_AUTORUN"));
        }
        else if (autorunState == 1)
        {
            autoRunSettings.add(I18N.getMsg("smp.dcm.ENABLE_CD_AUTORUN"));
            autoRunSettings.add(I18N.getMsg("smp.dcm.DISABLE_DD_AUTORUN"));
        }
        else
        {
            autoRunSettings.add(I18N.getMsg("smp.dcm.ENABLE_CD_AUTORUN"));
            autoRunSettings.add(I18N.getMsg("smp.dcm.ENABLE_DD_AUTORUN"));
        }

        return autoRunSettings;
    }
    
    /**
     * Fills the bean from a FileAccessControl row and its FileExtensions rows; a null or empty
     * object leaves the bean untouched. Platform defaults to 1 when Computer.OS_PLATFORM is
     * absent, which allows the copy-enabled line. Errors are logged and the bean is returned as
     * filled so far.
     */
    private TrustedDeviceFileAccessBean fillTrustedDeviceFileAccess(DataObject dataObject, TrustedDeviceFileAccessBean trustedDeviceFileAccessBean)
    {
        try
        {
            List<String> fileAccessCtrl = new ArrayList();
            Long maxAllowedFileSize = 0L;
            List<String> allowedFileExtn = new ArrayList();

            if (dataObject != null && !dataObject.isEmpty())
            {
                Row fileAcessRow = dataObject.getRow("FileAccessControl");
                Boolean isReadOnly = (Boolean) fileAcessRow.get("ENABLE_READONLY");
                Boolean isCreateDisabled = (Boolean) fileAcessRow.get("BLOCK_CREATE_FILE_OPERATION");
                Boolean isFileCopyPrevented = (Boolean) fileAcessRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION");
                Boolean allowOnlyEncrypted = (Boolean) fileAcessRow.get("ALLOW_ENCRYPTED_DEVICE");
                trustedDeviceFileAccessBean.setAllowEncrypted(allowOnlyEncrypted);

                Iterator iterator = dataObject.getRows("FileExtensions");

                while (iterator.hasNext())
                {
                    Row fileExtnRow = (Row) iterator.next();
                    if (fileExtnRow.get("EXTENSIONS") != null)
                    {
                        allowedFileExtn.add((String) fileExtnRow.get("EXTENSIONS"));
                    }
                }

                Boolean isFileExtensionsProvided = (allowedFileExtn.size() > 0);
                Object platformID = dataObject.getFirstValue("Computer", "OS_PLATFORM");
                fileAccessCtrl = fillFileAccessSummary(isReadOnly, isCreateDisabled, isFileCopyPrevented, isFileExtensionsProvided, (platformID != null) ? (Integer) platformID : 1);
                trustedDeviceFileAccessBean.setFileAccessSettings(fileAccessCtrl);
                trustedDeviceFileAccessBean.setFileExtensions(allowedFileExtn);

                // A null size becomes 0.
                maxAllowedFileSize = (fileAcessRow.get("BLOCK_CREATE_FILE_SIZE") != null) ? (Long)fileAcessRow.get("BLOCK_CREATE_FILE_SIZE") : 0L;

                trustedDeviceFileAccessBean.setMaxAllowedFileSize(maxAllowedFileSize);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in fillTrustedDeviceFileAccess : ", ex);
            logger.log(Level.SEVERE, "Error while processing and loading the white list file access details.");
        }

        return trustedDeviceFileAccessBean;
    }
    
    /**
     * Policy-level twin of fillTrustedDeviceFileAccess, reading DPTDFileAccessControl and
     * Policy.PLATFORM_ID instead, with the same defaults and error handling.
     */
    private TrustedDeviceFileAccessBean fillPolicyTrustedDeviceFileAccess(DataObject dataObject, TrustedDeviceFileAccessBean trustedDeviceFileAccessBean)
    {
        try
        {
            List<String> fileAccessCtrl = new ArrayList();
            Long maxAllowedFileSize = 0L;
            List<String> allowedFileExtn = new ArrayList();

            if (dataObject != null && !dataObject.isEmpty())
            {
                Row fileAcessRow = dataObject.getRow("DPTDFileAccessControl");
                Boolean isReadOnly = (Boolean) fileAcessRow.get("ENABLE_READONLY");
                Boolean isCreateDisabled = (Boolean) fileAcessRow.get("BLOCK_CREATE_FILE_OPERATION");
                Boolean isFileCopyPrevented = (Boolean) fileAcessRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION");
                Boolean allowOnlyEncrypted = (Boolean) fileAcessRow.get("ALLOW_ENCRYPTED_DEVICE");
                trustedDeviceFileAccessBean.setAllowEncrypted(allowOnlyEncrypted);

                Iterator iterator = dataObject.getRows("FileExtensions");

                while (iterator.hasNext())
                {
                    Row fileExtnRow = (Row) iterator.next();
                    if (fileExtnRow.get("EXTENSIONS") != null)
                    {
                        allowedFileExtn.add((String) fileExtnRow.get("EXTENSIONS"));
                    }
                }

                Boolean fileExtensionsProvided = (allowedFileExtn.size() > 0);
                Object platformID = dataObject.getFirstValue("Policy", "PLATFORM_ID");
                fileAccessCtrl = fillFileAccessSummary(isReadOnly, isCreateDisabled, isFileCopyPrevented, fileExtensionsProvided, (platformID != null) ? ((Integer) platformID) : 1);
                trustedDeviceFileAccessBean.setFileAccessSettings(fileAccessCtrl);
                trustedDeviceFileAccessBean.setFileExtensions(allowedFileExtn);

                maxAllowedFileSize = (fileAcessRow.get("BLOCK_CREATE_FILE_SIZE") != null) ? (Long)fileAcessRow.get("BLOCK_CREATE_FILE_SIZE") : 0L;

                trustedDeviceFileAccessBean.setMaxAllowedFileSize(maxAllowedFileSize);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in fillTrustedDeviceFileAccess : ", ex);
            logger.log(Level.SEVERE, "Error while processing and loading the white list file access details.");
        }

        return trustedDeviceFileAccessBean;
    }
    
    /**
     * Sorts each supported device of the platform into blocked (0), allowed (1), read-only (2) or
     * no-change (anything else) lists of localized names, preferring the computer's stored status
     * over the default. An allowed removable storage device sets the -5 marker, and whitelists for
     * allowed device types other than 2 are removed from the bean. Empty buckets leave the bean's
     * fields untouched.
     */
    private SystemSummaryBean fillDevicesInSystemSummary(SystemSummaryBean systemSummaryBean, int platformID) throws Exception
    {
        logger.log(Level.INFO, "fillDevicesinSystemSummary method invoked");
        IDCMDataProvider idcmDataProvider = new DCMDataProvider();
        ArrayList<Long> supportedDeviceIdList = new ArrayList<>();
        StringBuilder blockedDevices = new StringBuilder();
        StringBuilder unblockedDevices = new StringBuilder();
        StringBuilder noChangeDevices = new StringBuilder();
        StringBuilder readonlyDevices = new StringBuilder();
        Long supportedDeviceId;

        try
        {
            List<HashMap<String, Object>> supportedDeviceBeans = idcmDataProvider.getSupportedDevices(Boolean.FALSE, platformID);
            DataObject dataObject = idcmDataProvider.getSystemDeviceStatus(systemSummaryBean.getId());

            if (dataObject != null && !dataObject.isEmpty())
            {
                for (HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans)
                {
                    Criteria criteria = new Criteria(Column.getColumn("ResourceToDeviceStatusRel", "SUPPORTED_DEVICE_TYPE_ID"), supportedDeviceBean.get("supportedDeviceID"), QueryConstants.EQUAL);
                    Row row = dataObject.getRow("ResourceToDeviceStatusRel", criteria);
                    if (row != null)
                    {
                        // Overrides the default statusCode with the computer's stored status,
                        // stored as Integer because the loop below casts it to Integer.
                        supportedDeviceBean.put("statusCode", (row.get("STATUS_ID") != null) ? Integer.parseInt(row.get("STATUS_ID").toString()) : supportedDeviceBean.get("statusCode"));
                    }
                }
            }
            for (HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans)
            {
                if ((Integer) supportedDeviceBean.get("statusCode") == 0)
                {
                    blockedDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                    blockedDevices.append(',');
                }
                else if ((Integer) supportedDeviceBean.get("statusCode") == 1)
                {
                    // The name is matched either as the message key or as its localized text, so
                    // both raw and translated names set the marker.
                    if (supportedDeviceBean.get("deviceName").toString().equalsIgnoreCase("smp.dcm.removablestoragedevice") || supportedDeviceBean.get("deviceName").toString().equalsIgnoreCase(I18N.getMsg("smp.dcm.removablestoragedevice")))
                    {
                        systemSummaryBean.setMaxAllowedFileSize(-5L);
                    }

                    supportedDeviceId = (Long) supportedDeviceBean.get("supportedDeviceID");
                    // Allowed device ids are collected once each for the whitelist removal below.
                    if (!supportedDeviceIdList.contains(supportedDeviceId))
                    {
                        supportedDeviceIdList.add(supportedDeviceId);
                    }
                    unblockedDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                    unblockedDevices.append(',');
                }
                else if ((Integer) supportedDeviceBean.get("statusCode") == 2)
                {
                    readonlyDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                    readonlyDevices.append(',');
                }
                else
                {
                    noChangeDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                    noChangeDevices.append(',');
                }
            }

            if (blockedDevices.length() > 0)
            {
                systemSummaryBean.setBlockedDevice(trimTrialingComma(blockedDevices));
            }

            if (unblockedDevices.length() > 0)
            {
                systemSummaryBean.setUnblockedDevice(trimTrialingComma(unblockedDevices));
                List<WhiteListNameBean> whiteListBeans = systemSummaryBean.getWhitelists();

                // Removal goes through the iterator so the bean's own list is changed in place;
                // e.g. allowed ids [2, 8] remove whitelists of type 8 but keep those of type 2.
                for (Iterator<WhiteListNameBean> whiteListNameBeanIterator = whiteListBeans.iterator(); whiteListNameBeanIterator.hasNext();)
                {
                    WhiteListNameBean whiteListBean = whiteListNameBeanIterator.next();
                    if (supportedDeviceIdList.contains(whiteListBean.getSupportedDeviceID()) && whiteListBean.getSupportedDeviceID() != 2L)
                    {
                        whiteListNameBeanIterator.remove();
                    }
                }
            }
            if (noChangeDevices.length() > 0)
            {
                systemSummaryBean.setNoChangeDevice(trimTrialingComma(noChangeDevices));
            }
            if (readonlyDevices.length() > 0)
            {
                systemSummaryBean.setReadOnlyDevice(trimTrialingComma(readonlyDevices));
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while fillDevicesInSystemSummary method invocation :", e);
            throw e;
        }

        return systemSummaryBean;
    }
    
    /**
     * Same bucketing as fillDevicesInSystemSummary for a list already merged with user statuses;
     * status values are parsed from their text, so Integer and Long both work.
     */
    private SystemUserSummaryBean fillDevicesInSystemUserSummary(List<HashMap<String, Object>> supportedDeviceBeans, SystemUserSummaryBean systemUserSummaryBean) throws Exception
    {

        logger.log(Level.INFO, "fillDevicesInSystemUserSummary method invoked");
        StringBuilder blockedDevices = new StringBuilder();
        StringBuilder unblockedDevices = new StringBuilder();
        StringBuilder noChangeDevices = new StringBuilder();
        StringBuilder readonlyDevices = new StringBuilder();
        ArrayList<Long> supportedDeviceIdList = new ArrayList<>();
        Long supportedDeviceId;

        try
        {
            for (HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans)
            {

                if (Long.parseLong(supportedDeviceBean.get("statusCode").toString()) == 0L)
                {
                    blockedDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                    blockedDevices.append(',');
                }
                else if (Long.parseLong(supportedDeviceBean.get("statusCode").toString()) == 1L)
                {
                    if (supportedDeviceBean.get("deviceName").toString().equalsIgnoreCase("smp.dcm.removablestoragedevice") || supportedDeviceBean.get("deviceName").toString().equalsIgnoreCase(I18N.getMsg("smp.dcm.removablestoragedevice")))
                    {
                        systemUserSummaryBean.setMaxAllowedFileSize(-5L);
                    }
                    supportedDeviceId = (Long) supportedDeviceBean.get("supportedDeviceID");
                    if (!supportedDeviceIdList.contains(supportedDeviceId))
                    {
                        supportedDeviceIdList.add(supportedDeviceId);
                    }
                    unblockedDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                    unblockedDevices.append(',');
                }
                else if (Long.parseLong(supportedDeviceBean.get("statusCode").toString()) == 2L)
                {
                    readonlyDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                    readonlyDevices.append(',');
                }
                else
                {
                    noChangeDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                    noChangeDevices.append(',');
                }
            }

            if (blockedDevices.length() > 0)
            {
                systemUserSummaryBean.setBlockedDevice(trimTrialingComma(blockedDevices));
            }
            if (unblockedDevices.length() > 0)
            {
                systemUserSummaryBean.setUnblockedDevice(trimTrialingComma(unblockedDevices));
                List<WhiteListNameBean> whiteListBeans = systemUserSummaryBean.getWhitelists();

                for (Iterator<WhiteListNameBean> whiteListNameBeanIterator = whiteListBeans.iterator(); whiteListNameBeanIterator.hasNext();)
                {
                    WhiteListNameBean whiteListBean = whiteListNameBeanIterator.next();
                    if (supportedDeviceIdList.contains(whiteListBean.getSupportedDeviceID()) && whiteListBean.getSupportedDeviceID() != 2L)
                    {
                        whiteListNameBeanIterator.remove();
                    }
                }
            }
            if (noChangeDevices.length() > 0)
            {
                systemUserSummaryBean.setNoChangeDevice(trimTrialingComma(noChangeDevices));
            }
            if (readonlyDevices.length() > 0)
            {
                systemUserSummaryBean.setReadOnlyDevice(trimTrialingComma(readonlyDevices));
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while fillDevicesInSystemUserSummary method invocation :", e);
            throw e;
        }

        return systemUserSummaryBean;
    }
    
    /**
     * Lists the computer's users as id and name pairs from the Resource rows returned by
     * getSystemUsers; no users give an empty list. Errors are logged and rethrown.
     */
    private SystemSummaryBean fillUsersInSystemSummary(SystemSummaryBean systemSummaryBean) throws DataAccessException
    {
        logger.log(Level.INFO, "fillUsersInSystemSummary method invoked");

        try
        {
            UserNameBean userNameBean;
            List<UserNameBean> userNameBeans = new ArrayList();
            DCMDataProvider dcmDataProvider = new DCMDataProvider();

            DataObject userDO = dcmDataProvider.getSystemUsers(systemSummaryBean.getId());

            if (userDO != null && !userDO.isEmpty())
            {
                Row resourceRow;
                Iterator iterator = userDO.getRows("Resource");

                while (iterator.hasNext())
                {
                    resourceRow = (Row) iterator.next();

                    userNameBean = new UserNameBean();
                    userNameBean.setResourceID((Long) resourceRow.get("RESOURCE_ID"));
                    userNameBean.setUserName((String) resourceRow.get("NAME"));
                    userNameBeans.add(userNameBean);
                }
            }
            systemSummaryBean.setUsers(userNameBeans);

            return systemSummaryBean;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while fillUsersInSystemSummary method invocation :", e);
            throw e;
        }
    }

    /**
     * Classifies each supported device by bit masks from the DevicePolicy row, checking enabled,
     * then read-only, then no-change, then disabled, so the first matching mask wins. An id is in
     * a mask when all its bits are set; e.g. id 4 with ENABLED_DEVICES 6 gives 4 & 6 = 4, allowed.
     * Allowed device id 2 sets the -5 marker, and a device in no mask is left out.
     */
    private SystemSummaryBean fillDeviceStatusInSystemSummary(SystemSummaryBean systemSummaryBean, Row devicePolicyRow) throws Exception
    {
        List<HashMap<String, Object>> supportedDeviceBeans;
        logger.log(Level.INFO, "fillUsersInSystemSummary method invoked");

        try
        {
            if (devicePolicyRow != null)
            {
                supportedDeviceBeans = new DCMDataProvider().getSupportedDevices(Boolean.FALSE);

                StringBuilder blockedDevices = new StringBuilder();
                StringBuilder unblockedDevices = new StringBuilder();
                StringBuilder noChangeDevices = new StringBuilder();
                StringBuilder readonlyDevices = new StringBuilder();

                Integer blockedDevice = (Integer) devicePolicyRow.get("DISABLED_DEVICES");
                Integer enabledDevice = (Integer) devicePolicyRow.get("ENABLED_DEVICES");
                Integer nochangeDevice = (Integer) devicePolicyRow.get("NO_CHANGE_DEVICES");
                Integer readonlyDevice = (Integer) devicePolicyRow.get("READONLY_DEVICES");

                for (HashMap<String, Object> supportedDeviceBean : supportedDeviceBeans)
                {
                    // The Long id and the Integer mask are combined as long values, so the test is
                    // a plain bitwise subset check.
                    if (((Long) supportedDeviceBean.get("supportedDeviceID") & enabledDevice) == (Long) supportedDeviceBean.get("supportedDeviceID"))
                    {
                        if ((Long) supportedDeviceBean.get("supportedDeviceID") == 2L)
                        {
                            systemSummaryBean.setMaxAllowedFileSize(-5L);
                        }
                        unblockedDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                        unblockedDevices.append(',');
                    }
                    else if (((Long) supportedDeviceBean.get("supportedDeviceID") & readonlyDevice) == (Long) supportedDeviceBean.get("supportedDeviceID"))
                    {
                        readonlyDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                        readonlyDevices.append(',');
                    }
                    else if (((Long) supportedDeviceBean.get("supportedDeviceID") & nochangeDevice) == (Long) supportedDeviceBean.get("supportedDeviceID"))
                    {
                        noChangeDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                        noChangeDevices.append(',');
                    }
                    else if (((Long) supportedDeviceBean.get("supportedDeviceID") & blockedDevice) == (Long) supportedDeviceBean.get("supportedDeviceID"))
                    {
                        blockedDevices.append(I18N.getMsg(supportedDeviceBean.get("deviceName").toString()));
                        blockedDevices.append(',');
                    }
                }

                if (blockedDevices.length() > 0)
                {
                    systemSummaryBean.setBlockedDevice(trimTrialingComma(blockedDevices));
                }
                if (unblockedDevices.length() > 0)
                {
                    systemSummaryBean.setUnblockedDevice(trimTrialingComma(unblockedDevices));
                }
                if (noChangeDevices.length() > 0)
                {
                    systemSummaryBean.setNoChangeDevice(trimTrialingComma(noChangeDevices));
                }
                if (readonlyDevices.length() > 0)
                {
                    systemSummaryBean.setReadOnlyDevice(trimTrialingComma(readonlyDevices));
                }
            }
            return systemSummaryBean;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while fillDeviceStatusInSystemSummary method invocation :", e);
            throw e;
        }
    }
    
    /**
     * Fills autorun lines from DevicePolicy.DISABLE_AUTORUN; a null row leaves the bean as it is.
     */
    private SystemSummaryBean fillAutorunStatusInSystemSummary(SystemSummaryBean systemSummaryBean, Row devicePolicyRow) throws Exception
    {
        logger.log(Level.INFO, "fillUsersInSystemSummary method invoked");

        try
        {
            if (devicePolicyRow != null)
            {
                systemSummaryBean.setAutorunSettings(fillAutorunStatus((Integer) devicePolicyRow.get("DISABLE_AUTORUN")));
            }

            return systemSummaryBean;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while fillAutorunStatusInSystemSummary method invocation :", e);
            throw e;
        }
    }
    
    /**
     * Alert type 0 shows disabled and 1 the default alert; 2 and 3 show the custom title and
     * message, with the temporary-access request shown disabled for 2 and enabled for 3. Other
     * types set an empty list.
     */
    private SystemSummaryBean fillAlertStatusInSystemSummary(SystemSummaryBean systemSummaryBean, Row policyAlertRow) throws Exception
    {
        logger.log(Level.INFO, "fillUsersInSystemSummary method invoked");

        try
        {
            if (policyAlertRow != null)
            {
                int alertType = (Integer) policyAlertRow.get("ALERT_TYPE");
                List<String> alertSettings = new ArrayList();

                if (alertType == 0)
                {
                    alertSettings.add(I18N.getMsg("smp.common.ALERT_DISABLED"));
                }
                else if (alertType == 1)
                {
                    alertSettings.add(I18N.getMsg("smp.common.DEFAULT_ALERT"));
                }
                else if (alertType == 2)
                {
                    alertSettings.add(I18N.getMsg("smp.common.ALERT_TITLE") + " - " + policyAlertRow.get("ALERT_TITLE").toString());
                    alertSettings.add(I18N.getMsg("smp.common.ALERT_MESSAGE") + " - " + policyAlertRow.get("ALERT_MESSAGE").toString());
                    alertSettings.add(I18N.getMsg("smp.dcm.TA_REQUEST") + " - " + I18N.getMsg("dc.common.DISABLED"));
                }
                else if (alertType == 3)
                {
                    alertSettings.add(I18N.getMsg("smp.common.ALERT_TITLE") + " - " + policyAlertRow.get("ALERT_TITLE").toString());
                    alertSettings.add(I18N.getMsg("smp.common.ALERT_MESSAGE") + " - " + policyAlertRow.get("ALERT_MESSAGE").toString());
                    alertSettings.add(I18N.getMsg("smp.dcm.TA_REQUEST") + " - " + I18N.getMsg("dc.common.ENABLED"));
                }
                systemSummaryBean.setAlertSettings(alertSettings);
            }

            return systemSummaryBean;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while fillAutorunStatusInSystemSummary method invocation :", e);
            throw e;
        }
    }
    
    /**
     * When reporting is enabled, adds the block-notify line (enabled for AUDIT_TYPE 1, disabled
     * otherwise) and a duration line such as "<message> 3 hours" from the stored interval and
     * unit; when reporting is off the list is set empty.
     */
    private SystemSummaryBean fillAuditStatusInSystemSummary(SystemSummaryBean systemSummaryBean, Row policyAuditRow) throws Exception
    {
        logger.log(Level.INFO, "fillAuditStatusInSystemSummary method invoked");

        try
        {
            if (policyAuditRow != null)
            {
                List<String> auditSettings = new ArrayList();

                // A null IS_REPORT_ENABLED counts as disabled.
                if (policyAuditRow.get("IS_REPORT_ENABLED") != null && (Boolean) policyAuditRow.get("IS_REPORT_ENABLED"))
                {
                    if ((Integer) policyAuditRow.get("AUDIT_TYPE") == 1)
                    {
                        auditSettings.add(I18N.getMsg("smp.dcm.deviceaudit.BLOCK_NOTIFY") + " - " + I18N.getMsg("dc.common.ENABLED"));
                    }
                    else
                    {
                        auditSettings.add(I18N.getMsg("smp.dcm.deviceaudit.BLOCK_NOTIFY") + " - " + I18N.getMsg("dc.common.DISABLED"));
                    }
                    auditSettings.add(I18N.getMsg("smp.dcm.report.DURATION_MESSAGE") + " " + policyAuditRow.get("DATA_COLLECTION_INTERVAL").toString() + " " + policyAuditRow.get("UNIT_OF_TIME").toString());
                }
                systemSummaryBean.setAuditSettings(auditSettings);
            }

            return systemSummaryBean;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while fillAuditStatusInSystemSummary method invocation :", e);
            throw e;
        }
    }
    
    /**
     * Fills file access lines from the DPFileAccessControl row. Extensions count as provided
     * whenever the FileExtensions table is present in the object, not by counting rows, and that
     * hides the read and creation lines. The max size replaces the -5 marker; a missing row leaves
     * the bean unchanged.
     */
    private SystemSummaryBean fillFileAccessSettingsInSystemSummary(SystemSummaryBean systemSummaryBean, DataObject policyDataObject) throws Exception
    {
        logger.log(Level.INFO, "fillFileAccessSettingsInSystemSummary method invoked");

        try
        {
            List<String> fileAccessSettings;
            Object platformID;

            Row fileAcessRow = policyDataObject.getRow("DPFileAccessControl");

            if (fileAcessRow != null)
            {
                Boolean isReadOnly = (Boolean) fileAcessRow.get("ENABLE_READONLY");
                Boolean isCreateDisabled = (Boolean) fileAcessRow.get("BLOCK_CREATE_FILE_OPERATION");
                Boolean isFileCopyPrevented = (Boolean) fileAcessRow.get("BLOCK_COPY_FILE_FROM_USB_OPERATION");
                Boolean allowOnlyEncrypted = (Boolean) fileAcessRow.get("ALLOW_ENCRYPTED_DEVICE");
                Boolean fileExtensionsProvided = true;

                if (policyDataObject.containsTable("FileExtensions"))
                {
                    systemSummaryBean = fillFileExtensionsInSystemSummary(systemSummaryBean, policyDataObject.getRows("FileExtensions"));
                }
                else
                {
                    fileExtensionsProvided = false;
                }
                platformID = policyDataObject.getFirstValue("Policy", "PLATFORM_ID");
                fileAccessSettings = fillFileAccessSummary(isReadOnly, isCreateDisabled, isFileCopyPrevented, fileExtensionsProvided, (platformID != null) ? ((Integer) platformID) : 1);
                systemSummaryBean.setAllowEncrypted(allowOnlyEncrypted);
                systemSummaryBean.setFileAccessSettings(fileAccessSettings);
                systemSummaryBean.setMaxAllowedFileSize((fileAcessRow != null && fileAcessRow.get("BLOCK_CREATE_FILE_SIZE") != null) ? (Long)fileAcessRow.get("BLOCK_CREATE_FILE_SIZE") : 0L);
            }

            return systemSummaryBean;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while fillFileAccessSettingsInSystemSummary method invocation :", e);
            throw e;
        }
    }

    /**
     * Copies each extension row's text in iterator order and stores the list on the bean.
     */
    private SystemSummaryBean fillFileExtensionsInSystemSummary(SystemSummaryBean systemSummaryBean, Iterator fileExtnIterator) throws Exception
    {
        logger.log(Level.INFO, "fillFileExtensionsInSystemSummary method invoked");

        try
        {
            Row fileExtRow;
            List<String> fileExtensions = new ArrayList();

            while (fileExtnIterator.hasNext())
            {
                fileExtRow = (Row) fileExtnIterator.next();
                fileExtensions.add(fileExtRow.get("EXTENSIONS").toString());
            }
            systemSummaryBean.setFileExtensions(fileExtensions);

            return systemSummaryBean;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while fillFileExtensionsInSystemSummary method invocation :", e);
            throw e;
        }

    }

    /**
     * Returns the text before the last comma; callers append a comma after each name, so "A,B,"
     * becomes "A,B". An empty builder gives "".
     */
    public String trimTrialingComma(StringBuilder data)
    {
        String resultString = "";

        if (data.length() > 0)
        {
            resultString = data.substring(0, data.lastIndexOf(","));
        }
        return resultString;
    }

    /**
     * Builds the file access summary lines. Read-enabled and creation-enabled lines appear only
     * when no extensions are set; the copy line says disabled when copying is prevented, otherwise
     * enabled only on platform 1. E.g. read-only, creation allowed, no extensions, copy allowed
     * and platform 2 give just the read and creation lines.
     */
    private List<String> fillFileAccessSummary(boolean isReadOnly, boolean isCreateDisabled, boolean isFileCopyPrevented, boolean fileExtensionsProvided, int plaformID) throws Exception
    {
        List<String> fileAccessCtrl = new ArrayList();

        try
        {
            if (!fileExtensionsProvided)
            {
                if (isReadOnly)
                {
                    fileAccessCtrl.add(I18N.getMsg("smp.dcm.FILE_READ_ENABLED"));
                }
                if (!isCreateDisabled)
                {
                    fileAccessCtrl.add(I18N.getMsg("smp.dcm.FILE_CREATION_ENABLED"));
                }
            }
            if (isFileCopyPrevented)
            {
                fileAccessCtrl.add(I18N.getMsg("smp.dcm.FILE_COPY_FROM_USB_DISABLED"));
            }
            else if (plaformID == 1)
            {
                fileAccessCtrl.add(I18N.getMsg("smp.dcm.FILE_COPY_FROM_USB_ENABLED"));
            }
            
            return fileAccessCtrl;
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while fillFileAccessSummary method invocation :", e);
            throw e;
        }
    }

    /**
     * Appends one Bluetooth line to the given list and returns that same list, so the caller's
     * bean list is changed in place.
     */
    private List<String> fillFileAccessSummaryForBluetooth(List<String> fileAccessSettings, Boolean isFileTransferDisabled)
    {
        if (isFileTransferDisabled)
        {
            fileAccessSettings.add(I18N.getMsg("smp.dcm.BLOCK_FILE_TRANSFER_ENABLED"));
        }
        else
        {
            fileAccessSettings.add(I18N.getMsg("smp.dcm.BLOCK_FILE_TRANSFER_DISABLED"));
        }
        return fileAccessSettings;
    }

    /**
     * Puts the file shadow keys RSP, MAX_FS_SIZE, INC_HID_FILES, INC_SUB_DIR, EXT_EXC, EN_FS,
     * CR_ID and CR_UUID. With a FileShadowConfig row they come from the policy rows and EN_FS is
     * true; without one they are empty, 0 or false, which is what an empty WritableDataObject
     * produces. Errors are logged and the object is returned with whatever keys were set.
     */
    private JSONObject fillFileShadowSettings(JSONObject jsonObj, DataObject policyDO)
    {
        try
        {
            Row exclExtnRow;
            Row credentialRow;
            Iterator exclExtnRowsIterator;
            Iterator credentialRowIterator;

            ArrayList<String> excludedFileExtnList = new ArrayList();
            ArrayList<Long> credentialIdList = new ArrayList();
            ArrayList<String> credentialUUIDList = new ArrayList();

            // This row decides between the configured and the default branch; the other shadow
            // tables are read only when it exists.
            Row fileShadowConfigRow = policyDO.getRow("FileShadowConfig");

            if (fileShadowConfigRow != null)
            {
                // Only the first remote shadow path is sent, as RSP.
                Row fsConfigToRSPathRow = policyDO.getFirstRow("FSConfigToRSPathRel");

                exclExtnRowsIterator = policyDO.getRows("EXCLUDED_FILE_EXTENSIONS");

                while (exclExtnRowsIterator.hasNext())
                {
                    exclExtnRow = (Row) exclExtnRowsIterator.next();
                    excludedFileExtnList.add((String) exclExtnRow.get("EXTENSIONS"));
                }

                credentialRowIterator = policyDO.getRows("PolicyToCredentialRel");

                while (credentialRowIterator.hasNext())
                {
                    credentialRow = (Row) credentialRowIterator.next();
                    // Credential ids and UUIDs are appended in pairs, so index i in CR_ID and
                    // CR_UUID describes the same credential.
                    credentialIdList.add((Long)credentialRow.get("CREDENTIAL_ID"));
                    credentialUUIDList.add((String) credentialRow.get("CREDENTIAL_UUID"));
                }
                
                jsonObj.put("RSP", fsConfigToRSPathRow.get("REMOTE_SHADOW_PATH"));
                jsonObj.put("MAX_FS_SIZE", fileShadowConfigRow.get("MAX_FILE_SHADOW_SIZE"));
                jsonObj.put("INC_HID_FILES", fileShadowConfigRow.get("INCLUDE_HIDDEN_FILES"));
                jsonObj.put("INC_SUB_DIR", fileShadowConfigRow.get("INCLUDE_SUB_DIRECTORIES"));
                jsonObj.put("EXT_EXC", excludedFileExtnList);
                jsonObj.put("EN_FS", true);
                jsonObj.put("CR_ID", credentialIdList);
                jsonObj.put("CR_UUID", credentialUUIDList);
            }
            else
            {
                jsonObj.put("RSP", "");
                jsonObj.put("MAX_FS_SIZE", 0L);
                jsonObj.put("INC_HID_FILES", false);
                jsonObj.put("INC_SUB_DIR", false);
                jsonObj.put("EXT_EXC", excludedFileExtnList);
                jsonObj.put("EN_FS", false);
                jsonObj.put("CR_ID", credentialIdList);
                jsonObj.put("CR_UUID", credentialUUIDList);
            }
        }
        catch (Exception exp)
        {
            logger.log(Level.SEVERE, "fillFileShadowSettings method exception:", exp.getMessage());
        }
        return jsonObj;
    }

    /**
     * Builds the UI shadow bean; returns null when the object is null or empty, when it lacks a
     * FileShadowConfig row with MAX_FILE_SHADOW_SIZE, and on any error after logging.
     */
    private FileShadowSettingsBean fillFileShadowSettingsFromDO(DataObject dataObject)
    {
        FileShadowSettingsBean fileShadowSettingsBean = null;

        try
        {
            if (dataObject != null && !dataObject.isEmpty())
            {
                ArrayList<String> excludedFileExtensions = new ArrayList<>();
                Iterator<Row> excludedFileExtnRowIterator = dataObject.getRows("EXCLUDED_FILE_EXTENSIONS");

                while (excludedFileExtnRowIterator.hasNext())
                {
                    Row excludedFileExtnRow = excludedFileExtnRowIterator.next();
                    excludedFileExtensions.add((String) excludedFileExtnRow.get("EXTENSIONS"));
                }

                ArrayList<String> remoteShadowPaths = new ArrayList<>();
                Iterator<Row> remoteShadowPathIterator = dataObject.getRows("FSConfigToRSPathRel");

                while (remoteShadowPathIterator.hasNext())
                {
                    Row remoteShadowPathRow = remoteShadowPathIterator.next();
                    remoteShadowPaths.add((String) remoteShadowPathRow.get("REMOTE_SHADOW_PATH"));
                }
                
                ArrayList<String> credentialList = new ArrayList<>();
                Iterator<Row> credentialIterator = dataObject.getRows("Credential");
                
                while (credentialIterator.hasNext())
                {
                    Row credentialRow = credentialIterator.next();
                    credentialList.add((String) credentialRow.get("CREDENTIAL_NAME") + "\\" + (String) credentialRow.get("CRD_USERNAME")); 
                }
                
                Row fileShadowRow = dataObject.getRow("FileShadowConfig");

                // A config row without MAX_FILE_SHADOW_SIZE also gives null, even when paths or
                // credentials were found.
                if (fileShadowRow != null && fileShadowRow.get("MAX_FILE_SHADOW_SIZE") != null)
                {
                    fileShadowSettingsBean = new FileShadowSettingsBean();
                    fileShadowSettingsBean.setMaxFileShadowSize((Long) fileShadowRow.get("MAX_FILE_SHADOW_SIZE"));
                    fileShadowSettingsBean.setExcludedFileExtensions(excludedFileExtensions);
                    fileShadowSettingsBean.setRemoteShadowPaths(remoteShadowPaths);
                    fileShadowSettingsBean.setCredentialList(credentialList);
                }

            }
        }
        catch (Exception exp)
        {
            logger.log(Level.SEVERE, "Exception occurred while fillFileShadowSettingsFromDO :: Exception is ", exp.getMessage());
        }

        return fileShadowSettingsBean;
    }

    /**
     * Whitelist shadow settings at policy level; null when none exist or loading fails.
     */
    public FileShadowSettingsBean getPolicyWhiteListFileShadowSettings(Long policyId, Long whiteListId)
    {
        FileShadowSettingsBean fileShadowSettings = null;

        try
        {
            DataObject fileShadowDataObject = new WhiteListDataProvider().getPolicyWhiteListFileShadowSettingsDO(policyId, whiteListId);
            fileShadowSettings = fillFileShadowSettingsFromDO(fileShadowDataObject);
        }
        catch (Exception exp)
        {
            logger.log(Level.SEVERE, "Exception occurred while getPolicyWhiteListFileShadowSettings :: Exception is ", exp.getMessage());
        }
        return fileShadowSettings;
    }

    /**
     * Whitelist shadow settings for one computer; null when none exist or loading fails.
     */
    public FileShadowSettingsBean getResourceWhiteListFileShadowSettings(Long resourceId, Long whiteListId)
    {
        FileShadowSettingsBean fileShadowSettings = null;

        try
        {
            DataObject fileShadowDataObject = new WhiteListDataProvider().getResourceWhiteListFileShadowSettingsDO(resourceId, whiteListId);
            fileShadowSettings = fillFileShadowSettingsFromDO(fileShadowDataObject);
        }
        catch (Exception exp)
        {
            logger.log(Level.SEVERE, "Exception occurred while getResourceWhiteListFileShadowSettings :: Exception is ", exp.getMessage());
        }
        return fileShadowSettings;
    }

    /**
     * Whitelist shadow settings for a computer and user pair; null when none exist or loading
     * fails.
     */
    public FileShadowSettingsBean getResourceUserWhiteListFileShadowSettings(Long resourceId, Long userId, Long whiteListId)
    {
        FileShadowSettingsBean fileShadowSettings = null;

        try
        {
            DataObject fileShadowDataObject = new WhiteListDataProvider().getResourceUserWhiteListFileShadowSettingsDO(resourceId, userId, whiteListId);
            fileShadowSettings = fillFileShadowSettingsFromDO(fileShadowDataObject);
        }
        catch (Exception exp)
        {
            logger.log(Level.SEVERE, "Exception occurred while getResourceUserWhiteListFileShadowSettings :: Exception is ", exp.getMessage());
        }
        return fileShadowSettings;
    }
    
    /**
     * Returns DeviceAuditUtil's result for the file shadow audit JSON and rethrows failures after
     * logging.
     */
    public boolean generateFileShadowAuditJSON(Long customerID) throws Exception
    {
        logger.log(Level.INFO, "generateFileAuditJSON method invoked");

        try
        {
            return new DeviceAuditUtil().generateFileShadowAuditJSON(customerID);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while generateFileAuditJSON method invocation :", e);
            throw e;
        }
    }
    
    /**
     * Decides whether the user may act on a whitelist: returns whitelistId when allowed, -5 when
     * some custom group of a policy using the whitelist is outside the user's DeviceControl
     * groups, and 0 when an exception occurs. Admins skip all checks when the
     * isCompCGShareSettingsEnabled parameter is true.
     */
    public Long vaildateWhiteListAccess(DCUser user, boolean isDCMAdmin, Long whitelistId) throws Exception
    {
        logger.log(Level.INFO, "vaildateWhiteListAccess method invoked");
        Long id = 0L;
        try
        {
            // The parameter is read as text; anything other than "true", ignoring case, turns off
            // the admin shortcut.
            boolean isCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
            if (isDCMAdmin && isCGShareSettingsEnabled)
            {
                id = whitelistId;
            }
            else
            {
                logger.log(Level.INFO, "Provided WL ID:", whitelistId);

                List<Long> policyIds = new DCMDataProvider().getPolicies(whitelistId);

                // A whitelist used by no policy is allowed for every user.
                if (policyIds.size() == 0)
                {
                    logger.log(Level.INFO, "Provided whitelist is not mapped with any policy");

                    id = whitelistId;
                }
                else
                {
                    logger.log(Level.INFO, "Whitelist mapped with policies: ", policyIds.size());

                    List<Long> groupIds = new SMPPolicyDataProvider().getCGIdAssociatedToPolicy(policyIds, "Device");

                    // Policies that reach no custom group are also allowed.
                    if (groupIds.size() == 0)
                    {
                        logger.log(Level.INFO, "Policy not mapped with any groups");
                        id = whitelistId;
                    }
                    else
                    {
                        List<Long> userCustomGroupIDs = new SMPResourceService().getLoginIdBasedCGList(user.getLoginID(), "DeviceControl");
                        // removeAll leaves only groups the user cannot see; e.g. policy groups
                        // [10, 11] and user groups [10] leave [11], so -5 is returned.
                        groupIds.removeAll(userCustomGroupIDs);

                        if (groupIds.size() > 0)
                        {
                            id = -5L;
                        }
                        else
                        {
                            id = whitelistId;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while validate WhiteListAccess method invocation :", e);
        }
        return id;
    }
    
    /**
     * Same rule as vaildateWhiteListAccess for a single policy: the policy id when no group is
     * linked or every linked group is in the user's list, -5 otherwise, and 0 on error.
     */
    public Long vaildatePolicyAccess(DCUser user, boolean isDCMAdmin, Long policyId) throws Exception
    {
        logger.log(Level.INFO, "vaildatePolicyAccess method invoked");
        Long id = 0L;
        try
        {
            boolean isCGShareSettingsEnabled = Boolean.parseBoolean(SyMUtil.getSyMParameter("isCompCGShareSettingsEnabled"));
            if (isDCMAdmin && isCGShareSettingsEnabled)
            {
                logger.log(Level.INFO, "Logged in user has all computer scope");
                id = policyId;
            }
            else
            {
                List<Long> policyIds = new ArrayList<>();
                policyIds.add(policyId);
                logger.log(Level.INFO, "Provided POLICYID:", policyId);

                List<Long> groupIds = new SMPPolicyDataProvider().getCGIdAssociatedToPolicy(policyIds, "Device");

                if (groupIds.size() == 0)
                {
                    logger.log(Level.INFO, "Policy not mapped with any groups");
                    id = policyId;
                }
                else
                {
                    List<Long> userCustomGroupIDs = new SMPResourceService().getLoginIdBasedCGList(user.getLoginID(), "DeviceControl");
                    groupIds.removeAll(userCustomGroupIDs);

                    if (groupIds.size() > 0)
                    {
                        id = -5L;
                    }
                    else
                    {
                        id = policyId;
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while validate PolicyAccess method invocation :", e);
        }
        
        return id;
    }

    /**
     * Returns the subset the provider accepts; an exception yields an empty list, which
     * setConfigDetails then sends as an empty policyIDList.
     */
    public List<Long> validatePoliciesPerCustomer(List<Long> policyIds)
    {
        List<Long> validPolicyids = new ArrayList<>();

        try
        {
            validPolicyids = new SMPPolicyDataProvider().validatePoliciesPerCustomer(policyIds);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Exception caught in fillTrustedDeviceFileAccess : ", ex);
        }
        return validPolicyids;
    }

    /**
     * Finds an uploaded file by form field name. A SecurityRequestWrapper supplies only the File;
     * a request carrying a MULTIPART_FORM_REQUEST list supplies file, name, size and content type
     * of the first item whose field name matches case-insensitively. Any other request, or no
     * match, returns an empty bean.
     */
    public FileDetailBean getUploadedFile(HttpServletRequest request, String fieldName)
    {
        FileDetailBean fileDetailBean = new FileDetailBean();
        if (request != null)
        {
            // For a SecurityRequestWrapper only the File is set, so name, size and content type
            // stay unset.
            if (request instanceof SecurityRequestWrapper)
            {
                UploadedFileItem uploadedFileItem = ((SecurityRequestWrapper) request).getMultipartParameter(fieldName);
                File uploadedFile = (uploadedFileItem != null) ? uploadedFileItem.getUploadedFile() : null;
                fileDetailBean.setFile(uploadedFile);
            }
            else if (request.getAttribute("MULTIPART_FORM_REQUEST") != null)
            {
                ArrayList<UploadedFileItem> fileList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
                for (UploadedFileItem fileItem : fileList)
                {
                    if (fieldName.equalsIgnoreCase(fileItem.getFieldName()))
                    {
                        fileDetailBean.setContentType(fileItem.getRequestContentType());
                        fileDetailBean.setFileName(fileItem.getFileName());
                        fileDetailBean.setFileSize(fileItem.getFileSize());
                        File uploadedFile = fileItem.getUploadedFile();
                        fileDetailBean.setFile(uploadedFile);
                        break;
                    }
                }
            }
        }
        return fileDetailBean;
    }

    /**
     * Builds the configuration request map for deploying device control to the bean's custom
     * group, with fixed retry and apply settings, the group id as the only cgList entry, and the
     * details from setConfigDetails.
     */
    public Map createMapFields(PolicyCollectionWrapperBean policyCollectionWrapperBean)
    {
        Map hashMap = new HashMap();
        LinkedHashMap targetData = new LinkedHashMap();
        List resourceMap = new ArrayList();

        resourceMap.add(policyCollectionWrapperBean.getResourceID());
        
        targetData.put("cgList", resourceMap);
        // The name is cut to 83 characters so the label, with the 17-character "DeviceCtrlConfig_"
        // prefix, is at most 100 characters; e.g. a 90-character name keeps its first 83.
        String collName = policyCollectionWrapperBean.getName().substring(0, Math.min(policyCollectionWrapperBean.getName().length(), 83));
        hashMap.put("label", "DeviceCtrlConfig_".concat(collName));
        hashMap.put("collectionType", 1);
        hashMap.put("configType", "Computer");
        hashMap.put("platform", ConfigurationUtilCore.getInstance().getPlatformInStr(policyCollectionWrapperBean.getPlatformID()));
        hashMap.put("enableRetry", false);
        hashMap.put("noOfRetries", 2);
        hashMap.put("refreshMinRetry", 1);
        hashMap.put("logonStartupMinRetry", 1);
        hashMap.put("applyAlways", true);
        hashMap.put("applyAtStartupLogon", true);
        hashMap.put("enableEmailNotify", false);
        hashMap.put("configDetails", setConfigDetails(policyCollectionWrapperBean));
        hashMap.put("targetData", targetData);
        hashMap.put("targetType", 2);
        hashMap.put("configCategory", 1);

        return hashMap;

    }

    /**
     * Returns [{configName: DEVICE_CONTROL, details: [{policyIDList, excludeUserGroups,
     * CONFIG_ID}]}]; excludeUserGroups maps each policy id to its excluded user group ids in bean
     * order, and policyIDList keeps only ids that validatePoliciesPerCustomer accepts.
     */
    public List setConfigDetails(PolicyCollectionWrapperBean policyCollectionWrapperBean)
    {
        LinkedHashMap configDetailsMap = new LinkedHashMap();
        LinkedHashMap policyMap = new LinkedHashMap();
        List details = new ArrayList();
        List configDetails = new ArrayList();
        List<Long> policyList = new ArrayList();
        LinkedHashMap<Long, List<Long>> userGrpData = new LinkedHashMap();

        for (PolicyUserGroupBean policyUserGroupBean : policyCollectionWrapperBean.getPolicyUserGroup())
        {
            policyList.add(policyUserGroupBean.getPolicyId());

            List<Long> userGrpIds = new ArrayList<>();

            for (UserGroupBean userGroupBean : policyUserGroupBean.getUserGroups())
            {
                userGrpIds.add(userGroupBean.getResourceId());
            }
            userGrpData.put(policyUserGroupBean.getPolicyId(), userGrpIds);
        }
        policyList = validatePoliciesPerCustomer(policyList);
        policyMap.put("policyIDList", policyList);
        policyMap.put("excludeUserGroups", userGrpData);
        // CONFIG_ID is looked up by the DEVICE_CONTROL configuration name.
        policyMap.put("CONFIG_ID", new SMPPolicyDataProvider().getConfigID("DEVICE_CONTROL"));
        details.add(policyMap);
        configDetailsMap.put("configName", "DEVICE_CONTROL");
        configDetailsMap.put("details", details);
        configDetails.add(configDetailsMap);

        return configDetails;

    }
    
    /**
     * Adds 524288 to NO_CHANGE_DEVICES of every DevicePolicy row through a column arithmetic
     * update, then sets MODIFIED_TIME to now on non-deleted Device policies with status 2. Each
     * call adds the constant once more. Errors are only logged, so the first update stays applied
     * when the second fails.
     */
    public void addKeyboardInNoChangeColumn()
    {
        logger.log(Level.INFO, "addKeyboardInNoChangeColumn method invoked");
        try
        {
            UpdateQuery updateQuery = new UpdateQueryImpl("DevicePolicy");
            Column noChangeDataInc = Column.createOperation(Operation.operationType.ADD, Column.getColumn("DevicePolicy", "NO_CHANGE_DEVICES"), 524288L);
            noChangeDataInc.setType(4);
            updateQuery.setUpdateColumn("NO_CHANGE_DEVICES", noChangeDataInc);
            SyMUtil.getPersistence().update(updateQuery);
            
            updateQuery = new UpdateQueryImpl("Policy");

            Criteria criteria = new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "Device", QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "IS_DELETED"), Boolean.FALSE, QueryConstants.EQUAL));
            criteria = criteria.and(new Criteria(Column.getColumn("Policy", "STATUS"), Integer.valueOf(2), QueryConstants.EQUAL));

            updateQuery.setCriteria(criteria);
            // Touching MODIFIED_TIME marks the changed policies as updated; the status filter
            // limits it to status 2, the code getPolicyStatus labels published.
            updateQuery.setUpdateColumn("MODIFIED_TIME", System.currentTimeMillis());

            SyMUtil.getPersistence().update(updateQuery);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while addKeyboardInNoChangeColumn method invokation :", e);
        }
    }
    
    /**
     * Regenerates JSON for every Device policy whose status value parses as true, then bumps
     * versions and XML of their collections, regenerates DCM metadata per collection with osType
     * 4, and finally rewrites the device policy meta JSON. A null or non-positive customer id does
     * nothing. Any exception stops the remaining steps and is only logged.
     */
    public void regeneratePolicyAndCollections(Long customerID)
    {
        List<Long> policyIDs = new ArrayList();
        try
        {
            if (customerID != null && customerID > 0)
            {
                List<HashMap<String, Object>> properties = new DCMDataProvider().getAllPolicies("Device");
                int osType = 4;

                logger.log(Level.INFO, "PolicyCount:{0}", new Object[]
                {
                    properties.size()
                });

                for (HashMap<String, Object> prop : properties)
                {
                    // The status is read through toString, so a Boolean or the text "true" both
                    // select the policy.
                    if (Boolean.parseBoolean(prop.get("status").toString()))
                    {
                        logger.log(Level.INFO, "PolicyId:{0}", new Object[]
                        {
                            prop.get("policyID")
                        });

                        Long policyID = Long.parseLong(prop.get("policyID").toString());
                        policyIDs.add(policyID);
                        generateDevicePolicyJSON(policyID, customerID);
                    }
                }

                if (!policyIDs.isEmpty())
                {
                    // Collection ids are the key set of the provider's map, copied into a list for
                    // the handler calls.
                    ArrayList<Long> collectionIds = new ArrayList(new SMPPolicyDataProvider().getCollectionAssociatedToPolicy(policyIDs, false).keySet());
                    
                    logger.log(Level.INFO, "Collection IDs:{0}", collectionIds);
                    
                    DCMConfigHandler dcmConfigHandler = new DCMConfigHandler();
                    
                    // Versions and XML are updated for all collections first, then metadata is
                    // generated one collection at a time.
                    dcmConfigHandler.updateVersionsAndGenerateXml(collectionIds);

                    for (Long colId : collectionIds)
                    {
                        dcmConfigHandler.generateDCMMetaData(colId, customerID, osType);
                    }
                }

                generateDevicePolicyMetaJSON(customerID);
                logger.log(Level.FINEST, "Collection version update and xml file generation");
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while regeneratePolicyAndCollections method invocation :", e);
        }
    }

    /**
     * Stores the DIP tour flag for a user as the UserParams row with PARAM_NAME DCP_DIP_TOUR,
     * updating it when present and adding it otherwise. Returns currentStatus on success and false
     * on failure, so a failed save of true reads as false.
     */
    public boolean addOrUpdateDIPTourStatus(Long userID, boolean currentStatus)
    {
        String sourceMethod = "addOrUpdateDIPTourStatus";
        boolean value = false;
        try
        {

            Row userParamsRow = new Row("UserParams");
            userParamsRow.set("USER_ACCOUNT_ID", userID);
            userParamsRow.set("PARAM_NAME", "DCP_DIP_TOUR");
            // The row holding account id and parameter name serves as the lookup template for an
            // existing row.
            DataObject dataObj = SyMUtil.getPersistence().get("UserParams", userParamsRow);
            if (dataObj.size("UserParams") > 0)
            {
                userParamsRow.set("PARAM_VALUE", currentStatus);
                dataObj.updateRow(userParamsRow);
            }
            else
            {
                userParamsRow.set("PARAM_VALUE", currentStatus);
                dataObj.addRow(userParamsRow);
            }
            SyMUtil.getPersistence().update(dataObj);
            value = currentStatus;
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, sourceMethod + "Exception while checking whether to display tour for user id" + userID, ex);
        }
        return value;
    }

    /**
     * Same upsert as addOrUpdateDIPTourStatus under PARAM_NAME DCP_MAC_PROMO, with the same return
     * rule.
     */
    public boolean addOrUpdateMacPromoStatus(Long userID, boolean currentStatus)
    {
        String sourceMethod = "addOrUpdateMacPromoStatus";
        boolean value = false;
        try
        {

            Row userParamsRow = new Row("UserParams");
            userParamsRow.set("USER_ACCOUNT_ID", userID);
            userParamsRow.set("PARAM_NAME", "DCP_MAC_PROMO");
            DataObject dataObj = SyMUtil.getPersistence().get("UserParams", userParamsRow);
            if (dataObj.size("UserParams") > 0)
            {
                userParamsRow.set("PARAM_VALUE", currentStatus);
                dataObj.updateRow(userParamsRow);
            }
            else
            {
                userParamsRow.set("PARAM_VALUE", currentStatus);
                dataObj.addRow(userParamsRow);
            }
            SyMUtil.getPersistence().update(dataObj);
            value = currentStatus;
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, sourceMethod + "Exception while checking whether to display tour for user id" + userID, ex);
        }
        return value;
    }

    /**
     * Reads the DCP_DIP_TOUR flag; a missing row, a value other than "true" ignoring case, or an
     * error gives false.
     */
    public boolean getDIPTourStatus(Long userID)
    {
        String sourceMethod = "getDIPTourStatus";
        boolean status = false;
        try
        {
            Row userParamsRow = new Row("UserParams");
            userParamsRow.set("USER_ACCOUNT_ID", userID);
            userParamsRow.set("PARAM_NAME", "DCP_DIP_TOUR");
            DataObject dataObj = SyMUtil.getPersistence().get("UserParams", userParamsRow);
            if (dataObj.size("UserParams") > 0)
            {
                userParamsRow = dataObj.getRow("UserParams", userParamsRow);
                String paramValue = userParamsRow.get("PARAM_VALUE").toString();
                status = Boolean.parseBoolean(paramValue);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, sourceMethod + "Exception while checking whether to display tour for user id" + userID, ex);
        }
        return status;
    }
    
    /**
     * Reads DCP_MAC_PROMO the same way as getDIPTourStatus, defaulting to false.
     */
    public boolean getMacPromoStatus(Long userID)
    {
        String sourceMethod = "getMacPromoStatus";
        boolean status = false;
        try
        {
            Row userParamsRow = new Row("UserParams");
            userParamsRow.set("USER_ACCOUNT_ID", userID);
            userParamsRow.set("PARAM_NAME", "DCP_MAC_PROMO");
            DataObject dataObj = SyMUtil.getPersistence().get("UserParams", userParamsRow);
            if (dataObj.size("UserParams") > 0)
            {
                userParamsRow = dataObj.getRow("UserParams", userParamsRow);
                String paramValue = userParamsRow.get("PARAM_VALUE").toString();
                status = Boolean.parseBoolean(paramValue);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, sourceMethod + "Exception while checking whether to display tour for user id" + userID, ex);
        }
        return status;
    }
    
    /**
     * Queues WhiteListGenerationTasks on the deviceCtrlPool scheduler pool and returns without
     * waiting; the task receives deviceInstanceID and customerID in its Properties. Both ids must
     * be non-null, since Properties rejects null values.
     */
    public void whiteListFileGenerationAsync(Long deviceInstanceID, Long customerID)
    {
        HashMap taskInfoMap = new HashMap();
        taskInfoMap.put("taskName", "WhiteListFileGeneration");
        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
        Properties taskProp = new Properties();
        taskProp.put("deviceInstanceID", deviceInstanceID);
        taskProp.put("customerID", customerID);
        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(WhiteListGenerationTasks.class.getCanonicalName(), taskInfoMap, taskProp, "deviceCtrlPool");

    }

    /**
     * Seeds archive settings for module 1 with the default path, retention days and the ARCH
     * feature flag, merging them into all existing archive settings and saving only when the
     * result is non-empty. Errors are only logged.
     */
    public static void loadFileArchiveDataIntoTable(Long customerId)
    {
        DataObject dataObject = null;
        ArchiveDataProvider archiveDataProvider = null;
        try
        {
            HashMap<String, Object> archieveHash = new HashMap();
            archieveHash.put("moduleId", 1);
            archieveHash.put("archievePath", AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH);
            archieveHash.put("daysToRetainArchivedFiles", AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN);
            archieveHash.put("isArchieveEnabled", new DCMModuleDataProvider().isFeatureSupported("ARCH"));
            archieveHash.put("customerID", customerId);
            archiveDataProvider = new ArchiveDataProvider();
            dataObject = archiveDataProvider.getAllArchieveSettingsDO();
            dataObject = archiveDataProvider.addupdateArchiveSettingDO(archieveHash, dataObject);
            // An empty merged object is not saved, so the persistence layer is not called when
            // there is nothing to write.
            if (!dataObject.isEmpty())
            {
                SyMUtil.getPersistence().update(dataObject);
            }
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Exception while loadFileArchiveDataIntoTable method invocation :", e);
        }
    }
}
