/*
 * Exercises the temporary-access REST API of the running host: create, read, edit, access-code
 * download and mail, trash, restore and delete, decline of an agent request, and requests that
 * must be refused. setUp inserts one user and one computer with ManagedComputer, Computer and
 * SecurityManagedResource rows, and keeps both ids in static fields. Each test makes its own
 * policy through create, which posts the JSON from body and returns the new policyID. It then
 * checks responses and rows through read and the local value helper. body reads the user field, so
 * the helpers work only after setUp has run.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.column;
import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.smp.dcm.api.v1.service.DCMBeanProcessService;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J6: temporary access policies, their access-code file and mail, trash, restore and delete. */
class TemporaryAccessTest {

    private static long computer;
    private static long user;

    @BeforeAll
    static void setUp() throws Exception {
        RunningHost.start();
        user = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('ta-user', 'TADOM', 2, 1)");
        computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('ta-pc', 'TADOM', 1, 1)");
        // These three rows key on the computer's RESOURCE_ID; the unmanaged computer in
        // refusedRequestsChangeNothing has none of them and is refused.
        update("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, 'TA PC', 61)", computer);
        update("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, 1)", computer);
        update("INSERT INTO SecurityManagedResource (RESOURCE_ID) VALUES (?)", computer);
    }

    @Test
    void createReadAndEditAPolicy() throws Exception {
        // The read below expects the 60 minutes and the single device entry that body always
        // sends.
        long id = create("ta-edit", 2, 1, computer);
        JSONObject policy = read(id);
        assertEquals("ta-user", policy.getString("userName"));
        assertEquals("ta-pc", policy.getString("computerName"));
        assertEquals("admin", policy.getString("createdUser"));
        assertEquals(60, policy.getInt("durationMinutes"));
        assertEquals(1, policy.getJSONArray("temporaryAccessDeviceBeanList").length());

        // The edit switches to a from/to duration (durationType 2) and sends three device entries
        // with exclusionType 1, 2 and 3; each doubled backslash in the Java literal becomes one
        // backslash after JSON parsing.
        String body = "{\"temporaryaccess\":{\"policyID\":" + id + ",\"policyName\":\"ta-edit\",\"policyType\":\"TemporaryAccess\","
                + "\"actionType\":2,\"platformID\":1,\"computerID\":" + computer + ",\"userID\":" + user + ",\"durationType\":2,"
                + "\"durationFrom\":1700000000000,\"durationTo\":1800000000000,\"tempAccessType\":3,\"summaryRequest\":false,"
                + "\"temporaryAccessDeviceBeanList\":[{\"supportedDeviceID\":4,\"exclusionType\":1},"
                + "{\"supportedDeviceID\":2,\"exclusionType\":2,\"deviceInstancePath\":\"USB\\\\VID_0781&PID_5567\\\\TAEDIT0123456789ABCDEF\","
                + "\"parentInstancePath\":\"\",\"vendorHexID\":\"0781\",\"productHexID\":\"5567\",\"serialNo\":\"TAEDIT0123456789ABCDEF\"},"
                + "{\"supportedDeviceID\":2,\"exclusionType\":3,\"deviceInstancePath\":\"USB\\\\VID_TAEDIT_PATTERN_OF_THE_EDITED_POLICY*\"}]}}";
        HttpResponse<String> edited = RunningHost.api("PUT", "device/temporaryaccess/" + id, body);
        assertEquals(200, edited.statusCode(), edited.body());
        policy = read(id);
        assertEquals(2, policy.getInt("durationType"));
        assertEquals(1800000000000L, policy.getLong("durationTo"));
        // allowedDevice is expected to be 4, which the edit body carries only as the
        // supportedDeviceID of its exclusionType 1 entry.
        assertEquals(4, policy.getInt("allowedDevice"));
        assertEquals(3, policy.getInt("tempAccessType"));
        String devices = policy.getJSONArray("temporaryAccessDeviceBeanList").toString();
        // Both the serial-number entry and the pattern entry must come back in the device list.
        assertTrue(devices.contains("VID_TAEDIT_PATTERN_OF_THE_EDITED_POLICY*") && devices.contains("TAEDIT0123456789ABCDEF"), devices);
    }

