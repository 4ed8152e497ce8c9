/*
 * Turns on the DCP driver for USB configuration when the operation id equals ENABLE_DCP_AGENT (1);
 * any other id does nothing.
 */
package com.me.smp.dcm.core.addon;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DCMAddonPostOperationTask implements AddonsPostOperationTask {

    Logger logger = Logger.getLogger("DCMLogger");

    @Override
    public void addonsOperation(Integer operationID) {
        // A null id throws inside this try, so like any other failure it is logged as SEVERE and
        // not passed back to the caller.
        try {
            if (operationID.equals(ENABLE_DCP_AGENT)) {
                new DCMAddonHandler().enableDCPDriverForUSBConfiguration();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in Class : DCMAddonPostOperationTask :: "
                    + " Method : addonsOperation.", e);
        }
    }
}
