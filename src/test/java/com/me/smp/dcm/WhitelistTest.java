/*
 * Drives the whitelist HTTP API of a running server end to end and checks the results three ways:
 * through API responses, through rows read straight from the database, and through the JSON file
 * written for agents. Most tests first make their own list with create(), which posts a body built
 * by whitelist() and wrapped() and returns the new id from the response. Names, serials and
 * patterns carry a System.nanoTime() suffix, so runs against the same database do not collide.
 * listed() checks whether an id appears in the whitelistNames listing, either filtered by
 * supported device type or unfiltered.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J3: trusted device groups (whitelists). */
class WhitelistTest {

    @Test
    void createdWhitelistIsReadListedAndWrittenForAgents() throws Exception {
        String name = "Trusted " + System.nanoTime();
        // The serial is unique per run, so the read-back compare below can only match this list's
        // device.
        JSONObject device = new JSONObject().put("supportedDeviceID", 2).put("deviceInstanceID", 0).put("serialNumber", "W" + System.nanoTime())
                .put("deviceInstancePath", "USBSTOR\\DISK\\W1").put("parentDeviceInstancePath", "USB\\VID_0951&PID_1666\\W1")
                .put("vendorHexID", "0951").put("productHexID", "1666");
        JSONObject body = whitelist(name, 1).put("whitelistDevices", new JSONArray().put(device))
                .put("whitelistVendors", new JSONArray().put(new JSONObject().put("vendorHexID", "1D6B").put("supportedDeviceID", 2)));
        long id = create(body);

        // The GET reply nests the list under "whitelist".
        JSONObject read = new JSONObject(RunningHost.api("GET", "device/whitelists/" + id, null).body()).getJSONObject("whitelist");
        assertEquals(name, read.getString("whitelistName"));
        assertEquals(device.getString("serialNumber"), read.getJSONArray("whitelistDevices").getJSONObject(0).getString("serialNumber"));
        // The vendor is posted as the hex string "1D6B" and is expected back as the number 0x1D6B
        // (7531) in vendorID.
        assertEquals(0x1D6B, read.getJSONArray("whitelistVendors").getJSONObject(0).getLong("vendorID"));
        // The list was created with supportedDeviceID 2, so it should show under filter 2 and not
        // under filter 4.
        assertTrue(listed(id, 2));
        assertFalse(listed(id, 4));

        // The agent file is found under the directory named by the server.home system property and
        // is named after the list id.
        File file = new File(System.getProperty("server.home"), "client-data/1/device-whitelists/" + id + ".json");
        JSONObject forAgents = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        // In the agent format, sections have upper-case keys and are then keyed by the supported
        // device id as the string "2". Vendors are bare hex strings and devices are objects.
        assertEquals("1D6B", forAgents.getJSONObject("WHITELISTTOVENDOR").getJSONArray("2").getString(0));
        assertEquals("0951", forAgents.getJSONObject("WHITELISTTODEVICE").getJSONArray("2").getJSONObject(0).getString("VENDORID"));

        // The PUT carries whitelistID in the body as well as in the path.
        HttpResponse<String> renamed = RunningHost.api("PUT", "device/whitelists/" + id,
                wrapped(whitelist(name + " renamed", 1).put("whitelistID", id).put("summaryRequest", true)));
        // The reply body is the failure message, so a refused update shows the server's reason.
        assertEquals(200, renamed.statusCode(), renamed.body());
        assertEquals(name + " renamed", value("SELECT WHITELIST_NAME FROM WhitelistDetails WHERE WHITELIST_ID = ?", id));
    }

    @Test
    void aPatternSavedInTwoListsIsStoredOnce() throws Exception {
        // The same pattern string, ending in '*', is saved in two separate lists.
        String pattern = "USBSTOR\\DISK&VEN_P" + System.nanoTime() + "*";
        for (int i = 0; i < 2; i++) {
            create(whitelist("Pattern " + System.nanoTime(), 1).put("whitelistDevicePatterns",
                    new JSONArray().put(new JSONObject().put("supportedDeviceID", 2).put("deviceInstancePath", pattern))));
        }
        // The count is cast through Number so it compares as a long whatever boxed type the query
        // returns.
        assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM DeviceInstancePattern WHERE DEVICE_INSTANCE_PATTERN = ?", pattern)).longValue());
    }

