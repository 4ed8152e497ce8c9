/*
 * Checks that policy status posted by an agent to DeviceControlStatusServlet is recorded and
 * removed. The cases are computer status with device lists and file operation flags, file shadow
 * settings for the computer and for a trusted device group, user status without device lists, and
 * refusal while the add-on is off or when another computer is named. setUp enables the add-on and
 * creates one computer, one user, one policy and one collection tied to config data, all shared by
 * every test. Recording runs in the background after the response, so each test polls for a row
 * before its assertions.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.poll;
import static com.me.smp.dcm.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.smp.dcm.core.addon.DCMAddonHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J17: an agent posts policy status to DeviceControlStatusServlet; the queue hands it to DCMStatusUpdateProcessor. */
class AgentStatusTest {

    /**
     * Ids created once in setUp; the status JSON sends them back, and the assertions look up rows
     * by them.
     */
    private static long computer;
    private static long policy;
    private static long collection;

    @BeforeAll
    static void setUp() throws Exception {
        RunningHost.start();
        new DCMAddonHandler().addOnPreHandlingForCustomer(1, new JSONObject());
        computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('AGS-PC', 'AGSDOM', 1, 1)");
        insert("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, 'ags-pc', 61)", computer);
        insert("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, 1)", computer);
        insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('ags-user', 'AGSDOM', 2, 1)");
        policy = insert("INSERT INTO Policy (POLICY_NAME, POLICY_TYPE, PLATFORM_ID, STATUS) VALUES ('AGS policy', 'Device', 1, 1)");
        // The collection uses platform id 1, as the policy does.
        collection = insert("INSERT INTO Collection (PLATFORM_ID) VALUES (1)");
        long configData = insert("INSERT INTO ConfigData (CONFIG_ID) VALUES (1010)");
        insert("INSERT INTO CfgDataToCollection (CONFIG_DATA_ID, COLLECTION_ID) VALUES (?, ?)", configData, collection);
    }

    @Test
    void computerPolicyStatusIsRecordedThenRemoved() throws Exception {
        // Device types are listed per state: type 1 under ENABLED_DEVICES, type 8 under
        // NO_CHANGE_DEVICES, and type 2 as a key of a DISABLED_DEVICES object with an empty list.
        // All four block-file-operation flags are set.
        JSONObject applied = new JSONObject().put("RESOURCE_ID", String.valueOf(computer)).put("POLICY_ID", new JSONArray().put(String.valueOf(policy)))
                .put("COLLECTION_ID", new JSONArray().put(collection)).put("REMARKS", "dc.db.config.status.succeeded")
                .put("ENABLED_DEVICES", new JSONArray().put(1)).put("NO_CHANGE_DEVICES", new JSONArray().put(8))
                .put("DISABLED_DEVICES", new JSONArray().put(new JSONObject().put("2", new JSONArray())))
                .put("BLOCK_CREATE_FILE_OPERATION", true).put("BLOCK_MODIFY_FILE_OPERATION", true)
                .put("BLOCK_RENAME_FILE_OPERATION", true).put("BLOCK_DELETE_FILE_OPERATION", true);
        // Action 101 names the computer by computerName and domainName; this servlet answers with
        // the body success.
        var response = RunningHost.agentPost("DeviceControlStatusServlet", "actionToCall=101&computerName=AGS-PC&domainName=AGSDOM&customerId=1", applied.toString());
        assertEquals("success", response.body());

        String status = "SELECT STATUS_ID FROM ResourceToDeviceStatusRel WHERE RESOURCE_ID = ? AND SUPPORTED_DEVICE_TYPE_ID = ?";
        // Waiting for type 2 at status 0 means the processing has reached the device statuses
        // before the assertions below read them.
        poll(status + " AND STATUS_ID = 0", computer, 2);
        // Type 1 from ENABLED_DEVICES is stored with status 1.
        assertEquals(1, ((Number) value(status, computer, 1)).intValue());
        assertEquals(1, ((Number) value("SELECT STATUS_ID FROM ResourcePolicy WHERE RESOURCE_ID = ? AND POLICY_ID = ?", computer, policy)).intValue());
        // The collection link for this computer records status 6.
        assertEquals(6, ((Number) value("SELECT STATUS FROM CollnToResources WHERE RESOURCE_ID = ? AND COLLECTION_ID = ?", computer, collection)).intValue());
        // Type 8 from NO_CHANGE_DEVICES is stored with status 4.
        assertEquals(4, ((Number) value(status, computer, 8)).intValue());
        // With all four block flags set, the file access row linked to the computer has
        // ENABLE_READONLY true.
        assertEquals(Boolean.TRUE, value("SELECT f.ENABLE_READONLY FROM ResourceTOFileAccess r JOIN FileAccessControl f ON f.FAC_ID = r.FAC_ID WHERE r.RESOURCE_ID = ?", computer));

        // Action 103 removes the computer's recorded status; only RESOURCE_ID is sent.
        RunningHost.agentPost("DeviceControlStatusServlet", "actionToCall=103&resourceid=" + computer + "&customerId=1",
                new JSONObject().put("RESOURCE_ID", computer).toString());
        // Waits until the file access link is gone before checking that the other tables are empty
        // too.
        poll("SELECT 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM ResourceTOFileAccess WHERE RESOURCE_ID = ?)", computer);
        // Each table must hold no row for the computer; the table name is the assertion message.
        for (String table : new String[] {"ResourcePolicy", "CollnToResources", "ResourceToDeviceStatusRel"}) {
            assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM " + table + " WHERE RESOURCE_ID = ?", computer)).longValue(), table);
        }
    }

