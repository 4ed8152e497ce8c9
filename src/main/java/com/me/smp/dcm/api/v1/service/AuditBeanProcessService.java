/*
 * Builds the audit settings view for one customer and looks up the blocked-device alert mail
 * addresses. getAuditSetting first fills every field with constants or feature flags. It then
 * overwrites them from the customer's AuditSetting data object, where a row is picked per module
 * ID for device, file and file-shadow auditing, and then from the archive settings map. The
 * private and public helpers turn child-table rows of that same data object into the file
 * operation list and the device type list, and fall back to defaults when a table is absent.
 */
package com.me.smp.dcm.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.dcm.api.v1.model.AuditWrapperBean;
import com.me.smp.dcm.core.dataprovider.DCMModuleDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.ArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.AuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DCMDataProvider;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditBeanProcessService  {
    private static Logger logger = Logger.getLogger("DCMLogger");
    
	/**
	 * Fields are set in three stages: defaults and feature flags first, then stored audit rows,
	 * then archive settings. A later stage only replaces values it actually finds, so a missing
	 * row or map key leaves the earlier value in place.
	 */
	public AuditWrapperBean getAuditSetting(Long customerId) throws DataAccessException, SQLException 
	{
		AuditWrapperBean auditWrapperBean = new AuditWrapperBean();
    	try
    	{
    		DCMModuleDataProvider dcmModuleDataProvider= new DCMModuleDataProvider();
    		auditWrapperBean.setCustomerID(customerId);
    		auditWrapperBean.setDeviceReportEnabled(AuditSettingConstants.DEFAULT_REPORT_STATE);
    		auditWrapperBean.setFileReportEnabled(dcmModuleDataProvider.isFeatureSupported("FA"));
    		auditWrapperBean.setFileShadowReportEnabled(dcmModuleDataProvider.isFeatureSupported("FS"));
    		auditWrapperBean.setDaysToRetainDevice(AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN);
    		auditWrapperBean.setDaysToRetainFile(AuditSettingConstants.DEFAULT_FILE_DAYS_TO_RETAIN);
    		auditWrapperBean.setDaysToRetainFileShadowReport(AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN);
    		auditWrapperBean.setArchieveEnabled(dcmModuleDataProvider.isFeatureSupported("ARCH"));
    		auditWrapperBean.setDaysToRetainArchivedFiles(AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN);
    		auditWrapperBean.setArchievePath(AuditSettingConstants.FILE_ARCHIVE_DEFAULT_PATH);
    		AuditDataProvider auditDataProvider= new AuditDataProvider();
    		// One data object carries the AuditSetting rows for every module plus their email,
    		// file operation and device type child rows. All the lookups below filter it in memory
    		// rather than querying again.
    		DataObject deviceAuditSettingsDO = auditDataProvider.getAuditSettingDO(customerId);
    		Criteria modulecriteria=new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"),AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID,QueryConstants.EQUAL) ;

    		if(!deviceAuditSettingsDO.isEmpty())
    		{
    			Row row=deviceAuditSettingsDO.getRow("AuditSetting",modulecriteria);
    			if(row != null){
    				auditWrapperBean.setDeviceReportEnabled((Boolean) row.get("IS_REPORT_ENABLED"));
    				auditWrapperBean.setDaysToRetainDevice((Integer) row.get("DAYS_TO_MAINTAIN"));
    				// The device types come from the same data object, not from the matched device
    				// row.
    				auditWrapperBean.setselectedDeviceTypes(getSelectedDeviceTypes(deviceAuditSettingsDO));
    				// The email row is linked to the device module's row through AUDIT_SETTING_ID,
    				// so a mail template is read only when a device audit row exists.
    				Row mailRow=deviceAuditSettingsDO.getRow("AuditSettingEmail",new Criteria(Column.getColumn("AuditSettingEmail", "AUDIT_SETTING_ID"),row.get("AUDIT_SETTING_ID"),QueryConstants.EQUAL));
    				if(mailRow != null){
    					auditWrapperBean.setMailTemplate(mailRow.get("MAIL_TEMPLATE").toString());
    				}
    			}
    			else
    			{
    				// A data object that holds settings for other modules but none for devices
    				// still gets the default device types here.
    				auditWrapperBean.setselectedDeviceTypes(auditDataProvider.fillDefaultSupportedDeviceTypes());  
    			}
    			logger.log(Level.INFO,"Selected Device Type Sum is {0}", auditWrapperBean.getselectedDeviceTypes());
    			modulecriteria=new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"),AuditSettingConstants.FILE_AUDIT_SETTING_MODULE_ID,QueryConstants.EQUAL) ;
    			row=deviceAuditSettingsDO.getRow("AuditSetting",modulecriteria);
    			if(row !=null){	
    				auditWrapperBean.setFileReportEnabled((Boolean) row.get("IS_REPORT_ENABLED"));
    				auditWrapperBean.setDaysToRetainFile((Integer) row.get("DAYS_TO_MAINTAIN"));
    				// Passes the file module's row so only its file operation rows are collected.
    				auditWrapperBean.setFileOperations(getFillOperations(deviceAuditSettingsDO,row));
    			}
    			else
    			{
    				auditWrapperBean.setFileOperations(auditDataProvider.fillDefaultFileOperations());
    			}
    			modulecriteria=new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"),AuditSettingConstants.FILESHADOW_AUDIT_SETTING_MODULE_ID,QueryConstants.EQUAL) ;
    			row=deviceAuditSettingsDO.getRow("AuditSetting",modulecriteria);
    			// File shadow has no else branch because it has no list to default, so its flag
    			// and days keep the feature-flag and constant defaults.
    			if(row !=null){	
    				auditWrapperBean.setFileShadowReportEnabled((Boolean) row.get("IS_REPORT_ENABLED"));
    				auditWrapperBean.setDaysToRetainFileShadowReport((Integer) row.get("DAYS_TO_MAINTAIN"));
    			}
    		}
    		else
    		{
    			// With no stored settings at all, both lists come from the provider defaults. The
    			// report flags and retention days stay at the values set above.
    			auditWrapperBean.setFileOperations(auditDataProvider.fillDefaultFileOperations());
    			auditWrapperBean.setselectedDeviceTypes(auditDataProvider.fillDefaultSupportedDeviceTypes());
    		}
    		// archive details
    		ArchiveDataProvider archiveProvider = new ArchiveDataProvider();
    		HashMap<String, Object> archiveSettingsMap = archiveProvider.getArchiveSettings(customerId, AuditSettingConstants.DEVICE_CONTROL_ARCHIVE_MODULE_ID);   		
    		// Each key is applied only when present and non-null. A "daysToRetain" value that is
    		// not an integer makes parseInt throw, and that exception reaches the catch below.
    		if(archiveSettingsMap.containsKey("isEnabled")&&archiveSettingsMap.get("isEnabled")!=null)
    		{
    			auditWrapperBean.setArchieveEnabled(Boolean.parseBoolean(archiveSettingsMap.get("isEnabled").toString()));
    		}
    		if(archiveSettingsMap.containsKey("daysToRetain")&&archiveSettingsMap.get("daysToRetain")!=null)
    		{
    			auditWrapperBean.setDaysToRetainArchivedFiles(Integer.parseInt(archiveSettingsMap.get("daysToRetain").toString()));
    		}
    		if(archiveSettingsMap.containsKey("path")&&archiveSettingsMap.get("path")!=null)
    		{
    			auditWrapperBean.setArchievePath(archiveSettingsMap.get("path").toString());
    		}
    		// The path is blanked whenever the archive feature is unsupported, even if the
    		// settings map supplied one. The enabled flag itself is left as the map set it.
    		if(!dcmModuleDataProvider.isFeatureSupported("ARCH")){
    			auditWrapperBean.setArchievePath("");
    		}
    	}
    	catch(Exception ex)
    	{
    		logger.log(Level.SEVERE, "getAuditSetting method exception:", ex );
    		// The exception is logged and then rethrown unchanged, so callers see the original
    		// type.
    		throw ex;
    	}
    	return auditWrapperBean;		
    }
    
	/**
	 * Returns the EMAIL_IDS text of the device module's email row, or "" when there are no
	 * settings, no device row or no email row.
	 */
	public String getBlockedDeviceMailId(Long customerId) throws DataAccessException
	{
		String blockid=null;
		DataObject deviceAuditSettingsDO;
		try {
			deviceAuditSettingsDO = new AuditDataProvider().getAuditSettingDO(customerId);
			Criteria modulecriteria=new Criteria(Column.getColumn("AuditSetting", "MODULE_ID"),AuditSettingConstants.DEVICE_AUDIT_SETTING_MODULE_ID,QueryConstants.EQUAL) ;
		        if(!deviceAuditSettingsDO.isEmpty())
		   		{
		   			Row row=deviceAuditSettingsDO.getRow("AuditSetting",modulecriteria);
		   			if(row != null){
		   				Row mailRow=deviceAuditSettingsDO.getRow("AuditSettingEmail",new Criteria(Column.getColumn("AuditSettingEmail", "AUDIT_SETTING_ID"),row.get("AUDIT_SETTING_ID"),QueryConstants.EQUAL));
		   				if(mailRow != null){
		   					blockid=mailRow.get("EMAIL_IDS").toString();
		   				}
		   			}
		   		}
		   		} catch (Exception ex) {
		   			logger.log(Level.SEVERE, "getAuditSetting method exception:", ex );
		   			throw ex;
		   		}
		   		return blockid==null?"":blockid;
	}

    /**
     * An absent AuditSettingToFileOperation table yields the default operations. A table that
     * exists but has no rows for this AUDIT_SETTING_ID yields an empty list, not the defaults.
     */
    private List<Integer> getFillOperations(DataObject deviceAuditSettingsDO,Row row ) throws DataAccessException {
    	List<Integer> fileOperations = new ArrayList<>();
    	if(deviceAuditSettingsDO.containsTable("AuditSettingToFileOperation")){
    			Iterator i =deviceAuditSettingsDO.getRows("AuditSettingToFileOperation",new Criteria(Column.getColumn("AuditSettingToFileOperation","AUDIT_SETTING_ID"), row.get("AUDIT_SETTING_ID"),QueryConstants.EQUAL));
    			while(i.hasNext()){
    				Row fileoperRow = (Row)i.next();		    			
    				// Goes through toString and parseInt, so numeric column values of any boxed
    				// type become Integer.
    				fileOperations.add(Integer.parseInt(fileoperRow.get("FILEAUDIT_TYPE_ID").toString()));
    			}
    			}else{
    				AuditDataProvider auditDataProvider = new AuditDataProvider();
    				fileOperations=auditDataProvider.fillDefaultFileOperations();
    			}
    	return fileOperations;	
    } 
	
    /**
     * Decodes the stored SELECTED_DEVICE_TYPES bitmask into the list of supported device IDs that
     * it fully covers. Any exception is logged at INFO and swallowed, and the method returns
     * whatever was collected up to that point, possibly an empty list.
     */
    public List<Long> getSelectedDeviceTypes(DataObject deviceAuditSettingsDO) {
        final String sourceMethod = "getSelectedDeviceTypes";
        List<Long> selectedDeviceTypeList = new ArrayList<Long>();
        Long selectedDeviceType = 0L;
        try {
            logger.log(Level.INFO, "Entered method ", sourceMethod);
            if (deviceAuditSettingsDO.containsTable("AuditSettingToSDT")) {
                // Takes the table's first row without a criteria, so only one stored mask is read.
                Row deviceAuditRow = deviceAuditSettingsDO.getRow("AuditSettingToSDT");
                selectedDeviceType = Long.parseLong(deviceAuditRow.get("SELECTED_DEVICE_TYPES").toString());
                // Passing false asks the provider for the full list of supported devices, as the
                // trailing comment notes.
                List<HashMap<String, Object>> supportedDeviceTypes = new DCMDataProvider().getSupportedDevices(Boolean.valueOf(false));//get all supported devices list
                for (Map<String, Object> supportedDeviceID : supportedDeviceTypes) {
                    Long suppdevId = Long.parseLong(supportedDeviceID.get("supportedDeviceID").toString());
					// A device ID is kept only when all of its bits are set in the mask. With a
					// mask of 6 (binary 110), ID 2 gives 2 & 6 = 2 and is kept, ID 1 gives 0 and
					// is dropped, and ID 3 gives 2, which is not 3, so it is dropped.
					if((suppdevId & selectedDeviceType) == suppdevId){
						selectedDeviceTypeList.add(suppdevId);
					}
                }
                return selectedDeviceTypeList;
            } else {
                logger.log(Level.INFO, "Filling default supported device types");
                return new AuditDataProvider().fillDefaultSupportedDeviceTypes();
            }
        } catch (Exception e) {
            logger.log(Level.INFO, "Caught exception in method " + sourceMethod, e);
        }
        return selectedDeviceTypeList;
    }
   
}