    @Test
    void accessCodeFileAndMailCarryTheStoredCode() throws Exception {
        long id = create("ta-code", 2, 1, computer);
        HttpResponse<String> file = RunningHost.api("GET", "device/temporaryaccess/accesscode/" + id, null);
        // deleteIfExists returns true only if the download left ta-code.tac in the working
        // directory, and in that case it also removes the file so it does not linger for later
        // runs.
        assertFalse(Files.deleteIfExists(Path.of("ta-code.tac")), "a copy of the access code is left in the working directory");
        assertEquals(200, file.statusCode(), file.body());
        // The file name is the policy name plus .tac.
        assertTrue(file.headers().firstValue("content-disposition").orElse("").contains("ta-code.tac"));
        assertEquals(value("SELECT GENERATED_CODE FROM TemporaryAccess WHERE POLICY_ID = ?", id), file.body());
        // The file holds the stored code, which DCMBeanProcessService decrypts to JSON naming the
        // policy and the user.
        JSONObject decoded = new JSONObject(new DCMBeanProcessService().decryptJsonData(file.body()));
        assertEquals("ta-code", decoded.getString("policy_name"));
        assertEquals("ta-user", decoded.getString("user"));

        // The local value returns a String, so COUNT is compared with "0"; the SMTP row is added
        // only when the table is empty.
        if (value("SELECT COUNT(*) FROM SmtpConfiguration", null).equals("0")) {
            update("INSERT INTO SmtpConfiguration (SERVERNAME, PORT, SENDER_NAME, SENDER_ADDRESS) VALUES ('smtp.test', 25, 'Admin', 'admin@test')");
        }
        HttpResponse<String> mail = RunningHost.api("POST", "device/temporaryaccess/" + id + "/mail", "{\"toAddress\":\"ta-code@test\"}");
        assertEquals(200, mail.statusCode(), mail.body());
        // Mails are read back as .eml files under the server home; a missing directory makes
        // listFiles return null, which the loop treats as no files, and among several files the
        // last one addressed to ta-code@test is kept.
        File[] mails = new File(HostSettings.serverHome(), "mails").listFiles((dir, name) -> name.endsWith(".eml"));
        String sent = "";
        for (File each : mails == null ? new File[0] : mails) {
            String text = Files.readString(each.toPath());
            sent = text.contains("To: ta-code@test") ? text : sent;
        }
        assertTrue(sent.contains("ta-code.tac"), "no mail with the access-code file: " + sent);
    }

    @Test
    void trashRestoreAndDeleteFollowThePolicyState() throws Exception {
        long id = create("ta-trash", 2, 1, computer);
        String ids = "{\"ids\":[" + id + "]}";
        // Restore and delete are refused with 400 until the policy is in the trash, and a second
        // trash is refused once it already is.
        assertEquals(400, RunningHost.api("PUT", "device/temporaryaccess/restore", ids).statusCode());
        assertEquals(400, RunningHost.api("PUT", "device/temporaryaccess/delete", ids).statusCode());
        assertEquals(200, RunningHost.api("PUT", "device/temporaryaccess/trash", ids).statusCode());
        assertEquals("true", value("SELECT IS_DELETED FROM Policy WHERE POLICY_ID = ?", id));
        assertEquals(400, RunningHost.api("PUT", "device/temporaryaccess/trash", ids).statusCode());
        assertEquals(200, RunningHost.api("PUT", "device/temporaryaccess/restore", ids).statusCode());
        assertEquals("false", value("SELECT IS_DELETED FROM Policy WHERE POLICY_ID = ?", id));
        assertEquals(200, RunningHost.api("PUT", "device/temporaryaccess/trash", ids).statusCode());
        // Delete after trash removes the TemporaryAccess rows, not only the IS_DELETED flag.
        assertEquals(200, RunningHost.api("PUT", "device/temporaryaccess/delete", ids).statusCode());
        assertEquals("0", value("SELECT COUNT(*) FROM TemporaryAccess WHERE POLICY_ID = ?", id));
    }

    @Test
    void agentRequestRaisesAnAlertThatDeclineClears() throws Exception {
        // actionType 0 with tempAccessType 4 is the combination expected to raise one
        // TA_AGENT_REQUEST alert for the computer.
        long id = create("ta-request", 0, 4, computer);
        assertEquals("1", value("SELECT COUNT(*) FROM SMPAlerts WHERE ALERT_TYPE = 'TA_AGENT_REQUEST' AND RESOURCE_ID = ?", computer));
        // The decline sends only the policy, the computer and actionType 5; STATUS is then
        // expected to read 5 and the alert to be gone.
        String decline = "{\"temporaryaccess\":{\"policyID\":" + id + ",\"policyName\":\"ta-request\",\"computerID\":" + computer
                + ",\"actionType\":5,\"summaryRequest\":false}}";
        assertEquals(200, RunningHost.api("PUT", "device/temporaryaccess/" + id, decline).statusCode());
        assertEquals("5", value("SELECT STATUS FROM Policy WHERE POLICY_ID = ?", id));
        assertEquals("0", value("SELECT COUNT(*) FROM SMPAlerts WHERE ALERT_TYPE = 'TA_AGENT_REQUEST' AND RESOURCE_ID = ?", computer));
    }

