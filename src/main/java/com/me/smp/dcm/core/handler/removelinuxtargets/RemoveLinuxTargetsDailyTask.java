/*
 * Once a day, removes collection target assignments for computers on one OS platform that are tied
 * to the DCM configuration. The run is skipped when the DCP add-on is disabled or demo mode is on.
 * The work is a single joined delete on the persistence layer.
 */
package com.me.smp.dcm.core.handler.removelinuxtargets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.dcm.core.constant.DCMConstants;

import java.util.Properties;
import java.util.logging.Logger;

public class RemoveLinuxTargetsDailyTask implements SchedulerExecutionInterface {
    private Logger logger = Logger.getLogger("DCMLogger");
    private String sourceClass = RemoveLinuxTargetsDailyTask.class.getName();

    @Override
    public void executeTask(Properties properties) {
        String sourceMethod = "executeTask";
        SyMLogger.info(logger, sourceClass, sourceMethod, "********** Remove Linux Targets Daily Task **************");
        try {
            // An early return here skips the completion log at the end, so that log marks only
            // runs that reached the delete.
            if(!CustomerInfoUtil.isDCPAddonEnabled()) {
                SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the DCP Addon is Disabled");
                return;
            } else if(ApiFactoryProvider.getDemoUtilAPI().isDemoMode()){
                SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the demo mode is enabled");
                return;
            }
            // Rows are removed only from CollnToResources. The joined tables just narrow which
            // rows match.
            DeleteQuery deleteQuery = new DeleteQueryImpl("CollnToResources");
            // This join and the next one link each collection to its configuration record, so the
            // criteria below can filter on CONFIG_ID.
            deleteQuery.addJoin(new Join("CollnToResources", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
            deleteQuery.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
            // An inner join to Computer drops resources that have no Computer row, so those
            // resources are never deleted.
            deleteQuery.addJoin(new Join("CollnToResources", "Computer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            // Collection targets on OS platform 3 bound to configuration 1010
            Criteria criteria = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), 3, QueryConstants.EQUAL);
            // Both conditions must hold. A target is removed only when its computer is on that
            // platform and its collection uses CONFIG_DCM.
            criteria = criteria.and(new Criteria(Column.getColumn("ConfigData", "CONFIG_ID"), DCMConstants.CONFIG_DCM, QueryConstants.EQUAL));
            if(criteria!=null){
                deleteQuery.setCriteria(criteria);
                // The delete runs once per task run, and rows removed in earlier runs simply no
                // longer match.
                SyMUtil.getPersistence().delete(deleteQuery);
            }
        } catch (Exception e) {
            // A failed query is only logged, so the scheduler sees a normal return and the task
            // runs again on its next schedule.
            SyMLogger.error(logger, sourceClass, sourceMethod, "Unable to perform remove linux targets daily task", e);
        }
        SyMLogger.info(logger, sourceClass, sourceMethod, "********** Remove Linux Targets Daily Task Completed **************");
    }
}
