/*
 * Tests DCMConfigImplement through the ConfigAPIFactory interface across a collection's whole
 * life. constructSingleConfigProps turns a ConfigCollection into Properties, which the persist and
 * modify calls then take. After each step the test checks the collection's policy links and group
 * filter in the database, and the policies in config-1010.json in the collection's folder.
 * Policies and groups come from the helpers of DevicePolicyTest and PolicyDeploymentTest.
 */
package com.me.smp.dcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.server.factory.ConfigAPIFactory;
import com.me.smp.dcm.api.v1.controller.DCMConfigImplement;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J27: the host persists, modifies, deploys and deletes device-control collections through DCMConfigImplement. */
class ConfigApiTest {

    /** A device-control configuration for the group, as the host's configuration layer hands it over. */
    static ConfigCollection collection(Long collectionId, Object targetData, Long... policyIds) {
        // policyIDList is copied into an ArrayList so that it can be changed, unlike the List
        // returned by List.of.
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("policyIDList", new ArrayList<>(List.of(policyIds)));
        details.put("excludeUserGroups", new LinkedHashMap<>());
        // A CONFIG_ID of 1010 matches the config-1010.json file that the tests read back.
        details.put("CONFIG_ID", 1010);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("configName", "DEVICE_CONTROL");
        config.put("details", List.of(details));
        ConfigCollection collection = new ConfigCollection();
        // A null id describes a new collection; passing an existing id turns the same shape into a
        // modification.
        collection.collectionId = collectionId;
        collection.label = "DeviceCtrlConfig_host";
        collection.collectionType = 1;
        collection.configType = "Computer";
        collection.platform = 1;
        // targetData is a JSON string, expected to carry a cgList of group ids given as strings.
        collection.targetData = targetData;
        collection.targetType = 2;
        collection.configCategory = 1;
        collection.configDetails = List.of(config);
        collection.customerId = 1L;
        collection.userId = 1L;
        return collection;
    }

    /**
     * Reads the id of each entry in the file's "policy" array. The ids are sorted in natural order
     * (sort(null)), so the comparison does not depend on the order in the file.
     */
    static List<Long> policiesInJson(File file) throws Exception {
        JSONArray policies = new JSONObject(Files.readString(file.toPath())).getJSONArray("policy");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < policies.length(); i++) {
            ids.add(policies.getJSONObject(i).getLong("id"));
        }
        ids.sort(null);
        return ids;
    }

    @Test
    void persistModifyDeployAndDeleteACollection() throws Exception {
        RunningHost.start();
        long first = DevicePolicyTest.create("CA-first", 2);
        long second = DevicePolicyTest.create("CA-second", 2);
        long group = PolicyDeploymentTest.groupWithComputers("CA-group", 1, 1)[0];
        // For example, group 42 gives {"cgList":["42"]}, and the built props should then hold
        // selectedCGList = [42] as a Long.
        String targets = new JSONObject().put("cgList", new JSONArray().put(String.valueOf(group))).toString();
        ConfigAPIFactory api = new DCMConfigImplement();

        Properties props = api.constructSingleConfigProps(collection(null, targets, first), "DEPLOY_IMMEDIATELY", 1L);
        assertEquals(List.of(group), props.get("selectedCGList"));
        props = api.persistAndDeployCollection(props);
        // The id exists only after the persist call, and the later modify and delete steps all
        // work on it.
        long id = (Long) props.get("collectionId");
        // The ORDER BY lets the result be compared directly with a list in ascending id order.
        String policiesOf = "SELECT p.POLICY_ID FROM CfgDataToCollection c JOIN CFGDataToPolicy p ON p.CONFIG_DATA_ID = c.CONFIG_DATA_ID WHERE c.COLLECTION_ID = ? ORDER BY p.POLICY_ID";
        assertEquals(List.of(first), PolicyDeploymentTest.longs(policiesOf, id));
        assertEquals(List.of(group), PolicyDeploymentTest.longs("SELECT r.GROUP_RESOURCE_ID FROM FilterToCollection f JOIN FilterToCustomGroupRel r ON r.FILTER_ID = f.FILTER_ID WHERE f.COLLECTION_ID = ?", id));
        File folder = new File(DCMetaDataUtil.getInstance().getCollnFolderPath(1L, id));
        File json = new File(folder, "config-1010.json");
        assertEquals(List.of(first), policiesInJson(json));

        // The same id with a second policy added goes through the modify path. The id must stay
        // the same, and both the database links and the JSON file must list both policies.
        props = api.constructSingleConfigProps(collection(id, targets, first, second), "DEPLOY", 1L);
        props = api.persistAndDeployModifiedCollection(props);
        assertEquals(id, props.get("collectionId"));
        assertEquals(List.of(first, second), PolicyDeploymentTest.longs(policiesOf, id));
        assertEquals(List.of(first, second), policiesInJson(json));

        // Deleting must remove the Collection row, its policy links and the collection's folder on
        // disk.
        api.deleteCollection(id);
        assertEquals(List.of(), PolicyDeploymentTest.longs("SELECT COLLECTION_ID FROM Collection WHERE COLLECTION_ID = ?", id));
        assertEquals(List.of(), PolicyDeploymentTest.longs(policiesOf, id));
        assertFalse(folder.exists());
    }

    @Test
    void targetsWithoutAGroupListAreRefused() {
        ConfigAPIFactory api = new DCMConfigImplement();
        // Targets that have a key other than cgList are rejected with DCAPIException while the
        // props are being built.
        assertThrows(DCAPIException.class, () -> api.constructSingleConfigProps(collection(null, "{\"groups\":[1]}", 1L), "DEPLOY", 1L));
    }
}
