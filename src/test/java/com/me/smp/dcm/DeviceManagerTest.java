/*
 * Checks a computer's device manager and the on-demand report requests against the running host.
 * setUp inserts one managed computer and one Resource that is never made managed; the tests use
 * them for the success paths and the 403 replies. A device scan is posted the way an agent would,
 * and the test then polls the device manager endpoint until the device types show up. On-demand
 * requests are observed through a java.util.logging handler attached to a named logger and removed
 * in finally.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.RunningHost.ok;
import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.smp.dcm.core.addon.DCMAddonHandler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J10: a computer's device manager (from the agent's device scan) and on-demand report requests to its agent. */
class DeviceManagerTest {

    static long computer;
    static long unmanaged;

    @BeforeAll
    static void setUp() throws Exception {
        RunningHost.start();
        // Runs the add-on's customer handling for customer 1 before the computers are inserted.
        new DCMAddonHandler().addOnPreHandlingForCustomer(1, new JSONObject());
        computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('DMG-PC', 'DMGDOM', 1, 1)");
        insert("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, 'dmg-pc', 61)", computer);
        insert("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, 1)", computer);
        insert("INSERT INTO SecurityManagedResource (RESOURCE_ID) VALUES (?)", computer);
        // DMG-OTHER has only a Resource row, with none of the managed-computer rows, and it is the
        // computer the endpoints refuse with 403.
        unmanaged = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('DMG-OTHER', 'DMGDOM', 1, 1)");
    }

    @Test
    void deviceManagerShowsTheLastScanByDeviceType() throws Exception {
        // The paths carry &amp; where the stored path read back later has a plain ampersand;
        // VENDORID 0x0781 comes back as the hex string 0781, and SDCT 2 as supportedDeviceTypeId
        // 2.
        JSONObject stick = new JSONObject().put("DIP", "USBSTOR\\DISK&amp;VEN_DMG\\DMG0001").put("PARENTID", "USB\\VID_0781&amp;PID_5567\\DMG0001")
                .put("DC", "DiskDrive").put("DN", "DMG Cruzer").put("DM", "SanDisk").put("VENDORID", 0x0781).put("PRODID", 0x5567).put("SDCT", 2)
                .put("SERIALNO", "DMG0001").put("EVENTTYPE", 1);
        // AGENT_TIME is the scan time the device manager later reports as agentUpdateTime.
        JSONObject scan = new JSONObject().put("RESOURCE_ID", String.valueOf(computer)).put("AGENT_TIME", 1700000000000L).put("NEWDEVICES", new JSONArray().put(stick));
        assertEquals(200, RunningHost.agentPost("DeviceControlServlet", "actionToCall=10&resourceid=" + computer + "&customerId=1", scan.toString()).statusCode());

        // The scan may not be visible right after the post, so the manager is polled every 200 ms
        // for up to 30 s; if the deadline passes, the assertions below fail on the last reply.
        long deadline = System.currentTimeMillis() + 30_000;
        JSONObject manager = manager("device/devicemanagers/" + computer);
        while ((!manager.has("deviceTypes") || manager.getJSONArray("deviceTypes").isEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            manager = manager("device/devicemanagers/" + computer);
        }
        assertEquals(1700000000000L, manager.getLong("agentUpdateTime"));
        JSONObject type = manager.getJSONArray("deviceTypes").getJSONObject(0);
        assertEquals(2, type.getInt("supportedDeviceTypeId"));
        JSONObject device = type.getJSONArray("dcmDevices").getJSONObject(0);
        assertEquals("DMG Cruzer", device.getString("deviceName"));
        assertEquals("0781", device.getString("vendorHexId"));
        assertEquals("USBSTOR\\DISK&VEN_DMG\\DMG0001", device.getString("deviceInstancePath"));

        // The status form takes the computer as the resourceId query parameter and gives only the scan time.
        JSONObject status = manager("device/devicemanagers?resourceId=" + computer);
        assertEquals(1700000000000L, status.getLong("agentUpdateTime"));
        assertTrue(status.getJSONArray("deviceTypes").isEmpty());
    }

    @Test
    void deviceManagerRefusesBadOrForeignComputers() throws Exception {
        // No id, a non-numeric id, an id with no resource, and an unmanaged computer give 400,
        // 400, 401 and 403 in that order.
        assertEquals(400, RunningHost.api("GET", "device/devicemanagers", null).statusCode());
        assertEquals(400, RunningHost.api("GET", "device/devicemanagers/x" + computer, null).statusCode());
        assertEquals(401, RunningHost.api("GET", "device/devicemanagers/987654", null).statusCode());
        assertEquals(403, RunningHost.api("GET", "device/devicemanagers/" + unmanaged, null).statusCode());
        assertEquals(403, RunningHost.api("GET", "device/devicemanagers?resourceId=" + unmanaged, null).statusCode());
    }

    @Test
    void onDemandReportAsksTheAgentWithTheViewsRequestCode() throws Exception {
        // A thread-safe list, since the handler may be called from the host's request threads
        // while the test reads it.
        List<String> sent = new CopyOnWriteArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                sent.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler sees only records sent to this logger name; removing it in finally keeps it
        // from collecting for later tests.
        Logger agentLog = Logger.getLogger("com.me.dc.server.factory.DCMMetaDataApi");
        agentLog.addHandler(handler);
        try {
            JSONObject asked = new JSONObject(ok(RunningHost.api("GET", "device/ondemandreports?viewName=DeviceManagerView&resourceId=" + computer, null)));
            assertTrue(asked.getBoolean("status"));
            assertEquals("smp.ondemand.REPORT_REQUEST_SUCCESS", asked.getString("message"));
            ok(RunningHost.api("GET", "device/ondemandreports?viewName=FileAuditView&resourceId=" + computer, null));
            ok(RunningHost.api("GET", "device/ondemandreports?viewName=DeviceAuditView&resourceId=" + computer, null));
            JSONObject unknown = new JSONObject(ok(RunningHost.api("GET", "device/ondemandreports?viewName=NoSuchView&resourceId=" + computer, null)));
            assertFalse(unknown.getBoolean("status"));
            assertEquals("smp.ondemand.VIEW_NAME_MISSING", unknown.getString("message"));
        } finally {
            agentLog.removeHandler(handler);
        }
        String log = String.join("\n", sent);
        assertTrue(log.contains("Request 504 to the agent of resource " + computer), log);
        assertTrue(log.contains("Request 503 to the agent of resource " + computer), log);
        assertTrue(log.contains("Request 502 to the agent of resource " + computer), log);
        // Each of the three known views sends exactly one request, with codes 504, 503 and 502
        // between them, while the unknown view sends none, so three records in all.
        assertEquals(3, sent.size(), log);

        // Without resourceId the request is refused, and the unmanaged computer is refused as in
        // the device manager.
        assertEquals(400, RunningHost.api("GET", "device/ondemandreports?viewName=DeviceManagerView", null).statusCode());
        assertEquals(403, RunningHost.api("GET", "device/ondemandreports?viewName=DeviceManagerView&resourceId=" + unmanaged, null).statusCode());
    }

    /**
     * Passes the reply through ok and unwraps the devicemanagers object.
     */
    static JSONObject manager(String path) throws Exception {
        return new JSONObject(ok(RunningHost.api("GET", path, null))).getJSONObject("devicemanagers");
    }
}
