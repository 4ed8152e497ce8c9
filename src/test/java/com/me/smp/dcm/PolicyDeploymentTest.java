/*
 * Deploys device policies to computer groups through the dpcollections REST API of the running
 * host. It then checks the mapping rows, the collection targets, the agents' metadata file and the
 * requests sent to live agents. Static helpers build a customer's group with managed computers and
 * a deployment body, and poll the targets and the metadata; ModuleApiTest reuses them. Each test
 * creates its own policies and uniquely named groups, so no test relies on another's data. Targets
 * and metadata are read by polling with waitFor, since the tests expect them to appear some time
 * after the call returns.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.column;
import static com.me.smp.dcm.TestDb.insert;
import static com.me.smp.dcm.TestDb.update;
import static com.me.smp.dcm.TestDb.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.start.HostSettings;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J5: device policies deployed to a custom group of computers; scope check; collection-to-resource sync. */
class PolicyDeploymentTest {

    /** A static computer group of the customer with the given number of managed Windows computers: [group, computers...]. */
    static long[] groupWithComputers(String name, long customerId, int computers) throws Exception {
        // Slot 0 holds the group and slots 1 to computers hold the computers: computers = 2 gives
        // [group, pc1, pc2], and computers = 0 gives only the group.
        long[] ids = new long[computers + 1];
        // One statement serves the group and its computers; only the name, resource type and
        // customer vary.
        String resource = "INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID, DB_ADDED_TIME) VALUES (?, 'WORKGROUP', ?, ?, 0)";
        ids[0] = insert(resource, name, 101, customerId);
        insert("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE, GROUP_CATEGORY) VALUES (?, 1, 1)", ids[0]);
        for (int i = 1; i <= computers; i++) {
            ids[i] = insert(resource, name + "-pc" + i, 1, customerId);
            // Each computer gets ManagedComputer, Computer and SecurityManagedResource rows
            // besides its Resource row, and then becomes a member of the group.
            insert("INSERT INTO ManagedComputer (RESOURCE_ID, FRIENDLY_NAME, MANAGED_STATUS) VALUES (?, ?, 61)", ids[i], name + "-pc" + i);
            insert("INSERT INTO Computer (RESOURCE_ID, OS_PLATFORM) VALUES (?, 1)", ids[i]);
            insert("INSERT INTO SecurityManagedResource (RESOURCE_ID) VALUES (?)", ids[i]);
            insert("INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (?, ?)", ids[0], ids[i]);
        }
        return ids;
    }

    static List<Long> longs(String sql, long key) throws Exception {
        List<Long> values = new ArrayList<>();
        // Values pass through Number so that whatever numeric type the driver returns becomes a
        // long; a null or non-numeric value throws instead.
        for (Object value : column(sql, key)) {
            values.add(((Number) value).longValue());
        }
        return values;
    }

    /** Polls the computers the collection targets until there are the expected many (30 s). */
    static List<Long> targetsOf(long collectionId, int expected) throws Exception {
        // Ordered by RESOURCE_ID so comparisons with List.of(...) do not depend on the order the
        // rows come back in.
        return waitFor(() -> longs("SELECT RESOURCE_ID FROM CollnToResources WHERE COLLECTION_ID = ? ORDER BY RESOURCE_ID", collectionId),
                targets -> targets.size() == expected);
    }

    /** Polls the agents' computer metadata of the group's domain until it lists the computer, or no longer does (30 s); its text. */
    static String metadataListing(long computer, boolean listed) throws Exception {
        // listed chooses the direction: true waits until the computer's RESOURCE_ID element
        // appears, and false waits until it is gone.
        File file = new File(HostSettings.serverHome(), "client-data/1/domain-data/WORKGROUP/DCMComputerMetaData.xml");
        // A file read while it is rewritten is cut short: read again.
        return waitFor(() -> Files.readString(file.toPath()),
                text -> text.endsWith("</DataObject>") && text.contains("<RESOURCE_ID>" + computer + "</RESOURCE_ID>") == listed);
    }

    /**
     * Each policy id becomes an entry with an empty userGroups array, and the body always starts
     * with actionType 2 and platformID 1; callers change fields afterwards. For example,
     * deployment(7, 1, 3, 4) is named "deploy-7" and has policyUserGroup entries for policies 3
     * and 4.
     */
    static String deployment(long groupId, int cgCategory, long... policyIds) {
        JSONArray policies = new JSONArray();
        for (long policyId : policyIds) {
            policies.put(new JSONObject().put("policyId", policyId).put("userGroups", new JSONArray()));
        }
        return new JSONObject().put("resourceID", groupId).put("name", "deploy-" + groupId).put("actionType", 2).put("cgCategory", cgCategory)
                .put("platformID", 1).put("policyUserGroup", policies).toString();
    }

