/*
 * Drives the temporary-access servlet as an agent would, over the running host, and checks the
 * rows it leaves with TestDb reads. setUp starts the host, runs the add-on pre-handling for
 * customer 1 and inserts one computer (Resource, ManagedComputer and Computer rows) and one user
 * in domain TARDOM. Both ids go into static fields that agentRequest and the tests read. Each test
 * posts a request built by agentRequest with its own serial number, finds the new policy by name
 * or by computer, and uses its ids for the later fetch and report calls.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.smp.dcm.core.addon.DCMAddonHandler;
import java.net.http.HttpResponse;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J18: an agent asks TemporaryAccessServlet for temporary access; TADataProcessor handles it at once. */
class TemporaryAccessRequestTest {

    /**
     * Resource id of TAR-PC; every request sends it as resource_id or resourceid, and
     * TempAccessToResource is checked against it.
     */
    private static long computer;
    /**
     * Resource id of tar-user, which TempAccessToUser is expected to point at after a request for
     * that user name.
     */
    private static long user;

    @BeforeAll
    static void setUp() throws Exception {
        RunningHost.start();
        new DCMAddonHandler().addOnPreHandlingForCustomer(1, new JSONObject());
        // The NAME and DOMAIN_NETBIOS_NAME of this row are what the by-name test sends as computer
        // and domain, and NAME makes up the policy name 'TA FOR tar-user In TAR-PC'.
        computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('TAR-PC', 'TARDOM', 1, 1)");
        insert("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, 'tar-pc', 61)", computer);
        insert("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, 1)", computer);
        user = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('tar-user', 'TARDOM', 2, 1)");
    }

    /**
     * Builds the JSON body an agent posts: the resource id as a string, the given user and serial,
     * a 60-minute duration and a device whose instance path contains the serial, so each test's
     * device differs from the others'.
     */
    private static JSONObject agentRequest(String user, String serial) {
        return new JSONObject().put("resource_id", String.valueOf(computer)).put("user", user).put("domain", "TARDOM")
                .put("duration_type", 1).put("duration_time", 60).put("reason", "copy files").put("supported_device_id", 2)
                .put("VENDORID", "0781").put("PRODID", "5581").put("SERIALNO", serial)
                .put("device_instance_path", "USBSTOR\\DISK&amp;VEN_SANDISK\\" + serial + "&amp;0");
    }

    @Test
    void agentRequestCreatesTemporaryAccessThatTheAgentCanFetchAndReport() throws Exception {
        HttpResponse<String> asked = RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=4&resourceid=" + computer + "&customerId=1",
                agentRequest("tar-user", "TAR0001").toString());
        assertEquals("true", asked.body());
        // The policy name is built from user and computer name, so every tar-user request in this
        // class shares it; MAX gives one id, the largest, however many policies match.
        Object policy = value("SELECT MAX(POLICY_ID) FROM Policy WHERE POLICY_NAME = 'TA FOR tar-user In TAR-PC' AND POLICY_TYPE = 'TemporaryAccess'");
        assertNotNull(policy);
        // DURATION 60 matches duration_time in agentRequest; the id read here is the
        // TemporaryAccess key, not the policy id, and the status report below must use it.
        long access = ((Number) value("SELECT TEMPORARY_ACCESS_ID FROM TemporaryAccess WHERE POLICY_ID = ? AND TA_TYPE = 4 AND DURATION = 60", policy)).longValue();
        assertEquals(computer, ((Number) value("SELECT RESOURCE_ID FROM TempAccessToResource WHERE TEMPORARY_ACCESS_ID = ?", access)).longValue());
        assertEquals(user, ((Number) value("SELECT USER_RESOURCE_ID FROM TempAccessToUser WHERE TEMPORARY_ACCESS_ID = ?", access)).longValue());
        // A fresh request starts as 'Yet To Deploy' in TempAccessStatus.
        assertEquals("Yet To Deploy", value("SELECT IS_AGENT_DEPLOYED_ACCESS FROM TempAccessStatus WHERE TEMPORARY_ACCESS_ID = ?", access));

