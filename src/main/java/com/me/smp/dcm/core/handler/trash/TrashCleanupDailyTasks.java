/*
 * Runs as a scheduled job that deletes trashed policies and whitelist entries older than each
 * customer's retention period. It stops early when the DCP addon is disabled or the server is in
 * demo mode. Otherwise it reads a customer-to-days schedule and calls the two TrashCleanupHandler
 * methods once per customer. An empty schedule falls back to one call with zeros, which the
 * handler turns into a 30-day cutoff with no customer filter. Any exception is logged and ends the
 * run, and the completion line is logged either way.
 */
package com.me.smp.dcm.core.handler.trash;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.common.collections.SMPPolicyDataProvider;

import java.util.Properties;
import java.util.logging.Logger;

public class TrashCleanupDailyTasks implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("DCMLogger");
    private static String sourceClass = TrashCleanupDailyTasks.class.getName();

    @Override
    public void executeTask(Properties props) {
        String sourceMethod = "executeTask";
        SyMLogger.info(logger, sourceClass, sourceMethod, "**********Trash Cleanup Daily Tasks**************");
        try {
            if (!CustomerInfoUtil.isDCPAddonEnabled()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the DCP Addon is Disabled");
                return;
            }

            if (ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the demo mode is enabled");
                return;
            }

            SMPPolicyDataProvider smpDataProvider = new SMPPolicyDataProvider();
            Properties trashScheduleProps = smpDataProvider.getTrashSchedule();
            TrashCleanupHandler trashCleanupHandler = new TrashCleanupHandler();
            if (trashScheduleProps.size() > 0) {
                for (Object customerID : trashScheduleProps.keySet()) {
                    // Keys and values are unboxed as Long. Any other type throws
                    // ClassCastException, which is caught below, and the customers not yet visited
                    // are skipped.
                    trashCleanupHandler.cleanupTrashedPolicy((long) customerID, (long) trashScheduleProps.get(customerID));
                    trashCleanupHandler.cleanupTrashedWhiteList((long) customerID, (long) trashScheduleProps.get(customerID));
                }
            } else {
                // Zero days means the handler's 30-day default, and a zero customer ID means no
                // customer filter, so trashed rows of every customer are eligible.
                trashCleanupHandler.cleanupTrashedPolicy(0l, 0l);
                trashCleanupHandler.cleanupTrashedWhiteList(0l, 0l);
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Unable to perform daily Trash Cleanup  tasks", ex);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "**********Trash Cleanup  Daily Task Completed**************");
    }

}
