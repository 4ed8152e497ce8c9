/*
 * Builds, once for the class, a computer and a user in domain SUMDOM, a trusted-device group
 * (whitelist), and a device policy that blocks removable storage except for that group. The tests
 * then read the summary REST endpoints. Policy summaries are checked against the policy as
 * created, while computer and user summaries are checked against status the test posts as an agent
 * to DeviceControlStatusServlet, polling until the host shows it. File-operation counts are
 * compared before and after posting audit events to DeviceControlServlet, so counts left by other
 * tests do not matter. The ids that setUp stores in static fields are shared by every test,
 * including the refused-request checks.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.RunningHost.ok;
import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.smp.dcm.core.addon.DCMAddonHandler;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J9: policy, computer and user summaries, trusted-device file access, file operation types. */
class SummaryTest {

    /**
     * Resource id of SUM-PC; the tests post agent status and audit events for it.
     */
    static long computer;
    /**
     * Id of the SUM-trusted whitelist, read from the create response.
     */
    static long whitelist;
    /**
     * Id of SUM-policy, read from the create response.
     */
    static long policy;

    @BeforeAll
    static void setUp() throws Exception {
        RunningHost.start();
        // Runs once for customer 1 with an empty JSON object, before any test data is created.
        new DCMAddonHandler().addOnPreHandlingForCustomer(1, new JSONObject());
        computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('SUM-PC', 'SUMDOM', 1, 1)");
        insert("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, 'sum-pc', 61)", computer);
        insert("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, 1)", computer);
        insert("INSERT INTO SecurityManagedResource (RESOURCE_ID) VALUES (?)", computer);
        // The user's id is not kept here; the user test looks it up by name.
        insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('sum-user', 'SUMDOM', 2, 1)");

        // A whitelist for supported device 2 with no devices, vendors or patterns; only its name
        // and id are asserted on.
        JSONObject wl = new JSONObject().put("whitelist", new JSONObject().put("whitelistName", "SUM-trusted").put("whitelistType", 1)
                .put("supportedDeviceID", 2).put("whitelistDevices", new JSONArray()).put("whitelistVendors", new JSONArray())
                .put("whitelistDevicePatterns", new JSONArray()));
        whitelist = new JSONObject(ok(RunningHost.api("POST", "device/whitelists", wl.toString()))).getJSONObject("whitelistCreatedBean").getLong("iD");
        // Removable storage (2) blocked except the trusted group, whose devices may not copy from USB and may only create pdf/docx files.
        JSONArray devices = new JSONObject(ok(RunningHost.api("GET", "device/supportedDevices", null))).getJSONArray("supportedDevices");
        for (int i = 0; i < devices.length(); i++) {
            // Every supported device the host lists is sent back with a status code: 3 for device
            // 2 and 4 for every other device.
            devices.getJSONObject(i).put("statusCode", devices.getJSONObject(i).getLong("supportedDeviceID") == 2 ? 3 : 4);
        }
        // The fileAccessProperties hold the trusted group's file rules: USB copy blocked, creation
        // blocked, max size 2048 and the extension list "pdf,docx". whitelistNames ties the
        // whitelist to device 2.
        JSONObject device = new JSONObject().put("policyName", "SUM-policy").put("actionType", 1).put("platformID", 1).put("autorunEnabled", 1)
                .put("alertSetting", new JSONObject()).put("auditSetting", new JSONObject()).put("fileShadowProperties", new JSONObject())
                .put("fileAccessProperties", new JSONObject().put("enableFileRead", false).put("blockUSBCopy", true).put("allowEncrypted", false)
                        .put("blockFileCreation", true).put("maxFileSize", 2048).put("fileExtension", "pdf,docx"))
                .put("whitelistNames", new JSONArray().put(new JSONObject().put("whitelistID", whitelist).put("supportedDeviceID", 2)))
                .put("supportedDevices", devices);
        policy = new JSONObject(ok(RunningHost.api("POST", "device/devicepolicies", new JSONObject().put("device", device).toString())))
                .getJSONObject("createdWrapperBean").getLong("iD");
    }

    @Test
    void policySummaryAndItsTrustedGroupFileAccess() throws Exception {
        JSONObject summary = new JSONObject(ok(RunningHost.api("GET", "device/summary/dcmpolicysummaries?policyId=" + policy, null))).getJSONObject("dcmpolicysummary");
        assertEquals("smp.dcm.removablestoragedevice", summary.getString("blockedDevice"));
        assertEquals("SUM-trusted", summary.getJSONArray("whitelists").getJSONObject(0).getString("whitelistName"));

        JSONObject access = new JSONObject(ok(RunningHost.api("GET", "device/summary/dcmwhitelistfileaccess?whiteListId=" + whitelist + "&policyId=" + policy, null)));
        // Compared as a set, since the extensions come from the comma-separated string "pdf,docx"
        // and their order is not asserted.
        assertEquals(Set.of("pdf", "docx"), new HashSet<>(access.getJSONArray("fileExtensions").toList()));
        assertEquals(2048, access.getLong("maxAllowedFileSize"));
        // Of the access flags set on the policy, only the USB copy block is expected to show up as
        // a setting.
        assertEquals("[\"smp.dcm.FILE_COPY_FROM_USB_DISABLED\"]", access.getJSONArray("fileAccessSettings").toString());
    }

