/*
 * Drives the device instance REST endpoints of the running host: CSV upload, search by serial
 * number or custom name, renaming, and splitting an instance path into vendor, product and serial.
 * agentDevice inserts a removable disk the way the agent stores it, and the upload and search
 * tests look that row up again through the API. Serial numbers built from System.nanoTime keep
 * each test's rows apart from rows left by other tests or earlier runs. The last test checks the
 * 400 replies for a bad type, file name, header, missing file part or blank name.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J2: device instances (discovered paths, CSV upload, custom names, split path). */
class DeviceInstanceTest {

    /**
     * Column order every uploaded row follows; a file whose header differs, as in
     * badUploadsAndNamesAreRefused, is refused with 400.
     */
    private static final String HEADER = "DEVICE_TYPE,PARENT_INSTANCE_ID,DEVICE_INSTANCE_ID,CUSTOM_DEVICE_NAME\n";

    @Test
    void csvUploadFindsTheAgentsDeviceAndAddsNewOnes() throws Exception {
        // Two different serials: the known one is stored as an agent device first, the unknown one
        // exists only in the CSV.
        String known = "k" + System.nanoTime();
        String unknown = "u" + System.nanoTime();
        long agentDevice = agentDevice(known);
        // The first row's parent path equals the one agentDevice stored, so it is matched and
        // renamed. The second row is new. The third has device type 4 while the form says typeId
        // 2, and it is not among the two paths returned.
        String csv = HEADER
                + "2,USB\\VID_0781&PID_5567\\" + known + ",USBSTOR\\DISK&VEN_X\\" + known + "&0,Desk stick\n"
                + "2,USB\\VID_090C&PID_1000\\" + unknown + ",USBSTOR\\DISK&VEN_Y\\" + unknown + "&0,\n"
                + "4,USB\\VID_1111&PID_2222\\" + unknown + ",USBSTOR\\CDROM\\" + unknown + ",\n";
        HttpResponse<String> response = RunningHost.apiUpload("device/deviceinstancedatafiles", "typeId", "2", "deviceInstanceFile", "devices.csv", csv);
        assertEquals(200, response.statusCode(), response.body());
        JSONArray paths = new JSONObject(response.body()).getJSONArray("deviceInstancePaths");
        assertEquals(2, paths.length(), response.body());

        JSONObject matched = paths.getJSONObject(0);
        assertEquals(agentDevice, matched.getLong("deviceInstanceID"), response.body());
        assertTrue(matched.getBoolean("agentData"));
        // The matched row keeps the lower-case hex id the agent stored.
        assertEquals("0781", matched.getString("vendorHexID"));
        assertEquals("Desk stick", value("SELECT CUSTOM_DEVICE_NAME FROM DeviceInstance WHERE DEVICE_INSTANCE_ID = ?", agentDevice));

        JSONObject added = paths.getJSONObject(1);
        assertFalse(added.getBoolean("agentData"));
        // The CSV spelled VID_090C, yet the new row is stored with 090c, so uploaded hex ids are
        // saved in lower case.
        assertEquals("090c", value("SELECT VENDOR_HEX_ID FROM DeviceInstance WHERE DEVICE_INSTANCE_ID = ?", added.getLong("deviceInstanceID")));
    }

    @Test
    void discoveredPathsAreSearchedAndRenamed() throws Exception {
        String serial = "s" + System.nanoTime();
        long device = agentDevice(serial);
        // The same serial is found under supported device 2 and not under 4.
        assertEquals(1, paths("{\"supportedDeviceId\":\"2\",\"searchOptions\":{\"serialNumber\":\"" + serial + "\"}}").length());
        assertEquals(0, paths("{\"supportedDeviceId\":\"4\",\"searchOptions\":{\"serialNumber\":\"" + serial + "\"}}").length());

        String name = "Named " + serial;
        // The reply's iD echoes the renamed instance, and the new name is then searchable.
        HttpResponse<String> renamed = RunningHost.api("PUT", "device/customname/devices",
                "{\"deviceBean\":{\"deviceInstanceId\":" + device + ",\"customDeviceName\":\"" + name + "\"}}");
        assertEquals(200, renamed.statusCode(), renamed.body());
        assertEquals(device, new JSONObject(renamed.body()).getLong("iD"));
        JSONArray found = paths("{\"supportedDeviceId\":\"2\",\"searchOptions\":{\"customDeviceName\":\"" + name + "\"}}");
        assertEquals(1, found.length());
        assertEquals(name, found.getJSONObject(0).getString("customDeviceName"));
    }