    @Test
    void fileShadowWithoutPathsOrExclusionsIsRecorded() throws Exception {
        // Two sets of shadow settings, neither with paths or exclusions: top-level ones with size
        // 40 for the computer, and TD_FSS ones with size 50 for trusted device group 17.
        JSONObject applied = new JSONObject().put("RESOURCE_ID", String.valueOf(computer)).put("POLICY_ID", new JSONArray().put(String.valueOf(policy)))
                .put("COLLECTION_ID", new JSONArray().put(collection)).put("REMARKS", "dc.db.config.status.succeeded")
                .put("EN_FS", true).put("MAX_FS_SIZE", 40).put("INC_HID_FILES", true).put("INC_SUB_DIR", false)
                .put("WHITELIST_ID", new JSONArray().put("17")).put("TD_FSS", new JSONArray().put(new JSONObject().put("WHITELIST_ID", 17)
                        .put("EN_FS", true).put("MAX_FS_SIZE", 50).put("INC_HID_FILES", false).put("INC_SUB_DIR", true)));
        RunningHost.agentPost("DeviceControlStatusServlet", "actionToCall=101&resourceid=" + computer + "&customerId=1", applied.toString());

        // The group's size, 50, is reached through the ResourceTrustedDevice link for whitelist
        // 17.
        assertEquals(50, ((Number) poll("SELECT c.MAX_FILE_SHADOW_SIZE FROM ResourceTrustedDevice t JOIN ResourceTDFileShadowRel r ON r.RESOURCE_TD_ID = t.RESOURCE_TD_ID"
                + " JOIN FileShadowConfig c ON c.FILESHADOW_CONFIG_ID = r.FILESHADOW_CONFIG_ID WHERE t.RESOURCE_ID = ? AND t.WHITELIST_ID = 17", computer)).intValue());
        // The computer-wide size, 40, is reached through ResourceToFileShadow, so the two settings
        // are stored apart.
        assertEquals(40, ((Number) poll("SELECT c.MAX_FILE_SHADOW_SIZE FROM ResourceToFileShadow r JOIN FileShadowConfig c ON c.FILESHADOW_CONFIG_ID = r.FILESHADOW_CONFIG_ID"
                + " WHERE r.RESOURCE_ID = ?", computer)).intValue());
    }

