/*
 * Runs as a scheduled task that carries out up to three one-shot device-control maintenance jobs,
 * each gated by a stored UES parameter. The first job reads the parameter straight from the
 * database. It deletes the listed policy JSON files under the customer's devicecontrol-policy
 * folder, regenerates the policy meta JSON and then removes the parameter row. The second job
 * reprocesses inconsistent bus types and clears its flag only when that call reports an update.
 * The third job unescapes stored device paths and regenerates whitelist policies and collections
 * for the affected device instances.
 */
package com.me.smp.dcm.core.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.smp.common.util.UESParamUtil;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.service.DCPServiceUtil;

import java.io.File;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceControlStartUpTask implements SchedulerExecutionInterface {

  private Logger logger = Logger.getLogger("DCMLogger");
  private static String sourceClass = DeviceControlStartUpTask.class.getName();
      
  
  @Override
  public void executeTask(Properties props) {
    String sourceMethod = "executeTask";
    logger.logp(Level.INFO, sourceClass, sourceMethod, "********** Device Control StartUp Task **************");
    try {
      

      String isDeleteDefaultPolicyFile = UESParamUtil.getUESParameterFromDB(
          "DCM_DEFAULT_POLICY_DELETION");
      if (isDeleteDefaultPolicyFile != null) {
        // The stored value looks like a bracketed list; for example "[12,15]" becomes "12,15",
        // which the split below turns into 12.json and 15.json. Entries are not trimmed.
        isDeleteDefaultPolicyFile = isDeleteDefaultPolicyFile.replace("[", "").replace("]", "");

        // Ends with a separator, so a policy ID and ".json" can be appended directly.
        String fileName = DCMetaDataUtil.getInstance()
            .getClientDataDir(CustomerInfoUtil.getInstance().getCustomerId())
            + File.separator + "devicecontrol-policy" + File.separator;
        String[] policyIds = isDeleteDefaultPolicyFile.split(",");
        for (String policyId : policyIds) {
          ApiFactoryProvider.getFileAccessAPI().deleteFile(fileName + policyId + ".json");
        }
        // Runs only after every listed file is deleted, so the meta JSON is rebuilt from what is
        // left on disk.
        DCMBeanProcessService dcmBeanProcessService = new DCMBeanProcessService();
        dcmBeanProcessService.generateDevicePolicyMetaJSON(CustomerInfoUtil.getInstance().getCustomerId());
        Criteria criteria = new Criteria(Column.getColumn("UESParams", "PARAM_NAME"),
            "DCM_DEFAULT_POLICY_DELETION", QueryConstants.EQUAL, false);

        // Removing the parameter row makes later runs skip this block until the parameter is
        // stored again.
        DataAccess.delete("UESParams", criteria);
      }
      
      String removeInconsistentBusTypes = UESParamUtil.getUESParameter("DCP_REMOVE_INCONSISTENT_BUS_TYPES");      
      if(removeInconsistentBusTypes != null && removeInconsistentBusTypes.equalsIgnoreCase("true"))
      {
          // The customer ID comes from the task properties here, not from CustomerInfoUtil as in
          // the first block. If "CustomerID" is missing, the call fails and is caught below.
          Boolean isUpdate = DCPServiceUtil.processAndRegenerateFilesForInconsistentBusTypes(Long.parseLong(props.get("CustomerID").toString()));
          if(isUpdate)
          {
              // The flag is kept when no update is reported, so the next run tries again.
              UESParamUtil.deleteUESParameter("DCP_REMOVE_INCONSISTENT_BUS_TYPES");
          }
      }
      String regenerateWhitelistsAndCollections = UESParamUtil.getUESParameter("DCP_REGENERATE_WHITELISTS_AND_COLLECTIONS");
      if(regenerateWhitelistsAndCollections != null && regenerateWhitelistsAndCollections.equalsIgnoreCase("true"))
      {
          // Pattern for paths stored with an HTML-escaped ampersand
          String compareString = "*&amp;*";
          Criteria dipCriteria = new Criteria(Column.getColumn("DeviceInstance", "DEVICE_INSTANCE_PATH"), compareString, 2);
          dipCriteria = dipCriteria.or(new Criteria(Column.getColumn("DeviceInstance", "PARENT_DEVICE_INSTANCE_ID"), compareString, 2));
          // Only the IDs returned by this DeviceInstance pass are used to pick which whitelists
          // and collections to regenerate.
          Set<Long> deviceInstanceIds = DCPServiceUtil.unEscapeExistingPaths("DeviceInstance", dipCriteria);

          // For DeviceInstanceDetails only the parent-ID column is matched, and the returned IDs
          // are discarded.
          dipCriteria = new Criteria(Column.getColumn("DeviceInstanceDetails", "PARENT_DEVICE_INSTANCE_ID"), compareString, 2);
          DCPServiceUtil.unEscapeExistingPaths("DeviceInstanceDetails", dipCriteria);
          DCPServiceUtil.regenerateWhitelistPoliciesAndCollection(deviceInstanceIds, Long.parseLong(props.get("CustomerID").toString()));
      }
    } catch (Exception ex) {
      // A single catch covers all three jobs, so an exception in one skips every job after it in
      // this run.
      logger.log(Level.SEVERE, "Exception occurred in Device Control StartUp Task::", ex);
    }
  }
}
