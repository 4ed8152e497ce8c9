/*
 * Exercises the host's device look-up endpoints against rows seeded straight into the database.
 * setUp starts the host once, then inserts user resources for customers 1 and 2, five computers
 * that each differ from one reference computer in a single property, an agent contact listing
 * logged-on users, and one credential. Each test sends GET requests through get and compares the
 * values that names pulls out of the returned arrays. The tests share the two stored computer ids,
 * and every search uses the seeded 'lkp-' prefix to keep other rows out of the results.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J8: look-ups of users, a computer's logged-on users, managed computers and credentials. */
class LookupTest {

    /**
     * Id of the customer-1 computer on platform 1 with managed status 61 that is security-managed;
     * it is the only computer every query here expects to find.
     */
    private static long computer;
    /**
     * A customer-2 computer, used to show that asking for another customer's computer is refused.
     */
    private static long otherCustomersComputer;

    @BeforeAll
    static void setUp() throws Exception {
        RunningHost.start();
        // Ann and ben belong to customer 1 and cid to customer 2, so a customer-1 search for
        // "lkp-" should return only ann and ben.
        resource("lkp-ann", 2, 1);
        resource("lkp-ben", 2, 1);
        resource("lkp-cid", 2, 2);
        computer = computer("lkp-pc-win", 1, 61, true, 1);
        // Each of the next four differs from lkp-pc-win in one way (managed status 62, not
        // security-managed, platform 3, customer 2), and each is expected to be left out of the
        // computer search.
        computer("lkp-pc-unmanaged", 1, 62, true, 1);
        computer("lkp-pc-outside", 1, 61, false, 1);
        computer("lkp-pc-linux", 3, 61, true, 1);
        otherCustomersComputer = computer("lkp-pc-other", 1, 61, true, 2);
        // lkp-zed has no Resource row, so the logged-on list is expected to yield lkp-ann but not
        // lkp-zed.
        update("INSERT INTO AgentContact (RESOURCE_ID, LAST_CONTACT_TIME, LOGGED_ON_USERS) VALUES (?, 0, 'lkp-ann,lkp-zed')", computer);
        // The Java literal 'LKP\\svc' reaches the database as LKP\svc.
        update("INSERT INTO Credential (CREDENTIAL_NAME, CRD_USERNAME, CREDENTIAL_UUID) VALUES ('lkp-cred', 'LKP\\svc', 'lkp-uuid')");
    }

    @Test
    void usersOfTheCustomerAreFoundByName() throws Exception {
        // List equality also checks order, so ann must come before ben; customer 2's lkp-cid must
        // not appear.
        assertEquals(List.of("lkp-ann", "lkp-ben"), names(get("device/users?searchStr=lkp-").getJSONArray("users"), "userName"));
        assertEquals(List.of("lkp-ben"), names(get("device/users?searchStr=lkp-b").getJSONArray("users"), "userName"));
        assertEquals(List.of("lkp-ann", "lkp-ben"), names(get("device/systemusers?searchStr=lkp-").getJSONArray("users"), "userName"));
    }

    @Test
    void systemUsersAreTheComputersLoggedOnUsers() throws Exception {
        // With a resourceId only that computer's logged-on users are returned: ben is not logged
        // on and zed has no resource.
        List<String> users = names(get("device/systemusers?resourceId=" + computer).getJSONArray("users"), "userName");
        assertTrue(users.contains("lkp-ann") && !users.contains("lkp-ben") && !users.contains("lkp-zed"), users.toString());
        users = names(get("device/systemusers?resourceId=" + computer + "&searchStr=ben").getJSONArray("users"), "userName");
        assertTrue(!users.contains("lkp-ann"), users.toString());
        // Calls RunningHost.api directly because get would fail the test on any status other than
        // 200.
        HttpResponse<String> refused = RunningHost.api("GET", "device/systemusers?resourceId=" + otherCustomersComputer, null);
        assertEquals(401, refused.statusCode(), refused.body());
    }

    @Test
    void computersAreTheManagedSupportedOnes() throws Exception {
        JSONArray computers = get("device/computerresources?searchStr=lkp-pc").getJSONArray("computers");
        assertEquals(List.of("lkp-pc-win"), names(computers, "resourceName"));
        // computer() stores the friendly name as the resource name plus " friendly".
        assertEquals("lkp-pc-win friendly", computers.getJSONObject(0).getString("friendlyName"));
        assertEquals(1, computers.getJSONObject(0).getInt("platformID"));
        assertEquals(List.of("lkp-pc-win"), names(get("device/computerresources?resourceID=" + computer).getJSONArray("computers"), "resourceName"));
    }

    @Test
    void credentialsAreListedByDomainType() throws Exception {
        // Credentials are grouped by type under credentialList; the seeded one is expected in the
        // "Domain" group.
        JSONArray credentials = get("device/credentialMappings").getJSONObject("credentialList").getJSONArray("Domain");
        JSONObject found = null;
        for (int i = 0; i < credentials.length(); i++) {
            // Keeps the last matching entry; if none matches, found stays null and the assertion
            // below fails, printing the whole array.
            found = "lkp-cred".equals(credentials.getJSONObject(i).getString("CREDENTIAL_NAME")) ? credentials.getJSONObject(i) : found;
        }
        assertEquals("lkp-uuid", found == null ? null : found.getString("CREDENTIAL_UUID"), credentials.toString());
    }

    /**
     * Fails the test on any status other than 200, using the body as the message, and otherwise
     * parses the body as a JSON object.
     */
    private static JSONObject get(String path) throws Exception {
        HttpResponse<String> response = RunningHost.api("GET", path, null);
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    /**
     * Collects the string under key from each row in array order; an empty array gives an empty
     * list.
     */
    private static List<String> names(JSONArray rows, String key) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            names.add(rows.getJSONObject(i).getString(key));
        }
        return names;
    }

    private static long resource(String name, int type, long customer) throws Exception {
        // Every seeded resource is in domain LKP; the value insert returns is used as the new
        // resource id.
        return insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 'LKP', ?, ?)", name, type, customer);
    }

    private static long computer(String name, int platform, int managedStatus, boolean securityManaged, long customer) throws Exception {
        // Creates a type-1 Resource row, then ManagedComputer, Computer and, when asked,
        // SecurityManagedResource rows, all keyed by that same id.
        long id = resource(name, 1, customer);
        update("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, ?, ?)", id, name + " friendly", managedStatus);
        update("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, ?)", id, platform);
        if (securityManaged) {
            update("INSERT INTO SecurityManagedResource (RESOURCE_ID) VALUES (?)", id);
        }
        return id;
    }
}
