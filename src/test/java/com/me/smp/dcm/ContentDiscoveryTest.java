/*
 * Reads a discovered folder tree over the module's REST paths under contentdiscovery/. The test
 * inserts a computer, a root directory, nested sub-directories and files as rows. It then asks for
 * the roots, the root itself and one sub-directory, and checks that each answer lists only its
 * direct children.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * J14: content discovery read-outs. The agent's content upload is switched off in the servlet, so
 * the discovered tree is set up as rows.
 */
class ContentDiscoveryTest {

    /**
     * Every call is a GET. A status other than 200 fails the test, with the response body as the
     * message, and the body is then parsed as a JSON object.
     */
    private static JSONObject get(String path) throws Exception {
        HttpResponse<String> response = RunningHost.api("GET", "contentdiscovery/" + path, null);
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    @Test
    void theDiscoveredTreeIsReadOneLevelAtATime() throws Exception {
        RunningHost.start();
        // The nanoTime suffix gives every run a new computer name, so rows left over from earlier
        // runs do not clash.
        long computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 'CDDOM', 1, 1)",
                "cd-pc-" + System.nanoTime());
        long root = insert("INSERT INTO ResourceRootDir (RESOURCE_ID, ROOT_DIR_NAME, FILE_COUNT, FOLDER_COUNT, TOTAL_FILE_COUNT,"
                + " TOTAL_FOLDER_COUNT, TOTAL_SIZE, TOTAL_SIZE_UNIT, DETECTED_TIME) VALUES (?, 'D:\\Data', 1, 2, 2, 3, 3000000, '2 MB', 1700000000000)", computer);
        // docs and pics sit directly under the root (PARENT_DIR_ID is NULL), and old sits under
        // docs, two levels down.
        long docs = insert("INSERT INTO SubDirectory (ROOT_DIRECTORY_ID, PARENT_DIR_ID, SUB_DIR_NAME, FILE_COUNT, FOLDER_COUNT) VALUES (?, NULL, 'docs', 1, 1)", root);
        insert("INSERT INTO SubDirectory (ROOT_DIRECTORY_ID, PARENT_DIR_ID, SUB_DIR_NAME, FILE_COUNT, FOLDER_COUNT) VALUES (?, NULL, 'pics', 0, 0)", root);
        insert("INSERT INTO SubDirectory (ROOT_DIRECTORY_ID, PARENT_DIR_ID, SUB_DIR_NAME, FILE_COUNT, FOLDER_COUNT) VALUES (?, ?, 'old', 0, 0)", root, docs);
        // top.txt belongs to the root itself (no sub-directory), while plan.pdf belongs to docs.
        insert("INSERT INTO DirectoryFile (ROOT_DIRECTORY_ID, SUB_DIRECTORY_ID, FILE_NAME, FILE_EXTENSION, FILE_SIZE, FILE_SIZE_UNIT)"
                + " VALUES (?, NULL, 'top.txt', 'txt', 1536, '1 KB')", root);
        insert("INSERT INTO DirectoryFile (ROOT_DIRECTORY_ID, SUB_DIRECTORY_ID, FILE_NAME, FILE_EXTENSION, FILE_SIZE, FILE_SIZE_UNIT)"
                + " VALUES (?, ?, 'plan.pdf', 'pdf', 2048, '2 KB')", root, docs);

        JSONArray roots = get("roots/" + computer).getJSONArray("rootDirectories");
        assertEquals(1, roots.length(), roots.toString());
        assertEquals(root, roots.getJSONObject(0).getLong("rootDirectoryID"));
        assertEquals("2 MB", roots.getJSONObject(0).getString("totalSizeUnit"));

        // The root's answer must hold only docs, pics and top.txt; old and plan.pdf belong to the
        // docs level.
        JSONObject rootDetails = get("root/" + root);
        assertEquals(computer, rootDetails.getLong("resourceID"));
        assertEquals(3, rootDetails.getLong("totalFolderCount"));
        // names() yields a JSON string, so the order of the children also matters: docs before
        // pics.
        assertEquals("[\"docs\",\"pics\"]", names(rootDetails.getJSONArray("subDirectories"), "subDirectoryName"));
        assertEquals("[\"top.txt\"]", names(rootDetails.getJSONArray("directoryFiles"), "fileName"));

        JSONObject sub = get("root/" + root + "/sub/" + docs);
        assertEquals("docs", sub.getString("subDirectoryName"));
        assertEquals("[\"old\"]", names(sub.getJSONArray("subDirectories"), "subDirectoryName"));
        assertEquals("[\"plan.pdf\"]", names(sub.getJSONArray("directoryFiles"), "fileName"));
        // The files of a sub-directory carry that sub-directory's id.
        assertEquals(docs, sub.getJSONArray("directoryFiles").getJSONObject(0).getLong("subDirectoryID"));
    }

    @Test
    void aComputerWithoutDiscoveryHasNoRootsAndABadIdIsAnError() throws Exception {
        long computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 'CDDOM', 1, 1)",
                "cd-empty-" + System.nanoTime());
        assertEquals(0, get("roots/" + computer).getJSONArray("rootDirectories").length());
        // A path id that is not a number makes the server answer 500.
        HttpResponse<String> refused = RunningHost.api("GET", "contentdiscovery/roots/pc-name", null);
        assertEquals(500, refused.statusCode(), refused.body());
    }

    /**
     * Collects the key's value from each object, in list order, into a JSON array string. For
     * example, two entries named docs and pics give ["docs","pics"].
     */
    private static String names(JSONArray list, String key) {
        JSONArray names = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            names.put(list.getJSONObject(i).getString(key));
        }
        return names.toString();
    }
}
