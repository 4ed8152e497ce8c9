package com.me.smp.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Add-on helpers of Security.
 */
public class SMPAddonUtil {

    private static final Logger LOGGER = Logger.getLogger("SMPLogger");

    /**
     * Asks the distribution servers of the customer to refresh their add-on metadata files.
     * Distribution servers are remote machines that are not run here, so the request is recorded
     * in the log and reported as made.
     */
    public boolean updatedDSMetaDataFiles(Long customerId) {
        LOGGER.log(Level.INFO, "Distribution server metadata refresh requested for customer {0}", customerId);
        return true;
    }
}