    @Test
    void draftIsPublishedTrashedRestoredAndDeleted() throws Exception {
        // Type 2 is what this test treats as a draft, as the message at the restore check states.
        long id = create(whitelist("Draft " + System.nanoTime(), 2));
        // With 0, listed() sends no filter, so this checks the unfiltered listing.
        assertFalse(listed(id, 0));
        assertEquals(200, RunningHost.api("PUT", "device/whitelists/publish/" + id, null).statusCode());
        assertTrue(listed(id, 0));

        // The bulk trash, restore and delete endpoints take a JSON body holding an array of ids.
        String ids = "{\"ids\":[" + id + "]}";
        // Delete and restore are tried before trashing and must both be refused, since only
        // trashed lists qualify.
        assertEquals(400, RunningHost.api("PUT", "device/whitelists/delete", ids).statusCode(), "only trashed lists are deleted");
        assertEquals(400, RunningHost.api("PUT", "device/whitelists/restore", ids).statusCode(), "only trashed lists are restored");
        assertEquals(200, RunningHost.api("PUT", "device/whitelists/trash", ids).statusCode());
        assertFalse(listed(id, 0));
        // Trashing only sets IS_DELETED; the row stays until the delete at the end.
        assertEquals(true, value("SELECT IS_DELETED FROM WhitelistDetails WHERE WHITELIST_ID = ?", id));
        assertEquals(200, RunningHost.api("PUT", "device/whitelists/restore", ids).statusCode());
        // The list was published, yet it is expected back as type 2 after restore.
        assertEquals(2, value("SELECT WHITELIST_TYPE FROM WhitelistDetails WHERE WHITELIST_ID = ? AND IS_DELETED = FALSE", id), "restored as a draft");
        assertEquals(200, RunningHost.api("PUT", "device/whitelists/trash", ids).statusCode());
        assertEquals(200, RunningHost.api("PUT", "device/whitelists/delete", ids).statusCode());
        // After delete no row is left, which value() is expected to give as null.
        assertNull(value("SELECT WHITELIST_ID FROM WhitelistDetails WHERE WHITELIST_ID = ?", id));
    }

    @Test
    void publishingDraftingAndTrashingReachThePoliciesUsingIt() throws Exception {
        long id = create(whitelist("Used " + System.nanoTime(), 1));
        // The policy and its related rows are inserted directly with SQL, and the key insert
        // returns is used as the policy id.
        long policy = insert("INSERT INTO Policy (POLICY_NAME, POLICY_TYPE, PLATFORM_ID, STATUS, IS_DELETED, CREATED_BY, CREATED_TIME, MODIFIED_TIME) VALUES (?, 'Device', 1, 2, FALSE, 1, 1, 1)", "p" + id);
        insert("INSERT INTO PolicyToCustomerRel (POLICY_ID, CUSTOMER_ID) VALUES (?, 1)", policy);
        insert("INSERT INTO DevicePolicy (POLICY_ID, ENABLED_DEVICES, DISABLED_DEVICES, NO_CHANGE_DEVICES, READONLY_DEVICES, DISABLE_AUTORUN, TYPE_OF_CONFIG, ENABLE_MONITORING) VALUES (?, 0, 2, 0, 0, 0, 1, FALSE)", policy);
        String link = "INSERT INTO PolicyToWhitelistRel (POLICY_ID, WHITELIST_ID) VALUES (?, ?)";
        String linked = "SELECT COUNT(*) FROM PolicyToWhitelistRel WHERE WHITELIST_ID = ?";
        insert(link, policy, id);

        // Publishing is expected to give the linked policy the same MODIFIED_TIME as the list.
        assertEquals(200, RunningHost.api("PUT", "device/whitelists/publish/" + id, null).statusCode());
        assertEquals(value("SELECT MODIFIED_TIME FROM WhitelistDetails WHERE WHITELIST_ID = ?", id),
                value("SELECT MODIFIED_TIME FROM Policy WHERE POLICY_ID = ?", policy), "policy takes the list's version");

        // Saving the list with type 2 turns it back into a draft.
        HttpResponse<String> drafted = RunningHost.api("PUT", "device/whitelists/" + id, wrapped(whitelist("Used", 2).put("whitelistID", id)));
        assertEquals(200, drafted.statusCode(), drafted.body());
        assertEquals(0L, value(linked, id), "a draft leaves its policies");

        // Drafting removed the link, so it is inserted again; this lets the trash step be checked
        // on its own.
        insert(link, policy, id);
        assertEquals(200, RunningHost.api("PUT", "device/whitelists/trash", "{\"ids\":[" + id + "]}").statusCode());
        assertEquals(0L, value(linked, id), "a trashed list leaves its policies");
    }

