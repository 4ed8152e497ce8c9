/*
 * Keeps usage counters in a tracking JSON file through METrackJSONFileUtil. One method counts
 * technician policy creation requests by OS type, and the other counts installation popup events
 * under a key the caller gives. Each increment is a separate read followed by an update, and
 * failures are logged, not thrown.
 */
package com.me.smp.dcm.core.metracking;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.smp.common.util.METrackJSONFileUtil;

import java.util.List;
import java.util.logging.Logger;

public class METrackerDeviceControlService {

    private Logger logger = Logger.getLogger("METrackLog");
    private String sourceClass = "METrackerDeviceControlService";

    public void updateTechPolicyCreationCount(int osType) {
        String sourceMethod = "updateTechPolicyCreationCount";
        try {
            List<String> applicableRoles = ApiFactoryProvider.getAuthUtilAccessAPI().getRoles();
            // Only users without the DeviceControlMgmt_Admin role are counted.
            if (!applicableRoles.contains("DeviceControlMgmt_Admin")) {
                METrackJSONFileUtil jsonutil= new METrackJSONFileUtil();
                if (osType == 1) {
                    Object reqCount = jsonutil.gettrackingParams("Tech_Req", null);
                    // A missing counter starts at 1, otherwise it is incremented, so 4 becomes 5.
                    // A stored value that is not a Long throws ClassCastException, which the catch
                    // logs. osType 1 uses Tech_Req, 2 uses MAC_Tech_Req, and any other value
                    // records nothing.
                    jsonutil.updateJSONParam("Tech_Req", reqCount == null ? 1L : ((long) reqCount +1), null);
                } else if (osType == 2) {
                    Object reqCount = jsonutil.gettrackingParams("MAC_Tech_Req", null);
                    jsonutil.updateJSONParam("MAC_Tech_Req", reqCount == null ? 1L : ((long) reqCount +1), null);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, sourceMethod + " Exception : ", e);
        }

    }
    public void updateInstallationPopupEvent(String status) {
        String sourceMethod = "updateInstallationPopupEvent";
        try {
            METrackJSONFileUtil jsonutil= new METrackJSONFileUtil();
            // The status string itself is the counter's key, so each distinct status gets its own
            // count.
            Object reqCount = jsonutil.gettrackingParams(status, null);
            jsonutil.updateJSONParam(status, reqCount == null ? 1L : ((long) reqCount +1), null);
        }
        catch (Exception e) {
            SyMLogger.error(logger, sourceClass, sourceMethod, sourceMethod + " Exception updateInstallationPopupEvent : ", e);
        }

    }
}
