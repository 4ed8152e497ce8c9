/*
 * Exercises the object returned by SMPAPIFactoryProvider.getDCMAPI() against the host that
 * RunningHost starts. It uses that object both as a DCMAPIFactory and cast to DCMController. The
 * first test deploys a policy over HTTP to a computer group and adds a user group whose member
 * must be excluded. It then deletes the generated files under the server home and checks that each
 * API call writes them again with the expected content, before it removes the user-group mapping.
 * The second test checks the agent-settings file that each settings mode writes.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.dc.server.factory.smp.DCMAPIFactory;
import com.me.dc.server.factory.smp.SMPAPIFactoryProvider;
import com.me.devicemanagement.framework.server.start.HostSettings;
import com.me.smp.dcm.api.v1.controller.DCMController;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J26: the module's API as the host and other modules call it (SMPAPIFactoryProvider.getDCMAPI()). */
class ModuleApiTest {

    private static String read(File file) throws Exception {
        // Decodes the bytes with the platform default charset; the assertions only search for
        // plain markup and names.
        return new String(Files.readAllBytes(file.toPath()));
    }

    private static JSONObject excludedUsers(File config) throws Exception {
        // Takes the first policy entry of the collection config; its exclude_user object maps each
        // domain name to an array of user names, for example WORKGROUP to ["ma-user"].
        return new JSONObject(read(config)).getJSONArray("policy").getJSONObject(0).getJSONObject("exclude_user");
    }

    @Test
    void hostRegeneratesCollectionFilesAndDropsADeletedUserGroup() throws Exception {
        // Returns [group, computer]: one static group of customer 1 with a single managed
        // computer.
        long[] computers = PolicyDeploymentTest.groupWithComputers("MA-group", 1, 1);
        long users = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('MA-users', 'WORKGROUP', 101, 1)");
        insert("INSERT INTO CustomGroup (RESOURCE_ID, GROUP_TYPE, GROUP_CATEGORY) VALUES (?, 2, 1)", users);
        long user = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES ('ma-user', 'WORKGROUP', 2, 1)");
        insert("INSERT INTO CustomGroupMemberRel (GROUP_RESOURCE_ID, MEMBER_RESOURCE_ID) VALUES (?, ?)", users, user);
        long policy = DevicePolicyTest.create("MA-policy", 2);
        JSONObject deployment = new JSONObject(PolicyDeploymentTest.deployment(computers[0], 1, policy));
        // Attaches the user group to the deployment's only policy; that mapping is what puts the
        // group's member under exclude_user in the config.
        deployment.getJSONArray("policyUserGroup").getJSONObject(0).put("userGroups", new JSONArray().put(new JSONObject().put("resourceId", users)));
        var deployed = RunningHost.api("POST", "device/policy/dpcollections", deployment.toString());
        assertEquals(200, deployed.statusCode(), deployed.body());
        long collection = new JSONObject(deployed.body()).getLong("collectionID");
        assertEquals(List.of(computers[1]), PolicyDeploymentTest.targetsOf(collection, 1));

        DCMAPIFactory api = SMPAPIFactoryProvider.getDCMAPI();
        File config = new File(HostSettings.serverHome(), "client-data/1/collections/" + collection + "/config-1010.json");
        // Deleting the file first means the assertions below can only pass on a file this API call
        // writes, not on the one the deployment already left.
        config.delete();
        api.updateVersionsAndGenerateXml(new ArrayList<>(List.of(collection)));
        assertEquals(policy, new JSONObject(read(config)).getJSONArray("policy").getJSONObject(0).getLong("id"));
        assertEquals(List.of("ma-user"), excludedUsers(config).getJSONArray("WORKGROUP").toList());

        File meta = new File(HostSettings.serverHome(), "client-data/1/domain-data/WORKGROUP/DCMComputerMetaData.xml");
        meta.delete();
        api.generateDCMMetaData(collection, 1L, -1);
        assertTrue(read(meta).contains("<COLLECTION_ID>" + collection + "</COLLECTION_ID>"), read(meta));

        DCMController controller = (DCMController) api;
        assertTrue(controller.isDevicePolicyCollection(collection));
        // The negated id stands for an id that is not a collection, so the check must be false.
        assertFalse(controller.isDevicePolicyCollection(-collection));
        assertTrue(controller.isUserGroupMappedToCG(users));
        // Removing the mapping also rewrites the collection config, so its exclude_user object
        // ends up empty.
        api.deleteUserGroupMapping(users, 1L);
        assertFalse(controller.isUserGroupMappedToCG(users));
        assertTrue(excludedUsers(config).isEmpty(), read(config));
    }

    @Test
    void agentSettingsAreWrittenForTheCustomersAgents() throws Exception {
        // No HTTP call precedes the API lookup in this test, so the host is started explicitly.
        RunningHost.start();
        File settings = new File(HostSettings.serverHome(), "client-data/1/agent-settings.xml");
        settings.delete();
        DCMController controller = (DCMController) SMPAPIFactoryProvider.getDCMAPI();
        for (String mode : new String[] {"reset", "default"}) {
            controller.modifyAgentSettings(mode);
            assertTrue(read(settings).contains("<SHOW_CONFIG_MENU>true</SHOW_CONFIG_MENU>"), read(settings));
            for (String key : new String[] {"SHOW_PATCH_MENU", "LAUNCH_SDP", "SHOW_SSP_MENU", "INVENTORY_SCAN", "PATCH_SCAN"}) {
                // mode.equals("reset") gives the expected text: "reset" expects true for each of
                // these five keys and "default" expects false. SHOW_CONFIG_MENU is expected to be
                // true in both modes.
                assertTrue(read(settings).contains("<" + key + ">" + mode.equals("reset") + "</" + key + ">"), mode + ": " + read(settings));
            }
        }
    }
}