    @Test
    void computerAndUserSummariesFollowTheAgentsStatus() throws Exception {
        // Status as an agent reports it, with ids as strings: device 2 enabled, 4 read-only and 1
        // unchanged. It also carries computer-wide file rules of 1024 and txt, and a TD_FAS entry
        // with separate rules of 4096 and xlsx for the whitelist.
        JSONObject status = new JSONObject().put("RESOURCE_ID", String.valueOf(computer)).put("POLICY_ID", new JSONArray().put(String.valueOf(policy)))
                .put("COLLECTION_ID", new JSONArray()).put("REMARKS", "applied").put("ENABLED_DEVICES", new JSONArray().put(2))
                .put("READONLY_DEVICES", new JSONArray().put(4)).put("NO_CHANGE_DEVICES", new JSONArray().put(1))
                .put("BLOCK_CREATE_FILE_OPERATION", true).put("BLOCK_CREATE_FILE_SIZE", 1024).put("EXT_SUPPORTED", new JSONArray().put("txt"))
                .put("WHITELIST_ID", new JSONArray().put(String.valueOf(whitelist)))
                .put("TD_FAS", new JSONArray().put(new JSONObject().put("WHITELIST_ID", whitelist).put("BLOCK_CREATE_FILE_OPERATION", true)
                        .put("BLOCK_CREATE_FILE_SIZE", 4096).put("EXT_SUPPORTED", new JSONArray().put("xlsx"))));
        assertEquals(200, RunningHost.agentPost("DeviceControlStatusServlet", "actionToCall=101&resourceid=" + computer + "&customerId=1", status.toString()).statusCode());
        // Action 101 carries computer status. The summary is polled until readOnlyDevice is filled
        // in, so the test does not depend on when the host stores the post.
        JSONObject summary = poll("device/summary/dcmpolicysummaries?resourceId=" + computer, s -> !s.getJSONObject("dcmpolicysummary").isNull("readOnlyDevice"))
                .getJSONObject("dcmpolicysummary");
        // The asserted names tie the reported ids to devices: 2 is removable storage and 4 is
        // cdrom.
        assertEquals("smp.dcm.removablestoragedevice", summary.getString("unblockedDevice"));
        assertEquals("smp.dcm.cdrom", summary.getString("readOnlyDevice"));
        assertEquals("[\"txt\"]", summary.getJSONArray("fileExtensions").toString());
        assertEquals(1024, summary.getLong("maxAllowedFileSize"));
        // When asked by resourceId instead of policyId, file access comes from the reported TD_FAS
        // entry (4096, xlsx), not from the policy's 2048 and pdf,docx.
        JSONObject access = new JSONObject(ok(RunningHost.api("GET", "device/summary/dcmwhitelistfileaccess?whiteListId=" + whitelist + "&resourceId=" + computer, null)));
        assertEquals(4096, access.getLong("maxAllowedFileSize"));
        assertEquals("[\"xlsx\"]", access.getJSONArray("fileExtensions").toString());

        JSONObject userStatus = new JSONObject().put("RESOURCE_ID", computer).put("USERNAME", "sum-user").put("POLICY_ID", new JSONArray().put(String.valueOf(policy)))
                .put("REMARKS", "applied").put("ENABLED_DEVICES", new JSONArray().put(4));
        // Action 102 carries user status; the user's enabled device 4 is expected as cdrom in the
        // user summary.
        assertEquals(200, RunningHost.agentPost("DeviceControlStatusServlet", "actionToCall=102&resourceid=" + computer + "&customerId=1", userStatus.toString()).statusCode());
        // Looked up by name because setUp did not keep the user's id.
        long user = ((Number) value("SELECT RESOURCE_ID FROM Resource WHERE NAME = 'sum-user'")).longValue();
        JSONObject userSummary = poll("device/summary/dcmuserpolicysummaries?resourceId=" + computer + "&userId=" + user,
                s -> !s.getJSONObject("dcmuserpolicysummary").isNull("unblockedDevice")).getJSONObject("dcmuserpolicysummary");
        assertEquals("smp.dcm.cdrom", userSummary.getString("unblockedDevice"));
        // Once user status exists, the computer's summary names the user.
        assertTrue(new JSONObject(ok(RunningHost.api("GET", "device/summary/dcmpolicysummaries?resourceId=" + computer, null))).toString().contains("\"userName\":\"sum-user\""));
    }

