/*
 * Runs the daily file shadow audit upkeep for each customer. It returns early when the DCP add-on
 * is disabled or demo mode is on. Otherwise it reads per-customer retention days and per-customer
 * archive settings once. For each customer with archiving enabled, it archives, cleans up the
 * database and deletes archived files. Every customer then gets a report cleanup. Customers come
 * from the retention settings when any exist, or else from the full customer list with default
 * retention values.
 */
package com.me.smp.dcm.core.handler.fileshadow;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.common.constants.AuditSettingConstants;
import com.me.smp.dcm.core.dataprovider.dcm.ArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.FileShadowConfigDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IArchiveDataProvider;
import com.me.smp.dcm.core.dataprovider.dcm.IFileShadowConfigDataProvider;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class FileShadowDailyTasks implements SchedulerExecutionInterface {

        /**
         * Each instance logs to the shared "FSAuditLogger" logger, so this task's messages appear
         * beside the other file shadow audit logging.
         */
        private Logger logger = Logger.getLogger("FSAuditLogger");
        private static String sourceClass = FileShadowDailyTasks.class.getName();


        @Override
        public void executeTask(Properties props) {
                String  sourceMethod = "executeTask";
                SyMLogger.info(logger, sourceClass, sourceMethod, "**********File Shadow Audit Daily Tasks**************");
                IFileShadowConfigDataProvider fileShadowConfigDataProvider = new FileShadowConfigDataProvider();
                IArchiveDataProvider archiveDataProvider = new ArchiveDataProvider();
                try {
                        // Both guards return from inside the try, so a suspended run logs its
                        // reason but skips the completion message at the end of the method.
                        if(!CustomerInfoUtil.isDCPAddonEnabled()) {
                                SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the DCP Addon is Disabled");
                                return;
                        } else if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()){
                                SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the demo mode is enabled");
                                return;
                        }
                        // The time is captured once, so every customer's archive, delete and
                        // cleanup calls share the same reference instant.
                        long currentTime = System.currentTimeMillis();

                        // The retention settings are keyed by customer ID, and each value is a
                        // days-to-retain figure that is later parsed with Long.parseLong.
                        Properties fileAuditSettingProps = fileShadowConfigDataProvider.getFileShadowAuditSettings();

                        // The archive settings map customer ID to a settings map that holds at
                        // least a "path" entry, which the archive call reads below.
                        HashMap<Long, HashMap<String, Object>> archivecustomerMap= archiveDataProvider.getArchiveSettings(AuditSettingConstants.DEVICE_CONTROL_ARCHIVE_MODULE_ID);
                        FileShadowAuditHandler fileShadowAuditHandler = new FileShadowAuditHandler();
                        // A null or empty settings result falls through to the default-retention
                        // branch below.
                        if(fileAuditSettingProps!=null && fileAuditSettingProps.size() != 0){
                                for(Object customerID : fileAuditSettingProps.keySet()){
                                        // The archive steps run only when some archive settings
                                        // exist and the customer's entry reports archiving as
                                        // enabled.
                                        if(archivecustomerMap.size()>0 && archiveDataProvider.isArchiveEnabled(archivecustomerMap.get(customerID))){
                                                HashMap<String, Object> archiveMap = archivecustomerMap.get((Long) customerID);
                                                // A retention value that is not a valid long throws
                                                // NumberFormatException here. The outer catch takes
                                                // it, so the customers not yet processed are skipped
                                                // in this run.
                                                fileShadowAuditHandler.archiveFileShadowAuditReportAndDBCleanup((Long) customerID, Long.parseLong(fileAuditSettingProps.get(customerID).toString()), currentTime, archiveMap.get("path").toString());
                                                fileShadowAuditHandler.deleteArchivedFiles((Long) customerID, currentTime, archiveMap);
                                        }
                                        // Report cleanup runs for every listed customer, whether
                                        // or not archiving ran for it.
                                        fileShadowAuditHandler.cleanupFileShadowAuditReport((Long) customerID, Long.parseLong(fileAuditSettingProps.get(customerID).toString()), currentTime);

                                }
                        }else{
                                // The fallback covers every customer and uses constant retention
                                // values instead of stored ones.
                                for(Long customerid: CustomerInfoUtil.getInstance().getCustomers()){
                                        if(archivecustomerMap.size()>0 && archiveDataProvider.isArchiveEnabled(archivecustomerMap.get(customerid))){
                                                HashMap<String, Object> archiveMap = archivecustomerMap.get(customerid);
                                                // The archive step uses DEFAULT_FILE_DAYS_TO_RETAIN,
                                                // while the cleanup below uses
                                                // DEFAULT_DAYS_TO_RETAIN.
                                                fileShadowAuditHandler.archiveFileShadowAuditReportAndDBCleanup(customerid, AuditSettingConstants.DEFAULT_FILE_DAYS_TO_RETAIN.intValue(), currentTime, archiveMap.get("path").toString());
                                                fileShadowAuditHandler.deleteArchivedFiles(customerid, currentTime, archiveMap);
                                        }
                                        fileShadowAuditHandler.cleanupFileShadowAuditReport(customerid, AuditSettingConstants.DEFAULT_DAYS_TO_RETAIN.intValue(), currentTime);

                                }
                        }

                } catch (final Exception ex) {
                        // Any failure stops the loop for all remaining customers, and the error is
                        // logged rather than passed to the scheduler.
                        SyMLogger.error(logger, sourceClass, sourceMethod, "Unable to perform daily file shadow audit tasks", ex);

                }
                SyMLogger.info(logger, sourceClass, sourceMethod,"**********File Shadow Audit Daily Task Completed**************");
        }
}
