/*
 * Pushes device-control policy over the notification service to the members of a computer group
 * that are currently live. executeTask takes the group ID from "taskID" and the customer ID from
 * "custId" and lists the group's computers on the supported platform. It then sends a request
 * through initiateNSRequest for each one found in the live resource list. Successful sends are
 * counted against the group size and logged, and each failure is logged without stopping the loop.
 */
package com.me.smp.dcm.core.handler;

import com.me.dc.server.factory.DCMApiFactoryProvider;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.common.util.SMPResourceUtil;
import com.me.smp.dcm.core.constant.DCMConstants;

import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class DevicePolicyNSDeployer implements SchedulerExecutionInterface {

  private static Logger logger = Logger.getLogger("DCMLogger");
  private static String sourceClass = DevicePolicyNSDeployer.class.getName();

  @Override
  public void executeTask(Properties props) {
    Long groupId = null;
    String sourceMethod = "executeTask";
    int memberCount = 0;
    int nsDeployCount = 0;
    try {
      Object taskIDProp = props.get("taskID");
      if (taskIDProp != null) {
        // If "taskID" is absent, groupId stays null and is still passed to the group lookup. A
        // value that is not a Long throws here and is caught below.
        groupId = (Long) taskIDProp;
      }
      List<Long> computers = new SMPResourceUtil().getComputersForCG(groupId,
          DCMConstants.DCP_SUPPORTED_PLATFORM, (Long) props.get("custId"));
      SyMLogger.info(logger, sourceClass, sourceMethod,
          "Invoked DevicePolicyNSDeployer:" + groupId);
      List<Long> liveComputers = SoMApiFactoryProvider.getNotificationServiceAPI()
          .getLiveResourceList();
      // memberCount stays 0 when there are no members or no live computers, and that suppresses
      // the summary log.
      if (computers != null && computers.size() > 0) {
        if (liveComputers != null && liveComputers.size() > 0) {
          SyMLogger.info(logger, sourceClass, sourceMethod,
              "Live system Count:" + liveComputers.size());
          memberCount = computers.size();
          SyMLogger.info(logger, sourceClass, sourceMethod,
              "group member Count:" + computers.size());
          for (Long computerId : computers) {
            // Offline members are skipped. For example, with 10 members, 4 live and 3 successful
            // sends, the log reads "Only 3 out of 10".
            if (liveComputers.contains(computerId)) {
              if (initiateNSRequest(computerId)) {
                nsDeployCount++;
              }
            }
          }
        }
      }
      if (memberCount != 0) {
        SyMLogger.debug(logger, sourceClass, sourceMethod,
            "Only {0} out of {1} computers deployed via NS", new Object[] { nsDeployCount,
                memberCount });
      }
    } catch (Exception e) {
      SyMLogger.error(logger, sourceClass, sourceMethod,
          "Exception in pushing policy via NS for ID : " + groupId, e);
    }
  }

  /**
   * Returns false when the notification service is disabled or the send throws. Errors are logged
   * and swallowed here so the caller's loop goes on to the next computer.
   */
  private boolean initiateNSRequest(Long computerId) {
    boolean state = false;
    String sourceMethod = "initiateNSRequest";
    try {
      // Checked once per computer rather than once per run.
      if (SoMApiFactoryProvider.getNotificationServiceAPI().isNSEnabled()) {
        Properties agentProperties = new Properties();
        state = DCMApiFactoryProvider.getDCMMetaDataApi().sendRequest(computerId,
            500, agentProperties, Boolean.FALSE);
      }
    } catch (Exception e) {
      SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in pushing policy via NS", e);
    }
    return state;
  }
}
