/*
 * Runs as a scheduled job that regenerates whitelist files for one device instance and customer
 * given in props. When the DCP addon is enabled, it reads the whitelist IDs linked to that device
 * instance, marks them modified, and generates each whitelist's JSON followed by the customer's
 * meta JSON.
 */
package com.me.smp.dcm.core.handler;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.dataprovider.dcm.WhiteListDataProvider;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class WhiteListGenerationTasks implements SchedulerExecutionInterface {
    
    private Logger logger = Logger.getLogger("DeviceAuditLogger");
    private static String sourceClass = WhiteListGenerationTasks.class
	    .getName();
    @Override
    public void executeTask(Properties props) {
	String sourceMethod = "executeTask";
	SyMLogger.info(logger, sourceClass, sourceMethod,
		"**********WhiteList File Generation Tasks**************");
	try {
		if (!CustomerInfoUtil.isDCPAddonEnabled()) {
			SyMLogger.info(logger, sourceClass, sourceMethod, "Suspending the daily task as the DCP Addon is Disabled");
			return;
		}
	    Set<Long> whiteListIDs = new HashSet<>();
	    Long customerID = 0L;
	     Long deviceInstanceID = 0L;
	    Object dipID = props.get("deviceInstanceID");
	    Object custID = props.get("customerID");
	    // A missing deviceInstanceID or customerID ends the task silently, with no completion log.
	    // Both values must be Long, or the casts throw and are caught below.
	    if (dipID == null) {
	    	return;
	    }
	    deviceInstanceID = (Long) dipID;
	    if (custID == null) {
	    	return;
	    }
	    customerID = (Long) custID;
	    // A zero or negative device instance ID skips all work.
	    if(deviceInstanceID > 0) {
	        WhiteListDataProvider whiteListDataProvider = new WhiteListDataProvider();
	        whiteListIDs = whiteListDataProvider.getWhiteListIDsFromDIP(deviceInstanceID);
	    if(!whiteListIDs.isEmpty()){
		logger.info(new StringBuilder().append(sourceClass).append(" : ").append(sourceMethod)
				.append(":: ").append("WhiteList IDs:").append(whiteListIDs.toString()).append(" custID").append(customerID).append("dipID ").append(deviceInstanceID).toString());
	    // Modify times are updated before any JSON is generated for these whitelists.
	    whiteListDataProvider.updateWhiteListModifyTime(whiteListIDs);
	    DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
	    for(Long whitelistID : whiteListIDs){
	     dcmBeanProcessService.generateWhiteListJSON(whitelistID,customerID);
	    }
	    // The meta JSON is generated once per run, after all the per-whitelist JSON files, and
	    // only when at least one whitelist ID was found.
	    dcmBeanProcessService.generateWhiteListMetaJSON(customerID);
	    }
	    
	    }
	} catch (Exception ex) {
	    SyMLogger.error(logger, sourceClass, sourceMethod,
		    "Unable to perform daily file audit tasks", ex);
	}
	SyMLogger.info(logger, sourceClass, sourceMethod,
		"**********File Audit Daily Task Completed**************");
    }
    
}
