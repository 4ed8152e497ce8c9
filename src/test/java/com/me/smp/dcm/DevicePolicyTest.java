/*
 * Tests the device policy REST endpoints against the running host, from creation through edit,
 * approval, trash, restore and permanent delete. policy builds a full request body from the host's
 * own supported device list, and create posts it and returns the new id. policyRow reads the
 * Policy row straight from the database through RelationalAPI, so the tests can check status,
 * deleted flag and description apart from what the API reports. The last test creates a whitelist,
 * makes an edit that fails partway, and compares the policy read back before and after it.
 */
package com.me.smp.dcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J4: device policies, from creation to permanent delete. */
class DevicePolicyTest {

    /** A full policy body as the console sends it: every supported device, floppy (16) blocked. */
    static JSONObject policy(String name, int actionType) throws Exception {
        // The list is fetched on every call, so the body names each device the host supports;
        // dropping one, as tooFew does, makes creation fail with 400.
        JSONArray devices = new JSONObject(RunningHost.api("GET", "device/supportedDevices", null).body()).getJSONArray("supportedDevices");
        for (int i = 0; i < devices.length(); i++) {
            if (devices.getJSONObject(i).getLong("supportedDeviceID") == 16) {
                devices.getJSONObject(i).put("statusCode", 3);
            }
        }
        // actionType is passed through: policies created with 1 start at STATUS 1 and go through
        // publish or decline, while the others use 2.
        JSONObject device = new JSONObject().put("policyName", name).put("description", "about " + name).put("actionType", actionType)
                .put("platformID", 1).put("autorunEnabled", 0).put("monitoringEnabled", true).put("summaryRequest", false)
                .put("alertSetting", new JSONObject().put("alertType", 1).put("alertTitle", "t").put("alertDescription", "d"))
                .put("auditSetting", new JSONObject().put("auditEnabled", false).put("dataCollectionInterval", 24).put("unitOfTime", "hours"))
                .put("fileAccessProperties", new JSONObject().put("enableFileRead", false).put("blockUSBCopy", false).put("allowEncrypted", false))
                .put("fileShadowProperties", new JSONObject()).put("whitelistNames", new JSONArray()).put("supportedDevices", devices);
        return new JSONObject().put("device", device);
    }

    /** Creates the policy over REST and gives its id. */
    static long create(String name, int actionType) throws Exception {
        HttpResponse<String> created = RunningHost.api("POST", "device/devicepolicies", policy(name, actionType).toString());
        assertEquals(200, created.statusCode(), created.body());
        // The new id is read from createdWrapperBean.iD.
        return new JSONObject(created.body()).getJSONObject("createdWrapperBean").getLong("iD");
    }

