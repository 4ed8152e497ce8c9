package com.me.smp.common.metracking;

import com.me.smp.common.util.METrackJSONFileUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Security's usage tracking counters.
 */
public class METrackerSMPService {

    private static final Logger LOGGER = Logger.getLogger("METrackLog");

    private static final Object COUNT_LOCK = new Object();

    /**
     * Adds one to the count of policies approved or declined ("Approved", "Declined"). Windows
     * policies count under "Policy_&lt;status&gt;", Mac policies (platform 2) under
     * "MAC_Policy_&lt;status&gt;".
     */
    public void updatePolicyApprovalCount(String status, Integer platformID) {
        try {
            String key = (platformID != null && platformID == 2 ? "MAC_" : "") + "Policy_" + status;
            METrackJSONFileUtil jsonUtil = new METrackJSONFileUtil();
            synchronized (COUNT_LOCK) {
                Object count = jsonUtil.gettrackingParams(key, null);
                jsonUtil.updateJSONParam(key, count == null ? 1L : ((Long) count) + 1, null);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot update policy approval count", e);
        }
    }
}