    @Test
    void deployModifySyncAndRemove() throws Exception {
        long first = DevicePolicyTest.create("PD-first", 2);
        long second = DevicePolicyTest.create("PD-second", 2);
        long[] ids = groupWithComputers("PD-group", 1, 2);
        // The group has two computers, so the collection is expected to target ids[1] and ids[2].
        long group = ids[0];

        var deployed = RunningHost.api("POST", "device/policy/dpcollections", deployment(group, 1, first));
        assertEquals(200, deployed.statusCode(), deployed.body());
        long collection = new JSONObject(deployed.body()).getLong("collectionID");
        // Joins the collection's config data to policy ids to list the policies the collection
        // applies.
        assertEquals(List.of(first), longs("SELECT p.POLICY_ID FROM CfgDataToCollection c JOIN CFGDataToPolicy p ON p.CONFIG_DATA_ID = c.CONFIG_DATA_ID WHERE c.COLLECTION_ID = ?", collection));
        assertEquals(List.of(ids[1], ids[2]), targetsOf(collection, 2));
        // The agents' metadata follows the targets the population task wrote after the deploy, and after the sync below.
        String metadata = metadataListing(ids[1], true);
        assertTrue(metadata.contains("<RESOURCE_ID>" + ids[2] + "</RESOURCE_ID>") && metadata.contains("<COLLECTION_ID>" + collection + "</COLLECTION_ID>"), metadata);
        // The deployment is read back by group id, not by collection id.
        JSONObject read = new JSONObject(RunningHost.api("GET", "device/policy/dpcollections/" + group, null).body());
        assertEquals(2, read.getInt("computerCount"));
        assertEquals(first, read.getJSONArray("policyUserGroup").getJSONObject(0).getLong("policyId"));
        // A second POST for a group that already has a deployment is refused; changes go through
        // the PUT below instead.
        assertEquals(400, RunningHost.api("POST", "device/policy/dpcollections", deployment(group, 1, first)).statusCode());

        var modified = RunningHost.api("PUT", "device/policy/dpcollections/" + group, deployment(group, 1, first, second));
        assertEquals(200, modified.statusCode(), modified.body());
        assertEquals(List.of(first, second), longs("SELECT p.POLICY_ID FROM CfgDataToCollection c JOIN CFGDataToPolicy p ON p.CONFIG_DATA_ID = c.CONFIG_DATA_ID WHERE c.COLLECTION_ID = ? ORDER BY p.POLICY_ID", collection));

        // A computer leaves the group; the sync drops it from the collection's targets.
        update("DELETE FROM CustomGroupMemberRel WHERE MEMBER_RESOURCE_ID = ?", ids[1]);
        // The sync endpoint answers with the text true rather than the new targets, so the targets
        // are polled separately.
        assertEquals("true", RunningHost.api("PUT", "device/c2rSync/" + collection, null).body());
        assertEquals(List.of(ids[2]), targetsOf(collection, 1));
        assertFalse(metadataListing(ids[1], false).contains("<RESOURCE_ID>" + ids[1] + "</RESOURCE_ID>"));
        // Collection id 0 is refused.
        assertEquals(400, RunningHost.api("PUT", "device/c2rSync/0", null).statusCode());

        assertEquals(200, RunningHost.api("PUT", "device/policy/dpcollections/trash/" + group, null).statusCode());
        // Trashing by group id deletes the Collection row, after which reading the group's
        // deployment gives 400.
        assertEquals(List.of(), longs("SELECT COLLECTION_ID FROM Collection WHERE COLLECTION_ID = ?", collection));
        assertEquals(400, RunningHost.api("GET", "device/policy/dpcollections/" + group, null).statusCode());
    }