    /** STATUS and IS_DELETED of the Policy row, or null when there is none. */
    static Object[] policyRow(long policyId) throws Exception {
        // Opens its own connection; try-with-resources closes the statement, result set and
        // connection even when the query throws.
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement st = conn.prepareStatement("SELECT STATUS, IS_DELETED, DESCRIPTION FROM Policy WHERE POLICY_ID = ?")) {
            st.setLong(1, policyId);
            try (ResultSet rs = st.executeQuery()) {
                // Index 0 is STATUS as an Integer, 1 is IS_DELETED and 2 is DESCRIPTION; null
                // means the row is gone.
                return rs.next() ? new Object[] {rs.getInt(1), rs.getBoolean(2), rs.getString(3)} : null;
            }
        }
    }

    @Test
    void createEditReadListAndSummary() throws Exception {
        // The edit needs policyID inside the body as well as the id in the path.
        long id = create("DP-edit", 2);
        JSONObject edit = policy("DP-edited", 2);
        edit.getJSONObject("device").put("policyID", id);
        assertEquals(200, RunningHost.api("PUT", "device/devicepolicies/" + id, edit.toString()).statusCode());

        JSONObject read = new JSONObject(RunningHost.api("GET", "device/devicepolicies/" + id, null).body()).getJSONObject("device");
        assertEquals("DP-edited", read.getString("policyName"));
        // createdUser is the account the test's API calls run as.
        assertEquals("admin", read.getString("createdUser"));
        JSONArray devices = read.getJSONArray("supportedDevices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            // Only floppy keeps the 3 it was sent with; every other device is read back as 4.
            assertEquals(device.getLong("supportedDeviceID") == 16 ? 3 : 4, device.getInt("statusCode"), device.toString());
        }

        // The summary request renames and re-describes the policy only.
        JSONObject summary = new JSONObject().put("device", new JSONObject().put("policyID", id).put("policyName", "DP-renamed")
                .put("description", "new words").put("summaryRequest", true));
        assertEquals(200, RunningHost.api("PUT", "device/devicepolicies/" + id, summary.toString()).statusCode());
        // The description is checked in the Policy row, and the new name in the policy list.
        assertEquals("new words", policyRow(id)[2]);
        String all = RunningHost.api("GET", "device/alldevicepolicies", null).body();
        assertTrue(all.contains("\"policyName\":\"DP-renamed\""), all);

        // A non-numeric id, an empty device list, and a list short of one device are each refused
        // with 400.
        assertEquals(400, RunningHost.api("GET", "device/devicepolicies/x1", null).statusCode());
        JSONObject noDevices = policy("DP-none", 2);
        noDevices.getJSONObject("device").put("supportedDevices", new JSONArray());
        assertEquals(400, RunningHost.api("POST", "device/devicepolicies", noDevices.toString()).statusCode());
        JSONObject tooFew = policy("DP-few", 2);
        tooFew.getJSONObject("device").getJSONArray("supportedDevices").remove(0);
        assertEquals(400, RunningHost.api("POST", "device/devicepolicies", tooFew.toString()).statusCode());
    }

    @Test
    void aPolicyWithoutAlertAuditOrFileAccessSettingsIsCreatedWithDefaults() throws Exception {
        JSONObject body = policy("DP-bare", 2);
        body.getJSONObject("device").remove("alertSetting");
        body.getJSONObject("device").remove("auditSetting");
        body.getJSONObject("device").remove("fileAccessProperties");
        HttpResponse<String> created = RunningHost.api("POST", "device/devicepolicies", body.toString());
        assertEquals(200, created.statusCode(), created.body());
        long id = new JSONObject(created.body()).getJSONObject("createdWrapperBean").getLong("iD");
        JSONObject read = new JSONObject(RunningHost.ok(RunningHost.api("GET", "device/devicepolicies/" + id, null))).getJSONObject("device");
        assertEquals("DP-bare", read.getString("policyName"));
        // The omitted audit setting is filled with a default whose unit is hours.
        assertEquals("hours", read.getJSONObject("auditSetting").getString("unitOfTime"));
    }

    @Test
    void publishAndDeclineFollowTheApprovalState() throws Exception {
        long toPublish = create("DP-publish", 1);
        long toDecline = create("DP-decline", 1);
        // A policy created with actionType 1 starts at STATUS 1; publish moves it to 2, and
        // decline moves it to 5.
        assertEquals(1, policyRow(toPublish)[0]);

        assertEquals(200, RunningHost.api("PUT", "device/devicepolicies/publish/" + toPublish, null).statusCode());
        assertEquals(2, policyRow(toPublish)[0]);
        assertEquals(200, RunningHost.api("PUT", "device/devicepolicies/decline/" + toDecline, null).statusCode());
        assertEquals(5, policyRow(toDecline)[0]);
        // Only a policy waiting for approval can be declined.
        assertEquals(400, RunningHost.api("PUT", "device/devicepolicies/decline/" + toPublish, null).statusCode());
        // The refused decline leaves the published status unchanged.
        assertEquals(2, policyRow(toPublish)[0]);
    }

    @Test
    void trashRestoreAndDelete() throws Exception {
        long id = create("DP-trash", 2);
        // trash, restore and delete all take the same body of ids.
        String ids = new JSONObject().put("ids", new JSONArray().put(id)).toString();

        // Delete and restore need a trashed policy.
        assertEquals(400, RunningHost.api("PUT", "device/devicepolicies/delete", ids).statusCode());
        assertEquals(400, RunningHost.api("PUT", "device/devicepolicies/restore", ids).statusCode());

        assertEquals(200, RunningHost.api("PUT", "device/devicepolicies/trash", ids).statusCode());
        assertTrue((Boolean) policyRow(id)[1]);
        // The trailing comma keeps an id from matching a longer id that starts with the same
        // digits.
        assertFalse(RunningHost.api("GET", "device/alldevicepolicies", null).body().contains("\"policyID\":" + id + ","));
        // Trashing an already trashed policy is refused.
        assertEquals(400, RunningHost.api("PUT", "device/devicepolicies/trash", ids).statusCode());

        assertEquals(200, RunningHost.api("PUT", "device/devicepolicies/restore", ids).statusCode());
        assertFalse((Boolean) policyRow(id)[1]);

        assertEquals(200, RunningHost.api("PUT", "device/devicepolicies/trash", ids).statusCode());
        assertEquals(200, RunningHost.api("PUT", "device/devicepolicies/delete", ids).statusCode());
        // After trash and delete the row is gone, and reading it by id gives 401.
        assertNull(policyRow(id));
        assertEquals(401, RunningHost.api("GET", "device/devicepolicies/" + id, null).statusCode());
    }

    @Test
    void aFailedEditRollsBackEveryWrite() throws Exception {
        // The whitelist created first gives the policy a real reference that the edit below
        // replaces.
        JSONObject whitelist = new JSONObject().put("whitelistName", "DP-rollback-list").put("supportedDeviceID", 2).put("whitelistType", 1).put("encryptOption", 0);
        long listId = new JSONObject(RunningHost.ok(RunningHost.api("POST", "device/whitelists", new JSONObject().put("whitelist", whitelist).toString())))
                .getJSONObject("whitelistCreatedBean").getLong("iD");
        JSONObject body = policy("DP-rollback", 2);
        body.getJSONObject("device").put("whitelistNames", new JSONArray().put(new JSONObject().put("whitelistID", listId)));
        long id = new JSONObject(RunningHost.ok(RunningHost.api("POST", "device/devicepolicies", body.toString()))).getJSONObject("createdWrapperBean").getLong("iD");
        // The full GET reply before the failed edit, compared verbatim afterwards.
        String before = RunningHost.ok(RunningHost.api("GET", "device/devicepolicies/" + id, null));

        // A trusted device group that does not exist fails the edit after the policy rows were rewritten.
        JSONObject bad = policy("DP-rollback-renamed", 2);
        bad.getJSONObject("device").put("policyID", id).put("whitelistNames", new JSONArray().put(new JSONObject().put("whitelistID", 999999)));
        // The missing whitelist id 999999 makes the edit fail with 500, and the identical GET
        // reply shows the rename and the other writes were undone.
        assertEquals(500, RunningHost.api("PUT", "device/devicepolicies/" + id, bad.toString()).statusCode());
        assertEquals(before, RunningHost.ok(RunningHost.api("GET", "device/devicepolicies/" + id, null)));

        body.getJSONObject("device").put("policyID", id).put("policyName", "DP-rollback-good");
        // A valid edit after the failed one still goes through, and a trash still sets IS_DELETED.
        RunningHost.ok(RunningHost.api("PUT", "device/devicepolicies/" + id, body.toString()));
        assertTrue(RunningHost.ok(RunningHost.api("GET", "device/devicepolicies/" + id, null)).contains("\"policyName\":\"DP-rollback-good\""));
        RunningHost.ok(RunningHost.api("PUT", "device/devicepolicies/trash", new JSONObject().put("ids", new JSONArray().put(id)).toString()));
        assertTrue((Boolean) policyRow(id)[1]);
    }
}