    @Test
    void fileOperationTypesCountTheAgentsFileAuditsWithoutSystemOrUnknown() throws Exception {
        JSONObject before = counts();
        // Two type-1 events and one type-3 event by sum-user should be counted. The type-8 event
        // comes from SYSTEM and type 0 is unknown, so neither may be counted.
        JSONArray events = new JSONArray().put(fileEvent(1, "sum-user")).put(fileEvent(1, "sum-user")).put(fileEvent(3, "sum-user"))
                .put(fileEvent(8, "SYSTEM")).put(fileEvent(0, "sum-user"));
        assertEquals(200, RunningHost.agentPost("DeviceControlServlet", "actionToCall=7&resourceid=" + computer + "&customerId=1",
                new JSONObject().put("RID", String.valueOf(computer)).put("smpfileauditdata", events).toString()).statusCode());
        // Waits up to 30 s, in 200 ms steps, only for the two type-1 events; the other counts are
        // checked once that one is reached or time runs out.
        long deadline = System.currentTimeMillis() + 30_000;
        JSONObject after = counts();
        while (after.optInt("1") < before.optInt("1") + 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            after = counts();
        }
        // Each count is relative to before, and optInt gives 0 for a type not yet listed; for
        // example, a type-1 count of 5 before must be 7 after.
        assertEquals(before.optInt("1") + 2, after.optInt("1"), after.toString());
        assertEquals(before.optInt("3") + 1, after.optInt("3"), after.toString());
        assertEquals(before.optInt("8"), after.optInt("8"), after.toString());
        // No entry for type 0 may appear at all, even with a zero count.
        assertFalse(after.has("0"), after.toString());
        JSONArray types = new JSONObject(ok(RunningHost.api("GET", "device/fileoperationtypes", null))).getJSONArray("fileOperationTypes");
        // The first listed type is expected to be CREATE.
        assertEquals("smp.common.CREATE", types.getJSONObject(0).getString("operationType"));
    }

    @Test
    void refusedRequests() throws Exception {
        // Missing or non-numeric ids give 400, while a numeric id the host does not know, 987654,
        // gives 401.
        assertEquals(400, RunningHost.api("GET", "device/summary/dcmpolicysummaries", null).statusCode());
        assertEquals(400, RunningHost.api("GET", "device/summary/dcmpolicysummaries?resourceId=x1", null).statusCode());
        assertEquals(401, RunningHost.api("GET", "device/summary/dcmpolicysummaries?resourceId=987654", null).statusCode());
        assertEquals(401, RunningHost.api("GET", "device/summary/dcmpolicysummaries?policyId=987654", null).statusCode());
        // The user summary also needs userId, and whitelist file access needs whiteListId.
        assertEquals(400, RunningHost.api("GET", "device/summary/dcmuserpolicysummaries?resourceId=" + computer, null).statusCode());
        assertEquals(400, RunningHost.api("GET", "device/summary/dcmwhitelistfileaccess?policyId=" + policy, null).statusCode());
        assertEquals(401, RunningHost.api("GET", "device/summary/dcmwhitelistfileaccess?whiteListId=987654&policyId=" + policy, null).statusCode());
    }

    /** Occurrences per operation id. */
    static JSONObject counts() throws Exception {
        // Maps each operation id, as a string key, to its occurance value, for example {"1": 5,
        // "3": 2}.
        JSONArray types = new JSONObject(ok(RunningHost.api("GET", "device/fileoperationtypes", null))).getJSONArray("fileOperationTypes");
        JSONObject counts = new JSONObject();
        for (int i = 0; i < types.length(); i++) {
            counts.put(String.valueOf(types.getJSONObject(i).getInt("id")), types.getJSONObject(i).getInt("occurance"));
        }
        return counts;
    }

    static JSONObject fileEvent(int type, String user) {
        // The file name includes the event type, so each type gets its own path; ENT carries the
        // current time.
        return new JSONObject().put("EVENTTYPE", type).put("DATA", new JSONObject().put("EXT", "txt").put("UN", user).put("DON", "SUMDOM")
                .put("FN", "E:\\sum-" + type + ".txt").put("NFN", "").put("PN", "explorer.exe").put("FS", 10).put("ISD", 0).put("ISB", 0)
                .put("ENT", System.currentTimeMillis()).put("FCT", 1).put("FMT", 1).put("FAT", 1).put("DL", "E:").put("DN", "SUM stick").put("DII", "USB\\SUM"));
    }

    static JSONObject poll(String path, Predicate<JSONObject> done) throws Exception {
        // The first fetch happens before any wait. After the 30 s deadline the last body is
        // returned even if done never held, so the caller's assertions fail on it; every fetch
        // must still answer 200.
        long deadline = System.currentTimeMillis() + 30_000;
        JSONObject body = new JSONObject(ok(RunningHost.api("GET", path, null)));
        while (!done.test(body) && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            body = new JSONObject(ok(RunningHost.api("GET", path, null)));
        }
        return body;
    }
}
