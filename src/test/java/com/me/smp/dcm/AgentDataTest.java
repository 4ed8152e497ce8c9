/*
 * Checks that device reports posted by an agent to DeviceControlServlet end up in the database.
 * The reports covered are a full audit report with instances, users and events, a blocked device
 * that must also be mailed, a device scan that replaces the previous one, and refused or foreign
 * reports. setUp enables the add-on and creates one computer and one user in domain AGDDOM, which
 * all tests share. The rows are written by the queued processing rather than within the request,
 * so tests wait for them with poll, and each test uses its own device names.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.poll;
import static com.me.smp.dcm.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.smp.dcm.core.addon.DCMAddonHandler;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J16: an agent posts device data to DeviceControlServlet; the queue hands it to DCMDataProcessor. */
class AgentDataTest {

    /**
     * Resource ids of the test computer and user, created once in setUp and shared by every test.
     */
    private static long computer;
    private static long user;

    @BeforeAll
    static void setUp() throws Exception {
        RunningHost.start();
        // Status 1 switches the add-on on for the customer; while it is off the servlet answers
        // 403, as refusedOrForeignReportsStoreNothing shows.
        new DCMAddonHandler().addOnPreHandlingForCustomer(1, new JSONObject());
        // The name and domain here are what later reports send as CN/DON or computer/domain, so
        // the servlet can find this row by them.
        computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('AGD-PC', 'AGDDOM', 1, 1)");
        // The ManagedComputer and Computer rows complete the computer beside its Resource row.
        insert("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, 'agd-pc', 61)", computer);
        insert("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, 1)", computer);
        // Reports name this user by the CU and DON values agd-user and AGDDOM.
        user = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('agd-user', 'AGDDOM', 2, 1)");
    }

    @Test
    void deviceAuditReportStoresInstancesDetailsAndEvents() throws Exception {
        // The parts of the report are linked by the agent's own ids: the event's ADID 1 points to
        // the instance with ADID 1, and its AURID 7 points to the user entry with AURID 7, which
        // names agd-user in AGDDOM. The DIP and PARENTID values carry &amp; entities.
        JSONObject report = new JSONObject().put("RESOURCE_ID", String.valueOf(computer)).put("CN", "AGD-PC").put("DON", "AGDDOM")
                .put("DEVICEINSTANCEDETAILS", new JSONArray().put(new JSONObject().put("ADID", 1).put("VENDORID", 0x0781).put("PRODID", 0x5581)
                        .put("SERIALNO", "AGD0001ABC").put("DIP", "USBSTOR\\DISK&amp;VEN_SANDISK\\AGD0001ABC&amp;0")
                        .put("PARENTID", "USB\\VID_0781&amp;PID_5581\\AGD0001ABC").put("DC", "DiskDrive").put("SDCT", 2)))
                .put("USERDETAILS", new JSONArray().put(new JSONObject().put("AURID", 7).put("CU", "agd-user").put("DON", "AGDDOM")))
                .put("DEVICEEVENTS", new JSONArray().put(new JSONObject().put("ADID", 1).put("AURID", 7).put("EVENTTYPE", 1)
                        .put("CT", 1700000000000L).put("TT", 1700000600000L).put("TD", 600).put("DN", "AGD Cruzer").put("DM", "SanDisk")));
        // Action 13 names the computer by name and domain; the 200 only says the post was
        // accepted.
        assertEquals(200, RunningHost.agentPost("DeviceControlServlet", "actionToCall=13&computer=AGD-PC&domain=AGDDOM&customerId=1", report.toString()).statusCode());

        // Read with poll, not value, because the event is stored by the queued processing after
        // the response.
        Object auditId = poll("SELECT DEVICEAUDIT_ID FROM DeviceAuditEvents WHERE TARGET_DEVICE_NAME = 'AGD Cruzer' AND RESOURCE_ID = ?", computer);
        // The agent's AURID 7 must resolve to the user's own Resource id, not be stored as 7.
        assertEquals(user, ((Number) value("SELECT USER_RESOURCE_ID FROM DeviceAuditToUserResourceRel WHERE DEVICEAUDIT_ID = ?", auditId)).longValue());
        // The stored path has each &amp; turned back into &, and the join only matches with the
        // serial in lower case, agd0001abc, vendor hex 0781 and device type 5, so the instance is
        // stored in that normalized form.
        assertEquals("USBSTOR\\DISK&VEN_SANDISK\\AGD0001ABC&0", value("SELECT i.DEVICE_INSTANCE_PATH FROM DeviceAuditEvents e JOIN DeviceInstanceDetails d"
                + " ON d.DEVICE_INSTANCE_DETAILS_ID = e.DEVICE_INSTANCE_DETAILS_ID JOIN DeviceInstance i ON i.DEVICE_INSTANCE_ID = d.DEVICE_INSTANCE_ID"
                + " WHERE e.DEVICEAUDIT_ID = ? AND d.DEVICE_TYPE_ID = 5 AND i.VENDOR_HEX_ID = '0781' AND i.SERIAL_NUMBER = 'agd0001abc'", auditId));
        // The integer vendor id 0x0781 must map to its four-digit, zero-padded hex form 0781.
        assertEquals("0781", poll("SELECT VENDOR_HEX_ID FROM DeviceVendorDetails WHERE VENDOR_ID = ?", 0x0781));
    }