    @Test
    void refusedRequestsChangeNothing() throws Exception {
        long id = create("ta-refused", 2, 1, computer);
        // An edit back to actionType 0 of a policy created with 2 is refused with 400, and neither
        // STATUS nor the 60-minute duration changes.
        String degrade = "{\"temporaryaccess\":{\"policyID\":" + id + ",\"policyName\":\"ta-refused\",\"policyType\":\"TemporaryAccess\","
                + "\"actionType\":0,\"platformID\":1,\"computerID\":" + computer + ",\"userID\":" + user
                + ",\"durationType\":1,\"durationMinutes\":30,\"tempAccessType\":1,\"summaryRequest\":false}}";
        HttpResponse<String> refused = RunningHost.api("PUT", "device/temporaryaccess/" + id, degrade);
        assertEquals(400, refused.statusCode(), refused.body());
        assertEquals("2", value("SELECT STATUS FROM Policy WHERE POLICY_ID = ?", id));
        assertEquals(60, read(id).getInt("durationMinutes"));

        // This computer has only a Resource row, without the managed-computer rows that setUp
        // adds, so creating a policy for it gets 403 and stores nothing.
        long unmanaged = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('ta-unmanaged', 'TADOM', 1, 1)");
        HttpResponse<String> outOfScope = RunningHost.api("POST", "device/temporaryaccess", body("ta-unmanaged", 2, 1, unmanaged));
        assertEquals(403, outOfScope.statusCode(), outOfScope.body());
        assertEquals("0", value("SELECT COUNT(*) FROM Policy WHERE POLICY_NAME = 'ta-unmanaged'", null));

        // A non-numeric id gives 400, and an unknown numeric id gives 401.
        assertEquals(400, RunningHost.api("GET", "device/temporaryaccess/x" + id, null).statusCode());
        assertEquals(401, RunningHost.api("GET", "device/temporaryaccess/987654321", null).statusCode());
    }

    /**
     * Builds the create request by string concatenation: name goes in unescaped, so it must not
     * contain quotes or backslashes, and each policy gets one device entry with supportedDeviceID
     * 2 and exclusionType 1.
     */
    private static String body(String name, int actionType, int taType, long computerId) {
        return "{\"temporaryaccess\":{\"policyName\":\"" + name + "\",\"description\":\"test\",\"policyType\":\"TemporaryAccess\","
                + "\"actionType\":" + actionType + ",\"platformID\":1,\"computerID\":" + computerId + ",\"userID\":" + user
                + ",\"durationType\":1,\"durationMinutes\":60,\"tempAccessType\":" + taType
                + ",\"temporaryAccessDeviceBeanList\":[{\"supportedDeviceID\":2,\"exclusionType\":1}]}}";
    }

    /**
     * Fails the test unless the create returns 200 with a non-empty accessCode, and gives back the
     * new policyID.
     */
    private static long create(String name, int actionType, int taType, long computerId) throws Exception {
        HttpResponse<String> created = RunningHost.api("POST", "device/temporaryaccess", body(name, actionType, taType, computerId));
        assertEquals(200, created.statusCode(), created.body());
        JSONObject result = new JSONObject(created.body());
        assertFalse(result.getString("accessCode").isEmpty());
        return result.getLong("policyID");
    }

    /**
     * The GET answer wraps the policy in a temporaryaccess object, which is returned unwrapped.
     */
    private static JSONObject read(long id) throws Exception {
        HttpResponse<String> response = RunningHost.api("GET", "device/temporaryaccess/" + id, null);
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body()).getJSONObject("temporaryaccess");
    }

    /**
     * A null param passed on to column's varargs would bind one null parameter to a query without
     * placeholders, so the query then runs with none; the first value comes back as a String, or
     * null when there is no row.
     */
    private static String value(String sql, Object param) throws Exception {
        List<Object> values = param != null ? column(sql, param) : column(sql);
        return values.isEmpty() ? null : String.valueOf(values.get(0));
    }
}
