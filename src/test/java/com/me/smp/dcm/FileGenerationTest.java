/*
 * Runs the server tasks that write or remove files under the server home, then checks those files
 * and the database flags the tasks leave. Each test prepares rows or parameters and deletes the
 * target files, so a file's presence afterwards shows the task wrote it. It then calls executeTask
 * with a Properties built by props and inspects disk and tables. Policies come from
 * DevicePolicyTest.create and policy file paths from ServiceStartTest.policyFile. The whitelist
 * test polls for a file written asynchronously. The deployer test captures agent requests through
 * RunningHost.recordAgentRequests.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.ServiceStartTest.policyFile;
import static com.me.smp.dcm.TestDb.column;
import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import com.me.smp.dcm.core.addon.DCMAddonHandler;
import com.me.smp.dcm.core.handler.DCMAuditMetaGenerator;
import com.me.smp.dcm.core.handler.DeviceControlStartUpTask;
import com.me.smp.dcm.core.handler.DevicePolicyNSDeployer;
import com.me.smp.dcm.core.handler.FileRegenerationTask;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J25: the tasks that write the files agents read under the server home. */
class FileGenerationTest {

    /**
     * Turns alternating key, value arguments into Properties. For example, props("taskID", 5L,
     * "custId", 1L) gives two entries. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key. The key spelling differs between tests here:
     * CustomerID, customerId, custId.
     */
    private static Properties props(Object... pairs) {
        Properties props = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            props.put(pairs[i], pairs[i + 1]);
        }
        return props;
    }

    @Test
    void regenerationRewritesPublishedPoliciesBlockingStorageAndClearsItsFlag() throws Exception {
        long storage = DevicePolicyTest.create("FG-storage-blocked", 2);
        long floppy = DevicePolicyTest.create("FG-floppy-blocked", 2);
        // Only the first policy gets DISABLED_DEVICES 18; the second keeps what create gave it.
        // Both files are deleted, so the checks below show which one the task rewrote.
        update("UPDATE DevicePolicy SET DISABLED_DEVICES = 18 WHERE POLICY_ID = ?", storage);
        policyFile(storage).delete();
        policyFile(floppy).delete();
        // MERGE keyed on PARAM_NAME sets the flag whether or not its row already exists.
        update("MERGE INTO SyMParameter (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('regenerateDCMPolicyAndCollectionFiles', 'true')");

        new FileRegenerationTask().executeTask(props("CustomerID", 1L));

        // The first policy's file is written again and the second stays absent. The flag row is
        // removed, not set to false, so the query returns no rows.
        assertTrue(policyFile(storage).isFile());
        assertFalse(policyFile(floppy).exists());
        assertEquals(List.of(), column("SELECT PARAM_VALUE FROM SyMParameter WHERE PARAM_NAME = 'regenerateDCMPolicyAndCollectionFiles'"));
    }

    @Test
    void auditMetaGeneratorWritesTheAuditSettingsFilesOfTheCustomer() throws Exception {
        RunningHost.start();
        // Settings for customer 1 sit under client-data/1/dcm-settings. The task below is given
        // customerId 1, so it writes into the same directory.
        File settings = new File(HostSettings.serverHome(), "client-data/1/dcm-settings");
        for (String name : new String[] {"device-audit-settings.json", "file-audit-settings.json", "fileshadow-audit-settings.json"}) {
            new File(settings, name).delete();
        }
        new DCMAuditMetaGenerator().executeTask(props("customerId", 1L));
        for (String name : new String[] {"device-audit-settings.json", "file-audit-settings.json", "fileshadow-audit-settings.json"}) {
            assertTrue(new File(settings, name).isFile(), name);
        }
    }

    @Test
    void startUpTaskDeletesListedPolicyFilesAndRepairsEscapedPaths() throws Exception {
        long first = DevicePolicyTest.create("FG-delete-1", 2);
        long second = DevicePolicyTest.create("FG-delete-2", 2);
        // Both the path and the parent path hold the entity &amp;. The last two checks expect
        // plain & after the task.
        long escaped = insert("INSERT INTO DeviceInstance (DEVICE_INSTANCE_PATH, PARENT_DEVICE_INSTANCE_ID, CUSTOMER_ID) VALUES (?, ?, 1)",
                "USB\\VID_FG&amp;PID_1\\1", "USB\\ROOT_FG&amp;1");
        // The deletion list is stored as JSON array text of policy ids, such as [12,13] for ids 12
        // and 13.
        update("MERGE INTO UESParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('DCM_DEFAULT_POLICY_DELETION', ?)", "[" + first + "," + second + "]");
        update("MERGE INTO UESParams (PARAM_NAME, PARAM_VALUE) KEY (PARAM_NAME) VALUES ('DCP_REGENERATE_WHITELISTS_AND_COLLECTIONS', 'true')");
        try {
            new DeviceControlStartUpTask().executeTask(props("CustomerID", 1L));
        } finally {
            // The regeneration flag is removed in finally, so a task failure does not leave it set
            // for other tests.
            update("DELETE FROM UESParams WHERE PARAM_NAME = 'DCP_REGENERATE_WHITELISTS_AND_COLLECTIONS'");
        }
        assertFalse(policyFile(first).exists());
        assertFalse(policyFile(second).exists());
        // Once the listed files are gone, the deletion list parameter itself is removed.
        assertEquals(List.of(), column("SELECT PARAM_VALUE FROM UESParams WHERE PARAM_NAME = 'DCM_DEFAULT_POLICY_DELETION'"));
        assertEquals(List.of("USB\\VID_FG&PID_1\\1"), column("SELECT DEVICE_INSTANCE_PATH FROM DeviceInstance WHERE DEVICE_INSTANCE_ID = ?", escaped));
        assertEquals(List.of("USB\\ROOT_FG&1"), column("SELECT PARENT_DEVICE_INSTANCE_ID FROM DeviceInstance WHERE DEVICE_INSTANCE_ID = ?", escaped));
    }

    @Test
    void whitelistFilesOfADeviceAreRegeneratedOnTheScheduler() throws Exception {
        // The add-on is switched through AddonTest before the whitelist api is called.
        AddonTest.switchAddOn(new DCMAddonHandler(), 1);
        JSONObject device = new JSONObject().put("supportedDeviceID", 2).put("deviceInstanceID", 0).put("serialNumber", "FG" + System.nanoTime())
                .put("deviceInstancePath", "USBSTOR\\DISK\\FG1").put("parentDeviceInstancePath", "USB\\VID_0951&PID_1666\\FG1")
                .put("vendorHexID", "0951").put("productHexID", "1666");
        JSONObject whitelist = new JSONObject().put("whitelistName", "FG-list").put("supportedDeviceID", 2).put("whitelistType", 1)
                .put("encryptOption", 0).put("whitelistDevices", new JSONArray().put(device));
        var created = RunningHost.api("POST", "device/whitelists", new JSONObject().put("whitelist", whitelist).toString());
        assertEquals(200, created.statusCode(), created.body());
        // The reply wraps the new id under whitelistCreatedBean as iD.
        long id = new JSONObject(created.body()).getJSONObject("whitelistCreatedBean").getLong("iD");
        // The device instance id linked to the new whitelist is the one the asynchronous
        // generation is started for.
        Long dip = (Long) column("SELECT DEVICE_INSTANCE_ID FROM WhitelistToDevice WHERE WHITELIST_ID = ?", id).get(0);
        File file = new File(HostSettings.serverHome(), "client-data/1/device-whitelists/" + id + ".json");
        file.delete();
        // MODIFIED_TIME is zeroed, so the final check that it is above 0 shows the generation
        // updated it.
        update("UPDATE WhitelistDetails SET MODIFIED_TIME = 0 WHERE WHITELIST_ID = ?", id);

        new DCMBeanProcessService().whiteListFileGenerationAsync(dip, 1L);

        // The file is written asynchronously. Its presence is polled every 200 ms for at most 30
        // seconds before the assertion.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!file.isFile() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertTrue(file.isFile());
        // Devices sit under WHITELISTTODEVICE keyed by supported device id, here "2". The first
        // device's VENDORID must equal the posted vendorHexID 0951.
        assertEquals("0951", new JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath())))
                .getJSONObject("WHITELISTTODEVICE").getJSONArray("2").getJSONObject(0).getString("VENDORID"));
        assertTrue(((Number) column("SELECT MODIFIED_TIME FROM WhitelistDetails WHERE WHITELIST_ID = ?", id).get(0)).longValue() > 0);
    }

    @Test
    void nsDeployerSendsThePolicyOnlyToLiveComputersOfTheGroup() throws Exception {
        RunningHost.start();
        long[] ids = PolicyDeploymentTest.groupWithComputers("FG-ns-group", 1, 2);
        // ids[0] is passed below as the task id. Of the other two resources, only ids[1] gets a
        // current last contact time.
        update("MERGE INTO AgentContact (RESOURCE_ID, LAST_CONTACT_TIME) KEY (RESOURCE_ID) VALUES (?, ?)", ids[1], System.currentTimeMillis());
        List<String> requests = new CopyOnWriteArrayList<>();
        // Agent requests are captured into the list only while this resource stays open.
        try (AutoCloseable recording = RunningHost.recordAgentRequests(requests)) {
            new DevicePolicyNSDeployer().executeTask(props("taskID", ids[0], "custId", 1L));
        }
        // The trailing space after each id keeps resource 12 from also matching 123.
        assertTrue(requests.stream().anyMatch(m -> m.startsWith("Request 500 to the agent of resource " + ids[1] + " ")), requests.toString());
        assertFalse(requests.stream().anyMatch(m -> m.contains("resource " + ids[2] + " ")), requests.toString());
    }
}
