/*
 * Queries device/supportedDevices and device/supportedauditdevices and turns each response into a
 * map from supported id to device count. The tests check the catalogue's size and platform filter,
 * and how four audit views' counts grow after one tape drive is seeded with three events on a new
 * computer.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J1: the supported device catalogue. */
class CatalogueTest {

    private static final long TAPE_DRIVE = 8192L; // supported id of device type 46

    @Test
    void supportedDevicesComeFromTheCatalogue() throws Exception {
        HttpResponse<String> response = RunningHost.api("GET", "device/supportedDevices", null);
        assertEquals(200, response.statusCode(), response.body());
        JSONObject body = new JSONObject(response.body());
        // More than ten types only; the exact catalogue is not pinned.
        assertTrue(body.getJSONArray("supportedDevices").length() > 10, response.body());
    }

    @Test
    void platformFilterKeepsOnlyThatPlatformsTypes() throws Exception {
        Map<Long, Long> all = counts("device/supportedDevices");
        Map<Long, Long> mac = counts("device/supportedDevices?platformId=2");
        // Both ids are in the full catalogue; with platformId=2, id 1 stays, 524288 is dropped and
        // the list is shorter.
        assertTrue(all.containsKey(524288L) && all.containsKey(1L), all.toString());
        assertTrue(mac.containsKey(1L) && !mac.containsKey(524288L) && mac.size() < all.size(), mac.toString());
    }

    @Test
    void auditViewsCountEventsBlockedEventsDevicesAndComputers() throws Exception {
        String[] views = {"DeviceAuditByTypeView", "RestrictedDeviceAuditByTypeView", "DCMDeviceByTypeView", "DeviceSystemView"};
        long[] before = new long[views.length];
        for (int i = 0; i < views.length; i++) {
            // Counts are taken before seeding because the database is shared, and the test
            // compares growth, not absolute numbers.
            before[i] = counts("device/supportedauditdevices?viewName=" + views[i]).getOrDefault(TAPE_DRIVE, 0L);
        }
        long computer = insert("INSERT INTO Resource (NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 1, 1)", "tape-pc-" + System.nanoTime());
        insert("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, 'tape-pc', 61)", computer);
        insert("INSERT INTO SecurityManagedResource (RESOURCE_ID) VALUES (?)", computer);
        insert("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, 1)", computer);
        // The nanoTime suffix keeps the instance path unique across runs.
        long instance = insert("INSERT INTO DeviceInstance (DEVICE_INSTANCE_PATH, CUSTOMER_ID) VALUES (?, 1)", "SCSI\\SEQUENTIAL\\" + System.nanoTime());
        long details = insert("INSERT INTO DeviceInstanceDetails (DEVICE_INSTANCE_ID, DEVICE_TYPE_ID, VENDOR_ID, PRODUCT_ID, CUSTOMER_ID) VALUES (?, 46, 1, 1, 1)", instance);
        // Three events on one device and one computer, two of them type 1, the type the blocked
        // checks elsewhere use.
        for (int eventType : new int[] {1, 1, 2}) {
            insert("INSERT INTO DeviceAuditEvents (DEVICE_INSTANCE_DETAILS_ID, RESOURCE_ID, EVENT_TYPE) VALUES (?, ?, ?)", details, computer, eventType);
        }
        // A status row for the tape-drive type on the new computer.
        insert("INSERT INTO ResourceToDeviceStatusRel (RESOURCE_ID, SUPPORTED_DEVICE_TYPE_ID, STATUS_ID) VALUES (?, ?, 1)", computer, TAPE_DRIVE);

        // Per view: all 3 events, the 2 type-1 events, 1 device and 1 computer.
        long[] expectedGrowth = {3, 2, 1, 1};
        for (int i = 0; i < views.length; i++) {
            Map<Long, Long> after = counts("device/supportedauditdevices?viewName=" + views[i]);
            assertEquals(before[i] + expectedGrowth[i], after.get(TAPE_DRIVE), views[i] + " " + after);
            // No listed type may carry a zero count.
            assertFalse(after.containsValue(0L), views[i] + " lists a type with no count: " + after);
        }
    }

    /** Supported id to device count of a catalogue call. */
    private static Map<Long, Long> counts(String path) throws Exception {
        HttpResponse<String> response = RunningHost.api("GET", path, null);
        assertEquals(200, response.statusCode(), response.body());
        JSONArray devices = new JSONObject(response.body()).getJSONArray("supportedDevices");
        Map<Long, Long> counts = new HashMap<>();
        for (int i = 0; i < devices.length(); i++) {
            // optLong gives 0 when deviceCount is absent, so such a type would fail the zero-count
            // check.
            counts.put(devices.getJSONObject(i).getLong("supportedDeviceID"), devices.getJSONObject(i).optLong("deviceCount"));
        }
        return counts;
    }
}
