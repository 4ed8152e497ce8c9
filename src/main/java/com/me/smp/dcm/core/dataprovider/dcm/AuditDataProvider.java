/*
 * Reads and writes per-customer audit settings held in the AuditSetting table and its child tables
 * for e-mail alerts, file operations and selected device types. The public addUpdateAuditSetting
 * unpacks a settings map and calls the private overload once each for the device, file and
 * file-shadow modules; each call either updates the existing AuditSetting row with its children or
 * inserts a new one. addUpdateAlertSettingEmail works only on the device module's row, creating a
 * default row first through fillDefaultValueForDeviceAuditSetting when none exists. The fill
 * methods also supply default file operations and default supported device types to callers.
 */
package com.me.smp.dcm.core.dataprovider.dcm;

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
import com.adventnet.sym.server.admin.SoMCustomGroupingHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.common.util.UESParamUtil;
import com.me.smp.dcm.api.v1.model.AlertAuditEmailBean;
import com.me.smp.dcm.core.constant.DCMDataConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditDataProvider implements IAuditDataProvider{
    /**
     * Class name passed to SyMLogger.error so every logged exception names this provider.
     */
    private static final String SOURCE_CLASS = "AuditDataProvider";
    /**
     * Shared by all methods; info and error messages from this provider all go to the "DCMLogger"
     * logger.
     */
    private static final Logger SM_LOGGER = Logger.getLogger("DCMLogger");
    @Override
    public DataObject getAuditSettingDO(Long customerId){
       String sourceMethod ="getAuditSettingDO";
       DataObject deviceAuditSettingsDO = null;
       SM_LOGGER.log(Level.INFO,"Going to fetch AuditSettingsDO");
       // The three left joins keep a setting row in the result even when it has no e-mail,
       // file-operation or device-type rows. Only the customer criterion is set on the query. Any
       // failure is logged and null is returned rather than thrown, so callers must handle a null
       // DataObject.
       try{
           Criteria criteriaAuditModuleID = new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"), AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID, QueryConstants.EQUAL);
           Criteria criteriaCustomerID = new Criteria(new Column("AuditSetting", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);

           SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AuditSetting"));
           selectQuery.addJoin(new Join("AuditSetting", "AuditSettingEmail", new String[]{"AUDIT_SETTING_ID"}, new String[]{"AUDIT_SETTING_ID"}, Join.LEFT_JOIN));
           selectQuery.addJoin(new Join("AuditSetting", "AuditSettingToFileOperation", new String[]{"AUDIT_SETTING_ID"}, new String[]{"AUDIT_SETTING_ID"}, Join.LEFT_JOIN));
           selectQuery.addJoin(new Join("AuditSetting", "AuditSettingToSDT", new String[]{"AUDIT_SETTING_ID"}, new String[]{"AUDIT_SETTING_ID"}, Join.LEFT_JOIN));
           selectQuery.setCriteria(criteriaCustomerID);
           selectQuery.addSelectColumn(Column.getColumn(null, "*"));
           deviceAuditSettingsDO = SyMUtil.getPersistence().get(selectQuery);
           SM_LOGGER.log(Level.INFO,"Fetched AuditSettingsDO successfully");
       }catch(Exception e){
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " , e);
       }
       return deviceAuditSettingsDO;
   }

    @Override
    public void addUpdateAlertSettingEmail(AlertAuditEmailBean alertBean,Long customerId) throws Exception  {
        Long allManagedCGID = null;
        DataObject deviceAuditSettingsDO;
        // Only the device module's setting for this customer is read, with its e-mail row, if any,
        // joined on AUDIT_SETTING_ID.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AuditSetting"));
        selectQuery.addJoin(new Join("AuditSetting","AuditSettingEmail",new String[]{"AUDIT_SETTING_ID"},new String[]{"AUDIT_SETTING_ID"},Join.LEFT_JOIN));
        Criteria ModuleID =new Criteria(Column.getColumn("AuditSetting","MODULE_ID"),AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID,QueryConstants.EQUAL);
        Criteria customerIds = new Criteria(new Column("AuditSetting","CUSTOMER_ID"),customerId,QueryConstants.EQUAL);
        ModuleID = ModuleID.and(customerIds);
        selectQuery.setCriteria(ModuleID);
        selectQuery.addSelectColumn(Column.getColumn("AuditSetting", "AUDIT_SETTING_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AuditSettingEmail", "AUDIT_SETTING_ID", "AUDIT_SET_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AuditSettingEmail", "AUDIT_MAIL_ID"));
        deviceAuditSettingsDO = SyMUtil.getPersistence().get(selectQuery);

        // Resource id stored on the e-mail row; if it comes back null, the code takes the delete
        // path below even when mail ids were given.
        allManagedCGID =  SoMCustomGroupingHandler.getAllManagedGroupResourceId(customerId,1);
        
        // With no device setting yet, a default row is built and persisted so the e-mail row has a
        // parent AUDIT_SETTING_ID to point to.
        if(deviceAuditSettingsDO.isEmpty())
        {
            deviceAuditSettingsDO = fillDefaultValueForDeviceAuditSetting(customerId);
        }

        Row auditSettingRow = deviceAuditSettingsDO.getRow("AuditSetting");
        // A non-empty mail list with a known group id inserts or updates the single e-mail row;
        // otherwise any existing e-mail row for this setting is removed, so an empty list clears
        // alerts.
        if(!alertBean.getMailIds().isEmpty() && allManagedCGID != null)
        {
            // containsTable tells whether the left join returned an e-mail row: without one a new
            // row is linked to the parent id, with one the fetched row is overwritten in place.
            if(!deviceAuditSettingsDO.containsTable("AuditSettingEmail"))
            {
                Row auditSettingEmailRow = new Row("AuditSettingEmail");
                auditSettingEmailRow.set("EMAIL_IDS", alertBean.getMailIds());
                auditSettingEmailRow.set("MAIL_TEMPLATE", getMailTemplate());
                auditSettingEmailRow.set("RESOURCE_ID", allManagedCGID);
                auditSettingEmailRow.set("AUDIT_SETTING_ID", auditSettingRow.get("AUDIT_SETTING_ID"));
                deviceAuditSettingsDO.addRow(auditSettingEmailRow);
            }
            else
            {
                Row auditSettingEmailRow = deviceAuditSettingsDO.getRow("AuditSettingEmail");
                auditSettingEmailRow.set("EMAIL_IDS", alertBean.getMailIds());
                auditSettingEmailRow.set("MAIL_TEMPLATE", getMailTemplate());
                auditSettingEmailRow.set("RESOURCE_ID", allManagedCGID);
                deviceAuditSettingsDO.updateRow(auditSettingEmailRow);
            }
            SyMUtil.getPersistence().update(deviceAuditSettingsDO);

        }else{
            if(deviceAuditSettingsDO.containsTable("AuditSettingEmail")) {
                deviceAuditSettingsDO.deleteRows("AuditSettingEmail", new Criteria(Column.getColumn("AuditSettingEmail", "AUDIT_SETTING_ID"), auditSettingRow.get("AUDIT_SETTING_ID"), QueryConstants.EQUAL));
                SyMUtil.getPersistence().update(deviceAuditSettingsDO);
            }
        }

    }

    /**
     * Reads the settings from the map by fixed keys, with casts that throw if a value has another
     * type. The same "mailId" is passed to all three modules. Only the device call gets the
     * selected device types; the file call gets "fileOperations", and the other calls get an empty
     * device list so the sum below is 0. The customer id is returned even when it is not positive
     * and nothing was saved; exceptions are logged and rethrown.
     */
    @Override
    public Long addUpdateAuditSetting(HashMap<String, Object> map,Boolean isModify ) throws Exception{
        String sourceMethod = "addUpdateAuditSetting";
        SM_LOGGER.log(Level.INFO,"Entered method {0}",sourceMethod);
        Long customerID = (Long)map.get("customerID");
        try{
            if(customerID > 0){
                addUpdateAuditSetting(customerID,(Boolean)map.get("isDeviceReportEnabled"),
                        (Integer)map.get("daysToRetainDevice"), (String)map.get("mailId"),AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID,null,(List<Long>)map.get("selectedDeviceTypes"));
                addUpdateAuditSetting(customerID,(Boolean)map.get("isFileReportEnabled"),
                        (Integer)map.get("daysToRetainFile"), (String)map.get("mailId"),AuditSettingConstants.FILE_AUDIT_SETTING_MODULE_ID,(List<Integer>)map.get("fileOperations"),new ArrayList<Long>());
                addUpdateAuditSetting(customerID,(Boolean)map.get("isFileShadowReportEnabled"),
                        (Integer)map.get("daysToRetainFileShadow"), (String)map.get("mailId"),AuditSettingConstants.FILESHADOW_AUDIT_SETTING_MODULE_ID,null,new ArrayList<Long>());               
             }	
                    return customerID;
        }
        catch(Exception ex){
              SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " , ex);
              throw ex;
        }

    }

    /**
     * Upserts one module's AuditSetting row for a customer. The UES parameter
     * "CUSTOMER_SPECIFIC_AUDIT_FREQUENCY" is checked case-insensitively; only the value "true"
     * turns on customer-specific frequency, and any other value or null leaves the default.
     */
    private void addUpdateAuditSetting(Long customerId, Boolean reportStatus, Integer daysToRetain, String mailId, Integer moduleId, List<Integer> fileOperations, List<Long> selectedDevTypes) throws Exception{
		Boolean isCustomerSpecificFrequency = Boolean.FALSE;
		String isCustomerSpecific = UESParamUtil.getUESParameter("CUSTOMER_SPECIFIC_AUDIT_FREQUENCY");
		if (isCustomerSpecific != null && isCustomerSpecific.equalsIgnoreCase("true")) {
			isCustomerSpecificFrequency = Boolean.TRUE;
		}
		
        // Only AuditSettingToSDT is joined, so the fetched DataObject never holds file-operation
        // rows; those are cleared straight in the database further down.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AuditSetting"));
        Criteria criteria = new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"), moduleId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("AuditSetting", "CUSTOMER_ID"),customerId, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        selectQuery.addJoin(new Join("AuditSetting", "AuditSettingToSDT",
                new String[]{"AUDIT_SETTING_ID"}, new String[]{"AUDIT_SETTING_ID"}, Join.LEFT_JOIN));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        DataObject auditSettingsDO = SyMUtil.getPersistence().get(selectQuery);

        // The selected device type ids are stored as their sum
        Long selectedDeviceTypes = 0L;
        // Example: selected ids 2 and 8 give 10; an empty list leaves 0, which is still saved for
        // the device module.
        if (!selectedDevTypes.isEmpty()) {
            for (Long selectedDevTypeId : selectedDevTypes) {
                selectedDeviceTypes = selectedDeviceTypes + selectedDevTypeId;
            }
        }
        if (!auditSettingsDO.isEmpty()) {
            Row auditRow = auditSettingsDO.getRow("AuditSetting");
            auditRow.set("IS_REPORT_ENABLED", reportStatus);
            auditRow.set("DAYS_TO_MAINTAIN", daysToRetain);
            // With customer-specific frequency on, an existing row keeps its stored interval and
            // unit; otherwise both are reset to the default interval in hours on every save.
            if (!isCustomerSpecificFrequency) {
			    auditRow.set("DATA_COLLECTION_INTERVAL", AuditSettingConstants.DEFAULT_DATA_COLLECTION_FREQUENCY);
			    auditRow.set("UNIT_OF_TIME", "hours");
			}
            auditSettingsDO.updateRow(auditRow);

            // Device module only: updates the existing device-type row or adds one, so there is
            // one sum per setting.
            if (moduleId == AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID) {
                Row supportedDeviceTypeRow = auditSettingsDO.getRow("AuditSettingToSDT");
                if (supportedDeviceTypeRow != null) {
                    supportedDeviceTypeRow.set("AUDIT_SETTING_ID", auditRow.get("AUDIT_SETTING_ID"));
                    supportedDeviceTypeRow.set("SELECTED_DEVICE_TYPES", selectedDeviceTypes);
                    auditSettingsDO.updateRow(supportedDeviceTypeRow);
                } else {
                    supportedDeviceTypeRow = new Row("AuditSettingToSDT");
                    supportedDeviceTypeRow.set("AUDIT_SETTING_ID", auditRow.get("AUDIT_SETTING_ID"));
                    supportedDeviceTypeRow.set("SELECTED_DEVICE_TYPES", selectedDeviceTypes);
                    auditSettingsDO.addRow(supportedDeviceTypeRow);
                }
            }
            SM_LOGGER.log(Level.INFO, "Selected Supported Device Type Sum is {0}", selectedDeviceTypes);

            // Old mappings are deleted directly in the database before new rows are added to the
            // DataObject; a failed delete is only logged, and the update still runs. A null list
            // means the default operations are stored, while an empty list stores none.
            if (moduleId == AuditSettingConstants.FILE_AUDIT_SETTING_MODULE_ID) {
                clearExistingFileOperationMappings(Long.parseLong(auditRow.get("AUDIT_SETTING_ID").toString()));
                if (fileOperations == null) {
                    fileOperations = fillDefaultFileOperations();
                }
                for (Integer fileauditOperationId : fileOperations) {
                    Row fileOperationRow = new Row("AuditSettingToFileOperation");
                    fileOperationRow.set("AUDIT_SETTING_ID", auditRow.get("AUDIT_SETTING_ID"));
                    fileOperationRow.set("FILEAUDIT_TYPE_ID", fileauditOperationId);
                    auditSettingsDO.addRow(fileOperationRow);
                }
            }
            SyMUtil.getPersistence().update(auditSettingsDO);

        } else {
            // New setting: the interval and unit always take the defaults here, whatever the
            // customer-specific parameter says. Child rows copy AUDIT_SETTING_ID from the new
            // parent row, and the whole DataObject is added in one persistence call.
            auditSettingsDO = SyMUtil.getPersistence().constructDataObject();
            Row auditRow = new Row("AuditSetting");
            auditRow.set("CUSTOMER_ID", customerId);
            auditRow.set("MODULE_ID", moduleId);
            auditRow.set("IS_REPORT_ENABLED", reportStatus);
            auditRow.set("DAYS_TO_MAINTAIN", daysToRetain);

			auditRow.set("DATA_COLLECTION_INTERVAL", AuditSettingConstants.DEFAULT_DATA_COLLECTION_FREQUENCY);
			auditRow.set("UNIT_OF_TIME", "hours");
            auditSettingsDO.addRow(auditRow);

            if (moduleId == AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID) {
                Row supportedDeviceTypeRow = new Row("AuditSettingToSDT");
                supportedDeviceTypeRow.set("AUDIT_SETTING_ID", auditRow.get("AUDIT_SETTING_ID"));
                supportedDeviceTypeRow.set("SELECTED_DEVICE_TYPES", selectedDeviceTypes);
                auditSettingsDO.addRow(supportedDeviceTypeRow);
                SM_LOGGER.log(Level.INFO, "Selected Supported Device Type Sum is {0}", selectedDeviceTypes);
            }

            if (moduleId == AuditSettingConstants.FILE_AUDIT_SETTING_MODULE_ID) {
                if (fileOperations == null) {
                   fileOperations = fillDefaultFileOperations();
                }
                for (Integer fileauditOperationId : fileOperations) {
                    Row fileOperationRow = new Row("AuditSettingToFileOperation");
                    fileOperationRow.set("AUDIT_SETTING_ID", auditRow.get("AUDIT_SETTING_ID"));
                    fileOperationRow.set("FILEAUDIT_TYPE_ID", fileauditOperationId);
                    auditSettingsDO.addRow(fileOperationRow);
                }
            }

            SyMUtil.getPersistence().add(auditSettingsDO);
        }
    }
   
    /**
     * Looks up the localized blocked-device report template by its I18N key with no format
     * arguments; lookup failures propagate to the caller.
     */
    private String getMailTemplate() throws Exception{
        return I18N.getMsg("smp.dcm.device.mailtemplate.BLOCKED_DEVICE_REPORT", new Object[0]);

    }

    /**
     * Removes every file-operation mapping for the given setting id. Errors are logged and
     * swallowed, so the caller cannot tell that the delete failed.
     */
    private void clearExistingFileOperationMappings(Long auditSettingId){		
        String sourceMethod="clearExistingFileOperationMappings";
		try{
		   SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("AuditSettingToFileOperation", "AUDIT_SETTING_ID"), auditSettingId, QueryConstants.EQUAL));
		}catch(Exception exp){
			SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " , exp);
		}
	}
     @Override
     public DataObject fillDefaultValueForDeviceAuditSetting(Long customerId){
        String sourceMethod="fillDefaultValueForDeviceAuditSetting";
        DataObject auditSettingDO = null;
        try{   
            auditSettingDO = SyMUtil.getPersistence().constructDataObject();
            Row auditDeviceReportRow = new Row("AuditSetting");
            auditDeviceReportRow.set("CUSTOMER_ID", customerId);
            auditDeviceReportRow.set("MODULE_ID", AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID);
            auditDeviceReportRow.set("IS_REPORT_ENABLED", AuditSettingConstants.DEFAULT_REPORT_STATE);
            auditDeviceReportRow.set("DAYS_TO_MAINTAIN", AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN);
			auditDeviceReportRow.set("DATA_COLLECTION_INTERVAL", AuditSettingConstants.DEFAULT_DATA_COLLECTION_FREQUENCY);
			auditDeviceReportRow.set("UNIT_OF_TIME", "hours");
            auditSettingDO.addRow(auditDeviceReportRow);
            SyMUtil.getPersistence().add(auditSettingDO);
        }catch(Exception exp){
             SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " , exp);
        }
        return auditSettingDO;
    }

    @Override
    public List<Integer> fillDefaultFileOperations() {
        List<Integer> fileOperation = new ArrayList<Integer>();
        fileOperation.add(1);
        fileOperation.add(5);
        fileOperation.add(7);
        fileOperation.add(8);
        return fileOperation;
    }

	@Override
	public List<Long> fillDefaultSupportedDeviceTypes() throws SQLException{
        String sourceMethod = "fillDefaultSupportedDeviceType";
        List<Long> supportedDeviceTypeList = new ArrayList<>();
        try{
            SM_LOGGER.log(Level.INFO, "Entered method {0}", sourceMethod);
            String existingDCCustomer = SyMUtil.getSyMParameter("DCP_Exe_CX");
            if(existingDCCustomer == null && CustomerInfoUtil.isDC()){
                SM_LOGGER.log(Level.INFO, "Default supported device types for New CX");
                // Each constant is turned into a string and parsed back, so it must be a whole
                // number that fits a long.
                for (int i = 0; i < DCMDataConstants.DEFAULT_DEVICE_TYPES.size(); i++) {
                    supportedDeviceTypeList.add(Long.parseLong(DCMDataConstants.DEFAULT_DEVICE_TYPES.get(i).toString()));
                }
                return supportedDeviceTypeList;
            }            
            else {
                List<HashMap<String, Object>> devices = new DCMDataProvider().getSupportedDevices(false);
                for (Map<String, Object> device : devices) {
                    supportedDeviceTypeList.add(Long.parseLong(device.get("supportedDeviceID").toString()));
                }
                return supportedDeviceTypeList;
            }
            
        }catch(Exception exp){
            SyMLogger.error(SM_LOGGER, SOURCE_CLASS, sourceMethod, "Exception : " , exp);
        }
        return supportedDeviceTypeList;
    }
}
