/*
 * Scheduled task that, for the customer ID given in its properties, loads archive data into a
 * table and then generates the device, file and file shadow audit JSON. If the customer ID is
 * missing, no work is done. All the steps share one try block, so the first step that throws skips
 * the steps after it, and the error is only logged.
 */
package com.me.smp.dcm.core.handler;

import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DCMAuditMetaGenerator implements SchedulerExecutionInterface {
    private Logger logger = Logger.getLogger("DeviceAuditLogger");
    private static String sourceClass = DCMAuditMetaGenerator.class.getName();

    @Override
    public void executeTask(Properties props) {

        String sourceMethod = "executeTask";
        SyMLogger.info(logger, sourceClass, sourceMethod, "**********DCM Audit Meta Generation Tasks**************");

        try {
            // The value must be a Long. Any other type throws ClassCastException, which is caught
            // and logged below.
            Long customerId = (Long) props.get("customerId");

            if (customerId != null) {
                DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();

                // This loading step is called statically and runs before the three JSON
                // generations, which run in a fixed order.
                DCMBeanProcessService.loadFileArchiveDataIntoTable(customerId);

                logger.log(Level.FINEST, "Device Audit Setting persisted in DB");
                dcmBeanProcessService.generateDeviceAuditJSON(customerId);
                logger.log(Level.INFO, "Device audit settings json generated");

                logger.log(Level.FINEST, "File Audit Setting persisted in DB");
                dcmBeanProcessService.generateFileAuditJSON(customerId);
                logger.log(Level.INFO, "File audit settings json generated");

                logger.log(Level.FINEST, "File Shadow Audit Setting persisted in DB");
                dcmBeanProcessService.generateFileShadowAuditJSON(customerId);
                logger.log(Level.INFO, "File Shadow Audit settings json generated");
            }
        } catch (Exception ex) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Error generating audit metadata tasks", ex);
        }
        // The completion message is logged even when a step has failed or no customer ID was
        // given.
        SyMLogger.info(logger, sourceClass, sourceMethod, "**********Audit metadata generation Task Completed**************");
    }
}
