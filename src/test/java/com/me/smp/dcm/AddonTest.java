/*
 * Checks the add-on handler against the running host's database. Switching the add-on off and on,
 * with pre-handling before post-handling, must flip the stored CustomerParams flag and four daily
 * schedules together. Switching it back on must leave the default policy count unchanged, and the
 * dependent add-on switch may touch only the device audit schedule. A second test runs the
 * post-operation task and checks that the SecureUSB agent status rows keep their count.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.smp.dcm.core.addon.AddonsPostOperationTask;
import com.me.smp.dcm.core.addon.DCMAddonHandler;
import com.me.smp.dcm.core.addon.DCMAddonPostOperationTask;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J20: the host switches the device-control add-on on and off; the post-operation task. */
class AddonTest {

    /**
     * Ordered by name, so the result is compared position by position with a list of four flags.
     */
    private static final String SCHEDULES = "SELECT IS_ENABLED FROM HostSchedule WHERE SCHEDULE_NAME IN ('DCMDeviceAuditDailyTasks',"
            + " 'DCMFileAuditDailyTasks', 'DCMFileShadowDailyTasks', 'DCMTrashCleanupDailyTasks') ORDER BY SCHEDULE_NAME";

    /** The host's switch: pre-handling, then post-handling, both reporting success. */
    static void switchAddOn(AddOnsApplicationHandler handler, int status) {
        // Customer 1 is the one whose CustomerParams row the assertions read.
        JSONObject details = new JSONObject().put("customer_id", 1L);
        // Both steps must return true, or the switch counts as failed.
        assertTrue(handler.addOnPreHandlingForCustomer(status, details));
        assertTrue(handler.addOnPostHandlingForCustomer(status, details));
    }

    /**
     * get(0) throws when no row exists, so a missing schedule fails the test instead of comparing
     * against null.
     */
    private static Object scheduleEnabled(String name) throws Exception {
        return column("SELECT IS_ENABLED FROM HostSchedule WHERE SCHEDULE_NAME = ?", name).get(0);
    }

    @Test
    void switchingOffAndOnTogglesSchedulesAndTheStoredStateWithoutNewDefaults() throws Exception {
        RunningHost.start();
        DCMAddonHandler handler = new DCMAddonHandler();
        // Counted before any switching, so an equal count later shows that switching back on added
        // no second copy of the defaults.
        List<Object> defaults = column("SELECT COUNT(*) FROM Policy WHERE POLICY_NAME IN ('Block Wireless Devices', 'Allow only Mouse')");
        try {
            // Status 0 switches the add-on off and 1 switches it on, as the assertions after each
            // call show.
            switchAddOn(handler, 0);
            assertFalse(CustomerInfoUtil.isDCPAddonEnabled());
            assertEquals(List.of("false"), column("SELECT PARAM_VALUE FROM CustomerParams WHERE CUSTOMER_ID = 1 AND PARAM_NAME = 'DCP_ADDON_ENABLED'"));
            assertEquals(List.of(false, false, false, false), column(SCHEDULES));

            switchAddOn(handler, 1);
            assertTrue(CustomerInfoUtil.isDCPAddonEnabled());
            assertEquals(List.of("true"), column("SELECT PARAM_VALUE FROM CustomerParams WHERE CUSTOMER_ID = 1 AND PARAM_NAME = 'DCP_ADDON_ENABLED'"));
            assertEquals(List.of(true, true, true, true), column(SCHEDULES));
            // Post-handling fills the defaults again; they are added once per customer only.
            assertEquals(defaults, column("SELECT COUNT(*) FROM Policy WHERE POLICY_NAME IN ('Block Wireless Devices', 'Allow only Mouse')"));

            // The dependent (agent) add-on switched off stops only the device audit schedule.
            assertTrue(handler.dependentAddOnPreHandling(0, new JSONObject()));
            // Only the device audit schedule stops; the trash cleanup schedule stays enabled.
            assertEquals(false, scheduleEnabled("DCMDeviceAuditDailyTasks"));
            assertEquals(true, scheduleEnabled("DCMTrashCleanupDailyTasks"));
            assertTrue(handler.dependentAddOnPreHandling(1, new JSONObject()));
            assertEquals(true, scheduleEnabled("DCMDeviceAuditDailyTasks"));
        } finally {
            // Always switches back on, so a failed assertion does not leave the add-on off for
            // other tests sharing the host.
            switchAddOn(handler, 1);
        }
    }

    @Test
    void postOperationTaskLeavesTheSecureUsbAgentAloneOutsideTheEndpointEdition() throws Exception {
        RunningHost.start();
        String statuses = "SELECT COUNT(*) FROM MeApplicationAgentStatus s JOIN MeApplicationAgent a ON a.APPLICATION_AGENT_ID = s.APPLICATION_AGENT_ID"
                + " WHERE a.APPLICATION_AGENT_NAME = 'SecureUSB'";
        // Counted before the task, so an equal count after it means no status row was added or
        // removed.
        List<Object> before = column(statuses);
        new DCMAddonPostOperationTask().addonsOperation(AddonsPostOperationTask.ENABLE_DCP_AGENT);
        assertEquals(before, column(statuses));
    }
}
