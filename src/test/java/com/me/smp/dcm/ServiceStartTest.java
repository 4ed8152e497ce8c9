/*
 * Checks what the service start leaves behind for customer 1, and the one-time repairs that
 * DCPOpService.asynchronousStart() runs when flag parameters ask for them. The first test only
 * reads state created by the host start: daily schedules, four default device policies with their
 * files, customer flags, a default file extension and agent settings. The second test sets flag
 * rows with MERGE, calls asynchronousStart() on a new DCPOpService directly, and checks files and
 * flags right after the call returns. Its first step deletes a policy file, so the later
 * regeneration can be seen restoring it.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.column;
import static com.me.smp.dcm.TestDb.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.smp.dcm.core.service.DCPOpService;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.Test;

/** J19: the service start (DCPOpService lifecycle as the host runs it). */
class ServiceStartTest {

    static File policyFile(Object policyId) {
        // Path of the JSON file written for a device policy under the server home.
        return new File(HostSettings.serverHome(), "client-data/1/devicecontrol-policy/" + policyId + ".json");
    }

    @Test
    void startCreatesSchedulesDefaultPoliciesExtensionsAndAgentSettings() throws Exception {
        RunningHost.start();

        // Ordered by SCHEDULE_TIME, so the expected list also fixes the order of the four daily
        // schedules.
        assertEquals(List.of("com.me.smp.dcm.core.handler.deviceaudit.DeviceAuditDailyTasks", "com.me.smp.dcm.core.handler.fileaudit.FileAuditDailyTasks",
                "com.me.smp.dcm.core.handler.fileshadow.FileShadowDailyTasks", "com.me.smp.dcm.core.handler.trash.TrashCleanupDailyTasks"),
                column("SELECT CLASS_NAME FROM HostSchedule WHERE SCHEDULE_NAME IN ('DCMDeviceAuditDailyTasks', 'DCMFileAuditDailyTasks',"
                        + " 'DCMFileShadowDailyTasks', 'DCMTrashCleanupDailyTasks') AND SCHEDULE_TYPE = 'Daily' ORDER BY SCHEDULE_TIME"));

        List<Object> defaults = column("SELECT p.POLICY_ID FROM Policy p JOIN PolicyToCustomerRel c ON c.POLICY_ID = p.POLICY_ID"
                + " JOIN DevicePolicy d ON d.POLICY_ID = p.POLICY_ID WHERE c.CUSTOMER_ID = 1 AND p.STATUS = 2 AND p.POLICY_NAME IN"
                + " ('Block Wireless Devices', 'Allow only Mouse', 'Block Wireless Devices on Mac', 'Allow only mouse on Mac')");
        // Four rows are expected, one for each listed name, all with STATUS 2 and mapped to
        // customer 1 and to a DevicePolicy row.
        assertEquals(4, defaults.size());
        for (Object policyId : defaults) {
            assertTrue(policyFile(policyId).isFile(), "policy file of " + policyId);
        }
        // No ORDER BY is needed because all three values are the same.
        assertEquals(List.of("true", "true", "true"), column("SELECT PARAM_VALUE FROM CustomerParams WHERE CUSTOMER_ID = 1 AND PARAM_NAME IN"
                + " ('DefaultDevicePolicy', 'DefaultMacDevicePolicy', 'DefaultFileExtension')"));

        assertEquals(List.of("pdf"), column("SELECT e.EXTENSIONS FROM FileExtensions e JOIN FileExtnToCustomerRel c ON c.EXT_ID = e.EXT_ID"
                + " JOIN FileExtnToGroupRel r ON r.EXT_CUSTOMER_ID = c.EXT_CUSTOMER_ID JOIN FileExtensionGroup g ON g.EXT_GRP_ID = r.EXT_GRP_ID"
                + " WHERE c.CUSTOMER_ID = 1 AND g.CUSTOMER_ID = 1 AND g.EXT_GRP_NAME = 'Documents' AND e.EXTENSIONS = 'pdf'"));

        // The query yields one row, so customer 1 has exactly one agent-settings row.
        assertEquals(List.of(true), column("SELECT s.SHOW_CONFIG_MENU FROM AgentSettings s JOIN AgentSettingsToCustRel c ON c.SETTINGS_ID = s.SETTINGS_ID WHERE c.CUSTOMER_ID = 1"));
    }

    @Test
    void asynchronousStartRunsTheOneTimeRepairsAndClearsTheirFlags() throws Exception {
        RunningHost.start();
        // The Mac default policy, created at start, serves as the file to delete and then
        // regenerate.
        Object macPolicy = column("SELECT p.POLICY_ID FROM Policy p JOIN PolicyToCustomerRel c ON c.POLICY_ID = p.POLICY_ID"
                + " WHERE c.CUSTOMER_ID = 1 AND p.POLICY_NAME = 'Allow only mouse on Mac'").get(0);

        // The default-policy file deletion removes the listed files and then its flag.
        update("MERGE INTO UESParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('DCM_DEFAULT_POLICY_DELETION', ?)", "[" + macPolicy + "]");
        // The assertions follow the call directly, so the test relies on asynchronousStart()
        // having done its repairs by the time it returns.
        new DCPOpService().asynchronousStart();
        assertFalse(policyFile(macPolicy).exists());
        // An empty list means the flag row was deleted, not set to another value.
        assertEquals(List.of(), column("SELECT PARAM_VALUE FROM UESParams WHERE PARAM_NAME = 'DCM_DEFAULT_POLICY_DELETION'"));

        update("MERGE INTO SyMParameter (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('regenerateDCPFilesServerStartUp', 'true')");
        update("MERGE INTO SyMParameter (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('EX_USERGRP_CLEANUP', 'true')");
        update("MERGE INTO UESParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('DCP_REMOVE_INCONSISTENT_BUS_TYPES', 'true')");
        // All three flags are set before a single call, so one start runs the three repairs
        // together.
        new DCPOpService().asynchronousStart();
        // Regeneration stores its negated result: "false" once every file is written again.
        assertEquals(List.of("false"), column("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = 'regenerateDCPFilesServerStartUp'"));
        // The file removed by the first step exists again after regeneration.
        assertTrue(policyFile(macPolicy).isFile());
        // Both cleanups delete their flag rows once they have run.
        assertEquals(List.of(), column("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = 'EX_USERGRP_CLEANUP'"));
        assertEquals(List.of(), column("SELECT PARAM_VALUE FROM UESParams WHERE PARAM_NAME = 'DCP_REMOVE_INCONSISTENT_BUS_TYPES'"));
    }
}