    @Test
    void blockedDeviceIsStoredAndMailedToTheAuditRecipients() throws Exception {
        // Reuses the customer's first module-1 audit setting when one exists, so a setting made by
        // the program or an earlier run is not duplicated.
        Object settingId = value("SELECT MIN(AUDIT_SETTING_ID) FROM AuditSetting WHERE CUSTOMER_ID = 1 AND MODULE_ID = 1");
        if (settingId == null) {
            // A whole row, as the program writes its default: the daily audit tasks read every customer's retention.
            settingId = insert("INSERT INTO AuditSetting (CUSTOMER_ID, MODULE_ID, IS_REPORT_ENABLED, DAYS_TO_MAINTAIN, DATA_COLLECTION_INTERVAL, UNIT_OF_TIME)"
                    + " VALUES (1, 1, TRUE, 30, 24, 'hours')");
        }
        // Recipients are added only when none are set; the stored value is read back below, so the
        // check holds whatever recipients are already there.
        if (value("SELECT EMAIL_IDS FROM AuditSettingEmail WHERE AUDIT_SETTING_ID = ?", settingId) == null) {
            insert("INSERT INTO AuditSettingEmail (AUDIT_SETTING_ID, EMAIL_IDS, MAIL_TEMPLATE) VALUES (?, 'agd-sec@example.com', '$DN$ blocked on $ComputerName$')", settingId);
        }
        String recipients = (String) value("SELECT EMAIL_IDS FROM AuditSettingEmail WHERE AUDIT_SETTING_ID = ?", settingId);
        // Unlike action 13 this report is flat: the computer's domain comes as CDON, the user's as
        // DON, and EVENTTYPE 2 is the value queried for below.
        JSONObject blocked = new JSONObject().put("RESOURCE_ID", String.valueOf(computer)).put("CN", "AGD-PC").put("CDON", "AGDDOM")
                .put("CU", "agd-user").put("DON", "AGDDOM").put("DIP", "USBSTOR\\DISK&VEN_TOSHIBA\\AGD0002").put("DC", "DiskDrive")
                .put("DN", "AGD Toshiba").put("DM", "Toshiba").put("VENDORID", 0x0930).put("PRODID", 0x6545).put("SDCT", 2)
                .put("SERIALNO", "AGD0002").put("EVENTTYPE", 2).put("CT", 1700000400000L).put("TT", 1700000400000L).put("TD", 0);
        // Action 3 names the computer by resource id rather than by name and domain.
        assertEquals(200, RunningHost.agentPost("DeviceControlServlet", "actionToCall=3&resourceid=" + computer + "&customerId=1", blocked.toString()).statusCode());

        Object auditId = poll("SELECT DEVICEAUDIT_ID FROM DeviceAuditEvents WHERE TARGET_DEVICE_NAME = 'AGD Toshiba' AND EVENT_TYPE = 2");
        // The IS_MAIL_SENT = 1 condition makes the row match only once the sent flag is set, not
        // as soon as the mail row exists.
        assertEquals(1, ((Number) poll("SELECT IS_MAIL_SENT FROM DeviceAuditEventsMail WHERE DEVICEAUDIT_ID = ? AND IS_MAIL_SENT = 1", auditId)).intValue());
        // Mails are written as .eml files in the mails folder under server.home; listFiles returns
        // null when the folder is missing, which is treated as no files.
        File[] mails = new File(System.getProperty("server.home"), "mails").listFiles();
        boolean mailed = false;
        for (File mail : mails == null ? new File[0] : mails) {
            if (!mail.getName().endsWith(".eml")) {
                continue; // attachments of other mails lie in folders beside them
            }
            String text = Files.readString(mail.toPath());
            // One file with both the recipient line and the subject is enough; other mails in the
            // folder do not matter.
            mailed |= text.contains("To: " + recipients) && text.contains("Subject: Device Blocked Notification");
        }
        assertTrue(mailed, "no blocked-device mail to " + recipients);
    }

