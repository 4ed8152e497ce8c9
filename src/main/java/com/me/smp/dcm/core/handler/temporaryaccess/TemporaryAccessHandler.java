/*
 * Turns JSON requests into temporary device access policies and maintains their stored state. The
 * two public add methods parse a request through one of the private loaders, which fill a
 * TemporaryAccessWrapperBean with the target computer, the resolved user or the All Users Group
 * fallback, duration, audit fields and device entries. The bean then goes to
 * DeviceControlController to be saved, and the new policy ID is returned, or -1 when the loader
 * yields null. Other public methods read a stored key after checking that the temporary access ID
 * belongs to the resource, update an agent-reported status, compare a policy's modified time with
 * a stored server parameter, and store an encrypted JSON form of a policy. Instances hold no
 * state: each method builds its own data provider, and only the static logger is shared.
 */
package com.me.smp.dcm.core.handler.temporaryaccess;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.dataprovider.ResourceDataProvider;
import com.me.smp.dcm.api.v1.controller.DeviceControlController;
import com.me.smp.dcm.api.v1.model.TemporaryAccessDeviceBean;
import com.me.smp.dcm.api.v1.model.TemporaryAccessWrapperBean;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.constant.DCMDataConstants;
import com.me.smp.dcm.core.dataprovider.dcm.ITemporaryAccessDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.TemporaryAccessDataProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class TemporaryAccessHandler {
    /**
     * Shared by every method. Failures in the loaders and update methods are only logged here, so
     * this log is where to look when a method returns null, -1 or "failed".
     */
    private static Logger logger = Logger.getLogger("TemporaryAccessLogger");

    /**
     * Reads resource_id and temporaryAccessId with get().toString() and Long.parseLong, so either
     * a JSON number or a numeric string works. An ID not mapped to the resource reaches the caller
     * as a RuntimeException. A missing key, a non-numeric value or a data provider error is only
     * logged and yields null.
     */
    public String getTemporaryAccessKey(String jsonData){
        String accessKey = null;
        try{
            JSONObject tempAccessJson = SyMUtil.convertStringToJSONObject(jsonData);
            Long resourceId = Long.parseLong(tempAccessJson.get("resource_id").toString());
            Long temporaryAccessID = Long.parseLong(tempAccessJson.get("temporaryAccessId").toString());
            TemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
            logger.log(Level.INFO, "Method- getTemporaryAccessKey invoked with id:{0}",temporaryAccessID);
            // The mapping check runs before the key lookup, so no key is read for a temporary
            // access ID that the given resource is not mapped to.
            if(!temporaryAccessDataProvider.validateTempAccessResourceMapping(temporaryAccessID,resourceId)){
                throw new DCAPIException(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,"dc.rest.authentication.unauthorized", new String[0]);
            }
            accessKey = temporaryAccessDataProvider.getTemporaryAccessKey(temporaryAccessID);
        }
        catch(DCAPIException ex){
            logger.log(Level.WARNING, "Trying to Access Unauthorized TempAccessCode : ",ex);
            throw new RuntimeException ("Trying to Access Unauthorized TempAccessCode : ",ex);
        }
        catch(Exception ex){
            logger.log(Level.WARNING, "Exception while accessing TA_Key from DB table : ",ex);
        }
        return accessKey;
    }

    /**
     * Method to add Temporary Access
     * @param jsonData
     * @return
     * @throws Exception
     */
     public Long addTemporaryAccessRequest(String jsonData) throws Exception{
        TemporaryAccessWrapperBean temporaryAccessWrapperBean =null;
        // Load the details from the JSON into the TemporaryAccessWrapperBean
        temporaryAccessWrapperBean = loadTemporaryAccessObj(jsonData);
        // A null bean means the request was rejected or could not be parsed, and the caller then
        // gets -1 instead of a policy ID. Errors from the controller save are not caught here and
        // reach the caller.
        if(temporaryAccessWrapperBean != null) {
            logger.log(Level.INFO, "addTemporaryAccessRequest invoked TA Name: {0}",temporaryAccessWrapperBean.getPolicyName());
            return new DeviceControlController().addUpdateTemporaryAccessPolicy(temporaryAccessWrapperBean, Boolean.FALSE).getPolicyID();
        }
        return -1L;
    }

    /**
     * Same flow as addTemporaryAccessRequest but with the agent loader, which fills defaults for
     * duration and platform and takes one identified device instead of device lists. Returns the
     * saved policy ID, or -1 when the loader returns null; save errors propagate.
     */
    public Long addTemporaryAccessAgentRequest(String jsonData) throws Exception{
        TemporaryAccessWrapperBean temporaryAccessWrapperBean =null;
        // Load the details from the JSON into the TemporaryAccessWrapperBean
        temporaryAccessWrapperBean = loadTemporaryAccessReqObj(jsonData);
        if(temporaryAccessWrapperBean != null) {
            logger.log(Level.INFO, "addTemporaryAccessAgentRequest invoked TA Name: {0}",temporaryAccessWrapperBean.getPolicyName());
            return new DeviceControlController().addUpdateTemporaryAccessPolicy(temporaryAccessWrapperBean, Boolean.FALSE).getPolicyID();
        }
        return -1L;
    }

    /**
     * Returns "success" only when temporary_access_id is above zero, status is non-blank and the
     * update call returns; otherwise "failed". temporary_access_id, status and remarks must all be
     * present, since getLong and getString throw on a missing key and the catch turns that into
     * "failed".
     */
    public String  updateTAStatus(String jsonData){
         String result = "failed";
        try{
            JSONObject taJsonObj = SyMUtil.convertStringToJSONObject(jsonData);
            Long taID = taJsonObj.getLong("temporary_access_id");
            logger.log(Level.WARNING, "Method- updateTAStatus started for Id: {0} ",taID);
            String status = taJsonObj.getString("status");
            String remark = taJsonObj.getString("remarks");
            if(taID != null && taID > 0L && status != null && !status.trim().equalsIgnoreCase("")){
                TemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
                // The status value is passed through I18N.getMsg before storing, so what is
                // written is the resolved message for that key, not the raw key.
                temporaryAccessDataProvider.updateTAAgentStatus(I18N.getMsg(status), remark,taID);
                result = "success";

            }
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while updating TA Status : ",ex);
            result = "failed";
        }
        return result;
    }

    /**
     * Parsing errors are logged and not rethrown, and the caller gets null. Only the
     * checked exits below return null on purpose: resource_id <= 0, supported_device_id <= 0, or
     * missing device identifiers.
     */
    private TemporaryAccessWrapperBean loadTemporaryAccessReqObj(String jsonStr){
        TemporaryAccessWrapperBean temporaryAccessWrapperBean =null;
        // Defaults used when the request omits duration_type or duration_time or sends them as
        // blank strings: type 1 with the fixed default minutes.
        Long durationMinutes = DCMDataConstants.TA_DURATION_FIXED_DEFAULT;
        int durationType = 1;
        try{
            JSONObject taJsonObj = SyMUtil.convertStringToJSONObject(jsonStr);
           // Checked before any bean is built. A missing resource_id throws, and the catch returns
           // null as well.
           if(taJsonObj.getLong("resource_id") <= 0L){return null;}
            temporaryAccessWrapperBean = new TemporaryAccessWrapperBean();
            temporaryAccessWrapperBean.setComputerID(taJsonObj.getLong("resource_id"));
            // The customer comes from the computer and is used only for the All Users Group
            // fallback below.
            Long customerID = ResourceDataProvider.getCustomerIdForResource(temporaryAccessWrapperBean.getComputerID());
            if(taJsonObj.getString("user") != null && !taJsonObj.getString("user").trim().equalsIgnoreCase("")) {
                Long userID = null;
                // With a domain, the user is looked up by name, domain and type 2 under the
                // customer from CustomerInfoUtil, not the computer's customer. Without a domain,
                // the lookup uses the user name alone.
                if(taJsonObj.getString("domain") != null && !taJsonObj.getString("domain").trim().equalsIgnoreCase("")) {
                    userID = com.me.devicemanagement.framework.server.resource.ResourceDataProvider.getResourceIdFromDB(taJsonObj.getString("user"), taJsonObj.getString("domain"), 2,CustomerInfoUtil.getInstance().getCustomerId(),null);
                }
                else{
                     userID = ResourceDataProvider.getUserResourceID(taJsonObj.getString("user"));
                }
                 if(userID != null && userID > 0L){
                    temporaryAccessWrapperBean.setUserID(userID);

                 }
                 else{
                     // Unlike loadTemporaryAccessObj, an unresolved named user does not reject the
                     // request; access falls back to the customer's All Users Group. If that
                     // lookup is not above zero, no user ID is set, and a null result throws on
                     // unboxing so the loader returns null.
                     userID = ResourceDataProvider.getResourceID("All Users Group", customerID);
                     if(userID > 0L){
                         temporaryAccessWrapperBean.setUserID(userID);
                     }
                 }
            }
            else {
                Long userID = ResourceDataProvider.getResourceID("All Users Group", customerID);
                if(userID > 0L){
                    temporaryAccessWrapperBean.setUserID(userID);
                }
            }
            if(taJsonObj.has("expiry_time")){
                temporaryAccessWrapperBean.setExpiryTime(taJsonObj.optLong("expiry_time",0L));
            }
            // The has and non-blank checks let a request send an empty duration_type or
            // duration_time and keep the defaults. A non-blank value that is not a number throws
            // and yields null.
            if(taJsonObj.has("duration_type") &&  taJsonObj.get("duration_type") != null && !taJsonObj.get("duration_type").toString().trim().equalsIgnoreCase("")){
                durationType = taJsonObj.getInt("duration_type");
            }
            if(taJsonObj.has("duration_time") &&  taJsonObj.get("duration_time") != null && !taJsonObj.get("duration_time").toString().trim().equalsIgnoreCase("")){
                durationMinutes = taJsonObj.getLong("duration_time");
            }
            temporaryAccessWrapperBean.setDurationType(durationType);
            temporaryAccessWrapperBean.setDurationMinutes(durationMinutes);
            // The duration starts when the request is loaded; no duration_to is set on this path.
            temporaryAccessWrapperBean.setDurationFrom(System.currentTimeMillis());
            temporaryAccessWrapperBean.setDurationFrom(System.currentTimeMillis());
            temporaryAccessWrapperBean.setTempAccessType(4);
            temporaryAccessWrapperBean.setAllowedDevice(0L);
            temporaryAccessWrapperBean.setCreatedTime(System.currentTimeMillis());
            temporaryAccessWrapperBean.setModifiedTime(System.currentTimeMillis());
            // Created and modified user are both the ID of the system user name returned by the
            // auth API.
            temporaryAccessWrapperBean.setCreatedUserID(DMUserHandler.getUserID(ApiFactoryProvider.getAuthUtilAccessAPI().getSystemUserName()));
            temporaryAccessWrapperBean.setModifiedUserID(DMUserHandler.getUserID(ApiFactoryProvider.getAuthUtilAccessAPI().getSystemUserName()));
            temporaryAccessWrapperBean.setPolicyType("TemporaryAccess");
            // OS_PLATFORM is cast straight to Integer, so it must be a JSON integer; any other
            // type throws and the loader returns null. When the key is absent, platform 1 is used.
            temporaryAccessWrapperBean.setPlatformID(taJsonObj.has("OS_PLATFORM") ?(Integer)taJsonObj.get("OS_PLATFORM") : 1);
            temporaryAccessWrapperBean.setActionType(0);
            temporaryAccessWrapperBean.setMultiConfigrationEnabled(Boolean.FALSE);
            temporaryAccessWrapperBean.setAutorunEnabled(0);
            // Example: user "u1" on a computer whose group name is G gives "TA FOR u1 In G"; a
            // blank user gives "TA FOR All Users Group In G". The user key must exist, since
            // getString throws on a missing key.
            temporaryAccessWrapperBean.setPolicyName("TA FOR "+(taJsonObj.getString("user").trim().equalsIgnoreCase("") ? "All Users Group In "+ ResourceDataProvider.getGroupName(Long.valueOf(taJsonObj.getLong("resource_id"))) :  taJsonObj.getString("user") + " In "+ ResourceDataProvider.getGroupName(Long.valueOf(taJsonObj.getLong("resource_id")))));
            // The reason key must be present for the same reason; its text is appended after the
            // computer ID.
            temporaryAccessWrapperBean.setDescription("Request temporary access  computer-id:" + temporaryAccessWrapperBean.getComputerID() +"reason: "+ (taJsonObj.getString("reason") == null ? "": taJsonObj.getString("reason")));
            // This check runs after the bean is filled, so a zero or negative supported_device_id
            // discards that work and returns null.
            if(taJsonObj.getLong("supported_device_id") <=0L ){return null;}
            // VENDORID, SERIALNO and PRODID must all be present, otherwise the request is rejected
            // with null. On this path the device list holds exactly one entry.
            if(taJsonObj.has("VENDORID") && taJsonObj.getString("VENDORID") != null && taJsonObj.has("SERIALNO") && taJsonObj.getString("SERIALNO") != null && taJsonObj.has("PRODID") && taJsonObj.getString("PRODID") != null) {
                List<TemporaryAccessDeviceBean> temporaryAccessDeviceBeans = new ArrayList<TemporaryAccessDeviceBean>();
                TemporaryAccessDeviceBean temporaryAccessDeviceBean = new TemporaryAccessDeviceBean();
                temporaryAccessDeviceBean.setSupportedDeviceID(taJsonObj.getLong("supported_device_id"));
                // Instance paths are XML-unescaped before storing, and absent ones become empty
                // strings.
                temporaryAccessDeviceBean.setDeviceInstancePath(taJsonObj.has("device_instance_path") ? StringEscapeUtils.unescapeXml(taJsonObj.getString("device_instance_path")) : "");
                temporaryAccessDeviceBean.setParentInstancePath(taJsonObj.has("PARENT_INSTANCE_ID") ? StringEscapeUtils.unescapeXml(taJsonObj.getString("PARENT_INSTANCE_ID")) : "");
                // Concatenating with an empty string turns numeric JSON values into text.
                temporaryAccessDeviceBean.setVendorHexID(taJsonObj.has("VENDORID") ? taJsonObj.get("VENDORID") + "" : "");
                temporaryAccessDeviceBean.setProductHexID(taJsonObj.has("PRODID") ? taJsonObj.get("PRODID") + "" : "");
                temporaryAccessDeviceBean.setSerialNo(taJsonObj.has("SERIALNO") ? taJsonObj.get("SERIALNO") + "" : "");
                // Exclusion type 2 is the same value loadTemporaryAccessObj gives entries from
                // access_to_Devices.
                temporaryAccessDeviceBean.setExclusionType(2);
                temporaryAccessDeviceBeans.add(temporaryAccessDeviceBean);
                temporaryAccessWrapperBean.setTemporaryAccessDeviceBeanList(temporaryAccessDeviceBeans);
                }
            else{
                return  null;
            }

        }
        catch(Exception ex){
            logger.log(Level.WARNING, "Exception while converting Json to temp access object : ",ex);
            temporaryAccessWrapperBean = null;
        }

        return temporaryAccessWrapperBean;

    }

    /**
     * Parsing errors are logged and not rethrown, and the caller gets null. It returns
     * null on purpose for resource_id <= 0, a named user that cannot be resolved, or duration_type
     * <= 0.
     */
    private TemporaryAccessWrapperBean loadTemporaryAccessObj(String jsonStr){
        TemporaryAccessWrapperBean temporaryAccessWrapperBean =null;
        // Filled from both device arrays below. It is attached to the bean only after both arrays
        // parse.
        List<TemporaryAccessDeviceBean> temporaryAccessDeviceBeans = new ArrayList<TemporaryAccessDeviceBean>();
        try{
            JSONObject taJsonObj = SyMUtil.convertStringToJSONObject(jsonStr);
            if(taJsonObj.getLong("resource_id") <= 0L){return null;}
            temporaryAccessWrapperBean = new TemporaryAccessWrapperBean();
            temporaryAccessWrapperBean.setComputerID(taJsonObj.getLong("resource_id"));
            Long customerID = ResourceDataProvider.getCustomerIdForResource(temporaryAccessWrapperBean.getComputerID());
            if(taJsonObj.getString("user") != null && !taJsonObj.getString("user").trim().equalsIgnoreCase("")) {
                // A named user must resolve under the computer's customer. Otherwise the whole
                // request is rejected with null rather than falling back to the All Users Group.
                Long userID = ResourceDataProvider.getResourceID(taJsonObj.getString("user"), customerID);
                if(userID > 0L){
                    temporaryAccessWrapperBean.setUserID(userID);
                }
                else{
                    return null;
                }
            }
            else {
                Long userID = ResourceDataProvider.getResourceID("All Users Group", customerID);
                if(userID > 0L){
                    temporaryAccessWrapperBean.setUserID(userID);
                }
            }
            // duration_type is required, and a value of zero or below rejects the request.
            if(taJsonObj.getInt("duration_type") <= 0){return null;}
            //Setting Duration details for duration types 1 and 2
            temporaryAccessWrapperBean.setDurationType(taJsonObj.getInt("duration_type"));
            // Type 1 takes duration_time as minutes, set only when it is above zero; otherwise the
            // minutes stay unset. Types other than 1 and 2 set no duration fields.
            if(temporaryAccessWrapperBean.getDurationType().intValue() == 1){
                if(taJsonObj.getLong("duration_time") > 0L) {
                    temporaryAccessWrapperBean.setDurationMinutes(taJsonObj.getLong("duration_time"));
                }
            }
            if(taJsonObj.has("expiry_time")){
                temporaryAccessWrapperBean.setExpiryTime(taJsonObj.optLong("expiry_time",0L));
            }
            // Type 2 needs duration_from above zero and duration_to strictly after it. For
            // example, 1000 to 5000 is kept, while 5000 to 5000 leaves both unset without
            // rejecting the request. A missing key throws and yields null.
            if(temporaryAccessWrapperBean.getDurationType().intValue() == 2){
                if( taJsonObj.getLong("duration_from") > 0L && (taJsonObj.getLong("duration_to") > taJsonObj.getLong("duration_from"))) {
                    temporaryAccessWrapperBean.setDurationFrom(taJsonObj.getLong("duration_from"));
                    temporaryAccessWrapperBean.setDurationTo(taJsonObj.getLong("duration_to"));

                }
            }
            temporaryAccessWrapperBean.setTempAccessType(4);
            // Negative allow_devices is clamped to 0, so -3 becomes 0 and 5 stays 5. The key is
            // required.
            temporaryAccessWrapperBean.setAllowedDevice(taJsonObj.getLong("allow_devices") < 0L ? 0L : taJsonObj.getLong("allow_devices"));
            temporaryAccessWrapperBean.setCreatedTime(System.currentTimeMillis());
            temporaryAccessWrapperBean.setModifiedTime(System.currentTimeMillis());
            // Both audit fields get the ID of the user named DC-SYSTEM-USER, looked up once.
            Long systemUserID = DMUserHandler.getUserID("DC-SYSTEM-USER");
            temporaryAccessWrapperBean.setCreatedUserID(systemUserID);
            temporaryAccessWrapperBean.setModifiedUserID(systemUserID);
            temporaryAccessWrapperBean.setPolicyType("TemporaryAccess");
            temporaryAccessWrapperBean.setPlatformID(1);
            temporaryAccessWrapperBean.setActionType(0);
            temporaryAccessWrapperBean.setMultiConfigrationEnabled(Boolean.FALSE);
            temporaryAccessWrapperBean.setAutorunEnabled(0);
            // Example: a blank user on resource 101 gives "TA_All Users Group101", and user "u1"
            // gives "TA_u1".
            temporaryAccessWrapperBean.setPolicyName("TA_" + (taJsonObj.getString("user").trim().equalsIgnoreCase("") ? "All Users Group"+taJsonObj.getLong("resource_id") :  taJsonObj.getString("user")));
            temporaryAccessWrapperBean.setDescription("Request temporary access for computer-id"+temporaryAccessWrapperBean.getComputerID());
            // Each array element is an object mapping a supported device ID, as the key, to an
            // instance path; for example, {"12": "p"} adds one device with ID 12. Blank paths are
            // skipped. A non-numeric key throws, so the request returns null. The array itself
            // must exist.
            JSONArray jsonArray = taJsonObj.getJSONArray("access_to_Devices");
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject jsonOBJ = jsonArray.getJSONObject(i);
                Iterator iterator = jsonOBJ.keys();
                while(iterator.hasNext()){
                    String deviceKey= iterator.next().toString();
                    String deviceInstance =  jsonOBJ.getString(deviceKey);
                    if(deviceInstance != null && !deviceInstance.trim().equalsIgnoreCase("")){
                        TemporaryAccessDeviceBean temporaryAccessDeviceBean = new TemporaryAccessDeviceBean();
                        temporaryAccessDeviceBean.setSupportedDeviceID(Long.parseLong(deviceKey));
                        // Exact device paths from this array are XML-unescaped and get exclusion
                        // type 2.
                        temporaryAccessDeviceBean.setDeviceInstancePath(StringEscapeUtils.unescapeXml(deviceInstance));
                        temporaryAccessDeviceBean.setExclusionType(2);
                        temporaryAccessDeviceBeans.add(temporaryAccessDeviceBean);
                    }

                }
            }
            // Pattern entries use the same key-to-path shape, but the path is kept as sent and
            // gets exclusion type 3. This array is required too.
            jsonArray = taJsonObj.getJSONArray("access_to_device_patterns");
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject jsonOBJ = jsonArray.getJSONObject(i);
                Iterator iterator = jsonOBJ.keys();
                while(iterator.hasNext()){
                    String deviceKey= iterator.next().toString();
                    String deviceInstance =  jsonOBJ.getString(deviceKey);
                    if(deviceInstance != null && !deviceInstance.trim().equalsIgnoreCase("")){
                        TemporaryAccessDeviceBean temporaryAccessDeviceBean = new TemporaryAccessDeviceBean();
                        temporaryAccessDeviceBean.setSupportedDeviceID(Long.parseLong(deviceKey));
                        temporaryAccessDeviceBean.setDeviceInstancePath(deviceInstance);
                        temporaryAccessDeviceBean.setExclusionType(3);
                        temporaryAccessDeviceBeans.add(temporaryAccessDeviceBean);
                    }

                }
            }
            temporaryAccessWrapperBean.setTemporaryAccessDeviceBeanList(temporaryAccessDeviceBeans);
        }
        catch(Exception ex){
            // Any failure after the bean was created still returns null, so callers never receive
            // a partly filled bean.
            logger.log(Level.WARNING, "Exception while converting Json to temp access object : ",ex);
            temporaryAccessWrapperBean = null;
        }

        return temporaryAccessWrapperBean;
    }

     /**
     * Validate whether temporary access key generated is latest based on policy modified_time wrt to server stored updated time
     */
     public  Boolean validateTAUpdateTime(Long policyID) {

        Boolean result = Boolean.FALSE;
        Long policyTime = null;
        // DCP_TA_PPM_TIME is parsed outside the try, so a stored value that is not a number throws
        // to the caller. When the parameter is absent, the method returns FALSE without querying.
        String time = SyMUtil.getSyMParameter("DCP_TA_PPM_TIME");
        Long serverUpdatedTime = time != null?Long.valueOf(Long.parseLong(time)):null;
         logger.log(Level.INFO, "Invoked validateTAUpdateTime");
        try {
            if (serverUpdatedTime != null) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Policy"));
                // The inner join limits the result to policies that have a TemporaryAccess row. A
                // policy without one yields an empty result and FALSE.
                selectQuery.addJoin(new Join("Policy", "TemporaryAccess", new String[]{"POLICY_ID"}, new String[]{"POLICY_ID"}, Join.INNER_JOIN));
                selectQuery.addSelectColumn(Column.getColumn("Policy", "POLICY_ID"));
                selectQuery.addSelectColumn(Column.getColumn("TemporaryAccess", "TEMPORARY_ACCESS_ID"));
                selectQuery.addSelectColumn(Column.getColumn("TemporaryAccess", "POLICY_ID"));
                selectQuery.addSelectColumn(Column.getColumn("Policy", "MODIFIED_TIME"));
                selectQuery.setCriteria(new Criteria(Column.getColumn("Policy", "POLICY_ID"), policyID, QueryConstants.EQUAL));
                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
                if (dataObject != null && !dataObject.isEmpty()) {
                    // Only the first Policy row is read; the criteria restrict the query to the
                    // one POLICY_ID asked for.
                    Row row = dataObject.getFirstRow("Policy");
                    policyTime = (Long) row.get("MODIFIED_TIME");
                }
                // Only a strictly earlier time counts. A policy modified at 1000 against a server
                // time of 2000 gives TRUE, while equal times or a missing MODIFIED_TIME give
                // FALSE.
                if (policyTime != null && policyTime < serverUpdatedTime) {
                    result = Boolean.TRUE;
                }
            }
        }
        catch(Exception ex){
            // Query errors are logged, and the default FALSE is returned.
            logger.log(Level.INFO, "Exception occurred::",ex);
            }
            return result;
    }

     /**
     * Method to update Encrypted code in DB table
     * @param policyID
     */
     public void updateNewEncryptedTACode(Long policyID){
        ITemporaryAccessDataProvider temporaryAccessDataProvider = new TemporaryAccessDataProvider();
        DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
         logger.log(Level.INFO, "Invoked updateNewEncryptedTACode");
        try{
            // Loads the stored temporary access for the policy, converts it to JSON and encrypts
            // that string. The encrypted text is then written back under the same policy ID.
            String jsonDataStr = dcmBeanProcessService.convertTemporaryAccessDOToJson(temporaryAccessDataProvider.getTemporaryAccess(policyID));
            logger.log(Level.INFO, "Temporary Access policy data from DB is converted to JSON string.");
            temporaryAccessDataProvider.updateTAGeneratedCode(dcmBeanProcessService.encryptJsonData(jsonDataStr),policyID);
            logger.log(Level.INFO, "Temporary Access policy data from DB is encrypted nd updated");
        }
        catch(Exception ex){
            // A failure in loading, converting, encrypting or writing is only logged at INFO, and
            // the caller gets no sign of it.
            logger.log(Level.INFO, "Exception occurred::",ex);
        }

    }

}