    @Test
    void splitPathReadsTheParentAndFallsBackToTheDevicePath() throws Exception {
        // Java's \\\\ becomes \\ in the JSON text, which the server reads as one backslash; the
        // vendor, product and serial all come from the parent path here.
        JSONObject fromParent = split("{\"parentInstancePath\":\"USB\\\\VID_0781&PID_5567\\\\4C53\",\"deviceInstancePath\":\"USBSTOR\\\\DISK\\\\X\"}");
        assertEquals("0781", fromParent.getString("vendorHexID"));
        assertEquals("5567", fromParent.getString("productHexID"));
        assertEquals("4C53", fromParent.getString("serialNo"));
        // The parent ROOT\HUB has no VID part, so the ids come from the device path, and the
        // serial keeps its ampersand.
        JSONObject fromDevice = split("{\"parentInstancePath\":\"ROOT\\\\HUB\",\"deviceInstancePath\":\"USB\\\\VID_046D&PID_C52B\\\\6&2A\"}");
        assertEquals("046D", fromDevice.getString("vendorHexID"));
        assertEquals("6&2A", fromDevice.getString("serialNo"));
        // A path with no product or serial part and no parent is refused.
        assertEquals(400, RunningHost.api("POST", "device/splitinstancepath", "{\"deviceInstancePath\":\"USB\\\\VID_1\"}").statusCode());
    }

    @Test
    void badUploadsAndNamesAreRefused() throws Exception {
        String csv = HEADER + "2,USB\\VID_0781&PID_5567\\R1,USBSTOR\\DISK\\R1,\n";
        // The refusals come in turn from device type 19, a non-csv file name, and a header that
        // differs from HEADER.
        assertEquals(400, RunningHost.apiUpload("device/deviceinstancedatafiles", "typeId", "19", "deviceInstanceFile", "d.csv", csv).statusCode());
        assertEquals(400, RunningHost.apiUpload("device/deviceinstancedatafiles", "typeId", "2", "deviceInstanceFile", "d.txt", csv).statusCode());
        assertEquals(400, RunningHost.apiUpload("device/deviceinstancedatafiles", "typeId", "2", "deviceInstanceFile", "d.csv", "A,B,C\n1,2,3\n").statusCode());
        // A form without the file part.
        HttpResponse<String> noFile = RunningHost.apiUpload("device/deviceinstancedatafiles", "typeId", "2", "otherFile", "d.csv", csv);
        assertEquals(400, noFile.statusCode());
        assertTrue(noFile.body().contains("No file uploaded"), noFile.body());
        assertEquals(400, RunningHost.api("PUT", "device/customname/devices", "{\"deviceBean\":{\"deviceInstanceId\":1,\"customDeviceName\":\"  \"}}").statusCode());
    }

    /** A removable disk as the agent records it: hex ids in lower case, with its instance details. */
    private static long agentDevice(String serial) throws Exception {
        RunningHost.start();
        // The parent path is built from the same VID, PID and serial as the first CSV row in
        // csvUploadFindsTheAgentsDeviceAndAddsNewOnes, which is what the upload matches on.
        long instance = insert("INSERT INTO DeviceInstance (DEVICE_INSTANCE_PATH, PARENT_DEVICE_INSTANCE_ID, VENDOR_HEX_ID, PRODUCT_HEX_ID, SERIAL_NUMBER, CUSTOMER_ID)"
                + " VALUES (?, ?, '0781', '5567', ?, 1)", "USBSTOR\\DISK\\" + serial, "USB\\VID_0781&PID_5567\\" + serial, serial);
        // 1921 and 21863 are the decimal values of hex 0781 and 5567, so the details row agrees
        // with the instance row.
        insert("INSERT INTO DeviceInstanceDetails (DEVICE_INSTANCE_ID, DEVICE_TYPE_ID, VENDOR_ID, PRODUCT_ID, SERIAL_NUMBER, CUSTOMER_ID) VALUES (?, 5, 1921, 21863, ?, 1)", instance, serial);
        return instance;
    }

    /**
     * Fails the test on any non-200 reply before unwrapping the deviceInstancePaths array.
     */
    private static JSONArray paths(String json) throws Exception {
        HttpResponse<String> response = RunningHost.api("POST", "device/deviceinstancepaths", json);
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body()).getJSONArray("deviceInstancePaths");
    }

    private static JSONObject split(String json) throws Exception {
        HttpResponse<String> response = RunningHost.api("POST", "device/splitinstancepath", json);
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }
}