    @Test
    void deviceScanReplacesTheComputersPreviousScan() throws Exception {
        // The first scan, at agent time 1, reports two devices.
        JSONArray first = new JSONArray().put(scanned("AGD Mouse", 1133, 49271, 1, "Mouse")).put(scanned("AGD Keyboard", 1133, 49946, 1, "Keyboard"));
        RunningHost.agentPost("DeviceControlServlet", "actionToCall=10&resourceid=" + computer + "&customerId=1",
                new JSONObject().put("RESOURCE_ID", String.valueOf(computer)).put("AGENT_TIME", 1L).put("NEWDEVICES", first).toString());
        // The second scan, at agent time 2, reports a single different device.
        JSONArray second = new JSONArray().put(scanned("AGD Webcam", 1133, 2085, 0, "Image"));
        RunningHost.agentPost("DeviceControlServlet", "actionToCall=10&resourceid=" + computer + "&customerId=1",
                new JSONObject().put("RESOURCE_ID", String.valueOf(computer)).put("AGENT_TIME", 2L).put("NEWDEVICES", second).toString());

        String scans = "SELECT %s FROM DeviceScanEvents e JOIN DeviceScanResource r ON r.DEVICESCANRESOURCE_ID = e.DEVICESCANRESOURCE_ID WHERE r.RESOURCE_ID = ?";
        // Waits for the second scan's device, so the count below is read after that scan was
        // processed.
        poll(String.format(scans, "e.DEVICESCAN_ID") + " AND e.DEVICE_NAME = 'AGD Webcam'", computer);
        // Exactly one event remains for the computer, so the second scan replaced both rows of the
        // first instead of adding to them.
        assertEquals(1L, ((Number) value(String.format(scans, "COUNT(*)"), computer)).longValue());
        // The scan resource keeps the newer agent time, 2.
        assertEquals(2L, ((Number) value("SELECT AGENT_TIME FROM DeviceScanResource WHERE RESOURCE_ID = ?", computer)).longValue());
    }

