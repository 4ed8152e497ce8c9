/*
 * Runs the daily retention pass for file audit data, along the same path as the device audit job.
 * It stops when the DCP add-on is off or demo mode is on. Otherwise, for each customer it either
 * archives old file audit data, deletes it from the database and prunes archived files, or only
 * deletes the database data. Customers come from the file audit settings, or from all customers
 * with AuditSettingConstants.DEFAULT_FILE_DAYS_TO_RETAIN when no settings exist. Each customer
 * runs in its own try block.
 */
package com.me.smp.dcm.core.handler.fileaudit;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.dcm.core.dataprovider.dcm.ArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FileAuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IFileAuditDataProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class FileAuditDailyTasks implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("DeviceAuditLogger");
    private static String sourceClass = FileAuditDailyTasks.class.getName();

    @Override
    public void executeTask(Properties props) {
        String sourceMethod = "executeTask";
        SyMLogger.info(logger, sourceClass, sourceMethod, "**********File Audit Daily Tasks**************");
        
        IFileAuditDataProvider fileAuditDataProvider = new FileAuditDataProvider();
        IArchiveDataProvider archiveDataProvider=new ArchiveDataProvider(); 
        try {
        	if(!CustomerInfoUtil.isDCPAddonEnabled()) 
        	{
        		SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the DCP Addon is Disabled");
                return; 
        	}
            // Both checks return inside the try, so a suspended run does not log the completion
            // line.
            if (ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the demo mode is enabled");
                return;
            }
            // One time value is shared by every customer's cutoff in this run.
            long currentTime = System.currentTimeMillis();
           
            FileAuditReportHandler fileAuditReportHandler = new FileAuditReportHandler();
            Properties fileAuditSettingProps = fileAuditDataProvider.getFileAuditSettings();
            // Archive settings are read with the device control archive module ID, the same one
            // the device audit job uses, and are keyed by customer ID.
            HashMap<Long,HashMap<String, Object>> archivecustomerMap = archiveDataProvider.getArchiveSettings(AuditSettingConstants.DEVICE_CONTROL_ARCHIVE_MODULE_ID);
            
            if (fileAuditSettingProps != null && fileAuditSettingProps.size() != 0) {
                for (Object customerID : fileAuditSettingProps.keySet()) {
                    // A failure for one customer, for example a days value that does not parse as
                    // a long, is logged, and the loop moves on to the next customer.
                    try {
                    // The archive branch needs a non-empty settings map and enabled settings for
                    // this customer; the archive location is the map's "path" entry.
                    if(archivecustomerMap.size()>0 && archiveDataProvider.isArchiveEnabled(archivecustomerMap.get(customerID)))
                    {
                        HashMap<String, Object> archiveMap= archivecustomerMap.get(customerID);    
            	    	fileAuditReportHandler.archiveFileAuditReportAndDBCleanup((Long) customerID, Long.parseLong(fileAuditSettingProps.get(customerID).toString()), currentTime,archiveMap.get("path").toString());
            	    	fileAuditReportHandler.deleteArchivedFiles((Long) customerID, currentTime, archiveMap);
                    }
                    // This branch never runs together with the archive branch when the customer
                    // has enabled settings. For a customer absent from the map, the outcome rests
                    // on how isArchiveEnabled handles null.
                    if(!archiveDataProvider.isArchiveEnabled(archivecustomerMap.get(customerID)))
                    {
                        fileAuditReportHandler.deleteAuditData((Long) customerID, Long.parseLong(fileAuditSettingProps.get(customerID).toString()), currentTime);
                    }
                    } catch (Exception ex) {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Unable to perform daily file audit tasks for customer " + customerID, ex);
                    }
                }
            } else {
                // With no stored settings, the same branches run for every customer using the
                // default file retention days.
                for (Long customerid : CustomerInfoUtil.getInstance().getCustomers()) {
                    try {
                    if(archivecustomerMap.size()>0 && archiveDataProvider.isArchiveEnabled(archivecustomerMap.get(customerid)))
                    {
                        HashMap<String, Object> archiveMap= archivecustomerMap.get(customerid);
            	    	fileAuditReportHandler.archiveFileAuditReportAndDBCleanup(customerid, AuditSettingConstants.DEFAULT_FILE_DAYS_TO_RETAIN.intValue(), currentTime,archiveMap.get("path").toString());
            	    	fileAuditReportHandler.deleteArchivedFiles(customerid, currentTime, archiveMap);
                    }
                    if(!archiveDataProvider.isArchiveEnabled(archivecustomerMap.get(customerid)))
                    {
                        fileAuditReportHandler.deleteAuditData(customerid, AuditSettingConstants.DEFAULT_FILE_DAYS_TO_RETAIN.intValue(), currentTime);
                    }
                    } catch (Exception ex) {
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Unable to perform daily file audit tasks for customer " + customerid, ex);
                    }	
    		}
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Unable to perform daily file audit tasks", ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "**********File Audit Daily Task Completed**************");
    }
    
}
