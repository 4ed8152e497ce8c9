/*
 * Drives the file extension group endpoints end to end. One test adds a group by POST, finds it by
 * search, edits it with PUT, deletes it, and lists its extensions at each step. A second test
 * checks that the smart extension list keeps only extensions that a file audit row refers to.
 * Names carry System.nanoTime(), so runs against the same database do not collide. listedGroup
 * takes the first search hit, which relies on that uniqueness. Every helper fails on any status
 * other than 200 before reading the body.
 */
package com.me.smp.dcm;

import static com.me.smp.dcm.TestDb.count;
import static com.me.smp.dcm.TestDb.insert;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** J13: file extensions and file extension groups. */
class FileExtensionTest {

    /**
     * Builds the extensiongroup body with each extension as an object holding extn inside the
     * fileextension array. For example, group("g", "d", "a", "b") yields two entries, a and b.
     */
    private static String group(String name, String description, String... extensions) {
        JSONArray list = new JSONArray();
        for (String extension : extensions) {
            list.put(new JSONObject().put("extn", extension));
        }
        return new JSONObject().put("extensiongroup", new JSONObject().put("groupName", name)
                .put("groupDescription", description).put("fileextension", list)).toString();
    }

    /**
     * Returns the first group whose name matches the search, or null when none does. A null after
     * deletion is what shows the group left the list. Names here are letters and digits, so the
     * search string goes into the query as it is.
     */
    private static JSONObject listedGroup(String name) throws Exception {
        HttpResponse<String> response = RunningHost.api("GET", "fileextn/extensiongroups?searchStr=" + name, null);
        assertEquals(200, response.statusCode(), response.body());
        JSONArray groups = new JSONObject(response.body()).getJSONArray("extensiongroups");
        return groups.length() == 0 ? null : groups.getJSONObject(0);
    }

    private static List<String> extensionsOf(long groupId) throws Exception {
        HttpResponse<String> response = RunningHost.api("GET", "fileextn/extensiongroups/" + groupId + "/fileextension", null);
        assertEquals(200, response.statusCode(), response.body());
        List<String> names = new ArrayList<>();
        JSONArray list = new JSONObject(response.body()).getJSONArray("fileextension");
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("extn"));
        }
        // Sorted in natural order, so the list comparisons do not depend on the order the server
        // returns.
        names.sort(null);
        return names;
    }

    @Test
    void aGroupIsAddedReadBackEditedAndDeleted() throws Exception {
        String name = "fxgroup" + System.nanoTime();
        // The padded upper-case " FXPDF " must come back as fxpdf below, so stored extensions are
        // trimmed and lower-cased.
        HttpResponse<String> added = RunningHost.api("POST", "fileextn/extensiongroups", group(name, "office files", " FXPDF ", "fxdocx"));
        assertEquals(200, added.statusCode(), added.body());
        long id = new JSONObject(added.body()).getJSONObject("extensiongroup").getLong("id");
        assertTrue(id > 0, added.body());

        JSONObject listed = listedGroup(name);
        assertEquals(id, listed.getLong("id"));
        assertEquals("office files", listed.getString("groupDescription"));
        // extnCount counts the two extensions of the new group.
        assertEquals(2, listed.getLong("extnCount"));
        assertEquals(List.of("fxdocx", "fxpdf"), extensionsOf(id));

        // PUT replaces the whole extension set and the name. Afterwards only fxxlsx remains, and
        // the group is found under name + "b".
        HttpResponse<String> edited = RunningHost.api("PUT", "fileextn/extensiongroups/" + id, group(name + "b", "sheets", "fxxlsx"));
        assertEquals(200, edited.statusCode(), edited.body());
        assertEquals(List.of("fxxlsx"), extensionsOf(id));
        assertEquals("sheets", listedGroup(name + "b").getString("groupDescription"));

        HttpResponse<String> deleted = RunningHost.api("PUT", "fileextn/extensiongroups/delete/" + id, null);
        assertEquals(200, deleted.statusCode(), deleted.body());
        // After the delete, the search finds nothing and the extension list of the old id is
        // empty. The extension list request itself still answers 200.
        assertEquals(null, listedGroup(name + "b"));
        assertEquals(List.of(), extensionsOf(id));
        // Exactly one event log row with event id 15904 carries the group's last name as its
        // remark argument.
        assertEquals(1, count("SELECT COUNT(*) FROM HostEventLog WHERE EVENT_ID = 15904 AND REMARKS_ARGS = ?", name + "b"));

        // A non-numeric id in the delete path is answered with status 500.
        HttpResponse<String> refused = RunningHost.api("PUT", "fileextn/extensiongroups/delete/notanumber", null);
        assertEquals(500, refused.statusCode(), refused.body());
    }

    @Test
    void theSmartListHoldsOnlyExtensionsSeenInTheFileAudit() throws Exception {
        String tag = "fxs" + System.nanoTime();
        HttpResponse<String> added = RunningHost.api("POST", "fileextn/extensiongroups", group(tag, "d", tag + "seen", tag + "unseen"));
        assertEquals(200, added.statusCode(), added.body());
        // Stays -1 only if no listed extension matches. The id found here becomes the EXT_ID of
        // the audit row below.
        long seen = -1;
        for (Object o : allExtensions(tag, false)) {
            JSONObject extension = (JSONObject) o;
            if (extension.getString("extn").equals(tag + "seen")) {
                seen = extension.getLong("id");
            }
        }
        // With smart=false, both new extensions are listed even though no audit refers to either
        // yet.
        assertEquals(2, allExtensions(tag, false).length());

        long computer = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 'FXDOM', 1, 1)", tag + "pc");
        long user = insert("INSERT INTO Resource (NAME, DOMAIN_NETBIOS_NAME, RESOURCE_TYPE, CUSTOMER_ID) VALUES (?, 'FXDOM', 2, 1)", tag + "user");
        // Only tag + "seen" gets a file audit row. The row is tied to the computer resource and,
        // through FileAuditToUserResourceRel, to the user resource; tag + "unseen" has none.
        long audit = insert("INSERT INTO FileAuditOperation (RESOURCE_ID, EVENT_TYPE, FILENAME, EVENT_NOTIFIED_TIME, EXT_ID) VALUES (?, 1, 'a', ?, ?)",
                computer, System.currentTimeMillis(), seen);
        insert("INSERT INTO FileAuditToUserResourceRel (FILEAUDIT_ID, USER_RESOURCE_ID) VALUES (?, ?)", audit, user);

        JSONArray smart = allExtensions(tag, true);
        // With smart=true, only the extension referenced by the audit row remains out of the two.
        assertEquals(1, smart.length(), smart.toString());
        assertEquals(tag + "seen", smart.getJSONObject(0).getString("extn"));
    }

    private static JSONArray allExtensions(String search, boolean smart) throws Exception {
        // The run's tag is both the search term and the prefix of both extensions, which keeps
        // rows from other runs out of the result.
        HttpResponse<String> response = RunningHost.api("GET", "fileextn/fileextensions?smart=" + smart + "&searchStr=" + search, null);
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body()).getJSONArray("fileextension");
    }
}