    @Test
    void refusedOrForeignReportsStoreNothing() throws Exception {
        DCMAddonHandler addon = new DCMAddonHandler();
        // Status 0 switches the add-on off, and a post must then be refused with 403.
        addon.addOnPreHandlingForCustomer(0, new JSONObject());
        try {
            assertEquals(403, RunningHost.agentPost("DeviceControlServlet", "actionToCall=2&resourceid=" + computer, "{}").statusCode());
        } finally {
            // Restored in finally, so later posts in this and other tests are accepted.
            addon.addOnPreHandlingForCustomer(1, new JSONObject());
        }
        // A computer name with an encoded ../ prefix is refused with 403.
        assertEquals(403, RunningHost.agentPost("DeviceControlServlet", "actionToCall=2&computer=..%2FAGD-PC&domain=AGDDOM", "{}").statusCode());
        // A report naming another resource than the posting computer is dropped; the next one, queued after it, is stored.
        RunningHost.agentPost("DeviceControlServlet", "actionToCall=2&resourceid=" + computer, oldReport(user, "AGD Foreign"));
        // Posted after the foreign report, so it is queued behind it.
        RunningHost.agentPost("DeviceControlServlet", "actionToCall=2&resourceid=" + computer, oldReport(computer, "AGD Own"));
        poll("SELECT DEVICEAUDIT_ID FROM DeviceAuditEvents WHERE TARGET_DEVICE_NAME = 'AGD Own'");
        // Checked only after the later report appeared, so the foreign report's absence means it
        // was dropped, not that it is still waiting.
        assertNull(value("SELECT DEVICEAUDIT_ID FROM DeviceAuditEvents WHERE TARGET_DEVICE_NAME = 'AGD Foreign'"));
    }

    @Test
    void reportWithoutResourceIdIsStoredForTheComputerItNames() throws Exception {
        // Names the computer by name and domain instead of by resource id.
        String query = "actionToCall=2&computer=AGD-PC&domain=AGDDOM&customerId=1";
        // A report carrying the user's resource id under this computer's name is dropped.
        RunningHost.agentPost("DeviceControlServlet", query, oldReport(user, "AGD Named Foreign"));
        // RESOURCE_ID is blanked and CN/DON name the computer, so the stored resource can only
        // come from those names.
        RunningHost.agentPost("DeviceControlServlet", query, new JSONObject(oldReport(computer, "AGD Named")).put("RESOURCE_ID", "").put("CN", "AGD-PC").put("DON", "AGDDOM").toString());
        // The stored row carries the computer's own id.
        assertEquals(computer, ((Number) poll("SELECT RESOURCE_ID FROM DeviceAuditEvents WHERE TARGET_DEVICE_NAME = 'AGD Named'")).longValue());
        assertNull(value("SELECT DEVICEAUDIT_ID FROM DeviceAuditEvents WHERE TARGET_DEVICE_NAME = 'AGD Named Foreign'"));
    }

    /**
     * Builds one scan entry; each entry shares the manufacturer, the placeholder serial, EVENTTYPE
     * 1 and a HID path built from the name, so only name, ids, SDCT and class vary.
     */
    private static JSONObject scanned(String name, int vendor, int product, int sdct, String deviceClass) {
        return new JSONObject().put("DN", name).put("DM", "Logitech").put("VENDORID", vendor).put("PRODID", product).put("SDCT", sdct)
                .put("DC", deviceClass).put("SERIALNO", "--").put("EVENTTYPE", 1).put("DIP", "HID\\" + name);
    }

    /**
     * Builds a report in the NEWDEVICES form with one device whose serial equals its name;
     * RESOURCE_ID is the resource the report claims to come from.
     */
    private static String oldReport(long resource, String deviceName) {
        return new JSONObject().put("RESOURCE_ID", String.valueOf(resource)).put("NEWDEVICES", new JSONArray().put(new JSONObject()
                .put("CU", "agd-user").put("DON", "AGDDOM").put("DC", "DiskDrive").put("DN", deviceName).put("DM", "Kingston")
                .put("VENDORID", 0x0951).put("PRODID", 0x1666).put("SDCT", 2).put("SERIALNO", deviceName).put("EVENTTYPE", 1)
                .put("CT", 1L).put("TT", 2L).put("TD", 1))).toString();
    }
}