    @Test
    void immediateDeploymentAsksTheLiveAgentsToApplyIt() throws Exception {
        long policy = DevicePolicyTest.create("PD-ondemand", 2);
        long[] later = groupWithComputers("PD-later-group", 1, 1);
        long[] now = groupWithComputers("PD-now-group", 1, 2);
        // Only later[1] and now[2] get a current AgentContact time; now[1] has no contact row at
        // all.
        for (long live : new long[] {later[1], now[2]}) {
            update("MERGE INTO AgentContact (RESOURCE_ID, LAST_CONTACT_TIME) KEY (RESOURCE_ID) VALUES (?, ?)", live, System.currentTimeMillis());
        }
        List<String> requests = new CopyOnWriteArrayList<>();
        // Recording stays on until the waitFor below has seen the request, then closing removes
        // the handler.
        try (AutoCloseable recording = RunningHost.recordAgentRequests(requests)) {
            // The same body with actionType 1 instead of 2; its live computer later[1] must not be
            // asked.
            String notImmediate = new JSONObject(deployment(later[0], 1, policy)).put("actionType", 1).toString();
            assertEquals(200, RunningHost.api("POST", "device/policy/dpcollections", notImmediate).statusCode());
            assertEquals(200, RunningHost.api("POST", "device/policy/dpcollections", deployment(now[0], 1, policy)).statusCode());
            waitFor(() -> asked(requests, now[2]), Boolean::booleanValue);
        }
        // Only now[2] is both live and in the actionType 2 deployment. now[1] is in that
        // deployment but has no contact, and later[1] is live but in the actionType 1 one.
        assertTrue(asked(requests, now[2]), requests.toString());
        assertFalse(asked(requests, now[1]) || asked(requests, later[1]), requests.toString());
    }

    private static boolean asked(List<String> requests, long computer) {
        // The trailing space keeps a request for resource 123 from matching computer 12.
        return requests.stream().anyMatch(m -> m.startsWith("Request 500 to the agent of resource " + computer + " "));
    }

    @Test
    void trashingTheOnlyDeployedPolicyRemovesItsCollection() throws Exception {
        long only = DevicePolicyTest.create("PD-only", 2);
        long group = groupWithComputers("PD-trash-group", 1, 1)[0];
        var deployed = RunningHost.api("POST", "device/policy/dpcollections", deployment(group, 1, only));
        long collection = new JSONObject(deployed.body()).getLong("collectionID");

        // Trashing the policy through the policy API, not the deployment API, still removes the
        // collection and the group's FilterToCustomGroupRel rows, since it was the only policy
        // deployed there.
        assertEquals(200, RunningHost.api("PUT", "device/devicepolicies/trash", new JSONObject().put("ids", new JSONArray().put(only)).toString()).statusCode());
        assertEquals(List.of(), longs("SELECT COLLECTION_ID FROM Collection WHERE COLLECTION_ID = ?", collection));
        assertEquals(List.of(), longs("SELECT GROUP_RESOURCE_ID FROM FilterToCustomGroupRel WHERE GROUP_RESOURCE_ID = ?", group));
    }

    @Test
    void refusedDeploymentsAndScopeCheck() throws Exception {
        long policy = DevicePolicyTest.create("PD-refused", 2);
        long group = groupWithComputers("PD-refused-group", 1, 1)[0];
        // This group belongs to customer 2 and has no computers; only its id is used.
        long foreign = groupWithComputers("PD-foreign-group", 2, 0)[0];

        // The request's group category must be the group's own.
        assertEquals(500, RunningHost.api("POST", "device/policy/dpcollections", deployment(group, 2, policy)).statusCode());
        // The refused request leaves no filter row behind for the group.
        assertEquals(List.of(), longs("SELECT FILTER_ID FROM FilterToCustomGroupRel WHERE GROUP_RESOURCE_ID = ?", group));
        assertEquals(401, RunningHost.api("POST", "device/policy/dpcollections", deployment(foreign, 1, policy)).statusCode());
        assertEquals(401, RunningHost.api("GET", "device/policy/dpcollections/" + foreign, null).statusCode());
        // Every POST for this group failed, so it has no deployment to read; a non-numeric group
        // id gets 400 as well.
        assertEquals(400, RunningHost.api("GET", "device/policy/dpcollections/" + group, null).statusCode());
        assertEquals(400, RunningHost.api("GET", "device/policy/dpcollections/g1", null).statusCode());

        // For a policy in scope, the response's iD echoes the policy id, and policyId 0 gives -5.
        // A missing policyId is refused, and a non-numeric one is reported as
        // INCORRECT_REQUEST_DATA.
        assertEquals(policy, new JSONObject(RunningHost.api("GET", "device/scopeapplicable?policyId=" + policy, null).body()).getLong("iD"));
        assertEquals(-5, new JSONObject(RunningHost.api("GET", "device/scopeapplicable?policyId=0", null).body()).getLong("iD"));
        assertEquals(400, RunningHost.api("GET", "device/scopeapplicable", null).statusCode());
        assertTrue(RunningHost.api("GET", "device/scopeapplicable?policyId=p", null).body().contains("INCORRECT_REQUEST_DATA"));
    }
}
