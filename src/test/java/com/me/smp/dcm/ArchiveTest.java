/*
 * Writes CSV audit files into a fresh folder registered as the customer's archive setting and
 * drives the host's archive endpoints. These list files by type, load selected files into
 * DCMFileAuditArchive, and clear loaded data; the tests also check a missing file, disabled
 * archiving and bad types. Each test calls archiveFolder first, since it starts the host and
 * points the setting at its new folder.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.count;
import static com.me.smp.dcm.TestDb.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.me.devicemanagement.framework.server.start.HostSettings;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J15: archived audit files: list, load into the archive table, clear. */
class ArchiveTest {

    /**
     * The first line of every written file; the loaded-row checks expect it to be skipped rather
     * than stored as a row.
     */
    private static final String HEADER = "smp.dcm.AUDIT_ID,dc.common.COMP_NAME,dc.common.domain,smp.common.USER_NAME,smp.common.EVENT_TYPE,"
            + "dc.common.FILE_NAME,smp.dcm.FILE_EXTENSION,smp.dcm.PROCESS_NAME,dc.common.DEVICE_NAME,smp.dcm.DEVICE_INSTANCE_PATH,"
            + "smp.dcm.FILE_SIZE,smp.dcm.NEW_FILENAME,smp.dcm.EVENT_BLOCKED,smp.dcm.DIRECTORY,smp.dcm.FILE_CREATED_TIME,"
            + "smp.dcm.FILE_MODIFIED_TIME,smp.dcm.FILE_ACCESSED_TIME,smp.dcm.EVENT_NOTIFIED_TIME,desktopcentral.common.Time_Zone\n";

    /** A fresh archive folder, stored as the customer's archive setting. */
    private static File archiveFolder(boolean enabled) throws Exception {
        RunningHost.start();
        // The nanoTime suffix gives each call its own empty folder, so files from other tests
        // never show up in a listing.
        File folder = new File(HostSettings.serverHome(), "archive-test-" + System.nanoTime());
        folder.mkdirs();
        // The MERGE keyed on customer and module 1 replaces any earlier row, storing the enabled
        // flag and this folder's path.
        update("MERGE INTO UESArchiveSetting KEY (CUSTOMER_ID, MODULE_ID) VALUES (?, 1, ?, 30, ?)",
                HostSettings.customerId(), enabled, folder.getAbsolutePath());
        return folder;
    }

    private static JSONObject list(int type) throws Exception {
        HttpResponse<String> response = RunningHost.api("GET", "archive/archivefiles?type=" + type, null);
        // The status is checked before parsing, so a failure shows the response body.
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    @Test
    void archivedFilesAreListedLoadedAndCleared() throws Exception {
        File folder = archiveFolder(true);
        String auditId = "ar" + System.nanoTime();
        // Named FileAudit_<customer>_<date>_0.csv; type 1 lists files of this form.
        String fileName = "FileAudit_" + HostSettings.customerId() + "_01_01_2026_0.csv";
        // Fields follow HEADER: 12 is FILE_SIZE, NEW_FILENAME is empty, then blocked 0, directory
        // 0, and times 1, 2, 3 and 4, so EVENT_NOTIFIED_TIME is 4.
        Files.writeString(new File(folder, fileName).toPath(), HEADER + auditId
                + ",ar-pc,ARDOM,ar-user,smp.common.CREATE,E:\\a.txt,txt,explorer.exe,Stick,USB\\VID_1,12,,0,0,1,2,3,4,Etc/UTC\n");
        Files.writeString(new File(folder, "DeviceAudit_" + HostSettings.customerId() + "_01_01_2026_0.csv").toPath(), HEADER);
        // A file of another customer id (customer + 7); the exact type 1 listing below shows it is
        // left out.
        Files.writeString(new File(folder, "FileAudit_" + (HostSettings.customerId() + 7) + "_01_01_2026_0.csv").toPath(), HEADER);

        // Type 1 lists only this customer's FileAudit file and echoes the type.
        assertEquals("{\"type\":1,\"archiveFiles\":[\"" + fileName + "\"]}", list(1).toString());
        // Type 2 finds the one DeviceAudit file.
        assertEquals(1, list(2).getJSONArray("archiveFiles").length());
        // Without the optional type nothing is listed: type 0 and an empty list.
        HttpResponse<String> untyped = RunningHost.api("GET", "archive/archivefiles", null);
        assertEquals("{\"type\":0,\"archiveFiles\":[]}", new JSONObject(untyped.body()).toString(), untyped.body());

        String load = "{\"type\":1,\"archiveFiles\":[\"" + fileName + "\"]}";
        // Loading the same file twice must still leave exactly one archive row, as counted below.
        for (int i = 0; i < 2; i++) {
            HttpResponse<String> loaded = RunningHost.api("POST", "archive/load/archivefiles", load);
            assertEquals(200, loaded.statusCode(), loaded.body());
        }
        assertEquals(1, count("SELECT COUNT(*) FROM DCMFileAuditArchive WHERE FILEAUDIT_ID = ? AND RESOURCE_NAME = 'ar-pc'"
                + " AND USER_RESOURCE_NAME = 'ar-user' AND EVENT_NOTIFIED_TIME = '4'", auditId));
        // No row carries the header's first heading, so the header line was not loaded.
        assertEquals(0, count("SELECT COUNT(*) FROM DCMFileAuditArchive WHERE FILEAUDIT_ID = 'smp.dcm.AUDIT_ID'"));

        HttpResponse<String> cleared = RunningHost.api("PUT", "archive/clearloadeddata/1", "{}");
        assertEquals(200, cleared.statusCode(), cleared.body());
        // The clear response echoes the cleared type as iD.
        assertEquals(1, new JSONObject(cleared.body()).getLong("iD"));
        assertEquals(0, count("SELECT COUNT(*) FROM DCMFileAuditArchive WHERE FILEAUDIT_ID = ?", auditId));

        // A selected file that is no longer there is a failure, not a success.
        String gone = "{\"type\":1,\"archiveFiles\":[\"FileAudit_" + HostSettings.customerId() + "_09_09_2026_0.csv\"]}";
        HttpResponse<String> missing = RunningHost.api("POST", "archive/load/archivefiles", gone);
        assertEquals(500, missing.statusCode(), missing.body());
    }

    @Test
    void disabledArchivingListsNothingAndBadTypesAreRefused() throws Exception {
        // The same layout with archiving disabled.
        File folder = archiveFolder(false);
        Files.writeString(new File(folder, "FileAudit_" + HostSettings.customerId() + "_02_01_2026_0.csv").toPath(), HEADER);
        // A file exists, yet the listing is empty with type 0.
        assertEquals("{\"type\":0,\"archiveFiles\":[]}", list(1).toString());

        // Type 0 is refused with 400 on load, as -1 is on clear.
        HttpResponse<String> load = RunningHost.api("POST", "archive/load/archivefiles", "{\"type\":0,\"archiveFiles\":[]}");
        assertEquals(400, load.statusCode(), load.body());
        HttpResponse<String> clear = RunningHost.api("PUT", "archive/clearloadeddata/-1", "{}");
        assertEquals(400, clear.statusCode(), clear.body());
        // Type 2 is accepted and echoed as iD 2.
        HttpResponse<String> clearDevice = RunningHost.api("PUT", "archive/clearloadeddata/2", "{}");
        assertEquals(2, new JSONObject(clearDevice.body()).getLong("iD"), clearDevice.body());
    }
}