    @Test
    void userPolicyWithoutDeviceListsLeavesEveryDeviceUnchanged() throws Exception {
        // User status carries USERNAME and a numeric POLICY_ID, with no device lists at all.
        JSONObject applied = new JSONObject().put("RESOURCE_ID", computer).put("USERNAME", "ags-user")
                .put("POLICY_ID", new JSONArray().put(policy)).put("REMARKS", "dc.db.config.status.succeeded");
        // Action 102 records status for the user on this computer.
        RunningHost.agentPost("DeviceControlStatusServlet", "actionToCall=102&resourceid=" + computer + "&customerId=1", applied.toString());

        poll("SELECT p.POLICY_ID FROM ResourceUserPolicy p JOIN ResourceUser u ON u.RESOURCE_USER_ID = p.RESOURCE_USER_ID WHERE u.RESOURCE_ID = ?", computer);
        String statuses = "SELECT COUNT(*) FROM ResourceUserToDeviceStatusRel WHERE RESOURCE_ID = ?";
        // The device statuses are written after the policy row, in the same background job.
        poll(statuses + " HAVING COUNT(*) > 5", computer);
        // With no device lists, every device status written for the user is 4, so the count of
        // other statuses is zero.
        assertEquals(0L, ((Number) value(statuses + " AND STATUS_ID <> 4", computer)).longValue());

        // Action 104 with All-Users removes every user status recorded on the computer.
        RunningHost.agentPost("DeviceControlStatusServlet", "actionToCall=104&resourceid=" + computer + "&customerId=1",
                new JSONObject().put("RESOURCE_ID", computer).put("USERNAME", new JSONArray().put("All-Users")).toString());
        // The count query is turned into an existence check, so the poll waits until no device
        // status row is left.
        poll("SELECT 1 FROM DUAL WHERE NOT EXISTS (" + statuses.replace("COUNT(*)", "1") + ")", computer);
        // The user policy rows for the computer are gone as well.
        assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM ResourceUserPolicy p JOIN ResourceUser u ON u.RESOURCE_USER_ID = p.RESOURCE_USER_ID"
                + " WHERE u.RESOURCE_ID = ?", computer)).longValue());
    }

    @Test
    void refusedOrForeignStatusIsNotRecorded() throws Exception {
        DCMAddonHandler addon = new DCMAddonHandler();
        // Status 0 switches the add-on off, and a post must then be refused with 403.
        addon.addOnPreHandlingForCustomer(0, new JSONObject());
        try {
            assertEquals(403, RunningHost.agentPost("DeviceControlStatusServlet", "actionToCall=101&resourceid=" + computer, "{}").statusCode());
        } finally {
            // Restored in finally, so later posts in this and other tests are accepted.
            addon.addOnPreHandlingForCustomer(1, new JSONObject());
        }
        // A second computer in the same domain, which the first post names falsely.
        long other = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('AGS-OTHER', 'AGSDOM', 1, 1)");
        // Status naming another computer than the posting one is dropped; the one queued after it is recorded.
        for (long named : new long[] {other, computer}) {
            // Both posts come from the test computer's resource id; REMARKS carries the named id,
            // so the recorded row shows which post was kept.
            RunningHost.agentPost("DeviceControlStatusServlet", "actionToCall=101&resourceid=" + computer + "&customerId=1",
                    new JSONObject().put("RESOURCE_ID", String.valueOf(named)).put("POLICY_ID", new JSONArray().put(String.valueOf(policy)))
                            .put("COLLECTION_ID", new JSONArray()).put("REMARKS", "named " + named).toString());
        }
        // Waiting for the later post's row means the earlier, foreign one was handled before it.
        poll("SELECT 1 FROM ResourcePolicy WHERE RESOURCE_ID = ? AND REMARKS = ?", computer, "named " + computer);
        // Nothing was recorded for the other computer.
        assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM ResourcePolicy WHERE RESOURCE_ID = ?", other)).longValue());
    }
}