        // The agent names the temporary access by its policy id.
        String ids = "&ResourceID=" + computer + "&customerId=1&temporaryAccessId=" + policy;
        HttpResponse<String> key = RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=1" + ids, "");
        assertEquals(200, key.statusCode());
        // The servlet answers with HTML-escaped text, so each &#x2F; is turned back into a slash
        // before comparing with the stored code.
        assertEquals(value("SELECT GENERATED_CODE FROM TemporaryAccess WHERE POLICY_ID = ?", policy), key.body().replace("&#x2F;", "/"));
        // The same escaping applies: &quot; is turned back into a double quote so the body parses
        // as JSON.
        String details = RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=3" + ids, "").body().replace("&quot;", "\"");
        assertEquals(((Number) policy).longValue(), new JSONObject(details).getLong("policy_id"));

        // The report names the access by temporary_access_id, where the fetches above used the
        // policy id, and its remarks are expected to land in TempAccessStatus.
        HttpResponse<String> reported = RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=5&resourceid=" + computer + "&customerId=1",
                new JSONObject().put("temporary_access_id", access).put("status", "dc.db.config.status.succeeded").put("remarks", "granted").toString());
        assertEquals("success", reported.body());
        assertEquals("granted", value("SELECT REMARKS FROM TempAccessStatus WHERE TEMPORARY_ACCESS_ID = ?", access));
    }

    @Test
    void anAgentNamingItsComputerByNameFetchesTheAccessCode() throws Exception {
        assertEquals("true", RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=4&resourceid=" + computer + "&customerId=1",
                agentRequest("tar-user", "TAR0005").toString()).body());
        // Other tests add requests for the same computer, so the largest policy id tied to it
        // through TempAccessToResource is taken.
        Object policy = value("SELECT MAX(t.POLICY_ID) FROM TemporaryAccess t JOIN TempAccessToResource r ON r.TEMPORARY_ACCESS_ID = t.TEMPORARY_ACCESS_ID WHERE r.RESOURCE_ID = ?", computer);
        // There is no ResourceID here: the computer is named by computer and domain, the values
        // inserted in setUp.
        HttpResponse<String> key = RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=1&computer=TAR-PC&domain=TARDOM&customerId=1&temporaryAccessId=" + policy, "");
        assertEquals(200, key.statusCode());
        assertEquals(value("SELECT GENERATED_CODE FROM TemporaryAccess WHERE POLICY_ID = ?", policy), key.body().replace("&#x2F;", "/"));
    }

    @Test
    void requestsThatCannotBeGrantedAreRefused() throws Exception {
        DCMAddonHandler addon = new DCMAddonHandler();
        // Pre-handling for customer 0 is expected to make the next request fail with 403; the
        // finally block repeats the setUp call for customer 1, so that state holds again even when
        // the assertion fails.
        addon.addOnPreHandlingForCustomer(0, new JSONObject());
        try {
            assertEquals(403, RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=4&resourceid=" + computer, agentRequest("tar-user", "TAR0002").toString()).statusCode());
        } finally {
            addon.addOnPreHandlingForCustomer(1, new JSONObject());
        }
        JSONObject withoutDevice = agentRequest("tar-nodevice", "TAR0003");
        withoutDevice.remove("VENDORID");
        // Without VENDORID the request answers "false", and the check below finds no policy under
        // that user's name.
        assertEquals("false", RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=4&resourceid=" + computer, withoutDevice.toString()).body());
        assertNull(value("SELECT POLICY_ID FROM Policy WHERE POLICY_NAME = 'TA FOR tar-nodevice In TAR-PC'"));

        // A request that breaks off while being read saves no half-filled policy.
        JSONObject withoutReason = agentRequest("tar-noreason", "TAR0005");
        withoutReason.remove("reason");
        assertEquals("false", RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=4&resourceid=" + computer, withoutReason.toString()).body());
        assertNull(value("SELECT POLICY_ID FROM Policy WHERE POLICY_NAME = 'TA FOR tar-noreason In TAR-PC'"));

        // A user-named request for a user the server does not know is refused rather than widened to all users.
        JSONObject unknownUser = new JSONObject().put("resource_id", computer).put("user", "tar-stranger").put("duration_type", 1)
                .put("duration_time", 30).put("allow_devices", 0).put("access_to_Devices", new org.json.JSONArray())
                .put("access_to_device_patterns", new org.json.JSONArray());
        // actionToCall=2 here carries a user name that has no Resource row, together with empty
        // device lists and allow_devices 0.
        assertEquals("false", RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=2&resourceid=" + computer, unknownUser.toString()).body());

        // The access code of a temporary access is only handed to the computer it was made for.
        assertEquals("true", RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=4&resourceid=" + computer, agentRequest("tar-user", "TAR0004").toString()).body());
        Object policy = value("SELECT MAX(t.POLICY_ID) FROM TemporaryAccess t JOIN TempAccessToResource r ON r.TEMPORARY_ACCESS_ID = t.TEMPORARY_ACCESS_ID WHERE r.RESOURCE_ID = ?", computer);
        // TAR-OTHER gets only a Resource row, so it is a second computer that the access was not
        // made for.
        long other = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('TAR-OTHER', 'TARDOM', 1, 1)");
        HttpResponse<String> stolen = RunningHost.agentPost("TemporaryAccessServlet", "actionToCall=1&ResourceID=" + other + "&temporaryAccessId=" + policy, "");
        // A 200 with a body would hand over the code; the next assertion further requires an error
        // status.
        assertFalse(stolen.statusCode() == 200 && !stolen.body().isEmpty(), stolen.body());
        assertTrue(stolen.statusCode() >= 400, "status " + stolen.statusCode());
    }
}