    @Test
    void badIdsAreRefused() throws Exception {
        long id = create(whitelist("Ids " + System.nanoTime(), 1));
        // A POST that names an existing whitelistID is refused rather than treated as an update.
        assertEquals(400, RunningHost.api("POST", "device/whitelists", wrapped(whitelist("again", 1).put("whitelistID", id))).statusCode());
        // A non-numeric id gives 400.
        assertEquals(400, RunningHost.api("GET", "device/whitelists/x1", null).statusCode());
        // An id 100000 past the new one is expected to be unknown, and it is refused with 401
        // rather than 404.
        assertEquals(401, RunningHost.api("GET", "device/whitelists/" + (id + 100000), null).statusCode());
        assertEquals(401, RunningHost.api("PUT", "device/whitelists/publish/" + (id + 100000), null).statusCode());
        // A selection mixing a valid id with an unknown one is refused as a whole. The next line
        // checks that the valid list stayed untrashed.
        assertEquals(401, RunningHost.api("PUT", "device/whitelists/trash", "{\"ids\":[" + id + "," + (id + 100000) + "]}").statusCode());
        assertEquals(false, value("SELECT IS_DELETED FROM WhitelistDetails WHERE WHITELIST_ID = ?", id), "a refused selection trashes nothing");
    }

    /**
     * Builds the smallest body the tests post: a name, supported device type 2, the given type and
     * encryptOption 0.
     */
    private static JSONObject whitelist(String name, int type) {
        return new JSONObject().put("whitelistName", name).put("supportedDeviceID", 2).put("whitelistType", type).put("encryptOption", 0);
    }

    /**
     * The API expects the list wrapped under a "whitelist" key.
     */
    private static String wrapped(JSONObject whitelist) {
        return new JSONObject().put("whitelist", whitelist).toString();
    }

    /**
     * Fails the test unless the POST returns 200, then reads the new id from
     * whitelistCreatedBean.iD.
     */
    private static long create(JSONObject whitelist) throws Exception {
        HttpResponse<String> response = RunningHost.api("POST", "device/whitelists", wrapped(whitelist));
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body()).getJSONObject("whitelistCreatedBean").getLong("iD");
    }

    /** Whether GET whitelistNames (for one supported type, or all when 0) lists the id. */
    private static boolean listed(long id, int supportedId) throws Exception {
        // Any supportedId of 0 or below leaves out the query string, so every type is listed.
        String query = supportedId > 0 ? "?supportedId=" + supportedId : "";
        JSONArray names = new JSONObject(RunningHost.api("GET", "device/whitelistNames" + query, null).body()).getJSONArray("whitelistNames");
        // Scans the whole listing, since the reply gives no lookup by id.
        for (int i = 0; i < names.length(); i++) {
            if (names.getJSONObject(i).getLong("whitelistID") == id) {
                return true;
            }
        }
        return false;
    }
}
