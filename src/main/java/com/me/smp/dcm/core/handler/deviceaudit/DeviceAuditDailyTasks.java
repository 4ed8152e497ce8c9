/*
 * Runs the daily retention pass for device audit data. It stops when the DCP add-on is off or demo
 * mode is on. Otherwise it reads per-customer retention days and per-customer archive settings.
 * For each customer it then either archives old report data, cleans the database and prunes
 * archived files, or only cleans the database. When no retention settings exist, every customer is
 * processed with AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN.
 */
package com.me.smp.dcm.core.handler.deviceaudit;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.dcm.core.dataprovider.dcm.ArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.DeviceAuditDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IDeviceAuditDataProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class DeviceAuditDailyTasks implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("DeviceAuditLogger");
    private static String sourceClass = DeviceAuditDailyTasks.class.getName();

    @Override
    public void executeTask(Properties properties) {
        String sourceMethod = "executeTask";
        SyMLogger.info(logger, sourceClass, sourceMethod, "**********Device Audit Daily Tasks**************");
        IDeviceAuditDataProvider deviceAuditDataProvider = new DeviceAuditDataProvider();
        IArchiveDataProvider archiveDataProvider=new ArchiveDataProvider();
        // The suspension returns inside this try skip the completion log at the end.
        try { 
        	if(!CustomerInfoUtil.isDCPAddonEnabled()) 
        	{
        		SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the DCP Addon is Disabled");
                return; 
        	}
        	 
            if (ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the demo mode is enabled");
                return;
            }
            // Taken once, so every customer in this run is measured against the same time.
            long currentTime = System.currentTimeMillis();
            // Keys are customer IDs and values are the days to retain, read back through toString
            // and parsed as a long.
            Properties deviceAuditSettingProps = deviceAuditDataProvider.getDeviceAuditSettings();
            HashMap<Long, HashMap<String, Object>> archivecustomerMap = new ArchiveDataProvider().getArchiveSettings(AuditSettingConstants.DEVICE_CONTROL_ARCHIVE_MODULE_ID);
            DeviceAuditReportHandler deviceAuditReportHandler = new DeviceAuditReportHandler();
            if (deviceAuditSettingProps != null && deviceAuditSettingProps.size() != 0) {
                // There is no per-customer catch here, so an exception for one customer, such as a
                // non-numeric days value, leaves the loop. The remaining customers are then not
                // processed in this run.
                for (Object customerID : deviceAuditSettingProps.keySet()) {
                    // Archiving runs only when some archive settings exist and this customer's
                    // settings are enabled; the archive location comes from the map's "path"
                    // entry.
                    if(archivecustomerMap.size()>0 && archiveDataProvider.isArchiveEnabled(archivecustomerMap.get(customerID)))
                    {
                        HashMap<String, Object> archiveMap= archivecustomerMap.get(customerID);    
            	    	deviceAuditReportHandler.archiveDeviceAuditReportAndDBCleanup((Long) customerID, Long.parseLong(deviceAuditSettingProps.get(customerID).toString()), currentTime,archiveMap.get("path").toString());
            	    	deviceAuditReportHandler.deleteArchivedFiles((Long) customerID, currentTime, archiveMap);
                    }
                    // When the customer's settings are present and enabled, this is skipped, so
                    // the two branches do not both run. For a customer missing from the map, the
                    // branch taken depends on how isArchiveEnabled treats null.
                    if(!archiveDataProvider.isArchiveEnabled(archivecustomerMap.get(customerID)))
                    {
                        deviceAuditReportHandler.deviceAuditReportDBCleanup((Long) customerID, Long.parseLong(deviceAuditSettingProps.get(customerID).toString()), currentTime);
                    }
    		}
            } else {
                // Same two branches as above, using the default retention days for every customer.
                for (Long customerid : CustomerInfoUtil.getInstance().getCustomers()) {
                    if(archivecustomerMap.size()>0 && archiveDataProvider.isArchiveEnabled(archivecustomerMap.get(customerid)))
                    {
                        HashMap<String, Object> archiveMap= archivecustomerMap.get(customerid);
            	    	deviceAuditReportHandler.archiveDeviceAuditReportAndDBCleanup(customerid, AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN.intValue(), currentTime,archiveMap.get("path").toString());
            	    	deviceAuditReportHandler.deleteArchivedFiles(customerid, currentTime, archiveMap);
                    }
                    if(!archiveDataProvider.isArchiveEnabled(archivecustomerMap.get(customerid)))
                    {
                        deviceAuditReportHandler.deviceAuditReportDBCleanup(customerid, AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN.intValue(), currentTime);
                    }	
    		}
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Unable to perform daily device audit tasks", ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "**********Device Audit Daily Task Completed**************");
    }
    
}
