/*
 * Saves the customer's audit settings through POST and PUT on device/auditsettings and reads them
 * back with GET. The tests check the stored fields and the settings files written under
 * client-data/<customer>/dcm-settings. An archive path that can't be created, or one inside the
 * server home, must be refused with 417. Every test shares one customer's settings, so each
 * asserts against values it saved itself.
 */
package com.me.smp.dcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.start.HostSettings;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J7: the customer's device, file and file-shadow audit settings. */
class AuditSettingsTest {

    /**
     * Only the device retention, the device types, the archive flag and the path vary; the path is
     * put in raw, so callers escape backslashes, and null leaves the key out.
     */
    private static String settings(int daysToRetainDevice, String deviceTypes, boolean archive, String archivePath) {
        return "{\"auditsetting\":{\"deviceReportEnabled\":true,\"daysToRetainDevice\":" + daysToRetainDevice
                + ",\"selectedDeviceTypes\":" + deviceTypes + ",\"fileReportEnabled\":true,\"daysToRetainFile\":20,\"fileOperations\":[1,5],"
                + "\"fileShadowReportEnabled\":false,\"daysToRetainFileShadowReport\":25,\"archieveEnabled\":" + archive
                + (archivePath == null ? "" : ",\"archievePath\":\"" + archivePath + "\"") + "}}";
    }

    private static JSONObject read() throws Exception {
        HttpResponse<String> response = RunningHost.api("GET", "device/auditsettings/" + HostSettings.customerId(), null);
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body()).getJSONObject("auditsetting");
    }

    @Test
    void savedSettingsAreReadBackAndHandedToTheAgents() throws Exception {
        HttpResponse<String> saved = RunningHost.api("POST", "device/auditsettings", settings(45, "[1,2]", false, null));
        assertEquals(200, saved.statusCode(), saved.body());
        JSONObject setting = read();
        assertEquals(45, setting.getInt("daysToRetainDevice"));
        assertEquals("[1,2]", setting.getJSONArray("selectedDeviceTypes").toString());
        assertEquals("[1,5]", setting.getJSONArray("fileOperations").toString());
        assertEquals(false, setting.getBoolean("fileShadowReportEnabled"));

        HttpResponse<String> updated = RunningHost.api("PUT", "device/auditsettings/" + HostSettings.customerId(), settings(15, "[4,8]", false, null));
        assertEquals(200, updated.statusCode(), updated.body());
        assertEquals(15, read().getInt("daysToRetainDevice"));
        // The settings files are read straight from disk after the PUT, so they must already hold
        // the updated values.
        File folder = new File(HostSettings.serverHome(), "client-data/" + HostSettings.customerId() + "/dcm-settings");
        JSONObject device = new JSONObject(Files.readString(new File(folder, "device-audit-settings.json").toPath()));
        // Types [4,8] are stored as 12, which is 4 + 8 and, for these distinct powers of two, also
        // their bitwise OR.
        assertEquals(12, device.getInt("selected_device_types"));
        JSONObject file = new JSONObject(Files.readString(new File(folder, "file-audit-settings.json").toPath()));
        assertEquals("[1,5]", file.getJSONArray("file_operations").toString());
        JSONObject shadow = new JSONObject(Files.readString(new File(folder, "fileshadow-audit-settings.json").toPath()));
        assertEquals(false, shadow.getBoolean("is_report_enabled"));
    }

    @Test
    void anUnreachableArchivePathIsRefusedAndNothingIsSaved() throws Exception {
        // A plain file, so no folder can be created beneath it.
        File blocker = new File(HostSettings.serverHome(), "audit-archive-blocker");
        Files.writeString(blocker.toPath(), "a file, so no folder can be made below it");
        // The customer's settings are shared by every test: save known ones first.
        assertEquals(200, RunningHost.api("POST", "device/auditsettings", settings(33, "[1]", false, null)).statusCode());
        // Backslashes are doubled because settings puts the path inside a JSON string unescaped.
        String unreachable = new File(blocker, "archive").getAbsolutePath().replace("\\", "\\\\");
        HttpResponse<String> refused = RunningHost.api("POST", "device/auditsettings", settings(40, "[1]", true, unreachable));
        assertEquals(417, refused.statusCode(), refused.body());
        // Still 33, not 40: the refused request saved nothing.
        assertEquals(33, read().getInt("daysToRetainDevice"));
    }

    @Test
    void anArchivePathInsideTheServerHomeIsRefused() throws Exception {
        String inside = new File(HostSettings.serverHome(), "archive").getAbsolutePath().replace("\\", "\\\\");
        HttpResponse<String> refused = RunningHost.api("PUT", "device/auditsettings/" + HostSettings.customerId(), settings(41, "[1]", true, inside));
        assertEquals(417, refused.statusCode(), refused.body());
        // The refusal body names the message key smp.dcm.SENSITIVE_PATH.
        assertTrue(refused.body().contains("smp.dcm.SENSITIVE_PATH"), refused.body());
        // The server home's parent folder lies outside it, so the same request with this path is
        // accepted.
        String outside = new File(HostSettings.serverHome().getAbsoluteFile().getParentFile(), "archive-outside").getAbsolutePath().replace("\\", "\\\\");
        RunningHost.ok(RunningHost.api("PUT", "device/auditsettings/" + HostSettings.customerId(), settings(41, "[1]", true, outside)));
    }
}
